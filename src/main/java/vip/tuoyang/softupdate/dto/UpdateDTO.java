/*
 * Lombok data holder with everything one update request carries.
 */
package vip.tuoyang.softupdate.dto;

import lombok.Data;

@Data
public class UpdateDTO {
    private String appName;
    private String version;
    private String downloadUrl;
    private String pidFilePath;
    private AppTypeEnum appType;
}
