/*
 * Exercises camera and microphone capture in one running program, driven through its Swing
 * components: the class setup prepares the program's devices, registers the Java Sound microphone,
 * starts the program and selects its Camera tab. Tests press buttons by their text on the event
 * thread through CaptureFixture and then poll with waitFor until capture state, dialogs or saved
 * settings change, since a click returns before the program acts on it. All tests share the
 * program and its settings; the ones that alter settings or plug-ins restore them in finally
 * blocks.
 */
package dorrara;

import static dorrara.CaptureFixture.button;
import static dorrara.CaptureFixture.click;
import static dorrara.CaptureFixture.press;
import static dorrara.CaptureFixture.ready;
import static dorrara.CaptureFixture.message;
import static dorrara.CaptureFixture.savedSettings;
import static dorrara.CaptureFixture.tab;
import static dorrara.ProgramFixture.find;
import static dorrara.ProgramFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.PlugInManager;
import javax.media.Format;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Camera (M3) and microphone (M4) with the stand-in camera and JMF's Java Sound capture on the ALSA
 * null device: Configure, Detect Device, OK/Cancel, start/stop into the monitor, undock/dock;
 * the microphone toggle and its checks.
 */
public class CameraTest {

    static DorraRa program;
    static CaptureMedia capture;
    /**
     * The Camera tab's container; press and ready search only the buttons inside it.
     */
    static Container camera;

    @BeforeClass
    public static void start() throws Exception {
        ProgramFixture.installStandIns();
        // the microphone, registered as Detect Device registers it
        Class.forName("JavaSoundAuto").getConstructor().newInstance();
        program = ProgramFixture.start();
        capture = program.getCaptureMedia();
        camera = tab(program, "Camera");
    }

    /**
     * Returns only once the dialog is showing and running its own modal event loop.
     */
    static CaptureDeviceDialog openConfigure() throws Exception {
        press(camera, "Configure");
        return CaptureFixture.window(CaptureDeviceDialog.class);
    }

    @Test
    public void detectedCameraShowsItsPictureInTheMonitor() throws Exception {
        // a machine where Detect Device has not run yet
        for (Object d : new java.util.ArrayList<>(CaptureDeviceManager.getDeviceList(null))) {
            CaptureDeviceManager.removeDevice((CaptureDeviceInfo) d);
        }
        CaptureDeviceDialog dialog = openConfigure();
        // audio device, format; video device, format, frame rate
        List<JComboBox> lists = find(dialog.getContentPane(), JComboBox.class);
        // The lists are audio device, audio format, video device, video format and frame rate;
        // with no devices registered the video device list is empty.
        assertEquals(0, lists.get(2).getItemCount());
        press(dialog.getContentPane(), "Detect Device");
        // Detection first shows a message that must be dismissed.
        click(button(message("Querying capture device").getContentPane(), "OK"));
        // the lists are filled off the event thread; the cursor is back when detection is done
        assertTrue(waitFor(30, () -> lists.get(2).getItemCount() > 0 && lists.get(0).getItemCount() > 0
                && dialog.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
        assertEquals("Stand-in Camera", lists.get(2).getSelectedItem());
        assertEquals("JavaSound audio capture", lists.get(0).getSelectedItem());
        assertTrue(lists.get(1).getItemCount() > 0 && lists.get(3).getItemCount() > 0);
        // Picks a rate other than the current one (current 10 gives 5, anything else gives 10), so
        // the save is visible.
        String rate = capture.getConfig().frameRate == 10f ? "5" : "10";
        SwingUtilities.invokeAndWait(() -> lists.get(4).setSelectedItem(rate));
        press(dialog.getContentPane(), "OK");
        assertTrue(waitFor(10, () -> !dialog.isShowing()));
        assertEquals("Stand-in Camera", savedSettings().getProperty("capture.video.device.name"));
        // Both sides are parsed so the comparison does not depend on how the number is written.
        assertEquals(Float.parseFloat(rate), Float.parseFloat(savedSettings().getProperty("capture.video.framerate")), 0f);

        press(camera, "Start");
        assertTrue(waitFor(30, () -> capture.isVideoRunning() && ready(camera, "Undock")));
        ImageCanvas monitor = capture.getMonitor().display;
        assertTrue(waitFor(10, () -> monitor.isShowing() && monitor.image != null));
        Image frame = monitor.image;
        // A new image object proves frames keep arriving, not just a first one.
        assertTrue(waitFor(5, () -> monitor.image != frame));
        // Docked, the monitor sits in the main window.
        assertSame(program, SwingUtilities.getWindowAncestor(monitor));

        press(camera, "Undock");
        assertTrue(waitFor(10, () -> monitor.isShowing() && SwingUtilities.getWindowAncestor(monitor) == program.undockedCameraFrame
                && ready(camera, "Dock")));
        press(camera, "Dock");
        assertTrue(waitFor(10, () -> monitor.isShowing() && SwingUtilities.getWindowAncestor(monitor) == program
                && ready(camera, "Stop")));

        press(camera, "Stop");
        // Stopping also removes the monitor from view.
        assertTrue(waitFor(30, () -> !capture.isVideoRunning() && !monitor.isShowing()));
        assertTrue(waitFor(10, () -> ready(camera, "Start")));
    }

    @Test
    public void cancelEscapeAndCloseStoreNothing() throws Exception {
        // Each way selects a rate other than the current one (1 gives "2", anything else "1") and
        // then dismisses the dialog; neither the running config nor the file on disk may change.
        for (String way : List.of("Cancel", "Escape", "close")) {
            // Read before the dialog opens, so the comparisons below see the values from before
            // this pass.
            float rate = capture.getConfig().frameRate;
            String saved = savedSettings().getProperty("capture.video.framerate");
            CaptureDeviceDialog dialog = openConfigure();
            JComboBox rates = find(dialog.getContentPane(), JComboBox.class).get(4);
            SwingUtilities.invokeAndWait(() -> rates.setSelectedItem(rate == 1f ? "2" : "1"));
            if (way.equals("Cancel")) {
                press(dialog.getContentPane(), "Cancel");
            }
            else if (way.equals("Escape")) {
                // Runs the action bound to Escape in the root pane's focused-window input map,
                // just as the key would.
                JRootPane root = dialog.getRootPane();
                KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                SwingUtilities.invokeLater(() -> SwingUtilities.notifyAction(
                        root.getActionMap().get(root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(escape)),
                        escape, new KeyEvent(root, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED),
                        root, 0));
            }
            else {
                // A WINDOW_CLOSING event is what the title bar's close button sends.
                SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
            }
            assertTrue(way, waitFor(10, () -> !dialog.isShowing()));
            assertEquals(way, rate, capture.getConfig().frameRate, 0f);
            assertEquals(way, saved, savedSettings().getProperty("capture.video.framerate"));
        }
    }

    @Test
    public void microphoneStartsAndStops() throws Exception {
        AbstractButton microphone = button(program.getContentPane(), "Microphone");
        click(microphone);
        assertTrue(waitFor(30, capture::isAudioRunning));
        // The transmitter control dialog must record the microphone as its owner while it runs,
        // and no owner once it stops.
        assertTrue(waitFor(10, () -> microphone.isSelected() && program.getTransmitterControlDialog().isOwnedBy("Microphone")));
        click(microphone);
        assertTrue(waitFor(30, () -> !capture.isAudioRunning()));
        assertTrue(waitFor(10, () -> !microphone.isSelected() && !program.getTransmitterControlDialog().isOwned()));
    }

    /** The check before starting reads the encoding the microphone is sent in (voice), not the player's (audio). */
    @Test
    public void microphoneRefusesAVoiceEncodingTheCaptureCannotFeed() throws Exception {
        // Edits the live settings object in place, so the changes take effect without saving; the
        // finally block puts back both values.
        java.util.Properties props = Settings.getSettings();
        String voice = props.getProperty("transmitter.voice.encoding");
        String rate = props.getProperty("capture.audio.samplerate");
        // With this voice encoding and sample rate the microphone must refuse to start and show
        // the transcoding message.
        props.setProperty("transmitter.voice.encoding", "MPEGAUDIO/RTP");
        props.setProperty("capture.audio.samplerate", "8000");
        AbstractButton microphone = button(program.getContentPane(), "Microphone");
        try {
            click(microphone);
            click(button(message("Unable to transcode audio to MPEGAUDIO/RTP").getContentPane(), "OK"));
            assertFalse(capture.isAudioRunning());
            // a sample rate that is no number fails the check: the window answers clicks again
            assertTrue(waitFor(10, () -> microphone.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
            // The click is done synchronously on the event thread; the default cursor afterwards
            // shows the window was released even though the check failed.
            props.setProperty("capture.audio.samplerate", "8000 Hz");
            SwingUtilities.invokeAndWait(microphone::doClick);
            assertTrue(waitFor(10, () -> microphone.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
        }
        finally {
            props.setProperty("transmitter.voice.encoding", voice);
            props.setProperty("capture.audio.samplerate", rate);
        }
        // Once the settings are restored, the button must be left unselected.
        assertTrue(waitFor(10, () -> !microphone.isSelected()));
    }

    /** A camera that fails to start leaves the microphone usable. */
    @Test
    public void microphoneStartsAfterACameraFailure() throws Exception {
        // without the video encoder the camera's processor cannot be made
        String encoder = "standin.jmf.JpegEncoder";
        // Saved so the encoder can be registered again with the same formats in the finally block.
        Format[] in = PlugInManager.getSupportedInputFormats(encoder, PlugInManager.CODEC);
        Format[] out = PlugInManager.getSupportedOutputFormats(encoder, PlugInManager.CODEC);
        PlugInManager.removePlugIn(encoder, PlugInManager.CODEC);
        try {
            press(camera, "Start");
            // The failure message must be dismissed before the camera button returns to Start.
            click(button(message("Could not connect to Video Capture device").getContentPane(), "OK"));
        }
        finally {
            PlugInManager.addPlugIn(encoder, in, out, PlugInManager.CODEC);
        }
        assertTrue(waitFor(30, () -> ready(camera, "Start")));
        AbstractButton microphone = button(program.getContentPane(), "Microphone");
        click(microphone);
        assertTrue(waitFor(30, capture::isAudioRunning));
        click(microphone);
        assertTrue(waitFor(30, () -> !capture.isAudioRunning()));
    }
}
