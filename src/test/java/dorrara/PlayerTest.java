/*
 * Plays media files generated into folders under target/media through the program's Player tab,
 * checking playback state, labels and controls. The folders exist before the program starts, and
 * the @Before method brings every test to a stopped player with continuous play off. Tests open or
 * select files in the program's file tree, act through buttons and sliders found by their listener
 * classes, and poll the MediaPlayerManager with waitFor. pauseKeepsTheTimeAndResumeGoesOn is
 * shared by the clip test and the sound test.
 */
package dorrara;

import static dorrara.TestMedia.button;
import static dorrara.TestMedia.click;
import static dorrara.TestMedia.doubleClick;
import static dorrara.TestMedia.mouse;
import static dorrara.TestMedia.preview;
import static dorrara.TestMedia.withListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Player tab (M1) on media the test makes: an uncompressed RGB AVI and PCM WAVs, played in real
 * time (the sound through the stand-in renderer onto the ALSA null device).
 */
public class PlayerTest {

    /**
     * Set once in start and shared by all tests; player is the program's MediaPlayerManager, read
     * directly for its state and media time.
     */
    static DorraRa program;
    static MediaPlayerManager player;

    @BeforeClass
    public static void start() throws Exception {
        // the tree lists a folder once, so the tests' folders are there before the program starts
        for (String name : new String[] {"end", "next", "pause", "play", "seek", "single", "volume"}) {
            folder(name);
        }
        program = TestMedia.start();
        player = program.getPlayerMedia();
        // the user's click on the Player tab
        SwingUtilities.invokeAndWait(() -> program.getTabbedPane().setSelectedIndex(1));
    }

    @AfterClass
    public static void close() throws Exception {
        TestMedia.stop();
    }

    @Before
    public void stopped() throws Exception {
        // Continuous play goes off first so that ending the current file does not open the next
        // one of its folder; the one-second sleep lets playback left by the previous test settle
        // before its state is read.
        SwingUtilities.invokeAndWait(() -> withListener(AbstractButton.class, ContinuousPlayListener.class).setSelected(false));
        Thread.sleep(1000);
        if (player.isVideoActive() || player.isAudioActive()) {
            // Start also acts as stop while media is active, as the clip test's last click shows,
            // so one click stops it.
            click(button(PlayerStartListener.class));
        }
        // Start is enabled only with a file selected: a fresh install has none
        assertTrue(ProgramFixture.waitFor(10, () -> !player.isLoading() && !player.isVideoActive() && !player.isAudioActive()));
    }

    /**
     * The absolute path lets the tree and the program be given the same full path; mkdirs does
     * nothing for an existing folder, so a test's later call returns the folder made in start.
     */
    static File folder(String name) {
        File dir = new File("target/media/" + name).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /** Pause: the media time stands still; Resume: it goes on. Returns the time paused at. */
    static double pauseKeepsTheTimeAndResumeGoesOn() throws Exception {
        // The pause button toggles: the first click pauses, the second resumes.
        click(button(PlayerPauseListener.class));
        assertTrue(ProgramFixture.waitFor(5, player::isPaused));
        // Over 2 s of pause the media time may move by at most 0.01 s; after resuming it must pass
        // the paused time by more than 0.3 s within 5 s.
        double at = player.player.getMediaTime().getSeconds();
        Thread.sleep(2000);
        assertEquals(at, player.player.getMediaTime().getSeconds(), 0.01);
        click(button(PlayerPauseListener.class));
        assertTrue(ProgramFixture.waitFor(5, () -> player.player.getMediaTime().getSeconds() > at + 0.3));
        return at;
    }

    @Test
    public void aClipPlaysPausesUndocksAndStops() throws Exception {
        File clip = TestMedia.avi(new File(folder("play"), "clip.avi"), 160, 120, 10, 80);
        // Double-clicking the file in the tree starts it, without pressing Start.
        doubleClick(program.browserPlayer, clip);
        assertTrue(ProgramFixture.waitFor(20, () -> player.isVideoActive() && "0:08".equals(program.labelDurationValue.getText())));
        Component monitor = player.getVisualComponent();
        assertTrue(monitor.isShowing());
        assertEquals("clip.avi", program.labelFileValue.getText());
        assertEquals("RGB 160x120", program.labelFormatValue.getText());
        // The transmitter preview must belong to the Player while its clip plays.
        assertTrue(preview().isOwnedBy("Player"));

        pauseKeepsTheTimeAndResumeGoesOn();

        // undocked: wheel zoom, drag, double-click docks it again
        click(button(PlayerUndockListener.class));
        assertTrue(ProgramFixture.waitFor(5, () -> program.undockedPlayerFrame.isVisible() && monitor.isShowing()));
        // Size is read before the wheel event: one notch up, rotation -1, must widen the undocked
        // frame by exactly 32 pixels.
        Dimension size = program.undockedPlayerFrame.getSize();
        SwingUtilities.invokeAndWait(() -> monitor.dispatchEvent(new MouseWheelEvent(monitor, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(size.width + 32, program.undockedPlayerFrame.getWidth());
        Point from = program.undockedPlayerFrame.getLocation();
        // a right-button drag before any left press moves nothing
        SwingUtilities.invokeAndWait(() -> monitor.dispatchEvent(new MouseEvent(monitor, MouseEvent.MOUSE_DRAGGED,
                System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 40, 30, 0, false, MouseEvent.NOBUTTON)));
        assertEquals(from, program.undockedPlayerFrame.getLocation());
        // Press at 20,20, then drag to 40,30 with button 1: the frame moves by the pointer's
        // offset, 20 right and 10 down.
        mouse(monitor, MouseEvent.MOUSE_PRESSED, 20, 20, 1);
        mouse(monitor, MouseEvent.MOUSE_DRAGGED, 40, 30, 1);
        assertEquals(new Point(from.x + 20, from.y + 10), program.undockedPlayerFrame.getLocation());
        // A click with click count 2 docks the monitor again: the undocked frame hides while the
        // monitor keeps showing in the tab.
        mouse(monitor, MouseEvent.MOUSE_CLICKED, 20, 20, 2);
        assertTrue(ProgramFixture.waitFor(5, () -> !program.undockedPlayerFrame.isVisible() && monitor.isShowing()));

        // The feed button releases the preview, leaving it without an owner; Start then stops the
        // clip and the monitor leaves the screen.
        click(button(PlayerFeedListener.class));
        assertTrue(ProgramFixture.waitFor(5, () -> !preview().isOwned()));
        click(button(PlayerStartListener.class));
        assertTrue(ProgramFixture.waitFor(10, () -> !player.isVideoActive() && !monitor.isShowing()));
    }

    @Test
    public void theTimeSliderSeeksAndFollowsPlaybackWithoutSeeking() throws Exception {
        File clip = TestMedia.avi(new File(folder("seek"), "long.avi"), 80, 64, 10, 100);
        // Selects the file in the tree without starting it, so Start becomes enabled while
        // playback waits for the click.
        SwingUtilities.invokeAndWait(() -> program.navigateBrowser(program.browserPlayer, clip.getPath()));
        assertTrue(ProgramFixture.waitFor(10, () -> button(PlayerStartListener.class).isEnabled()));
        click(button(PlayerStartListener.class));
        JSlider time = withListener(JSlider.class, PlayerTimeListener.class);
        // The slider's maximum must be 10 for this clip; setting it to 6 must move the media time
        // to 6 s or more within 2 s.
        assertTrue(ProgramFixture.waitFor(20, () -> player.isVideoActive() && time.isEnabled() && time.getMaximum() == 10));
        SwingUtilities.invokeAndWait(() -> time.setValue(6));
        assertTrue(ProgramFixture.waitFor(2, () -> player.player.getMediaTime().getSeconds() >= 6));
        // The slider then reaches 7 by following playback while the media time grows past its
        // earlier value, showing the slider's own updates do not seek.
        double before = player.player.getMediaTime().getSeconds();
        assertTrue(ProgramFixture.waitFor(3, () -> time.getValue() >= 7));
        assertTrue(player.player.getMediaTime().getSeconds() > before);
    }

    @Test
    public void aSoundPausedKeepsItsTimeAndResumesFromThere() throws Exception {
        File sound = TestMedia.wav(new File(folder("pause"), "tone.wav"), 20);
        doubleClick(program.browserPlayer, sound);
        // Waits past the first second so the pause lands mid-sound; with the helper's check, the
        // resumed time must end up between 0.3 and 3 s past the pause.
        assertTrue(ProgramFixture.waitFor(20, () -> player.isAudioActive() && player.player.getMediaTime().getSeconds() > 1));
        double at = pauseKeepsTheTimeAndResumeGoesOn();
        assertTrue(player.player.getMediaTime().getSeconds() < at + 3);
    }

    @Test
    public void theVolumeSliderSetsTheGainOfTheSoundHeard() throws Exception {
        File sound = TestMedia.wav(new File(folder("volume"), "tone.wav"), 8);
        doubleClick(program.browserPlayer, sound);
        JSlider volume = withListener(JSlider.class, PlayerVolumeListener.class);
        // The audio receiver and its player are expected to exist only once the sound plays, so
        // the gain is read after both are present.
        assertTrue(ProgramFixture.waitFor(20, () -> volume.isEnabled() && preview().getAudioReceiver() != null
                && preview().getAudioReceiver().getPlayer() != null));
        SwingUtilities.invokeAndWait(() -> volume.setValue(8));
        // Slider value 8 must set the gain to the level stored at index 8 of the program's
        // volumeLevel table.
        assertEquals(program.volumeLevel[8], preview().getAudioReceiver().getPlayer().getGainControl().getLevel(), 0.001);
    }

    @Test
    public void aSoundEndsAndTheTreeReopensAtIt() throws Exception {
        File sound = TestMedia.wav(new File(folder("end"), "tone.wav"), 3);
        doubleClick(program.browserPlayer, sound);
        assertTrue(ProgramFixture.waitFor(20, () -> player.getMediaPath() != null && player.getMediaPath().equals(sound.getPath())));
        // The 3-second tone must end by itself and Start become enabled again.
        assertTrue(ProgramFixture.waitFor(10, () -> !player.isAudioActive() && button(PlayerStartListener.class).isEnabled()));
        // The last opened file is saved in the settings under player.lastopened.
        assertEquals(sound.getPath(), Settings.getSettings().getProperty("player.lastopened"));
        SwingUtilities.invokeAndWait(() -> program.browserPlayer.clearSelection());
        // With the selection cleared, navigating to the path again must select the node of that
        // same file.
        program.navigateBrowser(program.browserPlayer, sound.getPath());
        assertEquals(sound, ((FileNode) program.browserPlayer.getSelectionPath().getLastPathComponent()).getFile());
    }

    @Test
    public void continuousPlayGoesOnToTheNextMediaFileOfTheFolder() throws Exception {
        File dir = folder("next");
        // The folder holds a.wav, b.txt and c.wav; continuous play must pass over the text file
        // and reach c.wav.
        File first = TestMedia.wav(new File(dir, "a.wav"), 1);
        new File(dir, "b.txt").createNewFile();
        File next = TestMedia.wav(new File(dir, "c.wav"), 1);
        // Continuous play is switched on only here and in the next test; the @Before method
        // switches it off again.
        SwingUtilities.invokeAndWait(() -> withListener(AbstractButton.class, ContinuousPlayListener.class).setSelected(true));
        doubleClick(program.browserPlayer, first);
        assertTrue(ProgramFixture.waitFor(20, () -> next.getPath().equals(player.getMediaPath())));
    }

    @Test
    public void continuousPlayStopsWhenTheFolderHasNoOtherMediaFile() throws Exception {
        File dir = folder("single");
        // The only media file of its folder, next to a text file.
        File clip = TestMedia.avi(new File(dir, "only.avi"), 80, 64, 10, 10);
        new File(dir, "notes.txt").createNewFile();
        SwingUtilities.invokeAndWait(() -> withListener(AbstractButton.class, ContinuousPlayListener.class).setSelected(true));
        doubleClick(program.browserPlayer, clip);
        assertTrue(ProgramFixture.waitFor(20, player::isVideoActive));
        assertTrue(ProgramFixture.waitFor(10, () -> !player.isVideoActive()));
        // After the clip ends on its own, nothing may play or load for 3 s: waitFor returning
        // false means the condition never held in that time.
        assertFalse(ProgramFixture.waitFor(3, () -> player.isVideoActive() || player.isLoading()));
        assertTrue(button(PlayerStartListener.class).isEnabled());
    }
}
