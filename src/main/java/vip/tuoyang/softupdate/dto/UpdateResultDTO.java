/*
 * Lombok result holder; success stays true until set false, and errorMsg starts null.
 */
package vip.tuoyang.softupdate.dto;

import lombok.Data;

@Data
public class UpdateResultDTO {
    private Boolean isSuccess = true;
    private String errorMsg;
}
