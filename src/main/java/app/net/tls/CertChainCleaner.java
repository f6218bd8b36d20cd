/*
 * Rebuilds a server's certificate chain into an ordered path from the leaf toward a trusted root.
 * clean keeps the first certificate as the leaf. It then asks trustRootFinder for a trusted issuer
 * of the last certificate in the path; if there is none, it searches the remaining received
 * certificates for a signer and moves it into the path. verifySignedBy is the signer test used
 * during that search and to spot a self-signed root. The walk is capped at nine links.
 */
package app.net.tls;

import app.net.base.UpstreamSource;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertChainCleaner extends UpstreamSource
{
	public final TrustRootFinder trustRootFinder;
	
	@Override
	public final List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException
	{
		// The deque lets matched certificates be removed without touching the caller's list;
		// removeFirst throws on an empty chain.
		Deque<Certificate> queue = new ArrayDeque<>(chain);
		List<Certificate> result = new ArrayList<>();
		result.add(queue.removeFirst());
		boolean verifyReachedTrustedRoot = false;
		
		// Follows the issuer links until a self-signed trusted certificate ends the chain.
		nextLink:
		for (int i = 0; i < 9; ++i)
		{
			X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
			
			X509Certificate trustedCert = this.trustRootFinder.findTrustRoot(toVerify);
			if (trustedCert != null)
			{
				// A leaf that is itself the trusted certificate is not added twice; any other
				// trusted certificate found is appended.
				if (result.size() > 1 || !toVerify.equals(trustedCert))
				{
					result.add(trustedCert);
				}
				
				// Only a self-signed trusted certificate ends the walk here; otherwise the next
				// pass continues from the trusted certificate just appended.
				if (this.verifySignedBy(trustedCert, trustedCert))
				{
					return result;
				}
				
				// Once a trusted certificate is in the path, running out of signers later returns
				// the path so far instead of throwing.
				verifyReachedTrustedRoot = true;
			}
			else
			{
				Iterator<Certificate> iterator = queue.iterator();
				
				while (iterator.hasNext())
				{
					Certificate next = iterator.next();
					X509Certificate signingCert = (X509Certificate) next;
					if (this.verifySignedBy(toVerify, signingCert))
					{
						// Removing the signer keeps the same certificate from being matched again
						// at a later link.
						iterator.remove();
						result.add(signingCert);
						
						continue nextLink;
					}
				}
				
				if (!verifyReachedTrustedRoot)
				{
					throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
				}
				
				return result;
			}
		}
		
		throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
	}
	
	public final boolean verifySignedBy(X509Certificate toVerify, X509Certificate signingCert)
	{
		// The cheap name comparison runs first, so the signature is checked only for a plausible
		// issuer.
		if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN()))
		{
			return false;
		}
		else
		{
			try
			{
				toVerify.verify(signingCert.getPublicKey());
				return true;
			}
			catch (GeneralSecurityException e)
			{
				// Any signature, key or provider failure counts as not signed by this certificate.
				return false;
			}
		}
	}
	
	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		else
		{
			// Two cleaners are equal when their root finders are equal, which keeps this
			// consistent with hashCode.
			return other instanceof CertChainCleaner && ((CertChainCleaner) other).trustRootFinder.equals(this.trustRootFinder);
		}
	}
	
	@Override
	public final int hashCode()
	{
		return this.trustRootFinder.hashCode();
	}
	
	public CertChainCleaner(TrustRootFinder trustRootFinder)
	{
		this.trustRootFinder = trustRootFinder;
	}
}
