package com.norrono.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Serves a fresh copy of stubs/ on localhost:8080 (channels_url's port) as the README does. */
public class StubServer extends ExternalResource {
    
    private Path root;
    private Process process;
    
    @Override
    protected void before() throws Throwable {
        root = Files.createTempDirectory("stubs");
        // This relative path is resolved against the directory the tests run in.
        Path stubs = Paths.get("stubs");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path source : (Iterable<Path>) files::iterator) {
                // Calling toString after relativize builds the target within root's file system.
                // The walk visits each directory before its contents, so parent directories exist
                // before any file is copied into them.
                Path target = root.resolve(stubs.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target);
                }
            }
        }
        // The server is bound to loopback only, and its output is discarded so it can't fill a
        // pipe and block the process.
        process = new ProcessBuilder("python3", "-m", "http.server", "8080", "--bind", "127.0.0.1",
                "--directory", root.toString()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // A successful connect shows the server is listening. Polling every 50 ms fails fast
            // if the process exits or 10 s pass.
            try (Socket ignored = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (IOException e) {
                assertTrue("stub server did not start", process.isAlive() && System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
    }
    
    @Override
    protected void after() {
        process.destroy();
        try {
            // Waits up to 5 s so the port is free before the next test's rule starts; an interrupt
            // is restored rather than swallowed.
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /** Replaces a served file; null removes it, so the server answers 404. */
    public void write(String path, String content) throws IOException {
        // path is relative to the served root; for example, "channels.json" is served at the
        // server's root path.
        Path file = root.resolve(path);
        if (content == null) {
            Files.deleteIfExists(file);
        } else {
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        }
    }
    
    /** Runs the main looper and its clock, as the device would, until the condition holds or 10 s pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The real sleep gives background threads time to work, and each pass advances the
            // looper's clock by 100 ms, so delayed posts fire as they would on a device.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
