/*
 * Keeps the settings file's bytes, starts the service as its own JVM, and waits until its intercom
 * port accepts connections before building the program's window in this JVM. All tests share both
 * processes, and the file is written back afterwards. Each test opens Tools > Settings through the
 * menu and edits the dialog's fields on the event thread. It then closes the dialog one way or
 * another and checks the in-memory settings, the saved file, or which port the service now answers
 * on.
 */
package dorrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools > Settings (P5) in the program, with the service as a process of its own as the user
 * runs it (both read target/classes' settings file).
 */
public class SettingsDialogTest {

    /**
     * The settings file as it was before the tests; it is restored in close().
     */
    static byte[] kept;
    static Process service;
    static DorraRa program;

    @BeforeClass
    public static void startServiceAndProgram() throws Exception {
        kept = DialogFixture.keep();
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "dorrara.DorraRaService").inheritIO().start();
        // The port is read from the settings file both processes use; the program is only built
        // once the service listens.
        assertTrue(ProgramFixture.waitFor(20, () -> accepts(port())));
        program = new DorraRa();
        // An empty task run and waited for on the event thread, so everything the constructor
        // queued there has run before the first test.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterClass
    public static void close() throws Exception {
        program.dispose();
        // The service is killed and waited for, so it has ended before the file is written back.
        service.destroyForcibly().waitFor();
        DialogFixture.restore(kept);
    }

    static int port() {
        return Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
    }

    /**
     * Any failure to connect counts as not listening; a connection that succeeds is closed at once
     * by the try block.
     */
    static boolean accepts(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /** What the service answers a second program that asks to start on that port. */
    static int answerToANewcomer(int port) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            // A read timeout of 10 seconds, so a silent service makes readInt throw instead of
            // hanging the test.
            s.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The start request code followed by a zero int; the answer is the single int read
            // back.
            out.writeInt(Settings.SYSTEM_INTERCOM_START_REQUESTED);
            out.writeInt(0);
            return new DataInputStream(s.getInputStream()).readInt();
        }
    }

    static DorraRaConfigDialog open() throws Exception {
        DialogFixture.menu(program, "Settings");
        DorraRaConfigDialog d = DialogFixture.dialog(DorraRaConfigDialog.class, "Settings");
        assertTrue(d.isModal());
        return d;
    }

    /** The text fields: max. dimension, inbound, intercom, base port, the three folders. */
    static List<JTextField> fields(DorraRaConfigDialog d) {
        // Indices follow find's depth-first order, so the tests' 0, 1, 2 and 4 depend on the
        // dialog's layout; a field placed earlier in the tree shifts them.
        return ProgramFixture.find(d.getContentPane(), JTextField.class);
    }

    @Test
    public void okSavesWhatTheDialogShows() throws Exception {
        // Read first so the test can click the second check box and expect the opposite, whatever
        // earlier tests left; a missing key reads as false.
        boolean pink = Boolean.valueOf(Settings.getSettings().getProperty("player.remove.pink"));
        DorraRaConfigDialog d = open();
        assertEquals(Settings.getSettings().getProperty("inbound.call.port"), fields(d).get(1).getText());
        // All four edits run in one invokeAndWait on the event thread, so they are in place before
        // OK is clicked.
        SwingUtilities.invokeAndWait(() -> {
            fields(d).get(0).setText("640");
            fields(d).get(4).setText("/tmp");
            ProgramFixture.find(d.getContentPane(), JCheckBox.class).get(1).doClick();
            ProgramFixture.find(d.getContentPane(), JComboBox.class).get(0).setSelectedItem("JPEG/RTP");
        });
        DialogFixture.click(d, "OK");
        assertTrue(ProgramFixture.waitFor(10, () -> !d.isShowing()));
        Properties saved = DialogFixture.saved();
        assertEquals("640", saved.getProperty("album.image.maxdimension"));
        assertEquals("/tmp", saved.getProperty("directory.recording"));
        // E.g. with pink false before, the click selects the box and the saved value must be the
        // string "true".
        assertEquals("" + !pink, saved.getProperty("player.remove.pink"));
        assertEquals("JPEG/RTP", saved.getProperty("transmitter.camera.encoding"));
    }

    @Test
    public void cancelEscapeAndTheWindowsXKeepTheOldValues() throws Exception {
        String before = Settings.getSettings().getProperty("album.image.maxdimension");
        // The same steps run once per way of closing; each assertion's message names the way that
        // failed.
        for (String way : List.of("Cancel", "Escape", "X")) {
            DorraRaConfigDialog d = open();
            SwingUtilities.invokeAndWait(() -> fields(d).get(0).setText("123"));
            if (way.equals("Cancel")) {
                DialogFixture.click(d, "Cancel");
            }
            else if (way.equals("Escape")) {
                DialogFixture.escape(d);
            }
            else {
                DialogFixture.close(d);
            }
            assertTrue(way, ProgramFixture.waitFor(10, () -> !d.isShowing()));
            // Both the in-memory setting and the file on disk must still hold the old value, so
            // the 123 typed in went nowhere.
            assertEquals(way, before, Settings.getSettings().getProperty("album.image.maxdimension"));
            assertEquals(way, before, DialogFixture.saved().getProperty("album.image.maxdimension"));
        }
    }

    @Test
    public void aNewIntercomPortMovesServiceAndProgram() throws Exception {
        int old = port();
        // there and back, twice: each switch must leave the program holding the start on the new port
        for (int next : new int[] {old + 10, old, old + 10, old}) {
            int from = port();
            DorraRaConfigDialog d = open();
            SwingUtilities.invokeAndWait(() -> fields(d).get(2).setText("" + next));
            DialogFixture.click(d, "OK");
            // Within 10 seconds the old port must stop accepting and the new one must start.
            assertTrue(ProgramFixture.waitFor(10, () -> !accepts(from) && accepts(next)));
            Thread.sleep(500); // the program's own start request on the new port comes first
            // Denied means the start on the new port is already held, here by the program that
            // moved there.
            assertEquals(Settings.SYSTEM_INTERCOM_START_DENIED, answerToANewcomer(next));
        }
    }
}
