/*
 * Gives media tests a started program in a shared static field, along with files for it to open
 * and ways to reach and drive its controls. start() must come before the other methods that read
 * that field; stop() disposes the window, then writes back the settings bytes kept at start.
 * Controls are found by the class of a listener attached to them. Events and clicks go through
 * invokeAndWait, so the handler has finished when the call returns. The WAV, AVI and image makers
 * each write their file and return the File they were given.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test helper: media files the player and the album open, made on the spot, and the media tabs'
 * controls of the program (found by the listener the program gave them).
 */
class TestMedia {

    static DorraRa program;

    /**
     * Only start() sets this, before the program is built; stop() hands it back to
     * DialogFixture.restore.
     */
    private static byte[] settings;

    /** The program as ProgramFixture starts it; stop() puts its settings file back as it was. */
    static DorraRa start() throws Exception {
        // Runs before the program exists, since the setup has to be in place before JMF is used.
        ProgramFixture.installStandIns();
        settings = DialogFixture.keep();
        return program = ProgramFixture.start();
    }

    static void stop() throws Exception {
        program.dispose();
        DialogFixture.restore(settings);
    }

    static TransmitterPreview preview() {
        try {
            // The private field is read by reflection and cast; a missing field or denied access
            // becomes an IllegalStateException.
            java.lang.reflect.Field f = DorraRa.class.getDeclaredField("transmitterControlDialog");
            f.setAccessible(true);
            return (TransmitterPreview) f.get(program);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file tree's own double-click on the node of a file. */
    static void doubleClick(JTree tree, File file) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // navigateBrowser has to leave the file's node selected, since the click point comes
            // from the selection's bounds; with no selection r is null and the call throws.
            program.navigateBrowser(tree, file.getPath());
            Rectangle r = tree.getPathBounds(tree.getSelectionPath());
            // A single MOUSE_CLICKED with click count 2, 5 pixels in from the node's left edge and
            // halfway down; no press or release events are sent.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
        });
    }

    /** The component of the main window that has a listener of the given type. */
    static <T extends Component> T withListener(Class<T> type, Class<? extends EventListener> listener) {
        Class<?> k = listener;
        // Climbs from the given class to the first class that declares an interface and uses the
        // first one it declares as the listener type; e.g. a class extending an adapter with no
        // interfaces of its own lands on the adapter's listener interface.
        while (k.getInterfaces().length == 0) {
            k = k.getSuperclass();
        }
        for (T c : ProgramFixture.find(program.getContentPane(), type)) {
            // Components are tried in depth-first order, and the first one holding a listener of
            // the given class, or of a subclass, is returned.
            for (EventListener l : c.getListeners(k.getInterfaces()[0].asSubclass(EventListener.class))) {
                if (listener.isInstance(l)) {
                    return c;
                }
            }
        }
        throw new AssertionError("no component with " + listener.getSimpleName());
    }

    static AbstractButton button(Class<? extends EventListener> listener) {
        return withListener(AbstractButton.class, listener);
    }

    static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        // Every event carries the button-1-down modifier, as in a press or a drag; callers choose
        // the event id, the position and the click count.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
    }


    /** A 16-bit mono PCM WAV of a 440 Hz tone. */
    static File wav(File file, double seconds) throws IOException {
        // 8000 frames a second, 16-bit signed, mono, little-endian (the false), which matches the
        // byte order the loop writes.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // E.g. 0.5 seconds gives 4000 frames and 8000 bytes of data.
        int frames = (int) (seconds * 8000);
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // Amplitude 8000 of the 32767 a short can hold; at 8000 samples a second, one 440 Hz
            // cycle spans about 18.2 samples.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, then the high byte, as little-endian requires.
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** An uncompressed 24-bit RGB AVI, video only: a bar moving over a blue field. */
    static File avi(File file, int width, int height, int fps, int frames) throws IOException {
        // Rows are padded up to a multiple of 4 bytes; e.g. width 10 gives 30 bytes of pixels
        // stored as 32, so a 10x8 frame takes 256 bytes.
        int frameSize = (width * 3 + 3) / 4 * 4 * height;
        // The movi list's size: its 4-byte tag plus, for each frame, an 8-byte chunk header and
        // the frame's data.
        int movi = 4 + frames * (8 + frameSize);
        // The sum of every chunk in write order: RIFF header with 'AVI ' (12), hdrl list header
        // (12), avih (8 + 56), strl list header (12), strh (8 + 56), strf (8 + 40), movi list
        // header (8), the movi content, the idx1 header (8), and 16 bytes per frame; the buffer is
        // filled exactly.
        ByteBuffer b = ByteBuffer.allocate(12 + 12 + 64 + 12 + 64 + 48 + 8 + movi + 8 + frames * 16)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size leaves out its own tag and size field.
        fourcc(b, "RIFF").putInt(b.capacity() - 8);
        fourcc(b, "AVI ");
        // The hdrl size: its tag, avih, the strl list header and strl's contents (strh and strf).
        fourcc(b, "LIST").putInt(4 + 64 + 12 + 64 + 48);
        fourcc(b, "hdrl");
        // The first value, 1000000 / fps, is microseconds per frame, e.g. 40000 at 25 fps;
        // frameSize * fps is bytes per second.
        fourcc(b, "avih").putInt(56).putInt(1000000 / fps).putInt(frameSize * fps).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(1).putInt(frameSize).putInt(width).putInt(height)
                .put(new byte[16]);
        fourcc(b, "LIST").putInt(4 + 64 + 48);
        fourcc(b, "strl");
        fourcc(b, "strh").putInt(56);
        // Rate fps over scale 1 gives the stream's frame rate; the frame count and frame size
        // repeat those of the main header, and the last four shorts are the frame rectangle.
        fourcc(b, "vids").putInt(0).putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0)
                .putInt(frames).putInt(frameSize).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        // A 40-byte bitmap header: positive height, 1 plane, 24 bits per pixel, compression 0, and
        // the padded frame size.
        fourcc(b, "strf").putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).putInt(0).putInt(frameSize).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(movi);
        // Taken before the 'movi' tag is written, so offsets count from that tag and the first
        // frame's offset is 4.
        int moviStart = b.position();
        fourcc(b, "movi");
        int[] offsets = new int[frames];
        for (int f = 0; f < frames; f++) {
            offsets[f] = b.position() - moviStart;
            fourcc(b, "00db").putInt(frameSize);
            for (int y = 0; y < height; y++) {
                int x0 = b.position();
                for (int x = 0; x < width; x++) {
                    // The bar is 7 pixels wide around x = f * width / frames; e.g. width 64 over 8
                    // frames puts frame 2's bar at x 13 to 19.
                    boolean bar = Math.abs(x - f * width / frames) < 4;
                    // Bytes go in blue, green, red order, as 24-bit bitmaps store them: 200, 80, 0
                    // for the field and 200, 255, 255 for the bar.
                    b.put((byte) 200).put((byte) (bar ? 255 : 80)).put((byte) (bar ? 255 : 0));
                }
                // Jumps past the row's padding bytes, which stay zero from allocate.
                b.position(x0 + (width * 3 + 3) / 4 * 4);
            }
        }
        // One 16-byte index entry per frame: chunk id, flags, offset and size.
        fourcc(b, "idx1").putInt(frames * 16);
        for (int f = 0; f < frames; f++) {
            fourcc(b, "00db").putInt(0x10).putInt(offsets[f]).putInt(frameSize);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static ByteBuffer fourcc(ByteBuffer b, String code) {
        // Each code is written as its ASCII bytes; every code passed in has 4 characters.
        return b.put(code.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** An image of the given size: left half red, right half grey 100 (format "png" or "jpg"). */
    static File image(File file, String format, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        // For an odd width the right part gets the extra column; e.g. width 5 gives 2 red columns
        // and 3 grey.
        g.fillRect(0, 0, width / 2, height);
        g.setColor(new Color(100, 100, 100));
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        ImageIO.write(image, format, file);
        return file;
    }
}
