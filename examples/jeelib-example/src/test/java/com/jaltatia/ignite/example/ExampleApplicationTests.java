/*
 * Drives the example app through MockMvc against a live Redis. A session for alice is written
 * straight into Redis before all tests and deleted after them. Each request carries that session's
 * cookie, so jeelib's login, project and error handling can be checked from the JSON error_code.
 * Other tests cover the FileManager, the machine-id claims in the snowflake-31 hash, and the
 * wrapping of a failed save.
 */
package com.jaltatia.ignite.example;

import com.jaltatia.ignite.jeelib.basecloud.TokenUtil;
import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.dao.RepositoryException;
import com.jaltatia.ignite.jeelib.fileManager.FileManager;
import com.jaltatia.ignite.jeelib.fileManager.IgniteFile;
import com.jaltatia.ignite.jeelib.snowflake.SnowflakeHolder;
import com.jaltatia.ignite.jeelib.utils.SystemUtil;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.redisson.Redisson;
import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;
import org.redisson.codec.JsonJacksonCodec;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Data center 31 is why the snowflake test reads and clears the Redis hash snowflake-31.
 */
@SpringBootTest(properties = "ignite.snowflake.data-center-id=31")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTests {
    private static final String SESSION = "example-test-session";
    private static RedissonClient redisson;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private FileManager fileManager;
    @Autowired
    private NoteRepository noteRepository;

    /**
     * Logs alice in the way the host's Redisson Tomcat session manager stores a session.
     */
    @BeforeAll
    static void login(@Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port) {
        // The JSON codec and the redisson_tomcat_session: key prefix match how the host stores
        // sessions, so the cookie's id finds this map.
        Config config = new Config();
        config.setCodec(new JsonJacksonCodec());
        config.useSingleServer().setAddress("redis://" + host + ":" + port);
        redisson = Redisson.create(config);
        RMap<String, Object> session = redisson.getMap("redisson_tomcat_session:" + SESSION);
        session.put("session:creationTime", System.currentTimeMillis());
        session.put("session:maxInactiveInterval", 1800);
        // token is what /api/token returns for this session.
        session.put("session_data", new HashMap<>(Map.of("cloudUserName", "alice", "token", "cloud-token-1")));
    }

    @AfterAll
    static void logout() {
        // Deletes the session, then closes the client.
        redisson.getMap("redisson_tomcat_session:" + SESSION).delete();
        redisson.shutdown();
    }

    /**
     * Sends the test session's cookie and asserts error_code, returning the actions so callers can
     * check more of the result.
     */
    private ResultActions call(MockHttpServletRequestBuilder request, Errors expected) throws Exception {
        return mvc.perform(request.header("Cookie", "JSESSIONID=" + SESSION))
                .andExpect(jsonPath("$.error_code").value(expected.getErrorCode()));
    }

    /**
     * A note query whose body is the given grid JSON.
     */
    private MockHttpServletRequestBuilder query(String grid) {
        return post("/api/notes/query").contentType(MediaType.APPLICATION_JSON).content(grid);
    }

    @Test
    void apiNeedsLiveSessionUnlessIgnored() throws Exception {
        // No cookie and an unknown session id are both refused, while hello, marked IGNORE,
        // answers 0 without any.
        mvc.perform(get("/api/token")).andExpect(jsonPath("$.error_code").value(Errors.ACCOUNT_UNAUTHORIZED_ERROR.getErrorCode()));
        mvc.perform(get("/api/token").header("Cookie", "JSESSIONID=nobody"))
                .andExpect(jsonPath("$.error_code").value(Errors.ACCOUNT_UNAUTHORIZED_ERROR.getErrorCode()));
        mvc.perform(get("/api/hello")).andExpect(jsonPath("$.error_code").value(0));
    }

    @Test
    void liveSessionReachesControllerWithItsCloudToken() throws Exception {
        // The session's token reaches the controller and comes back as cloud-token-1.
        call(get("/api/token"), Errors.SUCCESS).andExpect(jsonPath("$.result").value("cloud-token-1"));
        // The next request this thread serves starts without that token.
        assertNull(TokenUtil.getToken());
    }

    @Test
    void projectCheckFollowsProjectBinding() throws Exception {
        // ExampleAuthorityEntrance binds project 1 to the configured owner, so this passes and
        // project 2 is refused.
        call(post("/api/notes").param("projectId", "1").param("title", "buy milk"), Errors.SUCCESS);
        call(post("/api/notes").param("projectId", "2").param("title", "x"), Errors.ACCOUNT_NO_SITE_PERMISSION_ERROR);
        // Title filters by like, so "milk" finds "buy milk", and the ids descend, so the newest
        // match is first.
        call(query("{\"filterAnd\":{\"projectId\":\"1\",\"title\":\"milk\"},\"sort\":[{\"id\":\"desc\"}]}"), Errors.SUCCESS)
                .andExpect(jsonPath("$.result.list[0].title").value("buy milk"));
        Note note = new Note();
        note.setId(SnowflakeHolder.nextId());
        note.setProjectId(1L);
        note.setTitle("call back");
        note.setPriority((short) 3);
        noteRepository.save(note);
        // minPriority 3 keeps "call back" at priority 3 and drops "buy milk", whose priority was
        // never set.
        call(query("{\"filterAnd\":{\"projectId\":\"1\",\"minPriority\":\"3\"},\"sort\":[{\"id\":\"desc\"}]}"), Errors.SUCCESS)
                .andExpect(jsonPath("$.result.list[0].title").value("call back"))
                .andExpect(jsonPath("$.result.list[?(@.title == 'buy milk')]").isEmpty());
        call(query("{\"filterAnd\":{\"projectId\":\"2\"}}"), Errors.ACCOUNT_NO_SITE_PERMISSION_ERROR);
        // Without projectId in filterAnd there is no project to check.
        call(query("{\"filterAnd\":{\"title\":\"milk\"}}"), Errors.PROJECT_ID_INVALID);
    }

    @Test
    void errorsBecomeApiResultsAndOneLogLine(CapturedOutput output) throws Exception {
        // The oversized limit is refused, and the request's log line shows the raw body as params.
        call(query("{\"limit\":5000,\"filterAnd\":{\"projectId\":\"1\"}}"), Errors.PARAMS_WRONG_RANGE);
        assertTrue(output.getOut().contains("request : /api/notes/query, params : {\"limit\":5000,"));
        // "one" can't bind to the Long projectId.
        call(post("/api/notes").param("projectId", "one").param("title", "x"), Errors.SYSTEM_INTERNAL_ERROR);

        // Reads the id that hello returns and expects it in the log line's REQUEST-ID tag beside
        // status SUCCESS.
        String requestId = JsonPath.read(mvc.perform(get("/api/hello")).andReturn().getResponse().getContentAsString(), "$.result");
        assertTrue(output.getOut().matches("(?s).*\\[REQUEST-ID:" + requestId + "].*status:SUCCESS, request : /api/hello.*"));
        call(post("/api/notes").param("projectId", "2").param("title", "x"), Errors.ACCOUNT_NO_SITE_PERMISSION_ERROR);
        // A refused call logs its error code as the status.
        assertTrue(output.getOut().contains("status:" + Errors.ACCOUNT_NO_SITE_PERMISSION_ERROR.getErrorCode() + "|"));
    }

    @Test
    void redisFileManagerSavesGetsCopiesAndDeletes() throws Exception {
        // Five bytes with an expireTime of 600 in the metadata; the copy keeps that key.
        fileManager.save(new ByteArrayInputStream("hello".getBytes()), 5, "example-test/a.txt", Map.of("expireTime", "600"));
        fileManager.copy("example-test/a.txt", "example-test/b.txt");
        IgniteFile copy = fileManager.get("example-test/b.txt");
        assertEquals("hello", new String(copy.getInputStream().readAllBytes()));
        assertNotNull(copy.getMetaData().get("expireTime"));

        // Deleting the directory prefix removes both files, after which get gives null rather than
        // throwing.
        fileManager.delete("example-test/");
        assertFalse(fileManager.exists("example-test/a.txt"));
        assertNull(fileManager.get("example-test/b.txt"));
    }

    @Test
    void eachSnowflakeHolderClaimsItsOwnMachineId() {
        try {
            // Bits 12 to 16 of an id hold the machine id, read with >> 12 & 31, so an id claimed
            // with machine id 5 gives 5. The first field of the ip:8080 claim must equal it.
            long id = SnowflakeHolder.nextId();
            String ip = SystemUtil.getAllLocalIps().get(0);
            String claim = (String) redis.opsForHash().get("snowflake-31", ip + ":8080");
            assertEquals(Long.parseLong(claim.split(",")[0]), id >> 12 & 31);

            // All 32 ids taken: the first claim fails, a later one succeeds once hosts leave.
            for (int i = 0; i < 32; i++) {
                // Fills all 32 ids with current claims from other hosts, so a new holder finds
                // none free.
                redis.opsForHash().put("snowflake-31", "10.0.0." + i + ":8080", i + "," + System.currentTimeMillis());
            }
            // A second app on port 0, whose holder claims under ip:0, apart from this context's
            // ip:8080.
            try (ConfigurableApplicationContext second = new SpringApplicationBuilder(ExampleApplication.class)
                    .run("--server.port=0", "--ignite.snowflake.data-center-id=31")) {
                SnowflakeHolder holder = second.getBean(SnowflakeHolder.class);
                // With every id claimed, init throws.
                assertThrows(RuntimeException.class, holder::init);
                for (int i = 0; i < 32; i++) {
                    redis.opsForHash().delete("snowflake-31", "10.0.0." + i + ":8080");
                }
                // Once the planted claims are gone, init takes an id other than the first
                // context's.
                holder.init();
                String secondClaim = (String) redis.opsForHash().get("snowflake-31", ip + ":0");
                assertNotEquals(claim.split(",")[0], secondClaim.split(",")[0]);

                // Its entry pruned and its id taken by another host, the heartbeat moves it to a free id.
                redis.opsForHash().delete("snowflake-31", ip + ":0");
                // Deletes the second holder's entry and plants its claim under another host.
                redis.opsForHash().put("snowflake-31", "10.0.0.1:8080", secondClaim);
                // The heartbeat finds its entry gone and its id taken, so it claims another, and
                // the next id carries that new machine id.
                holder.update();
                String renewed = (String) redis.opsForHash().get("snowflake-31", ip + ":0");
                assertNotEquals(secondClaim.split(",")[0], renewed.split(",")[0]);
                assertEquals(Long.parseLong(renewed.split(",")[0]), SnowflakeHolder.nextId() >> 12 & 31);
            }
        } finally {
            // Runs even when an assertion fails, so later runs start with no claims.
            redis.delete("snowflake-31");
        }
    }

    @Test
    void dataAccessFailureBecomesRepositoryException() {
        Note note = new Note();
        // Title is nullable = false and left null, so the save fails, and the repository wraps the
        // failure with UNKNOWN_ERROR.
        note.setId(1L);
        RepositoryException e = assertThrows(RepositoryException.class, () -> noteRepository.save(note));
        assertEquals(Errors.UNKNOWN_ERROR, e.getError());
    }
}
