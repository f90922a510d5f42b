/*
 * Checks SqualeCertificate.checkCertificate against a certificate store that holds one test CA. A
 * provider registered for the key store type "AndroidCAStore" and placed first in the Security
 * list routes lookups of that type to TestCAStore. setUp parses the CA from a classpath resource
 * into a static field before installing the provider, and tearDown removes the provider again. The
 * single test expects true only for a chain signed by that CA, and false for an unrelated
 * certificate, a truncated file and non-certificate bytes.
 */
package com.cyrero.squale.api.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqualeCertificateTest {

    /** Stands in for the device's CA store with the test CA alone. */
    public static class TestCAStore extends KeyStoreSpi {
        /**
         * Static, because the key store framework builds the SPI from its class name and so cannot
         * hand it a value; setUp fills it before each test.
         */
        static Certificate ca;

        /**
         * The store holds exactly one alias, "ca", and every lookup below agrees with that.
         */
        public Enumeration<String> engineAliases() { return Collections.enumeration(Collections.singleton("ca")); }
        public boolean engineContainsAlias(String alias) { return "ca".equals(alias); }
        public int engineSize() { return 1; }
        public boolean engineIsCertificateEntry(String alias) { return "ca".equals(alias); }
        public boolean engineIsKeyEntry(String alias) { return false; }
        public Certificate engineGetCertificate(String alias) { return "ca".equals(alias) ? ca : null; }
        public String engineGetCertificateAlias(Certificate cert) { return ca.equals(cert) ? "ca" : null; }
        /**
         * Loading ignores its stream and password, so a load with null arguments succeeds and
         * leaves the one entry in place.
         */
        public void engineLoad(InputStream stream, char[] password) { }
        public Key engineGetKey(String alias, char[] password) { return null; }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        /**
         * Each write operation throws UnsupportedOperationException, so the store can only be
         * read.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }

    /**
     * The instance initializer maps the "KeyStore.AndroidCAStore" service to TestCAStore by class
     * name, so while this provider is registered, KeyStore.getInstance("AndroidCAStore") returns
     * the test store.
     */
    private final Provider provider = new Provider("TestCAStore", "1.0", "test CA store") {
        {
            put("KeyStore.AndroidCAStore", TestCAStore.class.getName());
        }
    };

    private static byte[] pem(String name) throws Exception {
        return getResource(name).readAllBytes();
    }

    /**
     * Resources are read from /certs on the test classpath; getResourceAsStream returns null when
     * a name is missing.
     */
    private static InputStream getResource(String name) {
        return SqualeCertificateTest.class.getResourceAsStream("/certs/" + name);
    }

    @Before
    public void setUp() throws Exception {
        TestCAStore.ca = CertificateFactory.getInstance("X.509").generateCertificate(getResource("ca.pem"));
        // Position 1 is the most preferred, so this provider wins over any other provider of the
        // same key store type.
        Security.insertProviderAt(provider, 1);
    }

    @After
    public void tearDown() {
        // Removed by name, so later tests see only the providers that were there before.
        Security.removeProvider(provider.getName());
    }

    @Test
    public void onlyAChainSignedByAStoredCaPasses() throws Exception {
        assertTrue(SqualeCertificate.checkCertificate(pem("leaf.pem")));
        assertFalse(SqualeCertificate.checkCertificate(pem("other.pem")));
        // Arrays.copyOf keeps only the first 500 bytes of the valid leaf, padding with zeros if
        // the file is shorter; the cut data must give false rather than an exception.
        assertFalse(SqualeCertificate.checkCertificate(Arrays.copyOf(pem("leaf.pem"), 500)));
        assertFalse(SqualeCertificate.checkCertificate("garbage".getBytes()));
    }
}
