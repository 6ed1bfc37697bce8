/*
 * Empties the capture device registry before the program starts, then checks that the Camera tab's
 * Start stays disabled and that turning on the microphone shows a no-device message whose OK
 * leaves the microphone off. It then registers a camera and confirms it through the device dialog,
 * expecting Start to become ready. The settings file is kept and restored around that second part.
 */
package dorrara;

import static dorrara.CaptureFixture.button;
import static dorrara.CaptureFixture.click;
import static dorrara.CaptureFixture.message;
import static dorrara.CaptureFixture.press;
import static dorrara.CaptureFixture.ready;
import static dorrara.CaptureFixture.tab;
import static dorrara.ProgramFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.swing.AbstractButton;
import org.junit.Test;

/** A machine where no capture device was ever detected: the program says so in its own words. */
public class NoCaptureDeviceTest {

    @Test
    public void withoutDevicesTheCameraCannotStartAndTheMicrophoneSaysSo() throws Exception {
        ProgramFixture.installStandIns();
        // Iterates over a copy so that removing each device does not change the list being walked.
        for (Object d : new ArrayList<>(CaptureDeviceManager.getDeviceList(null))) {
            CaptureDeviceManager.removeDevice((CaptureDeviceInfo) d);
        }
        DorraRa program = ProgramFixture.start();
        assertFalse(button(tab(program, "Camera"), "Start").isEnabled());
        AbstractButton microphone = button(program.getContentPane(), "Microphone");
        click(microphone);
        // Pressing the message's OK must leave the microphone toggle unselected within 10 s and no
        // audio captured.
        click(button(message("No Audio Capture device found").getContentPane(), "OK"));
        assertTrue(waitFor(10, () -> !microphone.isSelected()));
        assertFalse(program.getCaptureMedia().isAudioRunning());

        // a camera is found, still no microphone: OK keeps the camera
        byte[] kept = DialogFixture.keep();
        try {
            // The camera is added after the program started, so the tab learns of it only through
            // Configure and the dialog's OK.
            CaptureDeviceManager.addDevice(standin.media.protocol.camera.DataSource.getDeviceInfo());
            Container camera = tab(program, "Camera");
            press(camera, "Configure");
            press(CaptureFixture.window(CaptureDeviceDialog.class).getContentPane(), "OK");
            assertTrue(waitFor(10, () -> ready(camera, "Start")));
        }
        finally {
            DialogFixture.restore(kept);
        }
    }
}
