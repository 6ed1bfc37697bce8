/*
 * Drives the album tab end to end on pictures the test writes into its own folder. A shared
 * program is started once and switched to the album tab. Each test opens a picture by
 * double-clicking it in the album browser tree, then checks one behaviour: the fitted view, zoom
 * and pan, docking, the preview's feed owner, a broken file, resizing, previous/next wrapping,
 * rotation, brightness and contrast, or the remembered last file. All static fields are shared
 * across tests, so each test first shows the picture it needs instead of relying on what an
 * earlier test left open.
 */
package dorrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Album tab (M2) on images the test makes. */
public class AlbumTest {

    static DorraRa program;
    static ImageSource album;
    /**
     * Every file compared later with the album's getFileName() is built on this absolute path, so
     * both sides use the same form.
     */
    static File dir = new File("target/media/album").getAbsoluteFile();
    static File a, b, c;

    @BeforeClass
    public static void start() throws Exception {
        dir.mkdirs();
        // a is 1200 x 900 and in landscape; b is 300 x 400 and in portrait; c is 400 x 300; each
        // test relies on these sizes.
        a = TestMedia.image(new File(dir, "a.png"), "png", 1200, 900);
        b = TestMedia.image(new File(dir, "b.jpg"), "jpg", 300, 400);
        // A file that is not an image, in the same folder; previous/next must step over it.
        new File(dir, "notes.txt").createNewFile();
        c = TestMedia.image(new File(dir, "c.png"), "png", 400, 300);
        program = TestMedia.start();
        album = program.getAlbumMedia();
        // Index 2 is taken to be the album tab; the view has to be showing for the fit and
        // isShowing checks.
        SwingUtilities.invokeAndWait(() -> program.getTabbedPane().setSelectedIndex(2));
    }

    @AfterClass
    public static void close() throws Exception {
        TestMedia.stop();
    }

    /**
     * Waits for three conditions together: a new image object, the album reporting this path, and
     * the default cursor again. Because a new image is required, showing the file that is already
     * open still waits for it to be decoded again.
     */
    static void show(File file) throws Exception {
        BufferedImage before = album.originalImage;
        TestMedia.doubleClick(program.browserAlbum, file);
        // the command thread shows a wait cursor until the image is placed and fed
        assertTrue(ProgramFixture.waitFor(30, () -> album.originalImage != before && file.getPath().equals(album.getFileName())
                && program.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
    }

    static void click(Class<? extends java.util.EventListener> listener) throws Exception {
        TestMedia.click(TestMedia.button(listener));
    }

    /**
     * The container that carries the album's resize listener, which is the area the picture is
     * fitted into.
     */
    static Container monitorPanel() {
        return TestMedia.withListener(Container.class, AlbumMonitorResizeListener.class);
    }

    @Test
    public void anImageShowsFittedAndGoesOutOnTheFeed() throws Exception {
        show(a);
        Component view = album.getView();
        assertTrue(view.isShowing());
        Container panel = monitorPanel();
        // The fit keeps a 2-pixel margin on each side and takes the smaller ratio. For a 604 x 454
        // panel: min(600/1200, 450/900) = 0.5, so the shown image is 600 x 450, truncated by the
        // int casts.
        double ratio = Math.min((panel.getWidth() - 4) / 1200.0, (panel.getHeight() - 4) / 900.0);
        BufferedImage shown = ((ImagePanel) view).image;
        assertEquals((int) (1200 * ratio), shown.getWidth());
        assertEquals((int) (900 * ratio), shown.getHeight());
        assertTrue(TestMedia.preview().isOwnedBy("Album"));
        // Waits up to 20 s for a label reading exactly "800 x 600" somewhere in the preview
        // window.
        assertTrue(ProgramFixture.waitFor(20, () -> ProgramFixture.find(TestMedia.preview().getContentPane(), JLabel.class)
                .stream().anyMatch(l -> "800 x 600".equals(l.getText()))));

        // zoom in with the wheel, pan with a drag
        Rectangle whole = new Rectangle(album.imageGeometry.getViewRect());
        // A wheel rotation of -1 with scroll amount 1 at point (100,100), dispatched on the event
        // thread; the assert expects this to narrow the visible rectangle.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        Rectangle zoomed = new Rectangle(album.imageGeometry.getViewRect());
        assertTrue(zoomed.width < whole.width);
        // Dragging the picture 40 pixels left must move the visible rectangle right, so its x
        // grows.
        TestMedia.mouse(view, MouseEvent.MOUSE_PRESSED, 100, 100, 1);
        TestMedia.mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 100, 1);
        assertTrue(album.imageGeometry.getViewRect().x > zoomed.x);

        // undocked and docked again with a double-click
        click(AlbumUndockListener.class);
        // After undocking, the same view object must be showing inside the separate frame.
        assertTrue(ProgramFixture.waitFor(5, () -> program.undockedAlbumFrame.isVisible() && view.isShowing()));
        // A click count of 2 on the undocked view docks it back; the frame hides and the view
        // shows in the tab again.
        TestMedia.mouse(view, MouseEvent.MOUSE_CLICKED, 10, 10, 2);
        assertTrue(ProgramFixture.waitFor(5, () -> !program.undockedAlbumFrame.isVisible() && view.isShowing()));

        click(AlbumFeedListener.class);
        // Turning the feed off must leave the preview with no owner.
        assertTrue(ProgramFixture.waitFor(20, () -> !TestMedia.preview().isOwned()));
        javax.swing.AbstractButton feed = TestMedia.button(AlbumFeedListener.class);
        // Waits until the button is enabled and reads "Feed On" again; a click on a disabled
        // button would be lost.
        assertTrue(ProgramFixture.waitFor(30, () -> feed.isEnabled() && feed.getText().equals("Feed On")));
        click(AlbumFeedListener.class);
        assertTrue(ProgramFixture.waitFor(30, () -> TestMedia.preview().isOwnedBy("Album")));
    }

    /**
     * A broken picture is reported; while the message is up, another picture asked for is queued at
     * once (asked for on the event thread, a wait there would hang the window and its message).
     */
    @Test
    public void aBrokenPictureIsReportedAndTheWindowGoesOnMeanwhile() throws Exception {
        // Written in the parent folder, so it is not among the folder images the navigation test
        // steps through.
        File broken = new File(dir.getParentFile(), "broken.png");
        java.nio.file.Files.writeString(broken.toPath(), "not a picture");
        // Run on the event thread, as a request from the window would be, leaving the test thread
        // free to find the message box.
        SwingUtilities.invokeLater(() -> program.startAlbumMedia(broken.getPath()));
        JOptionPane box = ProgramFixture.find(CaptureFixture.message("Could not open picture file").getContentPane(),
                JOptionPane.class).get(0);
        // The second request comes from another thread with a 5 s join limit; if that thread has
        // finished, the call returned while the message was still open.
        Thread asking = new Thread(() -> program.startAlbumMedia(a.getPath()));
        asking.start();
        asking.join(5000);
        boolean queued = !asking.isAlive();
        // The box is closed before asserting, so a failed check does not leave a modal message up
        // for the next test.
        SwingUtilities.invokeLater(() -> box.setValue(JOptionPane.OK_OPTION));
        assertTrue(queued);
        assertTrue(ProgramFixture.waitFor(30, () -> a.getPath().equals(album.getFileName())
                && program.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR));
    }

    @Test
    public void theImageFollowsThePanelSize() throws Exception {
        show(a);
        // The width fitted at the window's current size, used as the baseline for both checks.
        int width = ((ImagePanel) album.getView()).image.getWidth();
        // as when a large video in the player widens the window
        Dimension size = program.getSize();
        SwingUtilities.invokeAndWait(() -> {
            program.setSize(size.width + 200, size.height + 150);
            program.validate();
        });
        // The required growth stays below the 200 pixels added, because the fit takes the smaller
        // of the width and height ratios.
        assertTrue(ProgramFixture.waitFor(5, () -> ((ImagePanel) album.getView()).image.getWidth() > width + 100));
        SwingUtilities.invokeAndWait(() -> {
            program.setSize(size);
            program.validate();
        });
        // Back at the old size the width must match exactly, so the fit is computed from the
        // picture each time rather than from the last shown image.
        assertTrue(ProgramFixture.waitFor(5, () -> ((ImagePanel) album.getView()).image.getWidth() == width));
    }

    @Test
    public void previousAndNextStepThroughTheFolderImagesAndWrap() throws Exception {
        // in the tree's order b.jpg, a.png, c.png (notes.txt is no image)
        show(c);
        // From c, the last image, next wraps round to b, the first.
        click(AlbumNextListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> b.getPath().equals(album.getFileName())));
        click(AlbumPrevListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> c.getPath().equals(album.getFileName())));
        // From b, previous wraps to c, and from c it steps to a.
        click(AlbumPrevListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> a.getPath().equals(album.getFileName())));
    }

    @Test
    public void rotationTurnsTheImage() throws Exception {
        show(c);
        click(AlbumLeftListener.class);
        // Turning the 400 x 300 picture left makes it 300 wide.
        assertTrue(ProgramFixture.waitFor(5, () -> album.originalImage.getWidth() == 300));
        // the red left half is now at the bottom
        assertEquals(Color.RED.getRGB(), album.originalImage.getRGB(150, 350) | 0xff000000);
        assertEquals(new Color(100, 100, 100).getRGB(), album.originalImage.getRGB(150, 50) | 0xff000000);
        // Turning right restores 400 x 300, with red back at (50,150) on the left.
        click(AlbumRightListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> album.originalImage.getWidth() == 400
                && (album.originalImage.getRGB(50, 150) | 0xff000000) == Color.RED.getRGB()));
    }

    @Test
    public void brightnessAndContrastChangeTheImage() throws Exception {
        show(c);
        click(AlbumBrightnessUpListener.class);
        // Each step works on the current picture: grey 100 goes to 110, and two steps down give
        // 90.
        assertTrue(ProgramFixture.waitFor(5, () -> grey() == 110));
        click(AlbumBrightnessDownListener.class);
        click(AlbumBrightnessDownListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> grey() == 90));
        click(AlbumContrastUpListener.class);
        // Contrast moves 90 to 99, but contrast down then gives 89, not 90, so the two steps do
        // not cancel each other.
        assertTrue(ProgramFixture.waitFor(5, () -> grey() == 99));
        click(AlbumContrastDownListener.class);
        assertTrue(ProgramFixture.waitFor(5, () -> grey() == 89));
    }

    static int grey() {
        // Reads the blue byte at (350,150), in the grey right half of c; for a grey pixel this
        // equals each channel.
        return album.originalImage.getRGB(350, 150) & 0xff;
    }

    @Test
    public void theTreeReopensAtTheLastImage() throws Exception {
        show(b);
        // Showing a picture stores its path under album.lastopened.
        assertEquals(b.getPath(), Settings.getSettings().getProperty("album.lastopened"));
        // Clearing the selection first ensures the check below proves that navigateBrowser made
        // the selection.
        SwingUtilities.invokeAndWait(() -> program.browserAlbum.clearSelection());
        program.navigateBrowser(program.browserAlbum, b.getPath());
        assertEquals(b, ((FileNode) program.browserAlbum.getSelectionPath().getLastPathComponent()).getFile());
    }
}
