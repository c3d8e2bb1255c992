// Stands in for the host: file path helpers.
package org.fenlario.utils.path;

import java.nio.file.Paths;

public class PathUtil {
    public static String join(String first, String... more) {
        return Paths.get(first, more).toString();
    }

    public static String fileName(String path) {
        return Paths.get(path).getFileName().toString();
    }
}
