package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class FileCommonUtils {

    public static File getFileByPath(String path) {
        return new File(path);
    }

    /**
     * Decodes the Base64 content and writes it to path, replacing any file there.
     */
    public static void base64ToFile(String base64, String path) throws IOException {
        Files.write(Paths.get(path), Base64.getDecoder().decode(base64));
    }
}
