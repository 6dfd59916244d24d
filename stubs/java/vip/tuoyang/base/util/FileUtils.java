// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.util;

import java.net.URI;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * url 路径的最后一段, 不带查询参数
     */
    public static String getFileNameFromUrl(String url) {
        String path = URI.create(url).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
