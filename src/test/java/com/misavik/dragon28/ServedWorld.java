package com.misavik.dragon28;

import com.belratix.server.GameServer;
import com.belratix.server.Json;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Consumer;

/**
 * For tests whose job needs data the stand-in world does not hold (a tutorial, notices, a daily
 * bonus): serves a copy of stubs/server/world.json with the test's changes to its login answer,
 * in place of GameHost's server, with the content files the test puts there. Call it before
 * GameHost.start().
 */
public class ServedWorld {
    private static File dir;

    @SuppressWarnings("unchecked")
    public static GameServer serve(Consumer<Map<String, Object>> changeLogin) throws Exception {
        GameHost.server();
        Map<String, Object> world = (Map<String, Object>)Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/world.json")), StandardCharsets.UTF_8));
        changeLogin.accept((Map<String, Object>)world.get("login"));
        dir = Files.createTempDirectory("world").toFile();
        File file = new File(dir, "world.json");
        Files.write(file.toPath(), Json.write(world).getBytes(StandardCharsets.UTF_8));
        GameServer server = GameServer.start(0, file);
        System.setProperty("storm.host", "127.0.0.1:" + server.port());
        return server;
    }

    /** Puts a content file (a picture, say) where the served world's server gives it out under /content/path. */
    public static void content(String path, File from) throws Exception {
        File file = new File(dir, "content/" + path);
        file.getParentFile().mkdirs();
        Files.copy(from.toPath(), file.toPath());
    }

    @SuppressWarnings("unchecked")
    public static <T> T json(String text) {
        return (T)Json.parse(text);
    }
}
