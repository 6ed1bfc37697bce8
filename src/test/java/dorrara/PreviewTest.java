package dorrara;

import static dorrara.CaptureFixture.button;
import static dorrara.CaptureFixture.click;
import static dorrara.CaptureFixture.press;
import static dorrara.CaptureFixture.ready;
import static dorrara.CaptureFixture.savedSettings;
import static dorrara.CaptureFixture.tab;
import static dorrara.ProgramFixture.find;
import static dorrara.ProgramFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transmitter preview (M5): it shows the feed that goes out (camera, player or album, chosen with
 * Feed On/Off) with its statistics, the quality slider, Mic Test, Close and the window's X.
 */
public class PreviewTest {

    static DorraRa program;
    static CaptureMedia capture;
    static TransmitterPreview preview;
    static Container camera;
    static File sound;
    static File picture;

    @BeforeClass
    public static void start() throws Exception {
        ProgramFixture.installStandIns();
        // the microphone, registered as Detect Device registers it
        Class.forName("JavaSoundAuto").getConstructor().newInstance();
        File folder = new File("target/preview-media").getAbsoluteFile();
        folder.mkdirs();
        sound = new File(folder, "tone.wav");
        byte[] pcm = new byte[8000 * 2 * 20];
        for (int i = 0; i < pcm.length / 2; i++) {
            pcm[2 * i + 1] = (byte) (40 * Math.sin(i / 5.0));
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, sound);
        picture = new File(folder, "picture.jpg");
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        program = ProgramFixture.start();
        capture = program.getCaptureMedia();
        preview = program.getTransmitterControlDialog();
        camera = tab(program, "Camera");
    }

    static boolean shows(JLabel label, String text) {
        return label.getText() != null && label.getText().matches(text);
    }

    static void startCamera() throws Exception {
        press(camera, "Start");
        assertTrue(waitFor(30, () -> capture.isVideoRunning() && preview.isOwnedBy("Camera") && ready(camera, "Feed Off")));
    }

    static void stopCamera() throws Exception {
        press(camera, "Stop");
        assertTrue(waitFor(30, () -> !capture.isVideoRunning() && ready(camera, "Start")));
    }

    @Test
    public void previewShowsTheFeedThatGoesOut() throws Exception {
        AbstractButton toggle = button(program.getContentPane(), "Preview");
        click(toggle);
        assertTrue(waitFor(10, preview::isVisible));
        // the microphone's voice first, then the camera takes the preview over
        AbstractButton microphone = button(program.getContentPane(), "Microphone");
        click(microphone);
        assertTrue(waitFor(30, () -> preview.isOwnedBy("Microphone") && shows(preview.labelAudioFormat, ".*/RTP")
                && ready(preview.getContentPane(), "On")));
        startCamera();
        assertTrue(waitFor(10, () -> shows(preview.labelCurrentFeed, "Camera")
                && shows(preview.labelVideoFormat, "JPEG/RTP") && shows(preview.labelResolution, "320 x 240")
                && shows(preview.labelFrameRate, "[1-9].* f/s") && shows(preview.labelVideoBitrate, "[1-9]\\d* Kbps")));

        // the quality slider sets the outgoing JPEG quality and is saved
        JSlider quality = find(preview.getContentPane(), JSlider.class).get(0);
        SwingUtilities.invokeAndWait(() -> quality.setValue(quality.getValue() == 8 ? 3 : 8));
        float chosen = quality.getValue() / 10f;
        assertEquals(chosen, capture.getVideoStream().getQualityControl().getQuality(), 0.001f);
        assertEquals(chosen, Float.parseFloat(savedSettings().getProperty("transmitter.camera.quality")), 0.001f);
        // with H263/RTP the slider is the bit rate: one above the whole table takes the highest
        assertEquals(MediaUtils.bitRateForIndex(Integer.MAX_VALUE), MediaUtils.bitRateForIndex(MediaUtils.nearestBitRateIndex(2000000)));

        // the player's sound goes out once its Feed On is pressed
        Container player = tab(program, "Player");
        program.startPlayerMedia(sound.getPath(), true);
        assertTrue(waitFor(30, () -> ready(player, "Feed On")));
        press(player, "Feed On");
        assertTrue(waitFor(20, () -> preview.isOwnedBy("Player") && shows(preview.labelCurrentFeed, "Player")
                && shows(preview.labelAudioFormat, ".*/RTP") && shows(preview.labelSampleRate, "8000.0 Hz")
                && shows(preview.labelAudioBitrate, "[1-9]\\d* Kbps")));

        // then the album's picture
        Container album = tab(program, "Album");
        program.startAlbumMedia(picture.getPath());
        // the tab's Feed On is enabled from its start until its first refresh: wait for the picture
        assertTrue(waitFor(30, () -> program.getAlbumMedia().isLoaded() && ready(album, "Feed On")));
        press(album, "Feed On");
        assertTrue(waitFor(20, () -> preview.isOwnedBy("Album") && shows(preview.labelCurrentFeed, "Album")
                && shows(preview.labelVideoFormat, ".* KB") && shows(preview.labelResolution, "\\d+ x \\d+")));

        // and the camera again
        tab(program, "Camera");
        press(camera, "Feed On");
        assertTrue(waitFor(20, () -> preview.isOwnedBy("Camera") && shows(preview.labelVideoFormat, "JPEG/RTP")
                && ready(camera, "Feed Off")));

        // Mic Test plays the own voice back while the microphone has the preview
        press(camera, "Feed Off");
        assertTrue(waitFor(20, () -> preview.isOwnedBy("Microphone") && ready(preview.getContentPane(), "On")));
        press(preview.getContentPane(), "On");
        assertTrue(waitFor(10, () -> ready(preview.getContentPane(), "Off")));
        click(microphone);
        assertTrue(waitFor(30, () -> !capture.isAudioRunning() && ready(camera, "Stop")));
        stopCamera();

        // Close and the window's X hide it
        press(preview.getContentPane(), "Close");
        assertTrue(waitFor(10, () -> !preview.isVisible() && !toggle.isSelected()));
        click(toggle);
        assertTrue(waitFor(10, preview::isVisible));
        SwingUtilities.invokeLater(() -> preview.dispatchEvent(new WindowEvent(preview, WindowEvent.WINDOW_CLOSING)));
        assertTrue(waitFor(10, () -> !preview.isVisible() && !toggle.isSelected()));
    }

    /** Feed Off releases the camera's remote ports only: Feed On again sends on the same transmitter. */
    @Test
    public void cameraFeedOffThenOnTransmitsAgain() throws Exception {
        startCamera();
        try {
            press(camera, "Feed Off");
            assertTrue(waitFor(20, () -> !preview.isOwnedBy("Camera") && shows(preview.labelVideoFormat, "")
                    && ready(camera, "Feed On")));
            press(camera, "Feed On");
            assertTrue(waitFor(20, () -> preview.isOwnedBy("Camera") && shows(preview.labelVideoFormat, "JPEG/RTP")
                    && shows(preview.labelVideoBitrate, "[1-9]\\d* Kbps") && ready(camera, "Stop")));
        }
        finally {
            stopCamera();
        }
    }
}
