/*
 * Tests the video download path end to end. A player opened for a remote video queues it through
 * its download menu item, and a background download writes a ".temp" file under the cache
 * directory. Meanwhile the stored history record's status moves on until the final file appears.
 * The helpers build the player intent the way the play list does, map a name to its saved file and
 * read a record's status by URL. That lets each test tie UI actions, the HistoryRecordDao record
 * and the files on disk together. FileDownloader is also called directly to check its resume rules
 * against the stub server and a bare HttpServer.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import cn.com.selrilio.busexam.dao.HistoryRecordDao;
import cn.com.selrilio.busexam.data.HistoryItem;
import cn.com.selrilio.busexam.download.DownloadCallback;
import cn.com.selrilio.busexam.download.DownloadTask;
import cn.com.selrilio.busexam.download.FileDownloader;
import cn.com.selrilio.busexam.util.FileCache;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
    /**
     * Loaded once for the class; the stub server and the plain server below both serve these same
     * bytes, so every saved file is compared against it.
     */
    static final byte[] VIDEO = read(new File("stubs/appadmin/video.mp4"));

    /**
     * Any I/O failure becomes an AssertionError, so a missing file fails the test, or the class
     * initializer for VIDEO, without a throws clause.
     */
    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static File saved(String name) {
        // Plain string concatenation, so the cache path and DownloadTask.saveDir must already end
        // with separators; the same builder gives both the finished ".mp4" and the ".temp" path.
        return new File(FileCache.getInstance().getCachePath() + DownloadTask.saveDir + name);
    }

    /** The player opened as the play list opens it (startPlay), for a video not yet downloaded. */
    static PlayActivity player(Activity from, String name) {
        Intent intent = new Intent(from, PlayActivity.class);
        intent.putExtra("playUrl", server.baseUrl() + "video/" + name);
        intent.putExtra("playTitle", name);
        intent.putExtra("playDescription", "课程");
        intent.putExtra("playOrientation", "lan");
        return (PlayActivity) start(PlayActivity.class, intent);
    }

    static String status(String name) {
        HistoryItem item = HistoryRecordDao.getInstance().queryByUrl(server.baseUrl() + "video/" + name);
        // Null until a download action has stored a record for exactly this URL.
        return item == null ? null : item.status;
    }

    @Test
    public void downloadFromThePlayerThenTheNextWaitingOne() throws Exception {
        Activity main = register(newEmail(), "secret");
        menu(player(main, "a.mp4"), "下载");
        assertEquals("已将视频加入下载队列", ShadowToast.getTextOfLatestToast());
        menu(player(main, "b.mp4"), "下载");
        // Queuing b while a is still running checks that the waiting item is started after the
        // first one; both must reach "3" before the files are checked.
        waitFor(() -> "3".equals(status("a.mp4")) && "3".equals(status("b.mp4")));
        assertEquals(100, HistoryRecordDao.getInstance().queryByUrl(server.baseUrl() + "video/a.mp4").downloadSize);
        assertArrayEquals(VIDEO, read(saved("a.mp4")));
        assertArrayEquals(VIDEO, read(saved("b.mp4")));
        // Once done the temp file must no longer exist beside the finished video.
        assertFalse(saved("a.temp").exists());

        PlayActivity cached = player(main, "a.mp4");
        // Reopening a finished video plays the local file path instead of the URL, and its menu
        // then has no download item.
        assertEquals(saved("a.mp4").getPath(), org.robolectric.Shadows.shadowOf(
                (android.widget.VideoView) cached.findViewById(R.id.player)).getVideoURIString());
        RoboMenu menu = new RoboMenu(cached);
        cached.onCreatePanelMenu(0, menu);
        assertEquals(null, menu.findMenuItem("下载"));
    }

    @Test
    public void partialTempIsResumedAndFullTempIsNotFetched() throws Exception {
        register(newEmail(), "secret");
        DownloadCallback running = new DownloadCallback() {
            public void onProgress(int percent) {
            }

            public boolean isRunning() {
                return true;
            }
        };
        File partial = saved("part.temp");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[1000]);
        // A 1000-byte zero-filled temp is resumed: return 0, total length equal to VIDEO and the
        // first 1000 bytes still zero show the rest was appended from offset 1000.
        assertEquals(0, new FileDownloader().download(server.baseUrl() + "video/part.mp4", DownloadTask.saveDir, "part.temp", running));
        byte[] got = read(partial);
        assertEquals(VIDEO.length, got.length);
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 1000, VIDEO.length), Arrays.copyOfRange(got, 1000, got.length));

        File full = saved("full.temp");
        Files.write(full.toPath(), new byte[VIDEO.length]);
        // A temp already as long as the video returns 1 and keeps its zero bytes, so nothing was
        // fetched over it; a string that is not a URL returns -1.
        assertEquals(1, new FileDownloader().download(server.baseUrl() + "video/full.mp4", DownloadTask.saveDir, "full.temp", running));
        assertArrayEquals(new byte[VIDEO.length], read(full));
        assertEquals(-1, new FileDownloader().download("no address", DownloadTask.saveDir, "none.temp", running));

        String[] range = new String[1]; // a server that sends no length and ignores Range
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            range[0] = ex.getRequestHeaders().getFirst("Range");
            // Length 0 makes the JDK server send a chunked body with no Content-Length, and the
            // 200 with the whole file ignores any requested range.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(VIDEO);
            ex.close();
        });
        plain.start();
        Files.write(partial.toPath(), new byte[1000]);
        String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/video/part.mp4";
        assertEquals(0, new FileDownloader().download(url, DownloadTask.saveDir, "part.temp", running));
        plain.stop(0);
        // The Range header is still sent, but with the whole file returned the downloader must
        // overwrite rather than append, so the result equals VIDEO exactly.
        assertEquals("bytes=1000-", range[0]);
        assertArrayEquals(VIDEO, read(partial));
    }

    @Test
    public void failedConnectionLeavesTheItemToRetry() throws Exception {
        Activity main = register(newEmail(), "secret");
        PlayActivity play = player(main, "c.mp4");
        int port = java.net.URI.create(server.baseUrl()).getPort();
        // With the server down the queued download fails and the record settles at "2"; the sleep
        // plus one second of looper time check it stays there without a retry.
        server.stop();
        menu(play, "下载");
        waitFor(() -> "2".equals(status("c.mp4")));
        Thread.sleep(300);
        PlayerTest.idleFor(1000);
        assertEquals("2", status("c.mp4"));

        // Reusing the same port keeps c's stored URL valid; queuing d then also carries the failed
        // c through to "3".
        server = new appadmin.AppServer(port, new File("stubs/appadmin"));
        menu(player(main, "d.mp4"), "下载");
        waitFor(() -> "3".equals(status("c.mp4")) && "3".equals(status("d.mp4")));
    }
}
