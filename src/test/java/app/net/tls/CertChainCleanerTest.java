/*
 * Tests CertChainCleaner with a TrustRootFinder built from chosen CAs. clean must order a chain
 * from the leaf up to a trusted certificate, adding the trusted CA when the chain lacks it. It
 * must reject a chain that no trusted certificate reaches.
 */
package app.net.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import javax.net.ssl.SSLPeerUnverifiedException;
import org.junit.Test;

public class CertChainCleanerTest {
  /** Trusts the given certificates: returns the one named as issuer whose key verifies the signature. */
  private static TrustRootFinder trusting(X509Certificate... cas) {
    return cert -> {
      for (X509Certificate ca : cas) {
        // A matching name alone is not enough: the signature check below decides among CAs that
        // share a subject.
        if (!ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) continue;
        try {
          cert.verify(ca.getPublicKey());
          return ca;
        } catch (GeneralSecurityException e) {
          // not this one
        }
      }
      // null means no given CA both names and signs the certificate.
      return null;
    };
  }

  @Test public void unorderedChainIsRebuiltUpToTheTrustedRoot() throws Exception {
    X509Certificate root = TestCerts.cert(TestCerts.ROOT);
    X509Certificate mid = TestCerts.cert(TestCerts.MID);
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    CertChainCleaner cleaner = new CertChainCleaner(trusting(root));
    // The input order leaf, root, mid comes back as leaf, mid, root, each signed by the next.
    assertEquals(Arrays.<Certificate>asList(leaf, mid, root),
        cleaner.clean(Arrays.<Certificate>asList(leaf, root, mid), "a.example.com"));
  }

  @Test public void trustedIntermediateWithoutFurtherSignerEndsTheChain() throws Exception {
    X509Certificate mid = TestCerts.cert(TestCerts.MID);
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    CertChainCleaner cleaner = new CertChainCleaner(trusting(mid));
    // Only the leaf is sent, so mid comes from the finder. With nothing trusted above mid, the
    // chain stops there.
    assertEquals(Arrays.<Certificate>asList(leaf, mid),
        cleaner.clean(Collections.<Certificate>singletonList(leaf), "a.example.com"));
  }

  @Test public void chainWithoutTrustedCertificateIsRejected() throws Exception {
    X509Certificate root = TestCerts.cert(TestCerts.ROOT);
    X509Certificate mid = TestCerts.cert(TestCerts.MID);
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    CertChainCleaner cleaner = new CertChainCleaner(trusting());
    try {
      cleaner.clean(Arrays.<Certificate>asList(leaf, mid, root), "a.example.com");
      fail();
    } catch (SSLPeerUnverifiedException expected) {
      // root is self-signed but untrusted, and nothing in the chain signs it
    }
  }

  @Test public void verifySignedByNeedsMatchingNameAndSignature() throws Exception {
    X509Certificate root = TestCerts.cert(TestCerts.ROOT);
    X509Certificate mid = TestCerts.cert(TestCerts.MID);
    X509Certificate leaf = TestCerts.cert(TestCerts.LEAF);
    CertChainCleaner cleaner = new CertChainCleaner(trusting());
    assertEquals(true, cleaner.verifySignedBy(leaf, mid));
    // leaf names mid as its issuer and mid's key verifies it. root fails that check.
    assertEquals(false, cleaner.verifySignedBy(leaf, root));
  }
}
