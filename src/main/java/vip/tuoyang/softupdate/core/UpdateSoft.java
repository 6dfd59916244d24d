/*
 * Entry point that builds a new UpdateContext for each request from its app type.
 */
package vip.tuoyang.softupdate.core;

import lombok.extern.slf4j.Slf4j;

import vip.tuoyang.softupdate.api.UpdateSoftI;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

@Slf4j
public class UpdateSoft implements UpdateSoftI {

    /**
     * 文件更新接口
     * 调用外部更新接口更新安装包
     * 重启指定应用, 应用id,关闭方式
     */
    @Override
    public UpdateResultDTO update(UpdateDTO updateDTO) {
        // Each call gets a new handler and therefore a new executor.
        return new UpdateContext(updateDTO.getAppType()).update(updateDTO);
    }
}
