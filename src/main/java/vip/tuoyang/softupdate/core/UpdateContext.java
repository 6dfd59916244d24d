/*
 * Picks the handler for an app type and forwards update to it. Only EXECUTABLE has a handler. Any
 * other type throws BizException from the constructor, before any update is attempted.
 */
package vip.tuoyang.softupdate.core;

import vip.tuoyang.base.exception.BizException;
import vip.tuoyang.softupdate.dto.AppTypeEnum;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

public class UpdateContext implements UpdateHandler {

    private final UpdateHandler delegate;

    public UpdateContext(AppTypeEnum appType) {
        switch (appType) {
            case EXECUTABLE :
                delegate = new ExecutableAppHandler();
                break;
            default :
                throw new BizException("暂不支持改类型的更新");
        }
    }

    @Override
    public UpdateResultDTO update(UpdateDTO updateDTO) {
        return delegate.update(updateDTO);
    }

}
