/*
 * Starts the device script as a child process with the test class path and collects its merged
 * output on a reader thread. start returns once the ready line appears, or fails after 20 seconds.
 * Stopping destroys the process, waits for it and its descendants, and then waits for the serial
 * port path to disappear.
 */
package com.telratec.fuSoftware;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the inverter stand-in (stubs/start-device.sh, a j2mod serial slave behind a socat pty
 * pair, /dev/ttyUSB0) for a test. {@code start("1", "0x7000=5000")} waits until it listens; {@code stop()}
 * ends it and waits until /dev/ttyUSB0 is gone.
 */
public final class StandIn {
    public static final Path PORT = Path.of("/dev/ttyUSB0");
    private final Process process;
    /**
     * A StringBuffer is used because the reader thread appends to it while the starting thread may
     * read it for the error message.
     */
    private final StringBuffer output = new StringBuffer();

    private StandIn(Process process) {
        this.process = process;
    }

    public static StandIn start(String... args) throws Exception {
        // The script is found under the basedir property when that is set, otherwise under the
        // working directory.
        Path script = Path.of(System.getProperty("basedir", ".")).resolve("stubs/start-device.sh");
        List<String> cmd = new ArrayList<>(List.of("bash", script.toString()));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("CP", System.getProperty("java.class.path"));
        StandIn standIn = new StandIn(pb.start());
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(standIn.process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    standIn.output.append(line).append('\n');
                    if (line.startsWith("stand-in ready")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
                // stream closed on stop
            }
        });
        // A daemon thread, so a reader that is still running does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // Polls every 100 ms. If the process has died or the 20 second deadline has passed,
        // everything is stopped and the output collected so far is reported.
        while (!ready.await(100, TimeUnit.MILLISECONDS)) {
            if (!standIn.process.isAlive() || System.nanoTime() > deadline) {
                standIn.stop();
                throw new IllegalStateException("device stand-in did not start:\n" + standIn.output);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        return standIn;
    }

    public void stop() {
        // Descendants are listed before destroy, so the children can still be waited for after the
        // parent has ended.
        List<ProcessHandle> all = new ArrayList<>(process.descendants().toList());
        all.add(0, process.toHandle());
        process.destroy(); // the script stops the stand-in and socat itself
        for (ProcessHandle p : all) {
            try {
                // Each process gets five seconds to exit before it is killed forcibly.
                p.onExit().get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                p.destroyForcibly();
            }
        }
        try {
            // Up to 100 tries of 50 ms, about 5 seconds. With NOFOLLOW_LINKS a dangling link still
            // counts as present.
            for (int i = 0; i < 100 && Files.exists(PORT, LinkOption.NOFOLLOW_LINKS); i++) {
                Thread.sleep(50);
            }
            if (Files.isSymbolicLink(PORT) && !Files.exists(PORT)) {
                Files.delete(PORT); // left behind by a socat that had to be killed
            }
        } catch (Exception e) {
            // Any failure while waiting for or deleting the port is rethrown here, with the port
            // path in the message.
            throw new IllegalStateException("device stand-in: " + PORT + " not released", e);
        }
    }
}
