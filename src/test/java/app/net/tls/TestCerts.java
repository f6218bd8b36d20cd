/*
 * Turns fixed PEM text into X509Certificate objects for the TLS tests, using the platform's X.509
 * CertificateFactory. Every call to cert parses the text again and returns a new object, so
 * callers never share one instance.
 */
package app.net.tls;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Fixed EC certificates made with openssl: ROOT (self-signed CA) signs MID (CA), MID signs LEAF. */
final class TestCerts {
  /**
   * Each constant keeps its BEGIN and END lines and a newline after every line of text, which is
   * the layout CertificateFactory reads as PEM.
   */
  static final String ROOT = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBdTCCARugAwIBAgIUdHUySWotZK5e0EmSXTWaRkRXlXIwCgYIKoZIzj0EAwIw\n"
      + "DzENMAsGA1UEAwwEUm9vdDAgFw0yNjEyMTUxNjAzNThaGA8yMTI2MTEyMTE2MDM1\n"
      + "OFowDzENMAsGA1UEAwwEUm9vdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABECk\n"
      + "MQmEwrrCXWlAgTwMEV6w1fRZIuGtoGFiOfWPnZnXXxOjZlDvxD3DOyXRLU4j35pZ\n"
      + "LYasZCRU8gnWeJlx322jUzBRMB0GA1UdDgQWBBTnEfhJuB4ZuWNw8E5yRp7pNezI\n"
      + "RzAfBgNVHSMEGDAWgBTnEfhJuB4ZuWNw8E5yRp7pNezIRzAPBgNVHRMBAf8EBTAD\n"
      + "AQH/MAoGCCqGSM49BAMCA0gAMEUCIQCATEWXw6Fc8rFRMiNfppbtfkRUEkQqRY0J\n"
      + "QDcAc3fKNAIgacizqaDgpgWKebuoGJgILe+13JlzCCiftTba6VBISWg=\n"
      + "-----END CERTIFICATE-----\n";
  static final String MID = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBYTCCAQegAwIBAgIBAjAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDDARSb290MCAX\n"
      + "DTI2MTIxNTE2MDM1OFoYDzIxMjYxMTIxMTYwMzU4WjAOMQwwCgYDVQQDDANNaWQw\n"
      + "WTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARUBkTMI4pdR7tqjX6Z/6ws9bLUqgMX\n"
      + "xj92tu0YXbwUZFuJHIbQDQHNMgYWX8ib+zSOffsHOythToRhMvShWE9Wo1MwUTAP\n"
      + "BgNVHRMBAf8EBTADAQH/MB0GA1UdDgQWBBS1SbdBbHvq/ZQqVsxfT4hUyrzLSTAf\n"
      + "BgNVHSMEGDAWgBTnEfhJuB4ZuWNw8E5yRp7pNezIRzAKBggqhkjOPQQDAgNIADBF\n"
      + "AiB3S8Cxv+MVMBLOKYTpNmPOv5HSaYNjTAqWWvhvsD4b8QIhAMVDEyOShsWOYqqd\n"
      + "hCRwxoXj3j0YqrgyHkdBSo08zsP4\n"
      + "-----END CERTIFICATE-----\n";
  /** SAN: DNS *.example.com, DNS www.test.org, IP 10.0.0.1. */
  static final String LEAF = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBfjCCASSgAwIBAgIBAzAKBggqhkjOPQQDAjAOMQwwCgYDVQQDDANNaWQwIBcN\n"
      + "MjYxMjE1MTYwMzU4WhgPMjEyNjExMjExNjAzNThaMA8xDTALBgNVBAMMBExlYWYw\n"
      + "WTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATyCbpfl84sJdxF1KOGExEp9yE7n0va\n"
      + "UQORXO4XxWE6um+cihXSyVgPRuKXjnItXCPGCIYmeQDcmCZ5wzk1vI18o3AwbjAs\n"
      + "BgNVHREEJTAjgg0qLmV4YW1wbGUuY29tggx3d3cudGVzdC5vcmeHBAoAAAEwHQYD\n"
      + "VR0OBBYEFGHN157eJay4z5IfXl9sQhcuypNBMB8GA1UdIwQYMBaAFLVJt0Fse+r9\n"
      + "lCpWzF9PiFTKvMtJMAoGCCqGSM49BAMCA0gAMEUCICoTbqYQmdidMf3kW1D5Ho3R\n"
      + "X/7kaObWbnyo6pCkLAPIAiEA84s42dBqThCBT97/+ekA9hl+cYOOFiqozU5c/jSq\n"
      + "e4k=\n"
      + "-----END CERTIFICATE-----\n";

  /**
   * US-ASCII is enough because PEM text holds only base64 characters and the header and footer
   * lines. Malformed text makes generateCertificate throw a CertificateException, which fails the
   * calling test through the declared Exception. The cast holds because an X.509 factory returns
   * X509Certificate objects.
   */
  static X509Certificate cert(String pem) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
  }

  /**
   * The class holds only constants and a static method, so the private constructor keeps it from
   * being instantiated.
   */
  private TestCerts() {}
}
