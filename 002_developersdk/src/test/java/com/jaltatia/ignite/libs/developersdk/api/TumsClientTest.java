/*
 * Runs TumsClient over HTTPS against TumsStub, which is started once for the class and stopped
 * after every test. Most tests log in with a new client, covering login, a plain API call, an
 * encrypted call in both directions, re-login after a session ends outside the client, and logout.
 * Assertions check error codes, the cookie the client holds and the fields of parsed replies.
 */
package com.jaltatia.ignite.libs.developersdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltatia.ignite.libs.developersdk.constants.Constants;
import com.jaltatia.ignite.libs.developersdk.error.TumsSdkException;
import com.jaltatia.ignite.libs.developersdk.utils.HttpsClientRequestFactory;
import com.jaltatia.ignite.stubs.TumsStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** TumsClient against the TUMS stand-in of stubs/, started in-process on free ports. */
class TumsClientTest {
    private static final String MAC_QUERY =
            "{\"staIp\":\"10.0.0.9\",\"routerMac\":\"00-0A-EB-00-00-01\",\"projectId\":1001,\"staMac\":\"3C-22-FB-00-00-02\"}";
    private static String host;

    @BeforeAll
    static void start() throws Exception {
        // host is built from the HTTPS port the stub reports after starting, so it is only valid
        // once start has run.
        TumsStub.start(0, 0, null);
        host = "127.0.0.1:" + TumsStub.httpsPort();
    }

    @AfterAll
    static void stop() {
        TumsStub.stop();
    }

    private static TumsClient loggedIn() {
        TumsClient client = new TumsClient("admin", "admin123", host);
        // Every test that uses this helper depends on login returning error code 0 first.
        assertEquals(0, client.login().getErrorCode());
        return client;
    }

    /** A call with the given cookie, outside the client. */
    private static JSONObject post(String cookie, String path, String body) {
        // Sends a raw cookie on a separate RestTemplate with the same request factory, bypassing
        // the client's own session handling so a test can act on a session behind the client's
        // back.
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookie);
        return JSON.parseObject(new RestTemplate(new HttpsClientRequestFactory())
                .postForObject("https://" + host + path, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void wrongPasswordIsRefused() {
        TumsClient client = new TumsClient("admin", "wrong", host);
        assertNotEquals(0, client.login().getErrorCode());
        // After a failed login, getCookie throws TumsSdkException instead of returning a cookie.
        assertThrows(TumsSdkException.class, client::getCookie);
    }

    @Test
    void requestReachesApi() {
        JSONObject answer = JSON.parseObject(loggedIn().request(MAC_QUERY, TumsStub.NMS_MAC_PATH));
        assertEquals("00-0A-EB-00-00-12", answer.getJSONObject("result").getString("apMac"));
        assertEquals("MOBILE", answer.getJSONObject("result").getString("staType"));
    }

    @Test
    void encryptedRequestIsDecryptedBothWays() {
        String answer = loggedIn().requestEncryptedApi("{\"ipList\":[\"10.0.0.2\",\"10.0.0.7\"]}", TumsStub.NMS_USER_PATH);
        assertEquals(JSON.parseObject("{\"10.0.0.2\":{\"username\":\"bob\",\"realName\":\"Bob Chen\"}}"),
                JSON.parseObject(answer).getJSONObject("result"));
        // longer than one OAEP block of the 1024-bit key
        String ips = "\"10.0.0.1\",\"10.0.0.3\",\"10.0.0.4\",\"10.0.0.5\",\"10.0.0.6\",\"10.0.0.7\",\"10.0.0.8\",\"10.0.0.9\"";
        // Eight addresses force the request and the reply to span several encrypted blocks, which
        // the client must split and join.
        answer = loggedIn().requestEncryptedApi("{\"ipList\":[" + ips + "]}", TumsStub.NMS_USER_PATH);
        assertEquals("Alice Lin", JSON.parseObject(answer).getJSONObject("result").getJSONObject("10.0.0.1").getString("realName"));
    }

    @Test
    void endedSessionLogsInAgain() {
        TumsClient client = loggedIn();
        String cookie = client.getCookie();
        // Logs the session out with the client's own cookie from outside, so the client still
        // holds the cookie that is now dead.
        post(cookie, Constants.LOGOUT_PATH, null);
        JSONObject answer = JSON.parseObject(client.request(MAC_QUERY, TumsStub.NMS_MAC_PATH));
        assertEquals(0, answer.getIntValue("error_code"));
        // The call still succeeds, and the client now holds a different cookie, so it logged in
        // again after the session ended.
        assertNotEquals(cookie, client.getCookie());
    }

    @Test
    void logoutEndsSession() {
        TumsClient client = loggedIn();
        assertEquals(0, client.logout().getErrorCode());
        // After the client's own logout, a request throws instead of logging in again, unlike the
        // session ended from outside above.
        assertThrows(TumsSdkException.class, () -> client.request(MAC_QUERY, TumsStub.NMS_MAC_PATH));
    }
}
