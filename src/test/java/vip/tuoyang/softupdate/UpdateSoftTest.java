/*
 * End-to-end tests of UpdateSoft.update against a local HTTP server that serves one fixed body at
 * /app-2.0.bin and counts its requests. One test expects a full update: the process named in the
 * pid file ends, the app file gets the downloaded bytes, app.json records the version, and
 * start.bat runs. A repeat at the same version must then download nothing. The other test checks
 * three failure messages. All files live in the working folder.
 */
package vip.tuoyang.softupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vip.tuoyang.softupdate.core.UpdateSoft;
import vip.tuoyang.softupdate.dto.AppTypeEnum;
import vip.tuoyang.softupdate.dto.UpdateDTO;
import vip.tuoyang.softupdate.dto.UpdateResultDTO;

/**
 * Runs in surefire's working folder target/work, with stubs/win first on PATH.
 */
public class UpdateSoftTest {
    /**
     * JUnit 4 makes a new instance per test method, so this count starts at zero in each test.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl uses the port actually bound. Any
        // path other than the one context gets the server's default 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-2.0.bin", exchange -> {
            downloads.incrementAndGet();
            byte[] body = "new build".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static UpdateResultDTO update(String appName, String version, String url, String pidFile) {
        UpdateDTO dto = new UpdateDTO();
        dto.setAppName(appName);
        dto.setVersion(version);
        dto.setDownloadUrl(url);
        dto.setPidFilePath(pidFile);
        dto.setAppType(AppTypeEnum.EXECUTABLE);
        return new UpdateSoft().update(dto);
    }

    @Test
    public void newerVersionReplacesAndRestartsTheAppThenSameVersionIsSkipped() throws Exception {
        write("app", "old build");
        write("start.bat", "echo started > started.mark\n");
        // Clearing leftovers from an earlier run keeps the marker check honest and keeps a stale
        // app.json from making version 2.0 look already installed.
        new File("started.mark").delete();
        new File("app.json").delete();
        // A long-lived process whose pid goes into app.pid, giving the update a running app to
        // end.
        Process app = new ProcessBuilder("sleep", "60").start();
        write("app.pid", String.valueOf(app.pid()));

        UpdateResultDTO result = update("app", "2.0", baseUrl + "/app-2.0.bin", "app.pid");
        assertTrue(result.getErrorMsg(), result.getIsSuccess());
        assertTrue("the app is killed", app.waitFor(10, TimeUnit.SECONDS));
        // Polls for up to 10 seconds (100 tries of 100 ms), since the marker may appear only after
        // update has returned.
        for (int i = 0; i < 100 && !new File("started.mark").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("start.bat ran", new File("started.mark").exists());
        assertEquals("new build", read("app"));
        assertTrue(read("app.json").contains("\"2.0\""));

        // Same version again must still succeed, and the count staying at 1 shows nothing was
        // fetched.
        assertTrue(update("app", "2.0", baseUrl + "/app-2.0.bin", "app.pid").getIsSuccess());
        assertEquals(1, downloads.get());
    }

    @Test
    public void failuresAreReported() {
        // Nothing serves /nothing.bin, so the server answers 404 and the message must start with
        // the download-failure text.
        UpdateResultDTO notFound = update("missing", "1.0", baseUrl + "/nothing.bin", "app.pid");
        assertFalse(notFound.getIsSuccess());
        assertTrue(notFound.getErrorMsg(), notFound.getErrorMsg().startsWith("文件下载失败"));

        // The download URL is valid here, so the failure must come from the missing pid file, with
        // this exact message.
        UpdateResultDTO noPid = update("nopid", "1.0", baseUrl + "/app-2.0.bin", "no-such.pid");
        assertFalse(noPid.getIsSuccess());
        assertEquals("pid 文件不存在", noPid.getErrorMsg());

        // An app name that leads out of the working folder must fail with the version-lookup
        // failure text.
        UpdateResultDTO outside = update("../x", "1.0", baseUrl + "/app-2.0.bin", "app.pid");
        assertFalse(outside.getIsSuccess());
        assertTrue(outside.getErrorMsg(), outside.getErrorMsg().startsWith("获取文件版本号失败"));
    }

    private static void write(String name, String text) throws Exception {
        Files.write(Paths.get(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
    }
}
