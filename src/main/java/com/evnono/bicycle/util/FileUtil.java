/*
 * Static file helpers: an MD5 hex digest of a file, the total size of a folder tree, and recursive
 * emptying of a folder.
 */
package com.evnono.bicycle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {
    /**
     * 计算文件的MD5，返回32位小写十六进制字符串；读取失败时返回null
     */
    public static String calcMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            // Reads 8 KB at a time so a large file is never held whole in memory; only the first
            // len bytes of each read are hashed.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff widens the signed byte to 0–255, so byte -1 prints as ff; %02x keeps
                // leading zeros, so 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件夹（含子文件夹）中所有文件的总字节数
     */
    public static long getFolderSizeBytes(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            size += file.isDirectory() ? getFolderSizeBytes(file) : file.length();
        }
        return size;
    }

    /**
     * 删除文件夹中的所有内容，保留文件夹本身
     */
    public static void emptyDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read; in that case
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subdirectory is emptied before its own delete, because File.delete removes only
            // empty directories.
            if (file.isDirectory()) {
                emptyDir(file);
            }
            file.delete();
        }
    }
}
