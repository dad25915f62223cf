/*
 * Each test instance gets its own randomly named Preferences node and a CustomLicenseManager built
 * over it, so stored codes, licences and times never carry over between tests. The tests cover
 * install refusals, verify with nothing installed, the credential format, writing a licence file,
 * validate's rules and the clock rollback guard. Most assertions compare exact exception messages,
 * so any change to a message in the manager must be matched here.
 */
package com.jaltatia.ignite.license;

import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.license.core.SignedLicense;
import com.jaltatia.ignite.license.hardware.LinuxHardwareInfo;
import com.jaltatia.ignite.license.model.TumsBaseSystemModel;
import com.jaltatia.ignite.license.time.RegistryTimeSource;
import com.jaltatia.ignite.license.util.EncodingUtil;
import com.jaltatia.ignite.license.util.FileUtil;

import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.NoLicenseInstalledException;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The licence jobs, all behind the check: no public.key ships, so every licence is refused.
 */
class LicenseJobsTest {
    static {
        // Preferences roots under a temp folder, set before Preferences is first used. The system
        // root must already hold .systemPrefs, or the JDK falls back to the machine's.
        File root = new File(System.getProperty("java.io.tmpdir"), "license-prefs-" + UUID.randomUUID());
        new File(root, ".systemPrefs").mkdirs();
        // Both roots point at one folder. The properties take effect only because this static
        // block runs before any field below touches Preferences.
        System.setProperty("java.util.prefs.systemRoot", root.getPath());
        System.setProperty("java.util.prefs.userRoot", root.getPath());
    }

    private static final long DAY = 86400000L;
    /**
     * JUnit builds a new instance for each test, so each test gets a node of its own.
     */
    private final Preferences prefs = Preferences.userRoot().node("test-" + UUID.randomUUID());
    private final CustomLicenseManager manager = new CustomLicenseManager(prefs);

    /**
     * Builds licence JSON from a TumsBaseSystemModel. A null argument leaves that field unset,
     * which the tests use to keep a check from applying.
     */
    private static String content(String version, Long notBefore, Long expiredAt, String serial, String code) {
        TumsBaseSystemModel model = new TumsBaseSystemModel();
        model.setVersion(version);
        model.setNotBefore(notBefore);
        model.setExpiredAt(expiredAt);
        model.setServerSerialNumber(serial);
        model.setLicenseCode(code);
        return JsonUtils.bean2Json(model);
    }

    private static void assertRefused(String message, Executable job) {
        // Accepts any Exception type and compares only the message.
        assertEquals(message, assertThrows(Exception.class, job).getMessage());
    }

    @Test
    void installAndAioInstallAreRefusedWithoutPublicKey() {
        long now = System.currentTimeMillis();
        // The licence is for this machine's serial and valid from a day ago to a day ahead, so the
        // key check is what refuses it.
        String license = manager.create(content("3.0", now - DAY, now + DAY, manager.getServerSerial(), null), "c2lnbmF0dXJl");
        // An unmatched message: LicenseVerify's translateLicenseException gives -82431.
        assertRefused("证书公钥不存在", () -> manager.install(license));
        assertRefused("证书公钥不存在", () -> manager.aioInstall(license));
        // Content that does not parse as a licence gets a different message from the missing-key
        // case.
        assertRefused("无效证书", () -> manager.install(EncodingUtil.encode("not a licence")));
        // None of the refused installs stores anything under license.
        assertNull(prefs.get("license", null));
    }

    @Test
    void verifyWithNoLicenceInstalledSaysItDoesNotExist() {
        // "证书不存在" is what translateLicenseException maps to -82424.
        for (Executable job : new Executable[]{manager::verify, manager::simpleVerify, manager::verifyServerInfo}) {
            // All three verify paths throw the same exception type with the same message when no
            // licence is installed.
            assertEquals("证书不存在", assertThrows(NoLicenseInstalledException.class, job).getMessage());
        }
        assertNull(manager.getLicenseContent());
    }

    @Test
    void createCredentialEncodesStoredCodeAndServerSerial() {
        String credential = manager.createCredential();
        // The credential decodes to exactly two comma-separated parts: the value stored under
        // code, then the Linux hardware serial, which is 32 upper-case hex digits.
        String[] parts = EncodingUtil.decode(credential).split(",");
        assertEquals(2, parts.length);
        assertEquals(prefs.get("code", null), parts[0]);
        assertEquals(new LinuxHardwareInfo().getServerSerialNumber(), parts[1]);
        assertTrue(parts[1].matches("[0-9A-F]{32}"));
        assertArrayEquals(parts, manager.getCredentialContent(credential));
    }

    @Test
    void createWritesTheLicenceFileAndRefusesBadWindows(@TempDir Path dir) {
        long now = System.currentTimeMillis();
        String content = content("3.0", now, now + DAY, "SERIAL", null);
        String path = dir.resolve("license.lic").toString();
        manager.create(content, "c2ln", path);
        String written = FileUtil.getFileContent(path);
        // Writing to a path stores exactly the Base64 text that create returns without one.
        assertEquals(manager.create(content, "c2ln"), written);
        // Decoding that text gives SignedLicense JSON whose content and signature are the inputs,
        // unchanged.
        SignedLicense signed = JsonUtils.bytes2Bean(Base64.getMimeDecoder().decode(written), SignedLicense.class);
        assertEquals(content, signed.getContent());
        assertEquals("c2ln", signed.getSignature());

        // create checks the validity window itself: an expiry before now, or a start after the
        // expiry, is refused.
        assertRefused("证书失效时间不能早于当前时间", () -> manager.create(content("3.0", null, now - DAY, "S", null), "c2ln"));
        assertRefused("证书生效时间不能晚于证书失效时间", () -> manager.create(content("3.0", now + 2 * DAY, now + DAY, "S", null), "c2ln"));
        // Unparseable content gets the same message as in the install test.
        assertRefused("无效证书", () -> manager.create("not json", "c2ln"));
    }

    @Test
    void validateChecksVersionWindowSerialAndCode() {
        long now = System.currentTimeMillis();
        String serial = manager.getServerSerial();
        // Each case breaks one rule and keeps the rest valid. Versions 0.9 and 3.1 both fail while
        // 3.0 passes, so 3.0 is accepted. The other cases are a start a day ahead, an expiry a day
        // past, a foreign serial, and a code that does not match the node's.
        assertRefused("证书版本过低，请获取最新证书", () -> manager.validate(content("0.9", null, null, serial, null)));
        assertRefused("软件版本过低，请升级到最新版本软件", () -> manager.validate(content("3.1", null, null, serial, null)));
        assertRefused("系统时间错误", () -> manager.validate(content("3.0", now + DAY, null, serial, null)));
        assertRefused("证书已过期", () -> manager.validate(content("3.0", null, now - DAY, serial, null)));
        assertRefused("当前服务器没在授权范围内", () -> manager.validate(content("3.0", null, null, "OTHER", null)));
        assertRefused("随机码不匹配", () -> manager.validate(content("3.0", null, null, serial, "some-code")));
    }

    @Test
    void rollingBackTheClockIsRefused() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RegistryTimeSource clock = new RegistryTimeSource(prefs);
        prefs.put("param", EncodingUtil.encode(format.format(new Date(System.currentTimeMillis() - DAY))));
        Date now = clock.getTime();
        // A stored time from yesterday passes, and getTime replaces it with the time it returns,
        // encoded in the same seconds format.
        assertEquals(format.format(now), EncodingUtil.decode(prefs.get("param", null)));

        String future = EncodingUtil.encode(format.format(new Date(System.currentTimeMillis() + DAY)));
        prefs.put("param", future);
        // A stored time a day ahead makes the clock look as if it went back, so getTime refuses.
        assertRefused("系统时间错误", clock::getTime);
        clock.recordTime();
        // recordTime leaves the later stored time in place rather than moving it back.
        assertEquals(future, prefs.get("param", null));
    }
}
