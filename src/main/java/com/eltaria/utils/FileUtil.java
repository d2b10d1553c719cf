/*
 * Stream and file helpers for copying a file, writing a stream to a file or path, and deleting a
 * directory tree depth-first. Both write helpers create missing parent directories and replace any
 * existing content. writeStreamToFile lets IOExceptions propagate to the caller, while
 * writeStreamToPath only prints them.
 */
package com.eltaria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static void copyFile(File src, File dst) throws IOException {
        writeStreamToFile(new FileInputStream(src), dst);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or less, then closes the input and the
     * output; FileOutputStream truncates any existing content.
     */
    public static void writeStreamToFile(InputStream stream, File f) throws IOException {
        File temp = new File(f.getParent());
        temp.mkdirs();
        if (!f.exists()) {
            f.createNewFile();
        }
        OutputStream os = null;
        os = new FileOutputStream(f);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = stream.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }

        stream.close();
        os.close();
    }

    /**
     * 递归删除一个文件路径
     *
     * @param f 需要删除的文件或目录
     * @return 删除成功返回true，失败返回false
     */
    public static boolean deleteRecursively(File f) {
        // Children are deleted first because File.delete fails on a non-empty directory; the first
        // child that fails stops the walk and returns false, leaving the rest in place.
        if (f == null) {
            return false;
        }

        if (f.isDirectory()) {
            for (String file : f.list()) {
                boolean reuslt = deleteRecursively(new File(f, file));
                if (!reuslt) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * 将输入流写入到path指定路径的文件中
     *
     * @param input 输入流
     * @param path 路径
     */
    public static void writeStreamToPath(InputStream input, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a path with no directory part, so path needs one.
        parent.mkdirs();

        // Deleting first means the output never mixes old and new bytes.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Copies until end of stream (-1), whereas writeStreamToFile stops at any read of 0 or
            // less.
            while ((len = input.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input is closed even when opening the output failed.
            try {
                input.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
