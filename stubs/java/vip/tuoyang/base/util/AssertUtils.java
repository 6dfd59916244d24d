// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.util;

import vip.tuoyang.base.exception.BizException;

public final class AssertUtils {
    private AssertUtils() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new BizException(message);
        }
    }
}
