/*
 * Checks the hostname verifier against the leaf certificate from TestCerts: matching through an
 * SSL session, wildcards that stand for exactly one label, IP hosts matched only against IP
 * entries, and the order in which subject alternative names are listed. Each test parses its own
 * certificate, so the tests share nothing but the verifier's static instance.
 */
package app.net.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.net.ssl.SSLSession;
import org.junit.Test;

public class CertHostnameVerifierTest {
  private final CertHostnameVerifier verifier = CertHostnameVerifier.instance;

  @Test public void verifyChecksTheSessionsLeafCertificate() throws Exception {
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    // The proxy returns the one-element chain from whatever SSLSession method is called, so this
    // test holds only while verify takes nothing from the session but a certificate array whose
    // first element is the leaf.
    SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SSLSession.class}, (p, m, a) -> new Certificate[] {leaf});
    // The mixed-case host matches a lowercase entry, so the comparison ignores case; the same
    // session rejects a name that has no entry.
    assertTrue(verifier.verify("WWW.Test.org", session));
    assertFalse(verifier.verify("other.org", session));
  }

  @Test public void wildcardStandsForExactlyOneLabel() throws Exception {
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    assertTrue(verifier.matchesCertificate("a.example.com", leaf));
    // A trailing dot on the host is accepted as the same name.
    assertTrue(verifier.matchesCertificate("a.example.com.", leaf));
    // Two labels under the wildcard fail, and so does the bare parent domain, which has no label
    // for the wildcard to match.
    assertFalse(verifier.matchesCertificate("a.b.example.com", leaf));
    assertFalse(verifier.matchesCertificate("example.com", leaf));
  }

  @Test public void ipHostMatchesOnlyIpEntries() throws Exception {
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    assertTrue(verifier.matchesCertificate("10.0.0.1", leaf));
    assertFalse(verifier.matchesCertificate("10.0.0.2", leaf));
    // An IPv6 literal is not looked up among the DNS names.
    assertFalse(verifier.matchesCertificate("::1", leaf));
  }

  @Test public void subjectAltNamesListIpEntriesFirst() throws Exception {
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    assertEquals(Arrays.asList("10.0.0.1", "*.example.com", "www.test.org"),
        CertHostnameVerifier.getSubjectAltNames(leaf));
    // ROOT has no alternative names, and the result is an empty list rather than null.
    assertTrue(CertHostnameVerifier.getSubjectAltNames(TestCerts.cert(TestCerts.ROOT)).isEmpty());
  }
}
