package dorrara;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Properties;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper for the settings, tray, exit and About tests of the program in the test's JVM:
 * the menus, the dialogs they open and the settings file (data folder target/classes).
 */
class DialogFixture {

    static final File SETTINGS = new File("target/classes", Settings.GENERAL_PROPERTIES_FILE_NAME);

    /** The settings file's bytes, to put back after a test class that changes them. */
    static byte[] keep() throws Exception {
        Settings.getSettings();
        return Files.readAllBytes(SETTINGS.toPath());
    }

    static void restore(byte[] kept) throws Exception {
        Files.write(SETTINGS.toPath(), kept);
    }

    /** The settings as saved on disk. */
    static Properties saved() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(SETTINGS))) {
            return (Properties) in.readObject();
        }
    }

    /** Chooses a menu item of the window's menu bar as a click does, without waiting for its modal dialog. */
    static void menu(DorraRa program, String text) {
        for (int m = 0; m < program.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = program.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && text.equals(item.getText())) {
                    SwingUtilities.invokeLater(item::doClick);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The showing dialog of that type and title, waiting up to 10 s for it; null if none shows. */
    static <T extends Dialog> T dialog(Class<T> type, String title) throws InterruptedException {
        ProgramFixture.waitFor(10, () -> showing(type, title) != null);
        return showing(type, title);
    }

    static <T extends Dialog> T showing(Class<T> type, String title) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Clicks the button with that text as the user does, without waiting for what it opens. */
    static void click(Container c, String text) {
        CaptureFixture.click(CaptureFixture.button(c, text));
    }

    /** The Escape key, pressed once the dialog has the keyboard. */
    static void escape(Dialog d) throws Exception {
        ProgramFixture.waitFor(5, d::isFocused);
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_ESCAPE);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
    }

    /** The window's X, as the window system reports it. */
    static void close(Window w) {
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }
}
