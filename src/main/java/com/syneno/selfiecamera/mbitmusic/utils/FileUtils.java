/*
 * Reads a whole file into memory and decodes it as UTF-8 text; the try block closes the stream
 * even when a read throws.
 */
package com.syneno.selfiecamera.mbitmusic.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    /** The whole text of the file at path. */
    public static String readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Decoding once at the end keeps a multi-byte character that is split across two 4096-byte
        // reads intact.
        return out.toString("UTF-8");
    }
}
