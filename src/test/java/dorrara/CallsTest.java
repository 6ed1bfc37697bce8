/*
 * Runs call scenarios end to end between two driver programs, each in its own network namespace,
 * joined by a bridge in a third namespace where the server program listens. The class setup builds
 * the namespaces, starts the server, then starts the callee's machine and waits for it to log on
 * before starting the caller's. Each Machine drives one CallDriver process by writing tagged
 * commands to its stdin and reading the tagged answers back from its log file; shows and lacks
 * poll the state command until a text appears or disappears. Tests run in name order and share
 * both machines, so whatever one test leaves open is where the next one starts.
 */
package dorrara;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * C1-C4 between two machines: network namespaces calls-t-a (10.77.0.1, alice) and calls-t-b
 * (10.77.0.2, bob), joined by a bridge in calls-t-s, where the server stand-in listens on
 * 10.77.0.3. Each machine runs its service and program (CallDriver) from a folder of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallsTest {

    /**
     * Prefix of the three namespace names (suffixes s, a and b), also used for their /etc/netns
     * folders and passed to each TestMachine.
     */
    static final String NS = "calls-t";
    /**
     * Kept so teardown can kill it together with every process it started.
     */
    static Process server;
    /**
     * Machine a places every call; b answers, rejects or ends it.
     */
    static Machine a, b;

    /** One machine: its folder, its driver process and the commands sent to it. */
    static class Machine {
        TestMachine m;
        Process p;
        /**
         * UTF-8 writer on the driver's stdin; answers do not come back on stdout but are appended
         * to the log file.
         */
        Writer in;
        File log;
        /**
         * Counter behind the tag of each command, so answers to earlier commands already in the
         * log are not taken for the current one.
         */
        int id;

        /**
         * Prepares the machine's folder before its driver starts: an empty jmf.properties, then
         * two setup programs run one after the other to completion, with the folder ahead of the
         * test classpath so its files take precedence.
         */
        Machine(String name, String account, String password, String contact) throws Exception {
            m = new TestMachine(name, NS + "-" + name);
            Files.write(new File(m.dir, "jmf.properties").toPath(), new byte[0]);
            for (String setup : new String[] {"standin.jmf.Setup", "JavaSoundAuto"}) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                        m.dir + File.pathSeparator + System.getProperty("java.class.path"), setup)
                        .redirectErrorStream(true).redirectOutput(new File(m.dir, "setup.log")).start().waitFor();
            }
            // Stored account settings with autologon let the driver log on without any command.
            m.set("account.name", account);
            m.set("account.password", password);
            m.set("account.autologon", "true");
            // Each contact is given as address|first name|last name, which is how rows later read
            // as first and last name.
            p = m.start("dorrara.CallDriver", "-Dhttp.proxyHost=10.77.0.3", "-Dhttp.proxyPort=8480",
                    "-Ddriver.contacts=" + contact);
            in = new java.io.OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
            // ask reads every answer from this file.
            log = new File(m.dir, "CallDriver-0.log");
        }

        /** Sends a command and returns its answer lines. */
        String ask(String cmd) throws Exception {
            // The trailing space keeps tags apart: with tag "1 " a line "11 END" does not start
            // with "1 ". The third command is written as "3 state", its answer lines start with "3
            // " and end with the line "3 END".
            String tag = (++id) + " ";
            in.write(tag + cmd + "\n");
            in.flush();
            StringBuilder sb = new StringBuilder();
            // After 10 seconds without the END line the lines found so far are returned, which may
            // be none.
            ProgramFixture.waitFor(10, () -> lines().contains(tag + "END"));
            for (String l : lines()) {
                if (l.startsWith(tag) && !l.equals(tag + "END")) {
                    sb.append(l.substring(tag.length())).append('\n');
                }
            }
            return sb.toString();
        }

        /**
         * Rereads the whole log on each call; ISO-8859-1 maps every byte to a character so
         * decoding cannot fail, and a log not yet created yields an empty list.
         */
        List<String> lines() {
            try {
                return Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1);
            }
            catch (IOException e) {
                return List.of();
            }
        }

        /**
         * Polls state every 300 ms until it holds the text. The deadline is checked only after a
         * failed ask and each ask can wait up to 10 seconds, so shows(5, ...) may take longer than
         * 5 seconds before returning false.
         */
        boolean shows(int seconds, String text) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (!ask("state").contains(text)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(300);
            }
            return true;
        }

        /**
         * Mirror of shows: waits for the text to disappear from the state answer.
         */
        boolean lacks(int seconds, String text) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (ask("state").contains(text)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(300);
            }
            return true;
        }
    }

    /**
     * Waits for the command but ignores its exit code, so deleting a namespace that does not exist
     * only prints an error.
     */
    static void sh(String... cmd) throws Exception {
        new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    /**
     * Splits the arguments on single spaces, so ip(ns, "link set lo up") runs ip -n ns link set lo
     * up.
     */
    static void ip(String ns, String args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of("ip", "-n", ns));
        cmd.addAll(List.of(args.split(" ")));
        sh(cmd.toArray(new String[0]));
    }

    @BeforeClass
    public static void twoMachines() throws Exception {
        // Written into each machine's hosts file below.
        String host = InetAddress.getLocalHost().getHostName();
        // Deleting first clears namespaces left by a run that never reached teardown, so add does
        // not fail on them.
        for (String n : new String[] {"s", "a", "b"}) {
            sh("ip", "netns", "del", NS + "-" + n);
            sh("ip", "netns", "add", NS + "-" + n);
            ip(NS + "-" + n, "link set lo up");
        }
        // The bridge in s carries the server's address and both machines' links.
        ip(NS + "-s", "link add br0 type bridge");
        ip(NS + "-s", "addr add 10.77.0.3/24 dev br0");
        ip(NS + "-s", "link set br0 up");
        String[] ends = {"a", "b"};
        // For i 0 machine a gets host number 1, for i 1 machine b gets 2. Each veth pair keeps one
        // end in s as a port of the bridge and moves its peer into the machine's namespace under
        // the name eth0.
        for (int i = 0; i < 2; i++) {
            ip(NS + "-s", "link add v" + ends[i] + " type veth peer name eth0 netns " + NS + "-" + ends[i]);
            ip(NS + "-s", "link set v" + ends[i] + " master br0 up");
            ip(NS + "-" + ends[i], "addr add 10.77.0." + (i + 1) + "/24 dev eth0");
            ip(NS + "-" + ends[i], "link set eth0 up");
            // As on a real LAN, the machine's name resolves to its own address (JMF's RTP checks it).
            File etc = new File("/etc/netns/" + NS + "-" + ends[i]);
            etc.mkdirs();
            // ip netns exec mounts /etc/netns/<name>/hosts over /etc/hosts inside that namespace.
            Files.writeString(new File(etc, "hosts").toPath(), "127.0.0.1 localhost\n10.77.0." + (i + 1) + " " + host + "\n");
        }
        new File("target/machines").mkdirs();
        // Started through ip netns exec so it runs inside s and binds the bridge address; its
        // output goes to server.log.
        server = new ProcessBuilder("ip", "netns", "exec", NS + "-s", System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "standin.server.ServerStandIn", "host=10.77.0.3", "bind=10.77.0.3")
                .redirectErrorStream(true).redirectOutput(new File("target/machines/server.log")).start();
        // The callee starts first; the caller's contact row can only show it active once it is
        // online.
        b = new Machine("b", "bob@example.com", "bob1", "alice@example.com|Alice|Andersen");
        assertTrue("bob logged on", b.shows(40, "ONLINE true"));
        // alice logs on after bob, so her first status request finds him online
        a = new Machine("a", "alice@example.com", "alice1", "bob@example.com|Bob|Brown");
        assertTrue("alice sees bob online", a.shows(40, "ROW Bob Brown active=true"));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Either machine may be null when setup failed before creating it.
        for (Machine m : new Machine[] {a, b}) {
            if (m != null) {
                m.m.stop();
            }
        }
        if (server != null) {
            // Children are killed before the parent, since once the parent is gone they can no
            // longer be listed through it.
            server.descendants().forEach(ProcessHandle::destroyForcibly);
            server.destroyForcibly().waitFor();
        }
        // The hosts file goes before its folder because File.delete removes only empty
        // directories.
        for (String n : new String[] {"a", "b", "s"}) {
            sh("ip", "netns", "del", NS + "-" + n);
            new File("/etc/netns/" + NS + "-" + n + "/hosts").delete();
            new File("/etc/netns/" + NS + "-" + n).delete();
        }
    }

    /** alice calls bob and bob answers: both get a call tab. */
    static void callAndAnswer() throws Exception {
        // Leaves a call open on both machines; each caller must end it.
        a.ask("select bob@example.com");
        a.ask("press buttonContactCall");
        assertTrue(b.shows(10, "WIN Incoming Call from | Alice Andersen ringing=true"));
        b.ask("press buttonAnswer");
        assertTrue(a.shows(10, "TAB Bob Brown"));
        assertTrue(b.shows(10, "TAB Alice Andersen"));
    }

    @Test
    public void c1CallRingsAndIsCancelledOrRejected() throws Exception {
        // First the call is cancelled while ringing, then placed again from the contact's popup
        // menu and rejected by the callee.
        a.ask("select bob@example.com");
        a.ask("press buttonContactCall");
        assertTrue(a.shows(5, "WIN You are calling | Bob Brown"));
        assertTrue(b.shows(10, "WIN Incoming Call from | Alice Andersen ringing=true"));
        a.ask("press buttonCancel");
        assertTrue("the callee stops ringing", b.lacks(10, "Incoming Call"));

        // popup answers with the menu's entries, one per line.
        assertTrue(a.ask("popup bob@example.com").contains("MENU Call Bob Brown"));
        a.ask("press popupMenuCallContact");
        assertTrue(b.shows(10, "WIN Incoming Call from | Alice Andersen ringing=true"));
        b.ask("press buttonReject");
        assertTrue(a.shows(10, "WIN Call Rejected | Bob Brown has rejected your call."));
        // Dismissing the rejection message must leave no window on either machine for the next
        // test.
        a.ask("click OK");
        assertTrue(a.lacks(5, "WIN"));
        assertTrue(b.lacks(5, "WIN"));
    }

    @Test
    public void c1CalleeLackingTheCallerGetsAnIntroduction() throws Exception {
        // The callee removes the caller, so the call turns into an offer to send an introduction;
        // accepting it, the callee adds the caller back from the mailbox, restoring the list the
        // later tests need.
        b.ask("select alice@example.com");
        b.ask("press buttonContactRemove");
        assertTrue(b.shows(5, "WIN Remove Contact"));
        b.ask("click Remove");
        assertTrue(b.lacks(5, "ROW Alice"));

        a.ask("select bob@example.com");
        a.ask("press buttonContactCall");
        assertTrue(a.shows(10, "doesn't have your name (Alice Andersen) in his/her Contact List"));
        // Checked at once: the callee must not ring at any time.
        assertTrue("no ringing without the caller in the list", !b.ask("state").contains("Incoming"));
        a.ask("click Yes, Send");
        assertTrue(a.shows(10, "WIN Message Sent"));
        a.ask("click OK");

        b.ask("fetchmail");
        // Gives the fetched mail time to arrive before the mailbox is opened.
        Thread.sleep(2000);
        b.ask("press buttonMailbox");
        assertTrue(b.shows(5, "Alice Andersen (alice@example.com) would like to add you to the contact list."));
        b.ask("click Add Contact");
        assertTrue(b.shows(5, "ROW Alice Andersen"));
        b.ask("click Close");
    }

    @Test
    public void c2AnswerOpensTheCallTabOnBothSides() throws Exception {
        callAndAnswer();
        assertTrue(a.shows(5, "ROW Bob Brown [call in progress]"));
        // The call tab's details on the callee's side name the caller's address and mark the
        // caller's role.
        assertTrue(b.ask("state").contains("CALL | null | Video: | null | Audio: | null | Email: | alice@example.com |  | Alice Andersen (CALLER)"));
        a.ask("press buttonEnd");
        // Ended from the caller's side; the callee's tab must close by itself.
        assertTrue(b.lacks(10, "TAB Alice"));
    }

    @Test
    public void c3PeerCameraVoiceAndAlbumReachTheCallTab() throws Exception {
        // bob's camera feed runs before the call; alice turns her microphone on during it
        b.ask("press buttonCameraStart");
        // The feed must run before the call starts.
        assertTrue(b.shows(15, "FEED Camera"));
        callAndAnswer();
        a.ask("press buttonMicrophone");
        assertTrue("bob's camera shows at alice's", a.shows(15, "Live Camera | Video: | [320x240, "));
        assertTrue(a.shows(5, "visual=true"));
        assertTrue("alice's voice plays at bob's", b.shows(15, "voice=true"));
        // Captures the digits and colons after the duration label, e.g. "00:03"; 1.5 seconds later
        // that value followed by a space must no longer be shown.
        String timer = a.ask("state").replaceAll("(?s).*Call duration: \\| ([0-9:]+).*", "$1");
        Thread.sleep(1500);
        assertTrue("the timer runs", !a.ask("state").contains("Call duration: | " + timer + " "));
        a.ask("press buttonUndock");
        assertTrue(a.shows(5, "undocked=true"));
        a.ask("press buttonUndock");
        assertTrue(a.shows(5, "undocked=false"));
        // bob's camera stops, his album image shows instead
        b.ask("press buttonCameraStart");
        assertTrue(a.shows(10, "visual=false"));
        // A black 200x150 JPEG in b's folder, sent through the album command.
        File jpg = new File(b.m.dir, "picture.jpg");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", jpg);
        b.ask("album " + jpg);
        assertTrue("bob's album image shows at alice's", a.shows(10, "visual=true"));
        a.ask("press buttonEnd");
        assertTrue(b.lacks(10, "TAB Alice"));
        // Turns a's microphone off again so the following test starts with it off.
        a.ask("press buttonMicrophone");
    }

    @Test
    public void c4EndCallClosesBothTabsAndRestoresTheRows() throws Exception {
        callAndAnswer();
        assertTrue(b.shows(5, "ROW Alice Andersen [call in progress]"));
        // the callee ends it
        b.ask("press buttonEnd");
        assertTrue(b.lacks(10, "TAB Alice"));
        assertTrue(a.lacks(10, "TAB Bob"));
        assertTrue(a.shows(5, "ROW Bob Brown active=true"));
        // Matches the row whatever its active value is.
        assertTrue(b.shows(5, "ROW Alice Andersen active="));
        // No row on the callee may keep the call marker once the call is over.
        assertTrue(!b.ask("state").contains("[call in progress]"));
    }
}
