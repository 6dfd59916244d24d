/*
 * Checks the version recorded for an app and runs a subclass's install step only when the
 * requested version is newer. It reads the version from "<appName>.json" in the working directory.
 * When there is no file or no version, or compareVersion says the requested version is greater, it
 * calls updateInternal. On success it writes the new version back. Each instance owns a one-thread
 * executor that subclasses use for background work.
 */
package vip.tuoyang.softupdate.core;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import vip.tuoyang.base.factory.MyThreadFactory;
import vip.tuoyang.base.util.StringUtils;
import vip.tuoyang.base.util.VersionUtils;
import vip.tuoyang.softupdate.bean.bo.SoftInfo;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

@Slf4j
public abstract class AbstractUpdateHandler implements UpdateHandler {

    /**
     * One worker thread and a queue of 100 tasks. When the queue is full, CallerRunsPolicy runs
     * the task on the thread that submitted it.
     */
    protected ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(100),
            new MyThreadFactory("soft-update", false, Thread.MAX_PRIORITY),
            new ThreadPoolExecutor.CallerRunsPolicy());

    {
        // Lets the single thread exit after 1 second idle, so an idle handler keeps no live
        // thread.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Does the actual install. Its isSuccess flag decides whether the new version is recorded.
     */
    abstract UpdateResultDTO updateInternal(UpdateDTO updateDTO);

    @Override
    public UpdateResultDTO update(UpdateDTO updateDTO) {
        // When no update is needed, this object is returned with no fields set here.
        UpdateResultDTO updateResultDTO = new UpdateResultDTO();
        String curVersion;
        try {
            curVersion = getCurVersion(updateDTO.getAppName());
        } catch (IOException e) {
            log.error("获取文件版本号失败, param: [{}]", updateDTO);
            log.error("获取文件版本号失败", e);
            updateResultDTO.setIsSuccess(false);
            updateResultDTO.setErrorMsg("获取文件版本号失败" + e.getMessage());
            return updateResultDTO;
        }
        // 没有当前版本,或者需要更新的版本比当前大
        if (StringUtils.isEmpty(curVersion) || VersionUtils.compareVersion(updateDTO.getVersion(), curVersion) > 0) {
            updateResultDTO = updateInternal(updateDTO);
            if (updateResultDTO.getIsSuccess()) {
                saveSoftInfo(updateDTO);
            }
        }
        return updateResultDTO;
    }

    /**
     * Canonicalizes the name against the working directory. It rejects a name that resolves to the
     * directory itself or to a path outside it, such as "../x.json". A null name becomes the
     * literal "null".
     */
    private static File resolveInWorkDir(String name) throws IOException {
        File base = new File(".").getCanonicalFile();
        File file = new File(base, String.valueOf(name)).getCanonicalFile();
        if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
            throw new IOException("非法文件名: " + name);
        }
        return file;
    }

    /**
     * Null means nothing is recorded, which makes update always run the install.
     */
    private String getCurVersion(String appName) throws IOException {
        File file = resolveInWorkDir(appName + ".json");
        if (!file.exists()) {
            return null;
        }
        // Only the version field of the parsed record is used.
        SoftInfo softInfo = JSON.parseObject(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8.name()), SoftInfo.class);
        return softInfo.getVersion();
    }

    /**
     * A write failure is only logged, so the caller still sees success. The next call then reads
     * the old version and installs again.
     */
    private void saveSoftInfo(UpdateDTO updateDTO) {
        SoftInfo softInfo = new SoftInfo();
        softInfo.setAppName(updateDTO.getAppName());
        softInfo.setVersion(updateDTO.getVersion());
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(resolveInWorkDir(updateDTO.getAppName() + ".json"), JSON.toJSONString(softInfo),
                    StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            log.error("保存软件信息失败, params: [{}]", updateDTO);
            log.error("保存软件信息失败", e);
        }
    }
}
