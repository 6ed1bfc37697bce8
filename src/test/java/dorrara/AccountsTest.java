/*
 * Runs the account tests end to end against a separate server JVM started on two free ports, with
 * the JVM's HTTP proxy pointed at that process. Setup seeds the settings for auto logon before the
 * program starts, then opens a second ServerConnection, kept in bob, that the tests use to post,
 * fetch and inspect what the program sent. Each test leaves state that the next one relies on: the
 * contact added in d is kept at index 0 through f and g, and the saved password is restored for
 * relogon and test j. Helpers run Swing work on the event thread, find windows, buttons and
 * message boxes by text prefix, and answer dialogs by setting the pane's value. tick wakes the
 * online-status thread early so that waits take seconds rather than whole rounds.
 */
package dorrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account and people jobs (A1-A11) against the server stand-in: the program in this JVM is
 * alice@example.com, driven through its window; a second ServerConnection of the program's own
 * is the other account, bob@example.com. The tests build on each other, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest {

    static DorraRa program;
    static ServerConnection bob;
    static Process standIn;
    static int httpPort, messagingPort;

    @BeforeClass
    public static void start() throws Exception {
        // startStandIn appends to this log, so deleting it first leaves only this run's output for
        // the check in test g.
        new File("target/accounts-standin.log").delete();
        // Two separate ports, each picked by the operating system, one for HTTP and one for
        // messaging.
        httpPort = freePort();
        messagingPort = freePort();
        startStandIn();
        // Set before the program starts, because auto logon makes HTTP requests right away and
        // they must reach the process on httpPort.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + httpPort);
        // Seeded before start so the program logs on automatically, which is what test a checks.
        Settings.getSettings().setProperty("account.name", "alice@example.com");
        Settings.getSettings().setProperty("account.password", "alice1");
        Settings.getSettings().setProperty("account.autologon", "true");
        // An empty contact list and no mailbox file let test d's contact land at key index 0 and
        // test g's unread counts start from zero.
        Settings.getContacts().clear();
        Settings.saveContacts();
        new File(Settings.getDataDir(), Settings.GENERAL_MAILBOX_FILE_NAME).delete();
        program = ProgramFixture.start();
        // A second connection inside the same program object; start runs asynchronously, so login
        // waits until isFinished reports true.
        bob = new ServerConnection(program);
        bob.start();
        assertTrue(ProgramFixture.waitFor(10, bob::isFinished));
        assertFalse(bob.login("bob@example.com", "bob1").error);
    }

    @AfterClass
    public static void stop() {
        // All four account keys are removed and saved, so the next start finds no account to log
        // on with.
        for (String key : new String[] {"account.name", "account.password", "account.autologon", "account.session.ticket"}) {
            Settings.getSettings().remove(key);
        }
        Settings.saveSettings();
        Settings.getContacts().clear();
        Settings.saveContacts();
        new File(Settings.getDataDir(), Settings.GENERAL_MAILBOX_FILE_NAME).delete();
        // The shutdown hook added in startStandIn only covers a JVM that exits without reaching
        // this teardown.
        standIn.destroyForcibly();
        program.dispose();
    }

    /** A2, A3: the saved account logs on at start, the title names the user; the toolbar button logs off. */
    @Test
    public void a_autoLogonAtStartAndLogOffWithTheToolbarButton() throws Exception {
        // waitTicking nudges the status thread after each one-second poll, so the test does not
        // wait out its 10-second rounds.
        assertTrue(waitTicking(20, program::isOnline));
        assertTrue(waitTicking(10, () -> program.getTitle().equals("MediaTracker [Alice Andersen]")));
        edt(() -> button(program.getContentPane(), "Logoff").doClick());
        // The test waits for the status thread to be gone as well, so later statusThread lookups
        // cannot return the dying one.
        assertTrue(ProgramFixture.waitFor(30, () -> !program.isOnline() && statusThread() == null));
        // An empty answer to the second connection's presence query shows that the server itself
        // registered the logoff.
        assertTrue(ProgramFixture.waitFor(5, () -> ((Vector) bob.queryContacts(new Vector(List.of("alice@example.com"))).content).isEmpty()));
        // the window's refresh syncs the button by setSelected, also with an online state read just
        // before the logoff: that sync opens no logon dialog
        AbstractButton logon = button(program.getContentPane(), "Log");
        // invokeLater rather than edt: if setSelected(true) opened a modal logon dialog,
        // invokeAndWait would block, so the test gives the dialog a second to appear and then
        // checks for it.
        SwingUtilities.invokeLater(() -> logon.setSelected(true));
        Thread.sleep(1000);
        edt(() -> logon.setSelected(false));
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof LogonDialog && w.isShowing());
        }
    }

    /**
     * A1: closing the dialog with its X counts as cancel (so auto logon may try again); a wrong
     * password shows the server's text; the right one logs on and keeps the auto-logon box.
     */
    @Test
    public void b_logOnWithTheDialog() throws Exception {
        // Turned off first so that the later assertion of "true" shows that ticking the box saved
        // it.
        Settings.getSettings().setProperty("account.autologon", "false");
        // invokeLater because the click opens a modal dialog, which would block invokeAndWait
        // until the dialog closed.
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Logon").doClick());
        LogonDialog closed = shown(LogonDialog.class);
        // A WINDOW_CLOSING event acts like the title-bar X without a real click.
        edt(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(closed.disposed());
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Logon").doClick());
        LogonDialog dialog = shown(LogonDialog.class);
        // JPasswordField is a JTextField subclass, so it is filtered out to reach the name field.
        JTextField name = ProgramFixture.find(dialog.getContentPane(), JTextField.class).stream()
                .filter(f -> !(f instanceof JPasswordField)).findFirst().get();
        JPasswordField password = ProgramFixture.find(dialog.getContentPane(), JPasswordField.class).get(0);
        AbstractButton ok = button(dialog.getContentPane(), "OK");
        edt(() -> {
            name.setText("alice@example.com");
            password.setText("wrong");
            ok.doClick();
        });
        answer(message("Unknown e-mail address or wrong password."), JOptionPane.OK_OPTION);
        // The second attempt is made only after the failed one has re-enabled OK.
        assertTrue(ProgramFixture.waitFor(10, ok::isEnabled));
        edt(() -> {
            password.setText("alice1");
            // The first check box in the dialog is taken to be the auto-logon box.
            ProgramFixture.find(dialog.getContentPane(), JCheckBox.class).get(0).setSelected(true);
            ok.doClick();
        });
        assertTrue(ProgramFixture.waitFor(10, () -> program.isOnline() && !dialog.isShowing()));
        assertEquals("true", Settings.getSettings().getProperty("account.autologon"));
        assertEquals("alice1", Settings.getSettings().getProperty("account.password"));

        // without the auto-logon box no password is kept on disk
        edt(() -> button(program.getContentPane(), "Logoff").doClick());
        // The status thread must be gone before the next logon, otherwise the old thread could
        // still be running beside a new one.
        assertTrue(ProgramFixture.waitFor(30, () -> statusThread() == null));
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Logon").doClick());
        LogonDialog plain = shown(LogonDialog.class);
        edt(() -> {
            ProgramFixture.find(plain.getContentPane(), JPasswordField.class).get(0).setText("alice1");
            ProgramFixture.find(plain.getContentPane(), JCheckBox.class).get(0).setSelected(false);
            button(plain.getContentPane(), "OK").doClick();
        });
        assertTrue(ProgramFixture.waitFor(10, () -> program.isOnline() && !plain.isShowing()));
        assertNull(DialogFixture.saved().getProperty("account.password"));
        // Restores the account that relogon in test e and the reconnect in test j depend on.
        Settings.getSettings().setProperty("account.password", "alice1");
        Settings.getSettings().setProperty("account.autologon", "true");
        Settings.saveSettings();
    }

    /** A3: a server notice reaches the user once. */
    @Test
    public void c_aServerNoticeIsShownOnce() throws Exception {
        // Asks the server's HTTP side to queue a notice for the program's account, reading the
        // whole response so the request finishes before tick.
        try (InputStream in = new URL("http://127.0.0.1:" + httpPort + "/notice?text=Maintenance+at+six&to=alice@example.com").openStream()) {
            in.readAllBytes();
        }
        // Makes the status thread poll now rather than on its next round.
        tick();
        answer(message("Maintenance at six"), JOptionPane.OK_OPTION);
        // A second round plus a one-second wait gives a repeat notice time to appear; null means
        // it was not shown again.
        tick();
        Thread.sleep(1000);
        assertNull(findMessage("Maintenance at six"));
    }

    /** A5: search by e-mail and name, the "too many" answer, sorting, and adding a found person. */
    @Test
    public void d_searchSortAndAddAContact() throws Exception {
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Search").doClick());
        DorraRaSearchDialog dialog = shown(DorraRaSearchDialog.class);
        List<JTextField> fields = ProgramFixture.find(dialog.getContentPane(), JTextField.class);
        edt(() -> {
            // The pattern matches more accounts than the max=3 passed in startStandIn, so the
            // server answers with the "too many" message.
            fields.get(0).setText("example");
            button(dialog.getContentPane(), "Search").doClick();
        });
        answer(message("more than 3 can be shown"), JOptionPane.OK_OPTION);
        assertTrue(ProgramFixture.waitFor(10, () -> !dialog.searching));
        edt(() -> {
            // This narrower pattern matches exactly three accounts, the limit, so a full list
            // comes back.
            fields.get(0).setText("example.com");
            button(dialog.getContentPane(), "Search").doClick();
        });
        assertTrue(ProgramFixture.waitFor(10, () -> !dialog.searching && dialog.listModel.getSize() == 3));
        // The two sorts give different orders of the same three rows, so each assertion shows
        // which sort ran.
        edt(() -> dialog.sortByLastName.doClick());
        assertEquals(List.of("alice@example.com", "frank@example.com", "bob@example.com"), emails(dialog.searchResult));
        edt(() -> dialog.sortByFirstName.doClick());
        assertEquals(List.of("alice@example.com", "bob@example.com", "frank@example.com"), emails(dialog.searchResult));
        edt(() -> {
            // After the first-name sort, index 1 is the second connection's own account, which
            // becomes the contact added here.
            dialog.searchResultList.setSelectedIndex(1);
            button(dialog.getContentPane(), "Add").doClick();
            button(dialog.getContentPane(), "Close").doClick();
        });
        // The contacts were emptied in setup, so the first contact added is stored under key index
        // 0.
        assertEquals("bob@example.com", Settings.getContacts().getProperty(Settings.CONTACT_EMAIL + ".0"));
        assertEquals("Bob", program.getListModel().getListItem(0).getContact().getFirstName());
    }

    /** A4, A11: a contact's online state, photo and details; the e-mail label is a link. */
    @Test
    public void e_contactsShowOnlineStatePhotoAndDetails() throws Exception {
        // The second account uploads a blue picture, and the program logs on again so a fresh
        // status thread picks up the contact's state and photo.
        assertFalse(bob.uploadPicture(MediaUtils.encodeJpeg(picture(Color.BLUE), 0.8F)).error);
        relogon();
        Contact contact = program.getListModel().getListItem("bob@example.com").getContact();
        assertTrue(waitTicking(20, () -> contact.isActive() && contact.getPhoto() != null));
        // a photo the JPEG writer cannot take (one with alpha) is not reported as saved
        assertFalse(MediaUtils.writeJpegFile(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "target/accounts-alpha.jpg"));
        JList list = ProgramFixture.find(program.getContentPane(), JList.class).get(0);
        edt(() -> list.setSelectedIndex(0));
        List<String> texts = new Vector<>();
        JLabel email = null;
        for (JLabel label : ProgramFixture.find(program.getContentPane(), JLabel.class)) {
            texts.add(label.getText());
            // The e-mail label is recognised by its first mouse listener being an
            // EmailLabelMouseListener, not by its text.
            if (label.getMouseListeners().length > 0 && label.getMouseListeners()[0] instanceof EmailLabelMouseListener) {
                email = label;
            }
        }
        assertTrue(texts.containsAll(List.of("Bob Brown", "bob@example.com", "Leeds", "United Kingdom")));
        assertEquals("bob@example.com", email.getText());
        JLabel link = email;
        // Entering and leaving the label must switch between the hand cursor and the default
        // cursor.
        edt(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
        assertEquals(Cursor.HAND_CURSOR, link.getCursor().getType());
        edt(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false)));
        assertEquals(Cursor.DEFAULT_CURSOR, link.getCursor().getType());
    }

    /** A6: removing asks first, with the button and with the popup; the list is saved. */
    @Test
    public void f_removeAContactWithTheButtonAndThePopup() throws Exception {
        JList list = ProgramFixture.find(program.getContentPane(), JList.class).get(0);
        edt(() -> {
            // Added straight to the model; with the contact from test d at index 0, index 1 is the
            // first of the two new entries.
            program.getListModel().addElement(contact("carol@example.org", "Carol", "Clark"));
            program.getListModel().addElement(contact("dave@example.net", "Dave", "Davies"));
            list.setSelectedIndex(1);
        });
        // invokeLater because the confirmation box is modal; answering with the option text picks
        // that button.
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Remove").doClick());
        answer(message("remove Carol Clark"), "Cancel");
        assertEquals(3, program.getListModel().getSize());
        SwingUtilities.invokeLater(() -> button(program.getContentPane(), "Remove").doClick());
        answer(message("remove Carol Clark"), "Remove");
        assertTrue(ProgramFixture.waitFor(5, () -> program.getListModel().getSize() == 2));
        // After one removal, row 1 holds the remaining added contact; a button-3 click on it opens
        // the popup.
        Rectangle row = list.getCellBounds(1, 1);
        edt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0,
                row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON3)));
        JMenuItem[] remove = new JMenuItem[1];
        // The popup menu can sit in any window, so every window is searched for a showing item
        // with that exact text.
        assertTrue(ProgramFixture.waitFor(10, () -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem item : ProgramFixture.find(w, JMenuItem.class)) {
                    if (item.isShowing() && item.getText().equals("Remove Dave Davies from List")) {
                        remove[0] = item;
                    }
                }
            }
            return remove[0] != null;
        }));
        SwingUtilities.invokeLater(remove[0]::doClick);
        answer(message("remove Dave Davies"), "Remove");
        // The removal is saved: key index 1 disappears and only the contact at index 0 is left.
        assertTrue(ProgramFixture.waitFor(5, () -> Settings.getContacts().getProperty(Settings.CONTACT_EMAIL + ".1") == null));
        assertEquals(1, program.getListModel().getSize());
        assertEquals("bob@example.com", Settings.getContacts().getProperty(Settings.CONTACT_EMAIL + ".0"));
    }

    /**
     * A7, A8: a message to a contact reaches the other account; mail counts on the Mailbox button, is
     * delivered once, read one by one, and an introduction adds its sender; read flags are kept.
     */
    @Test
    public void g_sendAMessageAndReadTheMailbox() throws Exception {
        JList list = ProgramFixture.find(program.getContentPane(), JList.class).get(0);
        edt(() -> {
            list.setSelectedIndex(0);
            button(program.getContentPane(), "Send Msg").doClick();
        });
        MessageDialog send = shown(MessageDialog.class);
        edt(() -> {
            send.textArea.setText("Hi Bob, grüße");
            button(send.getContentPane(), "Send").doClick();
        });
        answer(message("Request was posted on server"), JOptionPane.OK_OPTION);
        // Each fetched row is a Vector: element 3 is the sender, and element 7 holds the body as
        // bytes, decoded here as UTF-8 to check the non-ASCII text.
        Vector mails = (Vector) bob.fetchRequests().content;
        assertEquals(1, mails.size());
        assertEquals("alice@example.com", ((Vector) mails.get(0)).get(3));
        assertEquals("Hi Bob, grüße", new String((byte[]) ((Vector) mails.get(0)).get(7), StandardCharsets.UTF_8));

        // Posts one request with text, then, logged on as a third account, one with no body (read
        // later as an introduction), and then switches back.
        assertFalse(bob.postRequest(1, "alice@example.com", "Hello Alice".getBytes(StandardCharsets.UTF_8)).error);
        assertFalse(bob.login("carol@example.org", "carol1").error);
        assertFalse(bob.postRequest(2, "alice@example.com", null).error);
        assertFalse(bob.login("bob@example.com", "bob1").error);
        // The first fetch succeeds and the log confirms delivery, while a second fetch reports an
        // error, so the mail is delivered only once.
        assertFalse(program.getServerMessenger().fetchRequests().error);
        assertTrue(ProgramFixture.waitFor(5, () -> standInLog().contains("alice@example.com -> 24207 2 mail(s), 24218 received: deleted")));
        assertTrue(program.getServerMessenger().fetchRequests().error);
        AbstractButton mailbox = button(program.getContentPane(), "Mailbox");
        // The button text carries the unread count, which drops by one as each message is shown.
        assertEquals("Mailbox [2]", mailbox.getText());

        edt(mailbox::doClick);
        MailboxDialog dialog = shown(MailboxDialog.class);
        assertTrue(texts(dialog).contains("Hello Alice"));
        assertEquals("Mailbox [1]", mailbox.getText());
        edt(() -> button(dialog.getContentPane(), "Next").doClick());
        assertEquals("Introduction", dialog.getTitle());
        SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Add Contact").doClick());
        answer(message("Carol Clark was added"), JOptionPane.OK_OPTION);
        assertNotNull(program.getListModel().getListItem("carol@example.org"));
        edt(() -> button(dialog.getContentPane(), "Close").doClick());
        assertFalse(mailbox.isSelected());
        assertEquals("Mailbox", mailbox.getText());
        // A fresh MailStore counts no unread mail, so the read flags were kept.
        assertEquals(0, new MailStore(program).countUnread());
    }

    /** A9: the own picture goes up from a file and from the album's image; the other account gets it. */
    @Test
    public void h_uploadTheOwnPictureFromAFileAndTheAlbum() throws Exception {
        File red = new File("target/accounts-red.jpg");
        ImageIO.write(picture(Color.RED), "jpg", red);
        edt(() -> menuItem("Image Upload").doClick());
        DorraRaUploadDialog dialog = shown(DorraRaUploadDialog.class);
        // a file that no image reader takes gives no picture
        File text = new File("target/accounts-text.png");
        java.nio.file.Files.writeString(text.toPath(), "not a picture");
        assertNull(dialog.loadImage(text.getPath()));
        edt(() -> button(dialog.getContentPane(), "Pick File").doClick());
        FileChooserDialog chooser = shown(FileChooserDialog.class);
        edt(() -> {
            // Selecting the file and then approving it acts as choosing it in the dialog.
            chooser.getFileChooser().setSelectedFile(red.getAbsoluteFile());
            chooser.getFileChooser().approveSelection();
        });
        // Upload is enabled only once the chosen image has loaded.
        assertTrue(ProgramFixture.waitFor(10, () -> button(dialog.getContentPane(), "Upload").isEnabled()));
        upload(dialog);
        assertEquals(Color.RED, centreColour(bob.downloadPicture("alice@example.com")));

        File green = new File("target/accounts-green.png");
        ImageIO.write(picture(Color.GREEN), "png", green);
        edt(() -> button(dialog.getContentPane(), "Close").doClick());
        // The green image is loaded as album media; Acquire then takes the album's image instead
        // of a file.
        edt(() -> program.startAlbumMedia(green.getAbsolutePath()));
        assertTrue(ProgramFixture.waitFor(10, () -> program.getAlbumMedia().isLoaded()));
        edt(() -> menuItem("Image Upload").doClick());
        edt(() -> button(dialog.getContentPane(), "Acquire").doClick());
        upload(dialog);
        assertEquals(Color.GREEN, centreColour(bob.downloadPicture("alice@example.com")));
        edt(() -> button(dialog.getContentPane(), "Close").doClick());
    }

    /** A10: the network test tells a reachable port from one in use and from the intercom port. */
    @Test
    public void i_networkTestReportsPortStates() throws Exception {
        int intercom = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        // Occupying intercom+2 gives three rows for the range: the intercom port reserved,
        // intercom+1 accessible, and intercom+2 in use.
        try (ServerSocket taken = new ServerSocket(intercom + 2)) {
            assertEquals(List.of("- port reserved by MediaTracker for internal use", "- port accessible",
                    "- port is being used by another program"), networkTest(intercom, intercom + 2));
        }
    }

    /**
     * A2, A10: with the server down a port is unreachable; 180 s without a good poll take the
     * program offline, and it logs on again once the server is back.
     */
    @Test
    public void j_whileTheServerIsDownAPortIsUnreachableAndTheProgramLogsOnAgain() throws Exception {
        // Waits for the process to exit so the server is really down before probing.
        standIn.destroyForcibly().waitFor();
        int port = freePort();
        assertEquals(List.of("- port unreachable for inbound connections"), networkTest(port, port));
        // Moves lastActivityTime 181 s into the past, beyond the 180 s limit, so the next status
        // round takes the program offline.
        Field last = OnlineStatusThread.class.getDeclaredField("lastActivityTime");
        last.setAccessible(true);
        last.setLong(statusThread(), System.currentTimeMillis() - 181000);
        assertTrue(waitTicking(10, () -> !program.isOnline()));
        // Restarts on the same ports that the proxy settings and the program already use.
        startStandIn();
        assertTrue(waitTicking(20, program::isOnline));
    }

    // ---- helpers

    static void startStandIn() throws Exception {
        // Same Java and classpath in a separate process; max=3 caps search results, which test d
        // relies on, and output is appended to the log.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "standin.server.ServerStandIn", "http=" + httpPort, "port=" + messagingPort, "max=3")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/accounts-standin.log"))).start();
        // A local copy, because standIn is reassigned in test j; each hook then kills the process
        // it was made for.
        Process started = standIn;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly));
        // Ready once the HTTP port accepts a TCP connection.
        assertTrue(ProgramFixture.waitFor(10, () -> {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", httpPort)) {
                return true;
            }
            catch (Exception e) {
                return false;
            }
        }));
    }

    static String standInLog() {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File("target/accounts-standin.log").toPath()));
        }
        catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static int freePort() throws Exception {
        // Port 0 asks the operating system for a free port; the socket is closed before the number
        // is returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void edt(Runnable r) throws Exception {
        // Runs r on the event thread and waits for it; an exception thrown by r comes back wrapped
        // in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    static OnlineStatusThread statusThread() {
        // Scans every live thread and returns the first alive OnlineStatusThread, or null if there
        // is none.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof OnlineStatusThread && t.isAlive()) {
                return (OnlineStatusThread) t;
            }
        }
        return null;
    }

    /** Lets the online-status thread run its next 10-second round now. */
    static void tick() {
        OnlineStatusThread t = statusThread();
        if (t != null) {
            // from a thread of its own: the status thread keeps its lock while it shows a message
            Thread ticker = new Thread(() -> {
                synchronized (t) {
                    t.notify();
                }
            });
            // Daemon, so a ticker still blocked on the monitor never keeps the JVM alive.
            ticker.setDaemon(true);
            ticker.start();
        }
    }

    static boolean waitTicking(int seconds, java.util.function.BooleanSupplier condition) throws Exception {
        // Polls for up to one second per turn and ticks after each miss, then checks once more at
        // the end.
        for (int i = 0; i < seconds; i++) {
            if (ProgramFixture.waitFor(1, condition)) {
                return true;
            }
            tick();
        }
        return condition.getAsBoolean();
    }

    /** Logs off with the toolbar button and on again as auto logon does: a new status thread. */
    static void relogon() throws Exception {
        edt(() -> button(program.getContentPane(), "Logoff").doClick());
        assertTrue(ProgramFixture.waitFor(30, () -> statusThread() == null));
        new LogonDialog(program, false);
        assertTrue(ProgramFixture.waitFor(10, program::isOnline));
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : ProgramFixture.find(c, AbstractButton.class)) {
            // Matches by prefix and the first hit in find order wins, so "Log" matches whichever
            // of Logon or Logoff is showing.
            if (b.getText() != null && b.getText().startsWith(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static JMenuItem menuItem(String text) {
        for (int i = 0; i < program.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = program.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                // JMenu.getItem returns null for separators and other non-item components, so
                // those are skipped.
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T extends Window> T shown(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand back the window it found.
        Window[] found = new Window[1];
        // The class name is the assertion message, so a timeout names the window that never
        // showed.
        assertTrue(type.getSimpleName(), ProgramFixture.waitFor(10, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }));
        return type.cast(found[0]);
    }

    static JOptionPane findMessage(String part) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (JOptionPane pane : ProgramFixture.find(((JDialog) w).getContentPane(), JOptionPane.class)) {
                    // String.valueOf copes with messages that are components or null rather than
                    // strings.
                    if (String.valueOf(pane.getMessage()).contains(part)) {
                        return pane;
                    }
                }
            }
        }
        return null;
    }

    /** Waits for a message box holding the text. */
    static JOptionPane message(String part) throws Exception {
        JOptionPane[] found = new JOptionPane[1];
        assertTrue(part, ProgramFixture.waitFor(15, () -> (found[0] = findMessage(part)) != null));
        return found[0];
    }

    static void answer(JOptionPane pane, Object value) throws Exception {
        // Setting the value closes the box the same way clicking that option does; the value is
        // whatever the pane's options hold.
        edt(() -> pane.setValue(value));
    }

    static List<String> texts(Container c) {
        List<String> texts = new Vector<>();
        for (javax.swing.text.JTextComponent t : ProgramFixture.find(c, javax.swing.text.JTextComponent.class)) {
            texts.add(t.getText());
        }
        return texts;
    }

    static List<String> emails(Vector results) {
        List<String> emails = new Vector<>();
        for (Object row : results) {
            // Column 0 of each search row is the e-mail address.
            emails.add((String) ((Vector) row).get(0));
        }
        return emails;
    }

    static Contact contact(String email, String first, String last) {
        Contact contact = new Contact(email);
        contact.setName(first, last);
        return contact;
    }

    static BufferedImage picture(Color colour) {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        return image;
    }

    static Color centreColour(RequestResult download) {
        assertFalse(download.title, download.error);
        BufferedImage image = MediaUtils.decodeJpeg((byte[]) download.content);
        // The source is 240x160, so a square result shows that the upload reshapes the picture.
        assertEquals(image.getWidth(), image.getHeight());
        Color c = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        // Snaps each channel to 0 or 255 to absorb JPEG error: for example (250,3,2) gives
        // 250/128*255=255, 0 and 0, which is pure red.
        return new Color(c.getRed() / 128 * 255, c.getGreen() / 128 * 255, c.getBlue() / 128 * 255);
    }

    static void upload(DorraRaUploadDialog dialog) throws Exception {
        edt(() -> button(dialog.getContentPane(), "Upload").doClick());
        answer(message("Image was successfully uploaded"), JOptionPane.OK_OPTION);
    }

    /** Runs the network test dialog over a port range and returns the result texts. */
    static List<String> networkTest(int from, int to) throws Exception {
        // invokeLater because the test dialog may be modal.
        SwingUtilities.invokeLater(() -> menuItem("Network Test").doClick());
        DorraRaTestDialog dialog = shown(DorraRaTestDialog.class);
        List<JTextField> fields = ProgramFixture.find(dialog.getContentPane(), JTextField.class);
        edt(() -> {
            fields.get(0).setText("" + from);
            fields.get(1).setText("" + to);
            button(dialog.getContentPane(), "Start").doClick();
        });
        // The scan runs in the background; working turns false when it ends, within 30 s.
        assertTrue(ProgramFixture.waitFor(30, () -> !dialog.working));
        List<String> results = new Vector<>();
        for (int i = 0; i < dialog.listModel.getSize(); i++) {
            // Each row is a ColoredLabelRow, and its second JLabel holds the result text.
            results.add(ProgramFixture.find((ColoredLabelRow) dialog.listModel.get(i), JLabel.class).get(1).getText());
        }
        edt(() -> button(dialog.getContentPane(), "Close").doClick());
        return results;
    }
}
