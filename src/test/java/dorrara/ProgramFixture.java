package dorrara;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

/**
 * Test helper: the service and the program in the test's own JVM, as the user starts them (data
 * folder: target/classes). Surefire gives each test class a JVM of its own.
 */
class ProgramFixture {

    static DorraRa program;

    static DorraRa start() throws Exception {
        // Tests make mouse events on the event thread; MouseEvent's class set-up takes the X
        // toolkit's lock, which the toolkit's own thread may hold while it waits for that set-up.
        Class.forName("java.awt.event.MouseEvent");
        Thread service = new Thread(new DorraRaService());
        service.setDaemon(true);
        service.start();
        program = new DorraRa();
        SwingUtilities.invokeAndWait(() -> { });
        return program;
    }

    /**
     * The one-time host setup of the README (stubs/: JPEG encoder plug-in, stand-in camera) run
     * into the tests' JMF registry, target/test-classes/jmf.properties. Call before JMF is used.
     */
    static void installStandIns() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "standin.jmf.Setup").inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("stand-in setup failed");
        }
    }

    /** Every component of a type under a container, in depth-first order. */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** Waits up to the given seconds for a condition, polling. */
    static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
