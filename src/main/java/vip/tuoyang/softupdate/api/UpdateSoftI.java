/*
 * Contract for running one update request and reporting its outcome.
 */
package vip.tuoyang.softupdate.api;

import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

public interface UpdateSoftI {

    UpdateResultDTO update(UpdateDTO updateDTO);

}
