/*
 * Starts a tray host process on the display, waits until Java reports a system tray, then starts
 * the program; the settings file is kept before and written back afterwards. The tray test turns
 * the option on through the Settings dialog, closes the window with its X and brings it back
 * twice, first through the popup's Open item and then through the icon's own listeners. It then
 * chooses Exit, cancels, and turns the option off. The other tests check that without the tray the
 * X asks before closing, and that About closes both by its button and by Escape.
 */
package dorrara;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system tray (P4) with Debian's `trayer` as the tray host on the test's display, the window's
 * X (P3) and Help > About (P6), in the program.
 */
public class TrayAndAboutTest {

    static byte[] kept;
    static Process trayHost;
    static DorraRa program;

    @BeforeClass
    public static void startTrayAndProgram() throws Exception {
        kept = DialogFixture.keep();
        trayHost = new ProcessBuilder("trayer").inheritIO().start();
        // isSupported is polled because the host needs time to come up, for at most 20 seconds.
        assertTrue("no system tray", ProgramFixture.waitFor(20, SystemTray::isSupported));
        program = ProgramFixture.start();
    }

    @AfterClass
    public static void close() throws Exception {
        program.dispose();
        // Killed only after the window is disposed, then waited for before the settings are
        // restored.
        trayHost.destroyForcibly().waitFor();
        DialogFixture.restore(kept);
    }

    /** Turns the tray option on or off in Tools > Settings and saves it with OK. */
    static void trayOption(boolean on) throws Exception {
        DialogFixture.menu(program, "Settings");
        DorraRaConfigDialog d = DialogFixture.dialog(DorraRaConfigDialog.class, "Settings");
        JCheckBox tray = ProgramFixture.find(d.getContentPane(), JCheckBox.class).get(0);
        // Clicked only when the box differs, so the call sets the option rather than toggling it;
        // OK is pressed either way.
        if (tray.isSelected() != on) {
            SwingUtilities.invokeAndWait(tray::doClick);
        }
        DialogFixture.click(d, "OK");
        assertTrue(ProgramFixture.waitFor(10, () -> !d.isShowing()));
    }

    static boolean iconShows() {
        // Looks for the program's own icon among the icons the tray holds right now.
        return List.of(SystemTray.getSystemTray().getTrayIcons()).contains(program.trayIcon);
    }

    /** What a click on the tray's menu item (or a double-click on the icon) hands to the program. */
    static void choose(Object source, ActionListener[] listeners) {
        // invokeLater, not invokeAndWait, so a listener that opens the exit question does not hold
        // up the test, which then polls for the result.
        SwingUtilities.invokeLater(() -> {
            for (ActionListener l : listeners) {
                // Each listener gets its own event from the given source, with no command string,
                // in array order.
                l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
            }
        });
    }

    static void choose(MenuItem item) {
        choose(item, item.getActionListeners());
    }

    /** The exit question shows; Cancel keeps the program. */
    static void asksAndCancel() throws Exception {
        JDialog question = DialogFixture.dialog(JDialog.class, "Exit MediaTracker");
        assertNotNull("no exit question", question);
        DialogFixture.click(question, "Cancel");
        assertTrue(ProgramFixture.waitFor(10, () -> !question.isShowing()));
        // isDisplayable rather than isVisible, since with the tray on the window may be hidden
        // while the program is kept.
        assertTrue(program.isDisplayable());
    }

    @Test
    public void theTrayIconKeepsTheClosedWindowAndBringsItBack() throws Exception {
        trayOption(true);
        assertTrue(ProgramFixture.waitFor(5, TrayAndAboutTest::iconShows));

        DialogFixture.close(program);
        assertTrue(ProgramFixture.waitFor(10, () -> !program.isVisible()));
        // With the tray on, the X hides the window without asking, so no exit question may be
        // showing.
        assertNull(DialogFixture.showing(JDialog.class, "Exit MediaTracker"));
        choose(program.popupMenuItemOpen);
        assertTrue(ProgramFixture.waitFor(10, program::isVisible));

        DialogFixture.close(program);
        assertTrue(ProgramFixture.waitFor(10, () -> !program.isVisible()));
        // Calling the icon's action listeners does what a double-click on it does.
        choose(program.trayIcon, program.trayIcon.getActionListeners());
        assertTrue(ProgramFixture.waitFor(10, program::isVisible));

        // Exit from the popup still asks first; asksAndCancel checks the question and cancels it.
        choose(program.popupMenuItemExit);
        asksAndCancel();

        trayOption(false);
        assertTrue(ProgramFixture.waitFor(5, () -> !iconShows()));
    }

    @Test
    public void withoutTheTrayTheWindowsXAsksFirst() throws Exception {
        // Test order is not fixed, so the option is turned off only if the program still holds a
        // system tray.
        if (program.systemTray != null) {
            trayOption(false);
        }
        DialogFixture.close(program);
        asksAndCancel();
        // After Cancel, the window is still on screen.
        assertTrue(program.isVisible());
    }

    @Test
    public void helpAboutShowsTheBoxThatCloseAndEscapeClose() throws Exception {
        DialogFixture.menu(program, "About");
        DorraRaAboutDialog about = DialogFixture.dialog(DorraRaAboutDialog.class, "About MediaTracker");
        assertNotNull(about);
        DialogFixture.click(about, "Close");
        assertTrue(ProgramFixture.waitFor(10, () -> !about.isShowing()));

        DialogFixture.menu(program, "About");
        DorraRaAboutDialog again = DialogFixture.dialog(DorraRaAboutDialog.class, "About MediaTracker");
        // The second opening gives a new box, and this time Escape closes it.
        DialogFixture.escape(again);
        assertTrue(ProgramFixture.waitFor(10, () -> !again.isShowing()));
    }
}
