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
        Thread service = new Thread(new DorraRaService());
        service.setDaemon(true);
        service.start();
        program = new DorraRa();
        SwingUtilities.invokeAndWait(() -> { });
        return program;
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
