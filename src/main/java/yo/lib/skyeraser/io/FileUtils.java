/*
 * Static file helpers: create a temp file in the app cache's "camera" folder, delete a directory
 * tree, read a stream or file fully into memory, and copy a stream into a file. readFile builds on
 * readStream. createTempFile and writeStreamToFile catch IOException and return null or false,
 * while readStream and readFile throw it.
 */
package yo.lib.skyeraser.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rs.lib.ErrorReporter;

public final class FileUtils {
    /**
     * Returns a new, uniquely named empty file under cacheDir/camera. On IOException the error is
     * reported and null is returned, so callers must handle null.
     */
    public static File createTempFile(Context context, String prefix, String suffix) {

        File tempFolder = new File(context.getCacheDir(), "camera");
        // File.createTempFile needs an existing directory, so the folder is created on first use.
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        try {
            return File.createTempFile(prefix, suffix, tempFolder);
        } catch (IOException e) {
            ErrorReporter.report(e);
        }

        return null;
    }

    /**
     * Deletes children depth-first before the file itself, because File.delete fails on a
     * non-empty directory. For a plain file listFiles returns null and only the final delete runs.
     * The result reflects only that final delete, and it is false for a missing file.
     */
    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] contents = file.listFiles();
            if (contents != null) {
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i].isDirectory()) {
                        deleteRecursively(contents[i]);
                    } else {
                        contents[i].delete();
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. An empty stream yields a zero-length
     * array. The stream is left open, so the caller still owns it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int cnt;
        while (-1 != ( cnt = inputStream.read(bytes) ) ) {
            // Only cnt bytes are valid, because a read may fill the buffer partly.
            byteArrayOutputStream.write(bytes, 0, cnt);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] readFile(String path) throws IOException {
        InputStream inputStream = new FileInputStream(path);
        byte[] bytes = FileUtils.readStream(inputStream);
        inputStream.close();
        return bytes;
    }

    /**
     * Replaces dir/fileName with the stream's contents. Returns false if opening or copying
     * throws, and true otherwise. The input stream is not closed here.
     */
    public static boolean writeStreamToFile(InputStream is, File dir, String fileName) {
        Log2.debug("FileUtils", "saveToFile: %s", fileName);

        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        Log2.debug("FileUtils", "saveToFile: path %s", file.getAbsolutePath());

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = is.read(buffer, 0, 1024)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
            Log2.debug("FileUtils", "saveToFile: finished");
        } catch (IOException e) {
            Log2.error("FileUtils", "saveToFile: error " + e);
            return false;
        } finally {
            // os is still null when the FileOutputStream constructor threw, so there is nothing to
            // close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return true;
    }
}
