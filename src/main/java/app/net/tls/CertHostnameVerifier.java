/*
 * Decides whether a TLS peer's leaf certificate covers the host being connected to. verify takes
 * the first peer certificate from the session and passes it to matchesCertificate. An IP-literal
 * host is compared with subject-alternative-name entries of type 7, and any other host with type 2
 * DNS entries, where a single leading wildcard label is allowed. getSubjectAltNamesOfType extracts
 * names of one type and turns a missing or unparsable extension into an empty list;
 * getSubjectAltNames combines both types, addresses first.
 */
package app.net.tls;

import app.net.util.Patterns;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertHostnameVerifier implements HostnameVerifier
{
	/**
	 * The class keeps no per-call state, so one shared instance can serve every caller.
	 */
	public static final CertHostnameVerifier instance = new CertHostnameVerifier();
	
	@Override
	public final boolean verify(String host, SSLSession session)
	{
		try
		{
			// SSLPeerUnverifiedException from an unauthenticated session is an SSLException, so it
			// yields false.
			java.security.cert.Certificate certificate = session.getPeerCertificates()[0];
			
			return this.matchesCertificate(host, (X509Certificate) certificate);
		}
		catch (SSLException e)
		{
			return false;
		}
	}
	
	public final boolean matchesCertificate(String host, X509Certificate certificate)
	{
		// Hosts that match the address pattern are compared only with IP address entries, never
		// with DNS names.
		if (Patterns.HOST_ADDRESS.matcher(host).matches())
		{
			List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
			
			int size = ipAddresses.size();
			for (int i = 0; i < size; ++i)
			{
				// The comparison is textual, so the host must be written exactly as the
				// certificate's entry is.
				if (host.equalsIgnoreCase(ipAddresses.get(i)))
				{
					return true;
				}
			}
		}
		else
		{
			// Locale.US keeps the lower-casing independent of the device locale.
			String lowerHost = host.toLowerCase(Locale.US);
			
			Iterator<String> iterator = getSubjectAltNamesOfType(certificate, 2).iterator();
			
			while (iterator.hasNext())
			{
				boolean matches;
				String basePattern = iterator.next();
				// An empty name, a name starting with a dot or one ending in two dots never
				// matches, on either side.
				if (lowerHost != null && lowerHost.length() != 0 && !lowerHost.startsWith(".") && !lowerHost.endsWith("..") && basePattern != null && basePattern.length() != 0 && !basePattern.startsWith(".") && !basePattern.endsWith(".."))
				{
					// Compare both names in their absolute form, ending with a dot.
					String hostname;
					if (!lowerHost.endsWith("."))
					{
						hostname = lowerHost + ".";
					}
					else
					{
						hostname = lowerHost;
					}
					
					if (!basePattern.endsWith("."))
					{
						basePattern = basePattern + ".";
					}
					
					String pattern = basePattern.toLowerCase(Locale.US);
					if (!pattern.contains("*"))
					{
						matches = hostname.equals(pattern);
					}
					else if (pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1 && hostname.length() >= pattern.length() && !"*.".equals(pattern))
					{
						// A wildcard only stands for a single label.
						String suffix = pattern.substring(1);
						matches = hostname.endsWith(suffix);
						if (matches)
						{
							int suffixStartIndexInHostname = hostname.length() - suffix.length();
							if (suffixStartIndexInHostname > 0 && hostname.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1)
							{
								matches = false;
							}
						}
					}
					else
					{
						matches = false;
					}
				}
				else
				{
					matches = false;
				}
				
				if (matches)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static List<String> getSubjectAltNames(X509Certificate certificate)
	{
		// Type 7 entries are IP addresses, type 2 entries DNS names.
		List<String> subjectAltIps = getSubjectAltNamesOfType(certificate, 7);
		List<String> subjectAltNames = getSubjectAltNamesOfType(certificate, 2);
		List<String> names = new ArrayList<>(subjectAltIps.size() + subjectAltNames.size());
		names.addAll(subjectAltIps);
		names.addAll(subjectAltNames);
		return names;
	}
	
	public static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type)
	{
		List<String> result = new ArrayList<>();
		try
		{
			// Each entry is a list holding the Integer type first and the name second.
			Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
			if (subjectAlternativeNames == null)
			{
				return Collections.emptyList();
			}
			
			for (List entry : (Collection<List>) subjectAlternativeNames)
			{
				if (entry != null && entry.size() >= 2)
				{
					Integer altNameType = (Integer) entry.get(0);
					if (altNameType == null || altNameType.intValue() != type)
					{
						continue;
					}
					
					String altName = (String) entry.get(1);
					if (altName != null)
					{
						result.add(altName);
					}
				}
			}
			
			return result;
		}
		catch (CertificateParsingException e)
		{
			// A malformed extension is treated as having no names, so matching then fails.
			return Collections.emptyList();
		}
	}
}
