/*
 * Runs the auto-configured FileManager against a local S3-compatible server and checks save, copy,
 * get, length, exists and delete. The server is started once by a shell script before any test
 * runs. The shared runner holds the S3 connection properties, and each test builds its own context
 * from it. Both tests delete what they save, so reruns against the same server start from empty
 * paths.
 */
package com.jaltatia.ignite.example;

import com.jaltatia.ignite.jeelib.fileManager.FileManager;
import com.jaltatia.ignite.jeelib.fileManager.FileManagerAutoConfiguration;
import com.jaltatia.ignite.jeelib.fileManager.IgniteFile;
import com.jaltatia.ignite.jeelib.fileManager.S3FileManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.junit.jupiter.api.Assertions.*;

/**
 * FileManager on S3 as the example's settings join it, against s3rver (stubs/s3/run.sh).
 */
class S3FileManagerTest {
    /**
     * ApplicationContextRunner is immutable, so withPropertyValues in a test returns a new runner.
     * The prefix added in the first test therefore never reaches the second.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, FileManagerAutoConfiguration.class))
            .withPropertyValues("ignite.s3.enable=true", "ignite.s3.region=local", "ignite.s3.bucket-name=example",
                    "ignite.s3.access-key=S3RVER", "ignite.s3.secret-access-key=S3RVER");

    @BeforeAll
    static void startS3rver() throws Exception {
        // The script path is relative to the working directory, so the tests must run from the
        // module folder. Both output streams are discarded, so a failure shows up only as the exit
        // code.
        Process run = new ProcessBuilder("bash", "../../stubs/s3/run.sh")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor blocks until the script exits, so the script must return once the server is up
        // rather than keep it in the foreground.
        assertEquals(0, run.waitFor(), "stubs/s3/run.sh failed");
    }

    @Test
    void s3FileManagerSavesGetsCopiesAndDeletes() {
        // The prefix applies only to this run, while the paths below are still passed without it.
        runner.withPropertyValues("ignite.s3.prefix=test")
                .run(context -> {
                    FileManager fileManager = context.getBean(FileManager.class);
                    assertTrue(fileManager instanceof S3FileManager);
                    // The length argument 5 is the byte count of "hello". The owner entry is read
                    // back from the copy, not from the original.
                    fileManager.save(new ByteArrayInputStream("hello".getBytes()), 5, "/dir/a.txt", Map.of("owner", "alice"));
                    // The copy is taken before any read, so the checks below show that both
                    // content and metadata carry over to the new key.
                    fileManager.copy("/dir/a.txt", "/dir/b.txt");
                    IgniteFile copy = fileManager.get("/dir/b.txt");
                    // try-with-resources closes the S3 stream even when the assertion inside
                    // fails.
                    try (InputStream in = copy.getInputStream()) {
                        assertEquals("hello", new String(in.readAllBytes()));
                    }
                    assertEquals("alice", copy.getMetaData().get("owner"));
                    assertEquals(5, fileManager.length("/dir/a.txt"));

                    // Deleting the directory path with its trailing slash is expected to remove
                    // both files under it, as the next two asserts check.
                    fileManager.delete("/dir/");
                    assertFalse(fileManager.exists("/dir/a.txt"));
                    assertFalse(fileManager.exists("/dir/b.txt"));
                });
    }

    @Test
    void s3FileManagerWithoutPrefixCopiesDirectories() {
        runner.run(context -> {
            FileManager fileManager = context.getBean(FileManager.class);
            // This save overload passes no metadata.
            fileManager.save(new ByteArrayInputStream("hello".getBytes()), 5, "/docs/a.txt");
            // Both paths end in a slash, so the whole directory is copied, and the file reappears
            // under the new directory name with its length of 5.
            fileManager.copy("/docs/", "/docs-copy/");
            assertEquals(5, fileManager.length("/docs-copy/a.txt"));

            // Both trees are removed so that a rerun does not find old copies; only the copied
            // file is checked afterwards.
            fileManager.delete("/docs/");
            fileManager.delete("/docs-copy/");
            assertFalse(fileManager.exists("/docs-copy/a.txt"));
        });
    }
}
