/*
 * Portal server replacement: a small working stand-in for the Randstad portal server, which can't be had here.
 * This file is its HTTP side: it serves the app's /Api/... paths on 127.0.0.1 with the JDK's HttpServer, reads
 * each request the way the app's PortalUtils sends it (form field PostData, JSON body, or multipart with a
 * PostData part and a File part), opens the {Key,Salt,Data} envelope with private_key.pem beside this file
 * (RSA PKCS#1 v1.5 around the AES key and IV, AES-CBC around the request JSON) and answers
 * {"Code","ErrorText","Obj"}. The work itself is done by Portal.
 * By hand: mvn -q -B compile exec:java -Dexec.mainClass=portalserver.PortalServer [-Dportal.port=PORT];
 * in tests: PortalServer.start(0), url(), stop(). The app is pointed at url() with -Dportal.url=...
 */
package portalserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class PortalServer {
    private final HttpServer http;
    private final Portal portal;
    private final PrivateKey key;

    private PortalServer(int port) throws Exception {
        Path dir = Path.of(System.getProperty("portal.dir", "stubs/portalserver"));
        portal = new Portal(Files.readString(dir.resolve("portal-data.json")));
        String pem = Files.readString(dir.resolve("private_key.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with fresh seed data on the given port of 127.0.0.1 (0 = a free one). */
    public static PortalServer start(int port) throws Exception {
        return new PortalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("portal.port", "0")));
        System.out.println("Portal server replacement on " + server.url() + " (point the app at it with -Dportal.url=" + server.url() + ")");
        new CountDownLatch(1).await();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject upload = new JsonObject();
            String envelope = type.toLowerCase().startsWith("multipart/") ? multipart(type, body, upload)
                    : type.toLowerCase().contains("json") ? new String(body, UTF_8) : formField(new String(body, UTF_8), "PostData");
            JsonObject req = open(envelope);
            upload.entrySet().forEach(e -> req.add(e.getKey(), e.getValue()));
            JsonObject res = portal.call(ex.getRequestURI().getPath(), req);
            if (res == null) status = 404;
            answer = res == null ? "{}" : res.toString();
        } catch (Exception e) {
            status = 400;
            answer = "{\"Code\":-1,\"ErrorText\":\"" + e.getClass().getSimpleName() + "\",\"Obj\":{}}";
        }
        byte[] out = answer.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Decrypts the app's {Key,Salt,Data} envelope into the request object. */
    private JsonObject open(String envelope) throws Exception {
        JsonObject env = JsonParser.parseString(envelope).getAsJsonObject();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aesKey = rsa.doFinal(Portal.unbase64(env.get("Key").getAsString()));
        byte[] iv = rsa.doFinal(Portal.unbase64(env.get("Salt").getAsString()));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] json = aes.doFinal(Portal.unbase64(env.get("Data").getAsString()));
        return JsonParser.parseString(new String(json, UTF_8)).getAsJsonObject();
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&"))
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
        return "";
    }

    /** Reads a multipart body: returns the PostData part, puts a file part into upload as $file (Base64) and $filename. */
    private static String multipart(String type, byte[] body, JsonObject upload) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String postData = "";
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                upload.addProperty("$file", Base64.getEncoder().encodeToString(content.getBytes(ISO_8859_1)));
                upload.addProperty("$filename", file.group(1));
            } else if (head.contains("name=\"PostData\"")) {
                postData = new String(content.getBytes(ISO_8859_1), UTF_8);
            }
        }
        return postData;
    }
}
