package com.orange.note.common.util;

import java.io.File;

/**
 * Deletes the files held in the app's cache and temp directories.
 */
public class CacheCleaner {

    /**
     * Deletes the top-level entries of FileUtils.docDir. Subdirectories that are not empty stay,
     * because File.delete fails on them, and delete results are ignored.
     */
    public static void clearCacheDir() {

        File dir = FileUtils.docDir;
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || dir.length() == 0) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * clear all files in the temp dir.
     */
    public static void clearTempDir() {
        // Deletes the top-level entries of FileUtils.imgDir. Delete results are ignored.
        File dir = FileUtils.imgDir;
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * clear the temp dir, note that this method won't delete
     * the last photo file.
     */
    public static void clearTempDirExceptCurrent() {
        File dir = FileUtils.imgDir;
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Paths are compared as absolute strings. FileUtils.lastPhotoFile must be
                    // non-null when the directory has entries.
                    if (!file.getAbsolutePath().equals(FileUtils.lastPhotoFile.getAbsolutePath())) {
                        file.delete();
                    }
                }
            }
        }
    }
}
