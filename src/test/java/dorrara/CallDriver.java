/*
 * Runs one program in this JVM and lets another process drive it line by line. main writes the
 * given settings and contacts, starts the program, prints READY, and then reads commands from
 * stdin until input ends. Each command runs on the event thread through run, which collects answer
 * lines in a list. After the command returns, the lines are printed with the command's id in
 * front, followed by an "id END" line. get reads fields by name up the class chain through
 * reflection; state, press, popup and volume use it to report on widgets or act on them.
 */
package dorrara;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: one machine's service and program in this JVM (started in the machine's folder,
 * e.g. inside a network namespace), driven by lines on stdin, answered on stdout.
 * Args: settings as key=value, contacts as contact=email|first|last (or -Ddriver.contacts=email|first|last,...). Each command line is
 * "ID COMMAND [ARG]"; the answer lines start with "ID " and end with "ID END".
 * Commands: state (windows, texts, tabs, contact rows); press FIELD (the button, menu item or
 * slider field of that name in a showing window or call tab: click it); click TEXT (a showing
 * dialog's button with that text); select EMAIL (the contact row); popup EMAIL (right-click on
 * the row); volume N (the call tab's slider); play FILE / album FILE (start it in the player / album,
 * as their Start does); fetchmail (the program's mail fetch).
 */
public class CallDriver {

    static DorraRa program;

    public static void main(String[] args) throws Exception {
        Properties settings = Settings.getSettings();
        Properties contacts = Settings.getContacts();
        // Counts contacts, so the three keys of each contact share one index suffix: .0, .1 and so
        // on.
        int n = 0;
        List<String> all = new ArrayList<>(List.of(args));
        // With the property unset, splitting the empty default yields one empty entry; it becomes
        // "contact=" and is skipped below.
        for (String c : System.getProperty("driver.contacts", "").split(",")) {
            all.add("contact=" + c);
        }
        for (String a : all) {
            if (a.equals("contact=")) {
                continue;
            }
            // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key a and value b=c.
            String[] kv = a.split("=", 2);
            if (kv[0].equals("contact")) {
                // The pipe is escaped because split takes a regex. A contact with fewer than three
                // parts throws here.
                String[] c = kv[1].split("\\|");
                contacts.setProperty(Settings.CONTACT_EMAIL + "." + n, c[0]);
                contacts.setProperty(Settings.CONTACT_FIRST_NAME + "." + n, c[1]);
                // n is advanced only after the last name is set, so all three properties of a
                // contact use the same index.
                contacts.setProperty(Settings.CONTACT_LAST_NAME + "." + n++, c[2]);
            }
            else {
                settings.setProperty(kv[0], kv[1]);
            }
        }
        // Both stores are saved before ProgramFixture.start is called.
        Settings.saveSettings();
        Settings.saveContacts();
        program = ProgramFixture.start();
        // Tells the driving process that commands may now be sent.
        System.out.println("READY");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 3 lets the argument contain spaces: "7 click Not now" gives id 7,
            // command click and argument "Not now". A line with no space makes w[1] throw inside
            // the lambda, which is answered as ERROR.
            String[] w = line.split(" ", 3);
            List<String> out = new ArrayList<>();
            try {
                // The inner catch reports any exception from the command. The outer catch covers
                // invokeAndWait itself, for example an interrupted wait.
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        run(w[1], w.length > 2 ? w[2] : null, out);
                    }
                    catch (Exception e) {
                        out.add("ERROR " + e);
                    }
                });
            }
            catch (Exception e) {
                out.add("ERROR " + e);
            }
            // Locking System.out, as println itself does, keeps one answer's lines together and
            // ahead of its END line.
            synchronized (System.out) {
                for (String s : out) {
                    System.out.println(w[0] + " " + s);
                }
                System.out.println(w[0] + " END");
            }
        }
        // Ends the JVM once input closes; the program's windows could otherwise keep it running.
        System.exit(0);
    }

    static void run(String cmd, String arg, List<String> out) throws Exception {
        switch (cmd) {
            // Answers with one ONLINE/FEED line, then a WIN line per showing dialog, TAB lines, a
            // CALL line per call tab and a ROW line per contact.
            case "state":
                out.add("ONLINE " + program.isOnline() + " FEED " + program.getTransmitterControlDialog().getCurrentOwner());
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog) {
                        StringBuilder sb = new StringBuilder("WIN " + ((JDialog) w).getTitle() + " |");
                        for (JLabel l : ProgramFixture.find((JDialog) w, JLabel.class)) {
                            sb.append(" ").append(l.getText());
                        }
                        for (JTextArea t : ProgramFixture.find((JDialog) w, JTextArea.class)) {
                            sb.append(" ").append(t.getText());
                        }
                        for (JOptionPane p : ProgramFixture.find((JDialog) w, JOptionPane.class)) {
                            sb.append(" ").append(p.getMessage());
                        }
                        if (w instanceof IncomingCallDialog) {
                            // ringing is true while the dialog's ringer thread is still alive.
                            sb.append(" ringing=").append(((Thread) get(w, "ringer")).isAlive());
                        }
                        // Newlines are flattened so each answer stays on one stdout line, as the
                        // id-prefixed format requires.
                        out.add(sb.toString().replace('\n', ' '));
                    }
                }
                JTabbedPane tabs = program.getTabbedPane();
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    out.add("TAB " + tabs.getTitleAt(i));
                }
                for (ViewerPanel v : ProgramFixture.find(tabs, ViewerPanel.class)) {
                    StringBuilder sb = new StringBuilder("CALL");
                    for (JLabel l : ProgramFixture.find(v, JLabel.class)) {
                        sb.append(" | ").append(l.getText());
                    }
                    // voice is true only once the receiver's player has reached Started; audio
                    // prints the field as it stands; visual tells whether a visual component
                    // exists.
                    out.add(sb.append(" | undocked=").append(v.undocked()).append(" voice=").append(playing(get(v, "voiceReceiver")))
                            .append(" audio=").append(get(v, "audioStarted")).append(" visual=")
                            .append(get(v, "visualComponent") != null).toString());
                }
                for (int i = 0; i < program.getListModel().getSize(); i++) {
                    ContactPanel row = program.getListModel().getListItem(i);
                    out.add("ROW " + ((JLabel) get(row, "label")).getText() + " active=" + row.getContact().isActive());
                }
                break;
            case "press":
                // Searches the targets in order; the first one holding a button field of that name
                // is clicked, and later targets are not tried.
                for (Object o : targets()) {
                    Object f = get(o, arg);
                    if (f instanceof AbstractButton) {
                        // invokeLater because this code already runs on the event thread. The
                        // click happens after the answer is sent, so a modal dialog it opens
                        // cannot hold up the answer.
                        SwingUtilities.invokeLater(((AbstractButton) f)::doClick);
                        out.add("PRESSED");
                        return;
                    }
                }
                out.add("NOT FOUND");
                break;
            case "click":
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog) {
                        for (AbstractButton b : ProgramFixture.find((JDialog) w, AbstractButton.class)) {
                            if (arg.equals(b.getText())) {
                                // Clicks the first matching button text in the first showing
                                // dialog that has one, queued for the same reason as in press.
                                SwingUtilities.invokeLater(b::doClick);
                                out.add("CLICKED");
                                return;
                            }
                        }
                    }
                }
                out.add("NOT FOUND");
                break;
            case "select":
                // The row is looked up by email; the refresh follows, as it does after the user
                // selects a row. This command adds no answer line.
                program.listContacts.setSelectedValue(program.getListModel().getListItem(arg), true);
                program.panelContactsRefreshComponents();
                break;
            case "popup":
                // A right-button press 5 pixels inside the row's top-left corner, flagged as a
                // popup trigger. The answer is the call menu item's text after the popup is built.
                java.awt.Rectangle r = program.listContacts.getCellBounds(program.getListModel().indexOf(program.getListModel().getListItem(arg)), 0);
                program.showContactPopup(new java.awt.event.MouseEvent(program.listContacts, java.awt.event.MouseEvent.MOUSE_PRESSED,
                        0, 0, r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
                out.add("MENU " + ((AbstractButton) get(program, "popupMenuCallContact")).getText());
                break;
            case "volume":
                for (ViewerPanel v : ProgramFixture.find(program.getTabbedPane(), ViewerPanel.class)) {
                    javax.swing.JSlider s = (javax.swing.JSlider) get(v, "sliderVolume");
                    // The value is reported as the slider holds it after the set, which may differ
                    // if the number is outside the slider's range.
                    s.setValue(Integer.parseInt(arg));
                    out.add("VOLUME " + s.getValue() + " enabled=" + s.isEnabled());
                }
                break;
            case "play":
                // The same call the player's Start makes, as the class comment states.
                program.startPlayerMedia(arg, true);
                break;
            case "album":
                program.startAlbumMedia(arg);
                break;
            case "fetchmail":
                // The fetch runs on its own thread, so the command answers without waiting for it
                // and the event thread stays free.
                new Thread(() -> program.getServerMessenger().fetchRequests()).start();
                break;
            default:
                out.add("UNKNOWN " + cmd);
        }
    }

    /** Showing dialogs, then the main window's call tabs, then the main window. */
    static List<Object> targets() {
        // Dialogs come first, so a field of the same name in a dialog wins over one in a call tab
        // or the main window.
        List<Object> t = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                t.add(w);
            }
        }
        t.addAll(ProgramFixture.find(program.getTabbedPane(), ViewerPanel.class));
        t.add(program);
        return t;
    }

    /** Whether a receiver's player plays (reached Started). */
    static boolean playing(Object receiver) {
        // A null receiver counts as not playing.
        return receiver != null && ((RtpReceiver) receiver).getPlayer().getState() == javax.media.Controller.Started;
    }

    static Object get(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses; the nearest class declaring
        // the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Also returned when the field exists but holds null, so callers cannot tell the two cases
        // apart.
        return null;
    }
}
