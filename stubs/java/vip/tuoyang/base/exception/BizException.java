// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.exception;

public class BizException extends RuntimeException {
    public BizException(String message) {
        super(message);
    }
}
