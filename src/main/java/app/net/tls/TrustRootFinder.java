package app.net.tls;

import java.security.cert.X509Certificate;

/**
 * Looks up trusted CA certificates.
 */
public interface TrustRootFinder
{
	/**
	 * Returns the trusted certificate whose subject is the issuer of {@code cert} and whose key
	 * verifies its signature, or null when there is none.
	 */
	X509Certificate findTrustRoot(X509Certificate cert);
}
