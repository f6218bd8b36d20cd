package app.net.base;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Turns the certificate chain a server presents into a chain that ends at a trusted certificate.
 */
public abstract class UpstreamSource
{
	/**
	 * Returns the cleaned chain, leaf first, or throws when no trusted certificate is reached.
	 */
	public abstract List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException;
}
