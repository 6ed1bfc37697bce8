/*
 * Starts the service and the program once in this JVM, shares them across the three tests, and
 * disposes the window afterwards. The tab test reads the titles of the first tabbed pane that
 * ProgramFixture.find reaches depth-first. The second-start test runs the program's main class as
 * a separate JVM on the same class path. The last test runs the program as a process from a
 * TestMachine install folder, where no service is started.
 */
package dorrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.JTabbedPane;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Program start (P1, P2): with the service the window opens; a second start is refused and wakes
 * the first; without the service the program ends.
 */
public class ProgramStartTest {

    static DorraRa program;

    @BeforeClass
    public static void startServiceAndProgram() throws Exception {
        program = ProgramFixture.start();
    }

    @AfterClass
    public static void close() {
        program.dispose();
    }

    @Test
    public void theWindowOpensWithItsTabs() {
        assertTrue(program.isVisible());
        JTabbedPane tabs = ProgramFixture.find(program.getContentPane(), JTabbedPane.class).get(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i).trim());
        }
        assertEquals(List.of("Camera", "Player", "Album", "Contacts"), titles);
    }

    @Test
    public void aSecondStartIsRefusedAndWakesTheFirst() throws Exception {
        // Hidden first, so the later visibility check can only pass if the refused second start
        // made this window show itself again.
        program.setVisible(false);
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "dorrara.DorraRa").inheritIO().start();
        // waitFor gives false if the process still runs after 30 seconds, so a hanging second
        // start fails here instead of blocking the test.
        assertTrue(second.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        assertTrue(ProgramFixture.waitFor(5, program::isVisible));
    }

    @Test
    public void withoutTheServiceTheProgramEnds() throws Exception {
        TestMachine machine = new TestMachine("no-service", null);
        // Written into the machine's own settings file before the process starts, so only that
        // install reads this port.
        machine.set(Settings.LOCAL_INTERCOM_PORT, "22299");
        Process p = machine.start("dorrara.DorraRa");
        try {
            // the message's OK button, clicked until the program has ended
            for (int i = 0; i < 30 && p.isAlive(); i++) {
                new ProcessBuilder("xdotool", "search", "--name", "Fatal Error", "mousemove", "--window", "%1",
                        "155", "62", "click", "1").inheritIO().start().waitFor(5, TimeUnit.SECONDS);
                // Each round waits up to a second for the process to end; the loop stops once it
                // has, or after 30 rounds.
                p.waitFor(1, TimeUnit.SECONDS);
            }
            assertFalse(p.isAlive());
        }
        finally {
            // Runs even when the assertion fails, killing the process and any descendants.
            machine.stop();
        }
    }
}
