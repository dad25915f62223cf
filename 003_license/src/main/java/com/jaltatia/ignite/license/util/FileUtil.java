/*
 * Thin wrappers over java.nio.file.Files that write a string as UTF-8 and read whole files.
 * @SneakyThrows lets IOException escape unchecked.
 */
package com.jaltatia.ignite.license.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.SneakyThrows;

/**
 * Reads and writes licence files.
 */
public class FileUtil {

    @SneakyThrows
    public static void createLicenseFile(String content, String path) {
        // With no options given, an existing file is truncated and overwritten, and a missing one
        // is created.
        Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
    }

    @SneakyThrows
    public static byte[] readFile(String path) {
        return Files.readAllBytes(Paths.get(path));
    }

    public static String getFileContent(String path) {
        return new String(readFile(path), StandardCharsets.UTF_8);
    }
}
