/*
 * Kinds of app an update can target; only executable exists.
 */
package vip.tuoyang.softupdate.dto;

public enum AppTypeEnum {
    EXECUTABLE
}
