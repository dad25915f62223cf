/*
 * Stand-in for the TUMS management server and its NMS subsystem, which can't be had here. Written
 * from its callers (developersdk's TumsClient, core's NmsSync and ExtendLogServiceImple), it serves
 * their login protocol, the NMS user lookup and the MAC information over HTTPS (self-signed
 * certificate made at start) and plain HTTP, on 127.0.0.1 only. Users, passwords, the IP-to-user
 * table and the terminal table come from a data file (tums-stub.json by default).
 */
package com.jaltatia.ignite.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TumsStub {
    public static final String ENCRYPT_KEY_PATH = "/tums/account/v1/getEncryptKeyForLogin";
    public static final String LOGIN_PATH = "/tums/account/v2/app/login";
    public static final String LOGOUT_PATH = "/tums/account/v1/logout";
    public static final String NMS_USER_PATH = "/nms/v1/user/getUserByIp";
    public static final String NMS_MAC_PATH = "/nms/v1/terminal/getMacInfo";
    static final int SUCCESS = 0;
    static final int RELOGIN = -82402;
    static final int LOGIN_FAILED = -20601;
    static final int UNKNOWN_ROUTER = -80301;
    static final int UNKNOWN_TERMINAL = -204006;
    static final String COOKIE = "stok";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> loginKeyIds = ConcurrentHashMap.newKeySet();
    /** session id to user name */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static JSONObject data;
    private static KeyPair keys;
    private static HttpsServer https;
    private static HttpServer http;

    private TumsStub() {
    }

    /** Arguments: HTTPS port, HTTP port (0 picks a free one), optionally the data file. */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("TUMS stand-in: https://127.0.0.1:" + httpsPort() + ", http://127.0.0.1:" + httpPort());
    }

    /** Starts both servers; dataFile null reads the tums-stub.json that the jar holds. */
    public static synchronized void start(int httpsPort, int httpPort, String dataFile) throws Exception {
        try (InputStream in = dataFile == null ? TumsStub.class.getResourceAsStream("/tums-stub.json")
                : Files.newInputStream(Path.of(dataFile))) {
            data = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", TumsStub::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        https.stop(0);
        http.stop(0);
        sessions.clear();
        loginKeyIds.clear();
    }

    public static int httpsPort() {
        return https.getAddress().getPort();
    }

    public static int httpPort() {
        return http.getAddress().getPort();
    }

    /** A TLS context with a certificate for 127.0.0.1 that the JDK's keytool makes in a temp keystore. */
    private static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempDirectory("tums-stub").resolve("stub.p12");
        char[] password = new BigInteger(80, RANDOM).toString(32).toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool could not make the certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8).trim();
            String answer;
            int status = 200;
            try {
                answer = answer(exchange, exchange.getRequestURI().getPath(), body);
                if (answer == null) {
                    status = 404;
                    answer = "No such path";
                }
            } catch (Exception e) {
                status = 500;
                answer = e.toString();
            }
            byte[] out = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String answer(HttpExchange exchange, String path, String body) throws Exception {
        if (ENCRYPT_KEY_PATH.equals(path)) {
            String keyId = new BigInteger(64, RANDOM).toString(16);
            loginKeyIds.add(keyId);
            return result(SUCCESS, null, Map.of("loginAuthKey", publicKey(), "loginKeyId", keyId));
        }
        if (LOGIN_PATH.equals(path)) {
            return encrypt(login(exchange, body));
        }
        if (!List.of(LOGOUT_PATH, NMS_USER_PATH, NMS_MAC_PATH).contains(path)) {
            return null;
        }
        // Bodies of the encrypted APIs are Base64, not JSON; their answers go back encrypted.
        boolean encrypted = !body.isEmpty() && !body.startsWith("{");
        JSONObject request = JSON.parseObject(encrypted ? decrypt(body) : body);
        String session = session(exchange.getRequestHeaders().get("Cookie"));
        String answer;
        if (session == null) {
            answer = result(RELOGIN, "Not logged in or session expired.", null);
        } else if (LOGOUT_PATH.equals(path)) {
            sessions.remove(session);
            answer = result(SUCCESS, null, null);
        } else if (NMS_USER_PATH.equals(path)) {
            JSONObject users = new JSONObject();
            for (Object ip : request.getJSONArray("ipList")) {
                if (data.getJSONObject("ipUsers").containsKey(ip)) {
                    users.put((String) ip, data.getJSONObject("ipUsers").get(ip));
                }
            }
            answer = result(SUCCESS, null, users);
        } else {
            answer = macInfo(request);
        }
        return encrypted ? encrypt(answer) : answer;
    }

    private static String login(HttpExchange exchange, String body) throws Exception {
        if (!loginKeyIds.remove(String.valueOf(exchange.getRequestHeaders().getFirst("LoginKeyID")))) {
            return result(LOGIN_FAILED, "Unknown or used LoginKeyID.", null);
        }
        JSONObject user = JSON.parseObject(decrypt(body));
        String userName = user.getString("username");
        Object password = data.getJSONObject("users").get(userName);
        if (password == null || !password.equals(user.getString("password"))) {
            return result(LOGIN_FAILED, "Wrong username or password.", null);
        }
        String session = new BigInteger(128, RANDOM).toString(16);
        sessions.put(session, userName);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + ";path=/;httponly");
        exchange.getResponseHeaders().add("Auth-Key", URLEncoder.encode(publicKey(), UTF_8));
        return result(SUCCESS, null, Map.of("username", userName));
    }

    /** The terminal of the request's router and project, or the error code of what is unknown. */
    private static String macInfo(JSONObject request) {
        boolean knownRouter = false;
        for (Object item : data.getJSONArray("terminals")) {
            JSONObject terminal = (JSONObject) item;
            if (terminal.getString("routerMac").equalsIgnoreCase(request.getString("routerMac"))
                    && terminal.getLong("projectId").equals(request.getLong("projectId"))) {
                knownRouter = true;
                if (terminal.getString("staMac").equalsIgnoreCase(request.getString("staMac"))) {
                    return result(SUCCESS, null, Map.of("apMac", terminal.getString("apMac"),
                            "staMac", terminal.getString("staMac"), "staType", terminal.getString("staType"),
                            "projectId", terminal.getString("projectId")));
                }
            }
        }
        return knownRouter ? result(UNKNOWN_TERMINAL, "Terminal not found.", null)
                : result(UNKNOWN_ROUTER, "Router not found.", null);
    }

    /** The live session named by the Cookie headers, or null. */
    private static String session(List<String> cookies) {
        for (String cookie : cookies == null ? List.<String>of() : cookies) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0]) && sessions.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /** The JSON of an ApiResult, as the callers read it. */
    private static String result(int errorCode, String msg, Object result) {
        JSONObject json = new JSONObject(true);
        json.put("error_code", errorCode);
        json.put("msg", msg);
        json.put("result", result);
        return json.toJSONString();
    }

    private static String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Reads what the client encrypted with the public key (OAEP, 128-byte blocks). */
    private static String decrypt(String base64) throws Exception {
        return new String(blocks("RSA/ECB/OAEPPadding", Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(base64), 128), UTF_8);
    }

    /** Encrypts with the private key, so that the client decrypts with the public key (PKCS#1, 117-byte blocks). */
    private static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(blocks("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, text.getBytes(UTF_8), 117));
    }

    private static byte[] blocks(String mode, int direction, byte[] input, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(mode);
        cipher.init(direction, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }
}
