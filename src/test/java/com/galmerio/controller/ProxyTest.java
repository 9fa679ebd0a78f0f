package com.galmerio.controller;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import standin.StandInProxy;

/**
 * Starts the stand-in proxy with the built plugin jar in a fresh plugins folder, the only way the
 * plugin can be made; each test class runs in a JVM of its own.
 */
public abstract class ProxyTest {
    /**
     * One folder per class; start runs once per class, as newFolder fails if plugins already
     * exists.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Copy-on-write because the plugin also logs from async threads while tests read.
     */
    protected static final List<String> log = new CopyOnWriteArrayList<>();
    protected static StandInProxy proxy;
    protected static File configFile;

    /** Writes config.yml first when one is given. */
    protected static void start(String config) throws IOException {
        File plugins = folder.newFolder("plugins");
        // The jar must be built into target/plugins before the tests run.
        Files.copy(Paths.get("target/plugins/GalmeRio.jar"), plugins.toPath().resolve("GalmeRio.jar"));
        configFile = new File(plugins, "GalmeRio/config.yml");
        if (config != null) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        proxy = new StandInProxy(plugins, "lobby", "build", "mayhem");
        // Added before start so messages logged while enabling are kept too.
        proxy.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { log.add(record.getMessage()); }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        proxy.start();
    }

    /** Console lines, as typed. */
    protected static void type(String... lines) throws IOException {
        for (String line : lines) proxy.line(line);
    }

    /** Waits up to ten seconds for what arrives from another thread. */
    protected static boolean waitFor(List<String> lines, String line) throws InterruptedException {
        // 100 tries 100 ms apart; a timeout returns false so the caller's assert fails.
        for (int i = 0; i < 100 && !lines.contains(line); i++) Thread.sleep(100);
        return lines.contains(line);
    }
}
