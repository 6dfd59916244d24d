/*
 * Installs an executable by download and replace. It saves the file named in the URL into the
 * working directory, then reads the running process's PID from a pid file. Both steps report their
 * own failure result. The kill, move over the file named appName, and restart via start.bat run on
 * the executor after the result is returned. A returned result therefore covers only the download
 * and PID read.
 */
package vip.tuoyang.softupdate.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.client.fluent.Request;

import vip.tuoyang.base.util.AssertUtils;
import vip.tuoyang.base.util.FileUtils;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;
import vip.tuoyang.softupdate.support.WinOperationSupport;

@Slf4j
public class ExecutableAppHandler extends AbstractUpdateHandler {

    /**
     * Repeats the parent's private check, which this class cannot call.
     */
    private static File resolveInWorkDir(String name) throws IOException {
        File base = new File(".").getCanonicalFile();
        File file = new File(base, String.valueOf(name)).getCanonicalFile();
        if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
            throw new IOException("非法文件名: " + name);
        }
        return file;
    }

    @Override
    public UpdateResultDTO updateInternal(UpdateDTO updateDTO) {
        UpdateResultDTO updateResultDTO = new UpdateResultDTO();
        String fileName;
        File downloadFile;
        File appFile;
        try {
            fileName = FileUtils.getFileNameFromUrl(updateDTO.getDownloadUrl());
            // Both targets are resolved before the request, so a name leading outside the working
            // directory fails before any download.
            downloadFile = resolveInWorkDir(fileName);
            appFile = resolveInWorkDir(updateDTO.getAppName());
            // The response body is written over any existing file of that name.
            InputStream is = Request.Get(updateDTO.getDownloadUrl())
                    .execute().returnContent().asStream();
            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, downloadFile);
        } catch (Exception e) {
            log.error("文件下载失败", e);
            updateResultDTO.setIsSuccess(false);
            updateResultDTO.setErrorMsg("文件下载失败" + e.getMessage());
            return updateResultDTO;
        }

        String pidFilePath = updateDTO.getPidFilePath();
        String pid;
        try {
            // The pid file path is not confined to the working directory. Its whole content,
            // trailing whitespace included, becomes part of the taskkill command.
            pid = org.apache.commons.io.FileUtils.readFileToString(new File(pidFilePath));
        } catch (IOException e) {
            log.error("pid 文件不存在");
            updateResultDTO.setIsSuccess(false);
            updateResultDTO.setErrorMsg("pid 文件不存在");
            return updateResultDTO;
        }
        // If the queue is full, the task runs on the calling thread and update blocks until the
        // restart command is issued.
        executor.execute(() -> {
            // 杀死windows进程
            WinOperationSupport.killByPid(pid);
            // 重命名
            boolean renamed;
            try {
                // Files.move returns its target on success, so renamed is false only when the move
                // threw.
                renamed = Files.move(downloadFile.toPath(), appFile.toPath(), StandardCopyOption.REPLACE_EXISTING) != null;
            } catch (IOException e) {
                renamed = false;
            }
            // Runs after the kill. The caller has already received its result, so this outcome
            // never reaches it.
            AssertUtils.isTrue(renamed, "重命名失败" + fileName);
            // 重启
            WinOperationSupport.start("./start.bat");
        });
        return updateResultDTO;
    }
}
