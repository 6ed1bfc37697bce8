package dorrara;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Test helper for the camera, microphone and preview tests: buttons by text, dialogs, settings. */
class CaptureFixture {

    /** The first button under a container showing the text. */
    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : ProgramFixture.find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        List<String> texts = new ArrayList<>();
        for (AbstractButton b : ProgramFixture.find(c, AbstractButton.class)) texts.add(b.getText());
        throw new AssertionError("no button " + text + " in " + texts);
    }

    /** Whether a button under the container shows the text and can be clicked (for waits). */
    static boolean ready(Container c, String text) {
        for (AbstractButton b : ProgramFixture.find(c, AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks as the user does, on the event thread; a modal dialog it opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits until the button can be clicked, then clicks it. */
    static void press(Container c, String text) throws InterruptedException {
        if (!ProgramFixture.waitFor(30, () -> ready(c, text))) {
            throw new AssertionError("button " + text + " not ready");
        }
        click(button(c, text));
    }

    /** Selects the tab, as the user does before using it (the window refreshes only the shown tab). */
    static Container tab(DorraRa program, String title) throws Exception {
        JTabbedPane tabs = ProgramFixture.find(program.getContentPane(), JTabbedPane.class).get(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTitleAt(i).trim().equals(title)) {
                int index = i;
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(index));
                return (Container) tabs.getComponentAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Waits for a shown window of the type. */
    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        Window[] found = new Window[1];
        ProgramFixture.waitFor(20, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no window " + type.getSimpleName());
        }
        // A modal dialog shown off the event thread hands the event thread its own event loop just
        // after it counts as showing. A click handled before that opens its modal message outside
        // that loop, which then runs inside the message's: the message cannot return while the
        // dialog is open.
        ProgramFixture.waitFor(10, () -> {
            boolean[] inLoop = new boolean[1];
            try {
                SwingUtilities.invokeAndWait(() -> inLoop[0] = java.util.Arrays.stream(new Throwable().getStackTrace())
                        .anyMatch(e -> e.getClassName().startsWith("java.awt.WaitDispatchSupport")));
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return inLoop[0];
        });
        return type.cast(found[0]);
    }

    /** Waits for a shown message or option dialog whose text holds the words. */
    static JDialog message(String words) throws InterruptedException {
        JDialog[] found = new JDialog[1];
        ProgramFixture.waitFor(30, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (JOptionPane p : ProgramFixture.find(((JDialog) w).getContentPane(), JOptionPane.class)) {
                        if (String.valueOf(p.getMessage()).contains(words)) {
                            found[0] = (JDialog) w;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("no message " + words);
        }
        return found[0];
    }

    /** The settings as saved on disk (the program's data folder is target/classes in tests). */
    static Properties savedSettings() throws Exception {
        File f = new File("target/classes", Settings.GENERAL_PROPERTIES_FILE_NAME);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (Properties) in.readObject();
        }
    }
}
