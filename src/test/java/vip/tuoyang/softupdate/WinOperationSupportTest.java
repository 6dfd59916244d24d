/*
 * Runs reboot-by-port and kill-by-name against real processes. The listener must stop and the
 * script must run, the named process must die, and an unrelated process must survive.
 */
package vip.tuoyang.softupdate;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import vip.tuoyang.softupdate.support.WinOperationSupport;

/**
 * Runs in surefire's working folder target/work, with stubs/win first on PATH.
 */
public class WinOperationSupportTest {

    @Test
    public void rebootByPortAndKillByProcessNameEndOnlyTheirProcess() throws Exception {
        int port;
        // Binding port 0 and then closing the socket gives a port that was free just before for
        // the listener to take.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process listener = new ProcessBuilder("python3", "-m", "http.server", "-b", "127.0.0.1", "" + port).start();
        // A copy of sleep under a distinct name gives killByProcessName one target that differs
        // from the plain sleep below.
        Files.copy(Paths.get("/bin/sleep"), Paths.get("j2sleeper"), StandardCopyOption.REPLACE_EXISTING);
        new File("j2sleeper").setExecutable(true);
        Process named = new ProcessBuilder("./j2sleeper", "60").start();
        Process other = new ProcessBuilder("sleep", "60").start();
        Files.write(Paths.get("reboot.bat"), "echo up > rebooted.mark\n".getBytes());
        new File("rebooted.mark").delete();
        // Waits up to 10 seconds until the listener accepts connections, so reboot finds a process
        // on the port.
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(100);
        }

        WinOperationSupport.reboot(port, "./reboot.bat");
        WinOperationSupport.killByProcessName("j2sleeper");

        assertTrue("the listener is stopped", listener.waitFor(10, TimeUnit.SECONDS));
        assertTrue("the named process is killed", named.waitFor(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && !new File("rebooted.mark").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("reboot ran the script", new File("rebooted.mark").exists());
        assertTrue("no other process is killed", other.isAlive());
        other.destroy();
    }

    /**
     * True once a TCP connect succeeds; any exception, such as a refusal, gives false.
     */
    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
