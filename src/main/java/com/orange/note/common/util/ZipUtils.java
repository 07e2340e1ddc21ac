/*
 * Builds a flat zip from one directory's matching files, copying each through an 8 KB buffer; a
 * partial or empty archive is deleted before returning false.
 */
package com.orange.note.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips the files directly inside dir whose names end with ext into zipPath.
     * Returns false when dir is not a directory, nothing matches, or writing fails.
     */
    public static boolean zipWithFilter(String dir, String zipPath, String ext) {
        // listFiles gives null when dir is missing, not a directory or unreadable; no zip is
        // created then.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return false;
        }
        File zipFile = new File(zipPath);
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Skips subdirectories and the output zip itself, which would otherwise be read
                // while being written when zipPath lies inside dir. The suffix match is
                // case-sensitive.
                if (!file.isFile() || !file.getName().endsWith(ext) || file.equals(zipFile)) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
                count++;
            }
        } catch (IOException e) {
            zipFile.delete();
            return false;
        }
        // The stream still writes an archive with no entries, so it is removed to leave no empty
        // zip behind.
        if (count == 0) {
            zipFile.delete();
            return false;
        }
        return true;
    }
}
