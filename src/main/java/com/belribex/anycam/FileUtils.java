package com.belribex.anycam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    public static void ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        // An existing directory passes; a plain file at the path fails because mkdirs cannot
        // create it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + path);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDir(String path) {
        File file = new File(path);
        // listFiles is null for a plain file. The children go first because a folder that is not
        // empty cannot be deleted; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * The file name without folder and extension: "a/b/c.png" gives "c".
     */
    public static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot is kept whole; ".hidden" gives "".
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * Lowercase hex MD5 of the file's bytes, or null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // & 0xff keeps negative bytes from sign-extending, and %02x pads, e.g. 0x0a gives
                // "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
