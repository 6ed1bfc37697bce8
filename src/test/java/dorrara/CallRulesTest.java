/*
 * Checks the program's call rules against a live instance. loggedOnProgram starts a local server
 * on loopback in a daemon thread, routes HTTP through loopback, logs the program on with one
 * listed contact, and waits for its call receptionist thread. Peer plays the other side of a call
 * over a raw socket, writing and reading frames as type, length and payload. answeredCall brings
 * an incoming call to the answered state that three tests start from. The settings and contacts
 * files under target/classes are deleted afterwards only if they did not exist before the run.
 */
package dorrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The call rules, against one program (logged on as alice to the server stand-in on loopback)
 * whose peer is this test speaking the call protocol (PROTOCOL.md section 4).
 */
public class CallRulesTest {

    static DorraRa program;
    static Contact bob;
    /**
     * The two files Settings writes under target/classes when it saves.
     */
    static final File[] written = {new File("target/classes/" + Settings.GENERAL_PROPERTIES_FILE_NAME),
            new File("target/classes/" + Settings.GENERAL_CONTACTS_FILE_NAME)};
    static boolean[] existed = new boolean[2];

    @BeforeClass
    public static void loggedOnProgram() throws Exception {
        // Recorded before anything is saved, so the cleanup deletes only files this run created.
        for (int i = 0; i < 2; i++) {
            existed[i] = written[i].exists();
        }
        ProgramFixture.installStandIns();
        Thread server = new Thread(() -> {
            try {
                standin.server.ServerStandIn.main(new String[] {"host=127.0.0.1", "bind=127.0.0.1"});
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so the server does not keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
        // Routes the program's HTTP traffic to loopback port 8480.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8480");
        Properties p = Settings.getSettings();
        p.setProperty("account.name", "alice@example.com");
        p.setProperty("account.password", "alice1");
        // With autologon set, the program logs on by itself when it starts.
        p.setProperty("account.autologon", "true");
        Settings.getContacts().setProperty(Settings.CONTACT_EMAIL + ".0", "bob@example.com");
        Settings.getContacts().setProperty(Settings.CONTACT_FIRST_NAME + ".0", "Bob");
        Settings.getContacts().setProperty(Settings.CONTACT_LAST_NAME + ".0", "Brown");
        program = ProgramFixture.start();
        bob = program.getListModel().getListItem("bob@example.com").getContact();
        // Call sockets are opened only once the receptionist thread is running.
        assertTrue(ProgramFixture.waitFor(40, () -> program.callReceptionist != null && program.callReceptionist.isAlive()));
    }

    @AfterClass
    public static void restoreDataFolder() {
        for (int i = 0; i < 2; i++) {
            if (!existed[i]) {
                written[i].delete();
            }
        }
    }

    /** A peer calling the program: the socket, its frames both ways. */
    static class Peer {
        Socket s;
        DataInputStream in;
        DataOutputStream out;

        Peer(Socket s) throws Exception {
            this.s = s;
            // A 15 s read timeout makes a missing frame fail the test instead of hanging it.
            s.setSoTimeout(15000);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
        }

        Peer() throws Exception {
            // Connects to the program's inbound call port, as read from settings.
            this(new Socket("127.0.0.1", Integer.parseInt(Settings.getSettings().getProperty(Settings.INBOUND_CALL_PORT))));
        }

        /**
         * A frame is the type, then the payload length, then the payload; flushing sends it at
         * once.
         */
        void send(int type, byte[] bytes) throws Exception {
            out.writeInt(type);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }

        /** Reads frames until one of the type; returns its payload. */
        byte[] expect(int type) throws Exception {
            while (true) {
                int t = in.readInt();
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                if (t == type) {
                    return b;
                }
            }
        }

        /**
         * The payload is a serialized Vector holding the caller's email and the loopback address.
         */
        void call(String email) throws Exception {
            Vector v = new Vector();
            v.add(email);
            v.add("127.0.0.1");
            send(25101, MediaUtils.serialize(v));
        }
    }

    /**
     * Returns the first showing window of that type, in the order of Window.getWindows(), or null
     * if there is none.
     */
    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && type.isInstance(w)) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** bob calls and the program answers. */
    static Peer answeredCall() throws Exception {
        // an ended call's thread lets go of the contact after its tab has closed
        assertTrue(ProgramFixture.waitFor(10, () -> bob.getMediaSource() == null));
        Peer peer = new Peer();
        peer.call("bob@example.com");
        // The program rings with its incoming-call dialog; the call is answered through onAnswer
        // on the event thread.
        assertTrue(ProgramFixture.waitFor(10, () -> showing(IncomingCallDialog.class) != null));
        SwingUtilities.invokeAndWait(() -> showing(IncomingCallDialog.class).onAnswer(null));
        // The answer reaches the peer as a 25103 frame, and the contact then gets a viewer tab.
        peer.expect(25103);
        assertTrue(ProgramFixture.waitFor(5, () -> bob.getViewer() != null));
        return peer;
    }

    @Test
    public void aCallerNotInTheListGets25105AndNoRinging() throws Exception {
        Peer peer = new Peer();
        peer.call("stranger@example.com");
        // The only reply is a 25105 frame with an empty payload, after which the program closes
        // the connection (read gives -1). No ringing dialog ever opens.
        assertEquals(25105, peer.in.readInt());
        assertEquals(0, peer.in.readInt());
        assertEquals(-1, peer.in.read());
        assertEquals(null, showing(IncomingCallDialog.class));
    }

    @Test
    public void pingsKeepAQuietCallAliveAndSilenceEndsIt() throws Exception {
        Peer peer = answeredCall();
        ConnectionThread call = bob.getMediaSource();
        // 58 s of silence, then a ping: the program answers it and the call lives on
        call.lastActivity = System.currentTimeMillis() - 58000;
        // An empty 24108 frame, which the program answers with the same type.
        peer.send(24108, new byte[0]);
        peer.expect(24108);
        // Gives the call time to end if the ping had not counted as activity.
        Thread.sleep(3000);
        assertTrue(call.isAlive());
        assertTrue(program.getTabbedPane().indexOfComponent(bob.getViewer()) >= 0);
        // past 60 s without a frame the call ends and its tab closes
        call.lastActivity = System.currentTimeMillis() - 61000;
        assertTrue(ProgramFixture.waitFor(5, () -> bob.getViewer() == null));
        // Four tabs remain once the call tab is gone.
        assertEquals(4, program.getTabbedPane().getTabCount());
        assertEquals(-1, peer.in.read());
    }

    @Test
    public void activeCallsAreListedWhileACallThreadRefreshesTheList() throws Exception {
        Peer peer = answeredCall();
        ConnectionThread call = bob.getMediaSource();
        Thread lister = new Thread(() -> program.getListModel().getActiveCalls());
        Thread refresher = new Thread(() -> program.getListModel().getListItem(0));
        // the call thread holds its own lock while it refreshes the contact list
        synchronized (call) {
            // Holding the call object's monitor here acts as the call thread would. The lister is
            // expected to block on it, while getListItem must still return within 3 s. That shows
            // refreshing the list does not wait behind the blocked lister.
            lister.start();
            ProgramFixture.waitFor(5, () -> lister.getState() == Thread.State.BLOCKED);
            refresher.start();
            refresher.join(3000);
            assertTrue("no deadlock", !refresher.isAlive());
        }
        // Closing the peer's socket ends the call, and its tab must then close.
        peer.s.close();
        assertTrue(ProgramFixture.waitFor(5, () -> bob.getViewer() == null));
    }

    @Test
    public void aBadDataPortIsLeasedAnew() throws Exception {
        // Turns the camera on so a feed exists to reach the new call; it is turned off again at
        // the end.
        SwingUtilities.invokeAndWait(() -> program.toggleCamera(null));
        assertTrue(ProgramFixture.waitFor(20, () -> "Camera".equals(program.getTransmitterControlDialog().getCurrentOwner())));
        Peer peer = answeredCall();
        // the camera feed reaches the new call; the peer says it cannot open that port
        MediaInfo first = (MediaInfo) MediaUtils.deserialize(peer.expect(25108));
        // The refused port is sent back as decimal text in a 25122 frame.
        peer.send(25122, ("" + first.ports[0]).getBytes());
        MediaInfo second = (MediaInfo) MediaUtils.deserialize(peer.expect(25108));
        // A second 25108 offers a different port for the same title.
        assertNotEquals(first.ports[0], second.ports[0]);
        assertEquals(first.title, second.title);
        peer.s.close();
        assertTrue(ProgramFixture.waitFor(5, () -> bob.getViewer() == null));
        SwingUtilities.invokeAndWait(() -> program.toggleCamera(null));
    }

    /** A port leased by its number keeps the lease when the table grows over it. */
    @Test
    public void aPortLeasedByNumberIsNotHandedOutAgain() {
        PortManager ports = PortManager.getInstance();
        int top = 0, count = 0;
        // Reads the port table from its toString, taking the highest "port N" as top and counting
        // the entries.
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("port (\\d+)").matcher(ports.toString()); m.find(); count++) {
            top = Math.max(top, Integer.parseInt(m.group(1)));
        }
        // Two above the highest port, so it lies beyond the current table; e.g. entries 5000 to
        // 5009 give count 10, taken 5011, and 20 free ports requested.
        int taken = top + 2;
        assertTrue(ports.acquirePort(taken, false));
        Vector<Integer> handed = new Vector<>();
        try {
            // every free port and the ten the table grows by
            for (int i = 0; i < count + 10; i++) {
                // acquireFreePort(false) is called count + 10 times, covering every existing entry
                // plus the growth described above; the finally block releases them all, so later
                // tests find the table as before.
                handed.add(ports.acquireFreePort(false));
            }
            assertFalse(handed.contains(taken));
        }
        finally {
            ports.releasePort(taken);
            handed.forEach(ports::releasePort);
        }
    }

    @Test
    public void noAnswerWithinSixtySecondsEndsTheCallWithItsMessage() throws Exception {
        // Port 0 lets the system pick a free port. The contact's hosts and port are pointed at it,
        // so the program's outgoing call lands on this socket.
        try (ServerSocket callee = new ServerSocket(0)) {
            bob.setPrimaryHost("127.0.0.1");
            bob.setSecondaryHost("127.0.0.1");
            bob.setPort("" + callee.getLocalPort());
            SwingUtilities.invokeAndWait(() -> {
                program.listContacts.setSelectedIndex(0);
                program.callSelectedContact(null);
            });
            Peer peer = new Peer(callee.accept());
            // 70 s, longer than the wait for the 25102 frame, so the read does not time out first.
            peer.s.setSoTimeout(70000);
            peer.expect(25101);
            long start = System.currentTimeMillis();
            peer.expect(25102);
            // The interval is measured from the arrival of the 25101 frame, so more than 58 s must
            // pass before the 25102 frame.
            assertTrue(System.currentTimeMillis() - start > 58000);
            // The program must then show a "Not Available" dialog whose message starts with the
            // text below.
            assertTrue(ProgramFixture.waitFor(5, () -> {
                JDialog d = showing(JDialog.class);
                return d != null && "Not Available".equals(d.getTitle())
                        && ProgramFixture.find(d, JOptionPane.class).get(0).getMessage().toString()
                                .startsWith("Apparently Bob Brown is not available");
            }));
            // Disposed so later tests do not find this dialog with showing().
            SwingUtilities.invokeAndWait(() -> showing(JDialog.class).dispose());
        }
    }
}
