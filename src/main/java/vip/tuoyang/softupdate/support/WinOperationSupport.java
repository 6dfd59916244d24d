/*
 * Controls Windows processes through Runtime.exec. It can stop a process by port, start a program,
 * and kill by PID or image name. exec wraps IOException in RuntimeException.
 */
package vip.tuoyang.softupdate.support;

import java.io.IOException;
import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class WinOperationSupport {
    private WinOperationSupport() {
    }

    public static void stop(int port) {
        // cmd /c receives the pipe and runs netstat and findstr together.
        Process exec = exec("cmd /c netstat -ano | findstr " + port);
        InputStream inputStream = exec.getInputStream();
        String resultStr;
        try {
            resultStr = IOUtils.toString(inputStream);
        } catch (IOException e) {
            log.error("stop error", e);
            throw new RuntimeException(e);
        }
        if (StringUtils.isNotEmpty(resultStr)) {
            // StringUtils.split collapses repeated spaces, so index 4 of the first netstat -ano
            // line is its PID column.
            exec("tskill " + StringUtils.split(resultStr, " ")[4]);
        }
        exec.destroy();
    }

    public static void start(String processPath) {
        // Returns without waiting for the started program.
        exec("cmd /c start " + processPath);
    }

    public static void reboot(int port, String processPath) {
        stop(port);
        start(processPath);
    }

    /**
     * 根据pid杀死进程, 无法杀死, 强制模式
     */
    public static void killByPid(String pid) {
        try {
            exec("taskkill /F /PID " + pid).waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The kill command may still be running.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 根据进程名, 杀死进程, 无法杀死, 强制模式
     */
    public static void killByProcessName(String processName) {
        // Unlike killByPid, this does not wait for taskkill to finish.
        exec("taskkill /F /IM " + processName);
    }

    public static Process exec(String command) {
        try {
            return Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            log.error("win 执行错误");
            throw new RuntimeException(e);
        }
    }
}
