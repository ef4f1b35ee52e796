// Content server stand-in for the app's publisher API: its self-signed certificate and the JDK TLS context that serves it.
package com.callavia.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The key pair is made once per JVM with keytool (CN=localhost, SAN localhost and 127.0.0.1). Its
 * certificate goes into the trust store named by javax.net.ssl.trustStore when that property is set
 * (so a JVM started with it trusts the server), else into a trust store in a temporary directory.
 */
final class Tls {
    private static final String ALIAS = "callavia-content-server";
    private static Tls instance;

    final Path keyStore;
    final Path trustStore;
    final String password;
    private SSLContext context;

    private Tls(Path keyStore, Path trustStore, String password) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.password = password;
    }

    static synchronized Tls get() throws IOException {
        if (instance == null) {
            String property = System.getProperty("javax.net.ssl.trustStore", "");
            String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
            Path trust = property.isEmpty()
                    ? Files.createTempDirectory("callavia-tls").resolve("truststore.p12")
                    : Paths.get(property).toAbsolutePath();
            Files.createDirectories(trust.getParent());
            Tls tls = new Tls(trust.resolveSibling("content-server.p12"), trust, password);
            tls.makeKeyPair();
            tls.trustCertificate();
            instance = tls;
        }
        return instance;
    }

    private void makeKeyPair() throws IOException {
        if (Files.exists(keyStore))
            return;
        Path keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        Process process = new ProcessBuilder(List.of(keytool.toString(), "-genkeypair", "-alias", ALIAS,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", password, "-keypass", password))
                .redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0)
                throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Adds the server certificate to the trust store, keeping whatever else the store holds. */
    private void trustCertificate() throws IOException {
        try {
            Certificate certificate = load(keyStore).getCertificate(ALIAS);
            KeyStore trust = Files.exists(trustStore) ? load(trustStore) : emptyStore();
            if (certificate.equals(trust.getCertificate(ALIAS)))
                return;
            trust.setCertificateEntry(ALIAS, certificate);
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                trust.store(out, password.toCharArray());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private KeyStore load(Path path) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(path)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    private static KeyStore emptyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        store.load(null, null);
        return store;
    }

    /**
     * The context hands out engines of the JDK's TLS provider, or of Conscrypt while Conscrypt is an
     * installed provider (Robolectric installs it as #1 for each test). A JDK engine cannot work then:
     * its key exchange asks provider #1 for XDH/EC key pairs and Conscrypt refuses the JDK's parameter
     * specs. The JDK context itself is built, and one engine made, with Conscrypt taken out for that
     * moment, because SunJSSE's static initialisers fail the same way (binary EC curves).
     */
    synchronized SSLContext context() throws IOException {
        if (context != null)
            return context;
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = conscrypt == null ? -1 : List.of(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null)
            Security.removeProvider(conscrypt.getName());
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(load(keyStore), password.toCharArray());
            SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
            // Sockets and engines from this context that act as a client fail every handshake in
            // checkServerTrusted, so this context can only serve; a JDK context initialised with
            // null trust managers would instead check servers against the default trust store.
            jdk.init(keyManagers.getKeyManagers(), new TrustManager[]{NO_CLIENT_CERTIFICATES}, null);
            jdk.createSSLEngine().getSupportedCipherSuites();
            context = new SSLContext(new Switching(jdk, keyManagers.getKeyManagers()), jdk.getProvider(), "TLS") {};
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            if (conscrypt != null)
                Security.insertProviderAt(conscrypt, position);
        }
    }

    private static final X509TrustManager NO_CLIENT_CERTIFICATES = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not used");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("not a client");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static final class Switching extends SSLContextSpi {
        private final SSLContext jdk;
        private final KeyManager[] keyManagers;
        private Provider conscrypt;
        private SSLContext conscryptContext;

        Switching(SSLContext jdk, KeyManager[] keyManagers) {
            this.jdk = jdk;
            this.keyManagers = keyManagers;
        }

        private synchronized SSLContext current() {
            Provider provider = Security.getProvider("Conscrypt");
            if (provider == null)
                return jdk;
            if (provider != conscrypt) {
                try {
                    SSLContext ssl = SSLContext.getInstance("TLS", provider);
                    ssl.init(keyManagers, new TrustManager[]{NO_CLIENT_CERTIFICATES}, null);
                    conscryptContext = ssl;
                    conscrypt = provider;
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            return conscryptContext;
        }

        /**
         * Calling init on the context this class backs changes nothing here: the key managers from
         * construction and the trust manager that rejects every peer certificate stay in place,
         * whereas a JDK SunJSSE context takes the managers passed to init.
         */
        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return current().getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return current().getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return current().createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return current().createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return current().getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return current().getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return current().getDefaultSSLParameters();
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return current().getSupportedSSLParameters();
        }
    }
}
