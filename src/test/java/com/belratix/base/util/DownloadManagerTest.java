/*
 * Serves one content file from a local GameServer and requests it through DownloadManager. Two
 * requests for the same URL share one download and both callbacks run. A request for a file the
 * server lacks never calls back and caches nothing. Once the server stops, a file already cached
 * is still delivered.
 */
package com.belratix.base.util;

import static org.junit.Assert.*;

import com.belratix.server.GameServer;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The content downloads behind every picture, animation and ad image: fetched once, then from the cache; a failed one is tried again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Test
    public void fileIsFetchedOnceThenServedFromTheCache() throws Exception {
        // The temporary folder holds a copy of world.json and one content file for the server to
        // serve.
        File dir = Files.createTempDirectory("content").toFile();
        Files.copy(Paths.get("stubs/server/world.json"), new File(dir, "world.json").toPath());
        new File(dir, "content/images").mkdirs();
        Files.write(new File(dir, "content/images/tree.s8i").toPath(), "tree".getBytes(StandardCharsets.UTF_8));
        // It listens on port 0, and the port actually bound is read back through server.port().
        GameServer server = GameServer.start(0, new File(dir, "world.json"));
        String url = "http://127.0.0.1:" + server.port() + "/content/images/tree.s8i";
        String missing = "http://127.0.0.1:" + server.port() + "/content/images/none.s8i";

        final List<String> delivered = new ArrayList<String>();
        DownloadManager downloads = DownloadManager.instance();
        downloads.loadFile(url, download -> delivered.add("a " + download.filename));
        downloads.loadFile(url, download -> delivered.add("b " + download.filename));
        // Its callback never runs, so "missing" never appears in the list.
        downloads.loadFile(missing, download -> delivered.add("missing"));
        assertTrue(downloads.isDownloadStarted(url));
        // The wait ends when the two callbacks have run and the failed download is no longer
        // marked as started.
        GameHost.waitFor(() -> delivered.size() == 2 && !downloads.isDownloadStarted(missing));
        assertEquals("[a tree.s8i, b tree.s8i]", delivered.toString());
        assertEquals("tree", new String(Files.readAllBytes(Paths.get(downloads.getCachedFile(url))), StandardCharsets.UTF_8));
        // A failed download leaves no cached file.
        assertNull(downloads.getCachedFile(missing));

        server.stop();
        // The server is down, so this delivery can only come from the cache.
        downloads.loadFile(url, download -> delivered.add("c " + download.filename));
        GameHost.waitFor(() -> delivered.size() == 3);
        assertEquals("c tree.s8i", delivered.get(2));
    }
}
