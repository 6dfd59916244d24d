/*
 * Lombok data holder pairing an application name with its version.
 */
package vip.tuoyang.softupdate.bean.bo;

import lombok.Data;

@Data
public class SoftInfo {
    private String appName;
    private String version;
}
