package com.org.ep.serviceplusapp.vollypart;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers for the multipart uploads. Paths are plain file-system paths.
 */
public class AppHelper {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * The whole file's bytes, or null when it cannot be read.
     */
    public static byte[] getFileDataFromMemory(Context context, String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
