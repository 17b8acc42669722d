/*
 * Gives static helpers that turn text files in the app's files directory and raw resources into
 * strings, and strings into those files. All three entry points catch IOException, so a caller
 * never sees one. The two readers share readAll for the byte-to-text step.
 */
package com.minevel.ads.common;

import android.content.Context;

import com.minevel.ads.Minevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes UTF-8 text files in the app's files dir, and reads raw resources. A failure is
 * logged and reads give an empty string.
 */
public class FileUtil {

    public static String readFile(Context context, String fileName) {
        // The try-with-resources block closes the stream on every path; a missing file throws
        // FileNotFoundException, an IOException, so the method returns "".
        try (InputStream inputStream = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            return readAll(inputStream);
        } catch (IOException e) {
            Minevel.log("[Minevel SDK]", "Fail to read file:", fileName);
            return "";
        }
    }

    public static void writeFile(Context context, String fileName, String content) {
        // FileOutputStream replaces any earlier content of the file rather than appending to it.
        try (OutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Minevel.log("[Minevel SDK]", "Fail to write file:", fileName);
        }
    }

    public static String readFileFromResource(Context context, int resId) {
        // Raw resources are read with the same readAll and the same empty-string result on
        // IOException.
        try (InputStream inputStream = context.getResources().openRawResource(resId)) {
            return readAll(inputStream);
        } catch (IOException e) {
            Minevel.log("[Minevel SDK]", "Fail to read resource:", resId);
            return "";
        }
    }

    /**
     * The bytes are collected first and decoded once at the end, so a multi-byte UTF-8 character
     * split across two 4096-byte reads still decodes correctly.
     */
    private static String readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toString("UTF-8");
    }
}
