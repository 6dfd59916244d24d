// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.util;

public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * 按点分数字比较, a 比 b 新时大于 0
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? Long.parseLong(as[i].trim()) : 0;
            long y = i < bs.length ? Long.parseLong(bs[i].trim()) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }
}
