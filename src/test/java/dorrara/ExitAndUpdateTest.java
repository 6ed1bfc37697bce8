/*
 * Runs the service and the program as separate JVMs in a throwaway machine folder, with an HTTP
 * server process on port 28480 that the program reaches through its proxy settings. The program's
 * real windows are driven with the xdotool command on the test display. Each test sets up a
 * TestMachine and starts the server, then the service, then the program a second later; a finally
 * block stops the machine so its processes end. The server's log file is the evidence: tests poll
 * it for lines such as a logon or the directory page. The update tests package the machine folder
 * as a jar, run both processes from it and compare the jar's bytes after the program exits.
 */
package dorrara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import org.junit.Test;

/**
 * File > Exit (P3) and the update (P7): the service and the program as processes of a machine, with
 * the server stand-in, driven with xdotool on the test's display as a user clicks.
 */
public class ExitAndUpdateTest {

    /**
     * Matches the server's http=28480 argument, so the program's HTTP requests go to that server
     * through the proxy setting.
     */
    static final String PROXY = "-Dhttp.proxyPort=28480";

    /**
     * Runs the server class from the test class path, with stdout and stderr merged into
     * server.log in the machine folder; adding the process to m.processes lets m.stop() end it.
     */
    static Process server(TestMachine m, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "standin.server.ServerStandIn", "http=28480", "port=28100"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(m.dir, "server.log")).start();
        m.processes.add(p);
        return p;
    }

    /**
     * Polls for up to 40 s; a read failure, such as the log not existing yet, counts as not found
     * rather than failing the test.
     */
    static boolean serverLogged(TestMachine m, String text) throws Exception {
        return ProgramFixture.waitFor(40, () -> {
            try {
                return Files.readString(new File(m.dir, "server.log").toPath()).contains(text);
            }
            catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Waits at most 30 s for the command and returns its exit code; update uses a zero code from
     * search to tell that the update dialog opened.
     */
    static int xdotool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("xdotool"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /**
     * Port 22251, no tray and no automatic logon give each machine the same setup;
     * fileExitEndsAtOnceAndLogsOff turns logon back on for itself.
     */
    static TestMachine machine(String name) throws Exception {
        TestMachine m = new TestMachine(name, null);
        m.set(Settings.LOCAL_INTERCOM_PORT, "22251");
        m.set("program.systray", "false");
        m.set("account.autologon", "false");
        return m;
    }

    /** The machine's program installed as a jar (the update overwrites the jar the program runs from). */
    static File jar(TestMachine m) throws Exception {
        // Walks the whole machine folder, skipping the jar being written inside that same folder,
        // and stores each regular file under its path relative to the folder.
        File jar = new File(m.dir, "mediatracker.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> s = Files.walk(m.dir.toPath())) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (Files.isRegularFile(p) && !p.toFile().equals(jar)) {
                    out.putNextEntry(new ZipEntry(m.dir.toPath().relativize(p).toString()));
                    Files.copy(p, out);
                }
            }
        }
        return jar;
    }

    /**
     * Puts the machine's jar first on the class path, then only the .jar entries of the test class
     * path, so the program's own classes come from the jar and not from the test's class folders.
     * The log name drops the first 8 characters of the main class, the "dorrara." prefix, giving
     * for example DorraRaService.log.
     */
    static Process startFromJar(TestMachine m, File jar, String mainClass, String... jvmOptions) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        cmd.addAll(List.of(jvmOptions));
        StringBuilder cp = new StringBuilder(jar.getPath());
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (e.endsWith(".jar")) {
                cp.append(File.pathSeparator).append(e);
            }
        }
        cmd.addAll(List.of("-cp", cp.toString(), mainClass));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(m.dir, mainClass.substring(8) + ".log")).start();
        m.processes.add(p);
        return p;
    }

    /**
     * The stand-in's page announces an update; the user confirms it. Returns the jar's bytes before,
     * the jar's bytes once the program ended, and the update's bytes.
     */
    static List<byte[]> update(String name, String... serverArgs) throws Exception {
        TestMachine m = machine(name);
        try {
            File jar = jar(m);
            byte[] before = Files.readAllBytes(jar.toPath());
            // 100000 random bytes make a jar equal to them afterwards attributable only to the
            // download.
            byte[] data = new byte[100000];
            new Random().nextBytes(data);
            Files.write(new File(m.dir, "update.bin").toPath(), data);
            List<String> args = new ArrayList<>(List.of("version=1.02", "update=" + new File(m.dir, "update.bin")));
            args.addAll(List.of(serverArgs));
            server(m, args.toArray(new String[0]));
            // The service starts first and gets a second to open its port before the program
            // starts.
            startFromJar(m, jar, "dorrara.DorraRaService");
            Thread.sleep(1000);
            Process program = startFromJar(m, jar, "dorrara.DorraRa", "-Dhttp.proxyHost=127.0.0.1", PROXY);
            assertTrue(serverLogged(m, "directory page"));
            // the Update button lights once the page is read; until then a click does nothing
            assertTrue(ProgramFixture.waitFor(40, () -> {
                try {
                    // Each attempt clicks point 270,33 of the main window and waits 1 s; the
                    // following search succeeds only once the update dialog shows, ending the 40 s
                    // loop.
                    xdotool("search", "--sync", "--onlyvisible", "--name", "^MediaTracker$",
                            "mousemove", "--window", "%1", "270", "33", "click", "1", "sleep", "1");
                    return xdotool("search", "--onlyvisible", "--name", "Download and Install Updates") == 0;
                }
                catch (Exception e) {
                    return false;
                }
            }));
            // Clicks point 314,64 in the update dialog to confirm; the program is then expected to
            // end within 30 s.
            xdotool("search", "--onlyvisible", "--name", "Download and Install Updates",
                    "mousemove", "--window", "%1", "314", "64", "click", "1");
            assertTrue(program.waitFor(30, TimeUnit.SECONDS));
            // Index 0 is the jar before, 1 the jar after the program ended, 2 the update's bytes,
            // as the tests read them.
            return List.of(before, Files.readAllBytes(jar.toPath()), data);
        }
        finally {
            m.stop();
        }
    }

    @Test
    public void fileExitEndsAtOnceAndLogsOff() throws Exception {
        // Automatic logon is switched on here so the server logs the logon before the menu is
        // used.
        TestMachine m = machine("exit");
        m.set("account.name", "alice@example.com");
        m.set("account.password", "alice1");
        m.set("account.autologon", "true");
        try {
            server(m);
            m.start("dorrara.DorraRaService");
            Thread.sleep(1000);
            Process program = m.start("dorrara.DorraRa", "-Dhttp.proxyHost=127.0.0.1", PROXY);
            assertTrue(serverLogged(m, "logon alice@example.com"));
            // Opens the File menu at 15,9 and picks Exit at 20,31; the program must end within 15
            // s and the server must then log the logoff with the session ended.
            xdotool("search", "--sync", "--onlyvisible", "--name", "^MediaTracker", "sleep", "1",
                    "mousemove", "--window", "%1", "15", "9", "click", "1", "sleep", "1",
                    "mousemove", "--window", "%1", "20", "31", "click", "1");
            assertTrue(program.waitFor(15, TimeUnit.SECONDS));
            assertTrue(serverLogged(m, "logoff alice@example.com: session ended"));
        }
        finally {
            m.stop();
        }
    }

    @Test
    public void theAnnouncedUpdateIsWrittenOverTheProgramsJar() throws Exception {
        List<byte[]> jar = update("update");
        // The jar after the run must equal the update byte for byte.
        assertArrayEquals(jar.get(2), jar.get(1));
    }

    @Test
    public void anUpdateWithoutContentLengthWritesNothing() throws Exception {
        // With length=no passed to the server, the jar after the run must equal the jar before it.
        List<byte[]> jar = update("unchanged", "length=no");
        assertArrayEquals(jar.get(0), jar.get(1));
    }
}
