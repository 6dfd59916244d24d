/*
 * Runs one update request and returns its outcome.
 */
package vip.tuoyang.softupdate.core;

import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

public interface UpdateHandler {

    UpdateResultDTO update(UpdateDTO updateDTO);

}
