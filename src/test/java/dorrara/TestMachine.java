package dorrara;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Test helper: one machine with the program installed in a folder of its own (a copy of the
 * built classes), so its settings, contacts and mailbox are its own. It starts the service and
 * the program there as processes, in a network namespace when one is named.
 */
class TestMachine {

    final File dir;
    final String netns;
    final List<Process> processes = new ArrayList<>();

    TestMachine(String name, String netns) throws IOException {
        this.netns = netns;
        dir = new File("target/machines/" + name).getAbsoluteFile();
        if (dir.exists()) {
            try (Stream<Path> s = Files.walk(dir.toPath())) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Path from = new File("target/classes").toPath();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                }
                else {
                    Files.copy(p, to);
                }
            }
        }
    }

    /** The settings file as the program reads it (a serialized Properties), empty before a first run. */
    Properties settings() throws Exception {
        File f = new File(dir, Settings.GENERAL_PROPERTIES_FILE_NAME);
        if (!f.exists()) {
            return new Properties();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (Properties) in.readObject();
        }
    }

    void set(String key, String value) throws Exception {
        Properties p = settings();
        p.setProperty(key, value);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, Settings.GENERAL_PROPERTIES_FILE_NAME)))) {
            out.writeObject(p);
        }
    }

    /** Starts a main class of this install, with JVM options, as a user would; output in dir/NAME.log. */
    Process start(String mainClass, String... jvmOptions) throws IOException {
        List<String> cmd = new ArrayList<>();
        if (netns != null) {
            cmd.addAll(List.of("ip", "netns", "exec", netns));
        }
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.addAll(List.of(jvmOptions));
        cmd.addAll(List.of("-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), mainClass));
        String log = mainClass.substring(mainClass.lastIndexOf('.') + 1) + "-" + processes.size() + ".log";
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, log)).start();
        processes.add(p);
        return p;
    }

    void stop() {
        for (Process p : processes) {
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
    }
}
