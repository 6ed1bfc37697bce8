package dorrara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

    @BeforeClass
    public static void startService() throws Exception {
        Thread t = new Thread(new DorraRaService());
        t.setDaemon(true);
        t.start();
    }

    static Socket connect() throws Exception {
        int port = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        Socket s = new Socket("localhost", port);
        s.setSoTimeout(10000);
        return s;
    }

    static void send(Socket s, int id, byte[] payload) throws Exception {
        DataOutputStream os = new DataOutputStream(s.getOutputStream());
        os.writeInt(id);
        os.writeInt(payload.length);
        os.write(payload);
        os.flush();
    }

    static int read(Socket s) throws Exception {
        DataInputStream is = new DataInputStream(s.getInputStream());
        int id = is.readInt();
        assertEquals(0, is.readInt());
        return id;
    }

    static File written(Vector<Object> payload, File f) throws Exception {
        try (Socket s = connect()) {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(b).writeObject(payload);
            send(s, Settings.SYSTEM_INTERCOM_WRITE_FILE, b.toByteArray());
            Thread.sleep(500);
        }
        return f;
    }

    @Test
    public void grantsTheFirstDeniesTheSecondAndWakesTheFirst() throws Exception {
        try (Socket first = connect(); Socket second = connect()) {
            send(first, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(first));
            send(second, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_DENIED, read(second));
            assertEquals(Settings.SYSTEM_INTERCOM_WAKEUP, read(first));
        }
        Thread.sleep(300);
    }

    @Test
    public void writesAFileOnRequest() throws Exception {
        File f = File.createTempFile("update", ".jar");
        Vector<Object> v = new Vector<>();
        v.add(f.getPath());
        v.add(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(written(v, f).toPath()));
    }

    @Test
    public void refusesAPayloadOfAnotherClass() throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "refused-" + System.nanoTime());
        Stack<Object> v = new Stack<>();
        v.add(f.getPath());
        v.add(new byte[] {1});
        assertFalse(written(v, f).exists());
    }

    @Test
    public void switchesToTheNewPortOfTheSettingsFile() throws Exception {
        int old = Integer.parseInt(Settings.getSettings().getProperty(Settings.LOCAL_INTERCOM_PORT));
        try (Socket app = connect()) {
            send(app, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(app));
            Settings.getSettings().setProperty(Settings.LOCAL_INTERCOM_PORT, "" + (old == 22201 ? 22901 : 22201));
            Settings.saveSettings();
            send(app, Settings.SYSTEM_INTERCOM_SWITCH_PORT, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_SWITCH_PORT, read(app));
        }
        Thread.sleep(300);
        try (Socket app = connect()) {
            send(app, Settings.SYSTEM_INTERCOM_START_REQUESTED, new byte[0]);
            assertEquals(Settings.SYSTEM_INTERCOM_START_GRANTED, read(app));
        }
        Thread.sleep(300);
    }
}
