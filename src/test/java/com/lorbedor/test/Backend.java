/*
 * A MockWebServer acting as a tunnelling proxy: the https proxy properties route the app's https
 * calls to it, dispatch answers each CONNECT by switching the socket to TLS, and each request made
 * inside the tunnel is queued in requests and answered from answers by path. close must run so the
 * properties are cleared.
 */
package com.lorbedor.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Local stand-in of the app's https hosts (ads.example, push-backend.example): a CONNECT proxy
 * named by https.proxyHost that answers the tunnelled requests itself, trusted through the test
 * trust store named in surefire's argLine. Unknown paths get 404.
 */
final class Backend extends Dispatcher implements AutoCloseable {
    /**
     * Keyed by request path, including any query; a ConcurrentHashMap because the server thread
     * reads it while the test writes.
     */
    final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    private final MockWebServer server = new MockWebServer();

    Backend() throws Exception {
        server.setDispatcher(this);
        // true makes the server a tunnel proxy: it expects CONNECT first and then TLS on the same
        // socket.
        server.useHttps(certificates().sslSocketFactory(), true);
        server.start();
        // The JVM's default proxy selector, which OkHttp uses, reads these properties for https
        // URLs.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    Backend answer(String path, MockResponse response) {
        answers.put(path, response);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        requests.add(request);
        MockResponse answer = answers.get(request.getPath());
        return answer != null ? answer : new MockResponse().setResponseCode(404);
    }

    @Override
    public MockResponse peek() {
        // While tunnelling, the server reads the policy from peek to know that the CONNECT
        // exchange ends with the switch to TLS; returning the same answer keeps the two in step.
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    RecordedRequest take() throws InterruptedException {
        // Waits at most 10 s for the next request.
        RecordedRequest request = requests.poll(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request");
        }
        return request;
    }

    @Override
    public void close() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /** Runs the main looper until condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) {
        // 1000 rounds with a 10 ms sleep bound the wait near 10 s; each round runs posted
        // main-thread work, so callbacks from OkHttp's threads can arrive.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A test CA and a server certificate for the hosts; the CA goes to the trust store file. */
    private static synchronized HandshakeCertificates certificates() throws Exception {
        Path trustStore = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        Path held = trustStore.resolveSibling("test-certificates.pem");
        HeldCertificate ca;
        HeldCertificate server;
        // Reused while both files exist, so the server certificate still matches the CA already
        // stored in the trust store.
        if (Files.exists(trustStore) && Files.exists(held)) {
            // The file holds the CA certificate, CA key, server certificate and server key;
            // splitting before each certificate header yields two PEM parts, each a certificate
            // followed by its key, as decode expects.
            String[] pems = Files.readString(held).split("(?=-----BEGIN CERTIFICATE)");
            ca = HeldCertificate.decode(pems[0]);
            server = HeldCertificate.decode(pems[1]);
        } else {
            // certificateAuthority(0) lets the CA sign end certificates but no intermediate CAs.
            ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("test CA").build();
            server = new HeldCertificate.Builder().signedBy(ca)
                    .addSubjectAlternativeName("ads.example")
                    .addSubjectAlternativeName("push-backend.example").build();
            Files.createDirectories(trustStore.getParent());
            Files.writeString(held, ca.certificatePem() + ca.privateKeyPkcs8Pem() + server.certificatePem() + server.privateKeyPkcs8Pem());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("test-ca", ca.certificate());
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                keyStore.store(out, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            }
        }
        return new HandshakeCertificates.Builder().heldCertificate(server, ca.certificate()).build();
    }
}
