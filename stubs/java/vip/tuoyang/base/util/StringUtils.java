// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
