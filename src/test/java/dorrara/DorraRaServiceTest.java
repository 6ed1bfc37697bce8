/*
 * Runs the intercom service on a daemon thread inside the test JVM and exchanges framed messages
 * with it over localhost sockets, on the port read from the shared settings. Each frame is a
 * message id, then a payload length, then the payload bytes. The tests send and read frames
 * through connect, send and read, and written combines them into the start handshake plus a
 * file-write request. The tests check that only the first start request is granted, that a granted
 * connection can write inside the install folder and nowhere else, and that the service moves to a
 * new port saved in the settings file. Pauses after closing sockets give the service time to
 * handle the close before the next step.
 */
package dorrara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Stack;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service as the program meets it: started once, then spoken to over its intercom port
 * (jobs S1-S3).
 */
public class DorraRaServiceTest {

    /**
     * Starts the service once for the whole class; as a daemon thread it does not keep the JVM
     * alive after the last test, and no test stops it.
     */
    @BeforeClass
    public static void startService() throws Exception {
        Thread t = new Thread(new DorraRaService());
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads the port on every call rather than keeping it, so after
     * switchesToTheNewPortOfTheSettingsFile saves a new port, later connections reach the new one.
     * The 10 s read timeout turns a missing reply into a SocketTimeoutException instead of a hung
     * test.
     */
    static Socket connect() throws Exception {
        int port = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        Socket s = new Socket("localhost", port);
        s.setSoTimeout(10000);
        return s;
    }

    /**
     * Frame layout: a 4-byte big-endian id, a 4-byte payload length, then the payload; an empty
     * array sends only the 8 header bytes.
     */
    static void send(Socket s, int id, byte[] payload) throws Exception {
        DataOutputStream os = new DataOutputStream(s.getOutputStream());
        os.writeInt(id);
        os.writeInt(payload.length);
        os.write(payload);
        os.flush();
    }

    /**
     * Reads one reply frame and returns its id; every reply the tests expect carries no payload,
     * so a non-zero length fails the test.
     */
    static int read(Socket s) throws Exception {
        DataInputStream is = new DataInputStream(s.getInputStream());
        int id = is.readInt();
        assertEquals(0, is.readInt());
        return id;
    }

    /** Asks the service to write the file, on a connection that was granted the start or not. */
    static File written(Vector<Object> payload, File f, boolean started) throws Exception {
        // The half-second pause inside the block lets the service act on the request while the
        // connection is still open; the further 300 ms after the close come before the caller
        // checks the file.
        try (Socket s = connect()) {
            if (started) {
                // Without this handshake the connection stays unstarted, which
                // refusesAWriteBeforeTheStartOrOutsideTheInstallFolder relies on to expect no
                // file.
                send(s, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
                assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(s));
            }
            // The request object goes out Java-serialized as the payload of a WRITE_FILE frame; no
            // reply is read, so a refused write shows only as a missing file.
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(b).writeObject(payload);
            send(s, Settings.SYSTEM_INTERCOM_WRITE_FILE, b.toByteArray());
            Thread.sleep(500);
        }
        Thread.sleep(300);
        return f;
    }

    @Test
    public void grantsTheFirstDeniesTheSecondAndWakesTheFirst() throws Exception {
        // Both sockets connect before either asks, so the second request arrives while the first
        // connection holds the grant: it is denied, and the first then receives WAKEUP.
        try (Socket first = connect(); Socket second = connect()) {
            send(first, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(first));
            send(second, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_DENIED, read(second));
            assertEquals(Settings.SYSTEM_INTERCOM_WAKEUP, read(first));
        }
        Thread.sleep(300);
    }

    /**
     * A write request is a Vector of exactly two elements: the target path as a String, then the
     * bytes to write, here {1, 2, 3}.
     */
    static Vector<Object> request(File f) {
        Vector<Object> v = new Vector<>();
        v.add(f.getPath());
        v.add(new byte[] {1, 2, 3});
        return v;
    }

    @Test
    public void writesAFileOnRequest() throws Exception {
        // The path lies directly in the install folder, so the started connection may write it;
        // deleting it afterwards leaves the folder as before.
        File f = new File(Settings.getInstallDir(), "update-test.jar");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(written(request(f), f, true).toPath()));
        f.delete();
    }

    /** Only the started program writes, and only inside the install folder. */
    @Test
    public void refusesAWriteBeforeTheStartOrOutsideTheInstallFolder() throws Exception {
        // nanoTime in the names keeps each run's files distinct, so a file left from an earlier
        // run cannot make exists() true.
        File inside = new File(Settings.getInstallDir(), "unstarted-" + System.nanoTime());
        assertFalse(written(request(inside), inside, false).exists());
        // The path text starts with the install folder but ../ resolves outside it, and the test
        // still expects no file.
        File outside = new File(Settings.getInstallDir(), "../outside-" + System.nanoTime());
        assertFalse(written(request(outside), outside, true).exists());
    }

    @Test
    public void refusesAPayloadOfAnotherClass() throws Exception {
        File f = new File(Settings.getInstallDir(), "refused-" + System.nanoTime());
        // Stack is a subclass of Vector and holds the same two elements, yet the test expects no
        // file to be written.
        Stack<Object> v = new Stack<>();
        v.addAll(request(f));
        assertFalse(written(v, f, true).exists());
    }

    @Test
    public void switchesToTheNewPortOfTheSettingsFile() throws Exception {
        // Picks a port that always differs from the current one: old 22201 gives 22901, any other
        // value gives 22201.
        int old = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        try (Socket app = connect()) {
            send(app, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(app));
            Settings.getSettings().setProperty(Settings.LOCAL_INTERCOM_PORT, "" + (old == 22201 ? 22901 : 22201));
            // The new port is saved to the settings file before the SWITCH_PORT message is sent,
            // and the service is expected to answer with the same id.
            Settings.saveSettings();
            send(app, Settings.SYSTEM_INTERCOM_SWITCH_PORT, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_SWITCH_PORT, read(app));
        }
        Thread.sleep(300);
        // the new port, as the first, is open to this machine only
        int port = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        // Tries every non-loopback IPv4 address of this machine; a refused connection on each one
        // shows the new port accepts connections on loopback only.
        for (java.net.NetworkInterface n : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
            for (java.net.InetAddress a : java.util.Collections.list(n.getInetAddresses())) {
                if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) {
                    assertThrows(java.net.ConnectException.class, () -> new Socket(a, port).close());
                }
            }
        }
        // A fresh connection on the new port must be granted the start once the earlier granted
        // connection has closed.
        try (Socket app = connect()) {
            send(app, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(app));
        }
        Thread.sleep(300);
    }
}
