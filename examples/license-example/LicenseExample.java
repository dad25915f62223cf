/*
 * Runs the licence steps of CustomLicenseManager against a Preferences store moved into a new temp
 * folder. It creates a request credential and splits it into a code and a serial. From those it
 * builds a version 3.0 licence JSON and has the manager write it, with a fixed Base64 signature
 * argument, to a file, which is then read back. It then tries install, the manager's verify and
 * the static LicenseVerify.verify in turn, printing each refusal.
 */
import com.jaltatia.ignite.license.CustomLicenseManager;
import com.jaltatia.ignite.license.LicenseVerify;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

/**
 * The v3 licence jobs of 003_license on a throw-away Preferences folder. No public.key ships, so
 * every licence is refused.
 */
public class LicenseExample {

    public static void main(String[] args) throws Exception {
        Path root = Files.createTempDirectory("license-example");
        // On Unix JDKs the file-backed Preferences keep system settings in a .systemPrefs folder
        // under the system root. Creating it first lets that folder be found inside the temp root.
        Files.createDirectories(root.resolve(".systemPrefs"));
        // These properties must be set before the first Preferences call on the next line, since
        // the backing store reads them when it first initialises.
        System.setProperty("java.util.prefs.systemRoot", root.toString());
        System.setProperty("java.util.prefs.userRoot", root.toString());
        CustomLicenseManager manager = new CustomLicenseManager(Preferences.userRoot().node("example"));

        String credential = manager.createCredential();
        // Index 0 holds the code and index 1 the serial, and both are fed into the licence JSON
        // below.
        String[] codeAndSerial = manager.getCredentialContent(credential);
        System.out.println("request code: " + credential);
        System.out.println("code: " + codeAndSerial[0] + ", serial: " + codeAndSerial[1]);

        String content = "{\"version\":\"3.0\",\"serverSerialNumber\":\"" + codeAndSerial[1]
                + "\",\"licenseCode\":\"" + codeAndSerial[0] + "\"}";
        Path file = root.resolve("license.lic");
        // create writes the licence file at the given path, which is read back as UTF-8 to pass to
        // install.
        manager.create(content, "bm90IGEgc2lnbmF0dXJl", file.toString());
        String license = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        System.out.println("licence file " + file + ":\n" + license);

        try {
            // Each step has its own try, so a refused install still lets verify and LicenseVerify
            // run.
            manager.install(license);
        } catch (Exception e) {
            System.out.println("install refused: " + e.getMessage());
        }
        try {
            manager.verify();
        } catch (Exception e) {
            System.out.println("verify refused: " + e.getMessage());
        }
        try {
            // Only a LinkageError, such as an error raised while the class initialises, is caught
            // and its cause printed. Any other exception leaves main.
            LicenseVerify.verify();
        } catch (LinkageError e) {
            System.out.println("LicenseVerify does not load: " + e.getCause());
        }
    }
}
