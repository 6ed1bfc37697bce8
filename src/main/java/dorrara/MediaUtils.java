package dorrara;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.media.Codec;
import javax.media.Control;
import javax.media.Format;
import javax.media.Owned;
import javax.media.Processor;
import javax.media.control.BitRateControl;
import javax.media.control.QualityControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.swing.ImageIcon;

// all static methods and constants, no instances created
final class MediaUtils {
    // empty AWT image Icon 1x1
    private static final ImageIcon placeholderIcon = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    // default contact photo icon, not resized by GUI_CONTACT_ICON_SIZE
    private static final ImageIcon defaultIcon = loadIcon("images/default.png");
    // simplistic email validation
    private static final Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
    // custom file comparator
    private static final FileNameComparator fileComparator = new FileNameComparator();
    private static final CharsetDecoder asciiDecoder = Charset.forName("US-ASCII").newDecoder();
    // used set of supported H263 bit rates
    private static final int[] bitRates = {
        5000, 8000, 13000, 20000, 30000, 50000, 80000, 150000, 300000, 600000, 1000000
    };

    /**
     * Calculate location to center one window relative to the other.
     * @param ref reference window, parent for centered child
     * @param child child window to be centered
     * @return calculated location or null if child is null
     * @see
     * Window#pack()
     */
    static Point centerLocation(Window ref, Window child) {
        if (child == null) {
            return null;
        }
        Toolkit tk = child.getToolkit();
        Dimension screen = tk.getScreenSize();
        int x, y;
        // no reference
        if (ref == null) {
            x = (screen.width - child.getSize().width) / 2;
            y = (screen.height - child.getSize().height) / 2;
            return new Point(x, y);
        }
        // center relative to reference
        x = (ref.getSize().width - child.getSize().width) / 2 + ref.getLocation().x;
        y = (ref.getSize().height - child.getSize().height) / 2 + ref.getLocation().y;
        return new Point(x, y);
    }

    /**
     * Create new video format with given frame rate.
     * @param base base video format, it must be copied and not modified
     * @param newFrameRate new frame rate for format copy
     * @return create copy of given base video format with new frame rate, or null if this method fails
     */
    static VideoFormat withFrameRate(VideoFormat base, float newFrameRate) {
        try {
            VideoFormat fmt = new VideoFormat(null, null, -1, null, newFrameRate);
            return (VideoFormat)fmt.intersects(base);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Try to set requested video codec. Also adjusts video size to the codec.
     * This method may fail if codec is not supported.
     * @param p current JMF processor
     * @param codec video codec name
     * @return true if requested codec was set, false if not or video processing is not possible.
     */
    static boolean setVideoCodec(Processor p, String codec) {
        String encoding;
        if (codec == null) {
            encoding = "h263/rtp";
        }
        else if (codec.equalsIgnoreCase("h263/rtp")) {
            encoding = "h263/rtp";
        }
        else if (codec.equalsIgnoreCase("jpeg/rtp")) {
            encoding = "jpeg/rtp";
        }
        else {
            return false;
        }
        // find video track to set codec
        boolean success = false;
        try {
            TrackControl track[] = p.getTrackControls();
            for (int i = 0; i < track.length; i++) {
                Format fmt = track[i].getFormat();
                int index;
                if (track[i].isEnabled()) {
                    Format[] format = track[i].getSupportedFormats();
                    // get supported H263 formats and jpeg
                    if (fmt instanceof VideoFormat) {
                        index = -1;
                        for (int k = 0; k < format.length; k++) {
                            if (format[k].getEncoding().equals(encoding)) {
                                index = k;
                                break;
                            }
                        }
                        if (index >= 0) {
                            // set to first found, with size adjusted to the codec
                            Format newFmt = MediaUtils.adjustVideoSize(fmt, format[index]);
                            track[i].setFormat(newFmt);
                            success = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return success;
    }

    /**
     * Adjust video size to given codec.
     * @param defaultFmt default video format on which adjustements apply.
     * @param supportedFmt desired codec
     * @return new video format
     */
    private static Format adjustVideoSize(Format defaultFmt, Format supportedFmt) {
        int width, height;
        Format jpegFmt = new Format("jpeg/rtp");
        Format h263Fmt = new Format("h263/rtp");
        Dimension size = ((VideoFormat)defaultFmt).getSize();
        if (supportedFmt.matches(jpegFmt)) {
            // round down to multiples of 8
            width = (size.width / 8) * 8;
            height = (size.height / 8) * 8;
        }
        else if (supportedFmt.matches(h263Fmt)) {
            width = size.width;
            height = size.height;
            if ((width <= 128) && (height <= 96)) {
                // SQCIF
                width = 128;
                height = 96;
            }
            else if ((width <= 176) && (height <= 144)) {
                // QCIF
                width = 176;
                height = 144;
            }
            else {
                // CIF
                width = 352;
                height = 288;
            }
        }
        else {
            // by default unchanged
            return supportedFmt;
        }
        // intersect with supported codec
        VideoFormat fmt = new VideoFormat(null, new Dimension(width, height), Format.NOT_SPECIFIED, null,
                Format.NOT_SPECIFIED);
        return fmt.intersects(supportedFmt);
    }

    /**
     * Set JPEG compression quality.
     * @param p current JMF processor
     * @param q JPEG quality factor from 0.0 to 1.0
     */
    static void setJpegQuality(Processor p, float q) {
        try {
            Control cs[] = p.getControls();
            QualityControl qc = null;
            VideoFormat jpg = new VideoFormat(VideoFormat.JPEG);
            // clamp quality factor to valid range
            if (q < 0.0f) {
                q = 0.0f;
            }
            if (q > 1.0f) {
                q = 1.0f;
            }
            // loop through the controls to find the Quality control for the JPEG encoder
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof QualityControl && cs[i] instanceof Owned) {
                    Object owner = ((Owned)cs[i]).getOwner();
                    // check if the owner is an Encoder.
                    // Check if the quality is for JPEG encoding.
                    if (owner instanceof Codec) {
                        Format f[] = ((Codec)owner).getSupportedOutputFormats(null);
                        for (int j = 0; j < f.length; j++) {
                            if (f[j].matches(jpg)) {
                                qc = (QualityControl)cs[i];
                                qc.setQuality(q);
                                break;
                            }
                        }
                    }
                    if (qc != null) {
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Set H263 video bit rate.
     * @param p current JMF processor
     * @param bitRate requested bit rate
     */
    static void setH263BitRate(Processor p, int bitRate) {
        try {
            Control cs[] = p.getControls();
            BitRateControl brc = null;
            VideoFormat h263 = new VideoFormat("h263/rtp");
            // loop through the controls to find the bit rate control for the H263 encoder
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof BitRateControl && cs[i] instanceof Owned) {
                    Object owner = ((Owned)cs[i]).getOwner();
                    // check if the owner is an Encoder.
                    // Check if the bit rate is for H263 encoding.
                    if (owner instanceof Codec) {
                        Format f[] = ((Codec)owner).getSupportedOutputFormats(null);
                        for (int j = 0; j < f.length; j++) {
                            if (f[j].matches(h263)) {
                                brc = (BitRateControl)cs[i];
                                brc.setBitRate(bitRate);
                                break;
                            }
                        }
                    }
                    if (brc != null) {
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            // ignore on failure
        }
    }

    /**
     * Calculate used index of nearest bit rate for given bit rate.
     * @param bitRate current bit rate
     * @return index of nearest bit rate
     */
    static int nearestBitRateIndex(int bitRate) {
        // a bit rate above the whole table keeps the highest
        int index = bitRates.length - 1;
        for (int i = 0; i < bitRates.length; i++) {
            if (bitRate == bitRates[i]) {
                index = i;
                break;
            }
            else if (bitRate >= bitRates[i]) {
                continue;
            }
            if (i == 0) {
                index = i;
            }
            else {
                int step = bitRates[i] - bitRates[i - 1];
                int midpoint = bitRates[i - 1] + (step / 2);
                if (bitRate < midpoint) {
                    index = i - 1;
                }
                else {
                    index = i;
                }
            }
            break;
        }
        return index;
    }

    /**
     * Get value of bit rate for given index.
     * @param index bit rate index
     * @return value of bit rate
     */
    static int bitRateForIndex(int index) {
        if (index < 0) {
            return bitRates[0];
        }
        if (index >= bitRates.length) {
            return bitRates[bitRates.length - 1];
        }
        return bitRates[index];
    }

    /**
     * Try to set requested audio codec. Also adjusts audio format to the codec.
     * This method may fail if codec is not supported.
     * @param p current JMF processor
     * @param codec audio codec name
     * @return true if requested codec was set, false if not or audio processing is not possible.
     */
    static boolean setAudioCodec(Processor p, String codec) {
        String encoding;
        if (codec == null) {
            encoding = "gsm/rtp";
        }
        else if (codec.equalsIgnoreCase("mpegaudio/rtp")) {
            encoding = "mpegaudio/rtp";
        }
        else if (codec.equalsIgnoreCase("dvi/rtp")) {
            encoding = "dvi/rtp";
        }
        else if (codec.equalsIgnoreCase("gsm/rtp")) {
            encoding = "gsm/rtp";
        }
        else if (codec.equalsIgnoreCase("g723/rtp")) {
            encoding = "g723/rtp";
        }
        else if (codec.equalsIgnoreCase("ULAW/rtp")) {
            encoding = "ULAW/rtp";
        }
        else {
            return false;
        }
        // find audio track to set codec
        boolean success = false;
        try {
            TrackControl track[] = p.getTrackControls();
            for (int i = 0; i < track.length; i++) {
                Format fmt = track[i].getFormat();
                int index;
                if (track[i].isEnabled()) {
                    Format[] format = track[i].getSupportedFormats();
                    // get supported audio codecs and select requested
                    if (fmt instanceof AudioFormat) {
                        index = -1;
                        for (int k = 0; k < format.length; k++) {
                            if (format[k].getEncoding().equals(encoding)) {
                                index = k;
                                break;
                            }
                        }
                        if (index >= 0) {
                            // set to first found
                            Format newFmt = MediaUtils.adjustAudioFormat(fmt, format[index]);
                            track[i].setFormat(newFmt);
                            success = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return success;
    }

    // adjust audio format
    private static Format adjustAudioFormat(Format audio, Format codec) {
        float sampleRate, newSampleRate;
        int sampleSize, newSampleSize;
        int channels, newChannels;
        int endian, signed;
        Format mpegFmt = new Format("mpegaudio/rtp");
        Format dviFmt = new Format("dvi/rtp");
        Format gsmFmt = new Format("gsm/rtp");
        Format g723Fmt = new Format("g723/rtp");
        Format uLawFmt = new Format("ULAW/rtp");
        sampleRate = (float)((AudioFormat)audio).getSampleRate();
        sampleSize = ((AudioFormat)audio).getSampleSizeInBits();
        channels = ((AudioFormat)audio).getChannels();
        newChannels = channels;
        endian = ((AudioFormat)audio).getEndian();
        signed = ((AudioFormat)audio).getSigned();
        if (codec.matches(mpegFmt)) {
            // adjust sampling rate
            if (sampleRate < 44100) {
                newSampleRate = 22050;
            }
            else if ((44100 <= sampleRate) && (sampleRate < 48000)) {
                newSampleRate = 44100;
            }
            else {
                newSampleRate = 48000;
            }
            // adjust bits per sample
            newSampleSize = 16;
            // endian
            endian = AudioFormat.BIG_ENDIAN;
        }
        else if (codec.matches(dviFmt)) {
            // adjust sampling rate
            if (sampleRate < 11025) {
                newSampleRate = 8000;
            }
            else if ((11025 <= sampleRate) && (sampleRate < 22050)) {
                newSampleRate = 11025;
            }
            else {
                newSampleRate = 22050;
            }
            // adjust bits per sample
            newSampleSize = 4;
            // adjust to mono
            newChannels = 1;
            // endian
            endian = AudioFormat.BIG_ENDIAN;
        }
        else if (codec.matches(gsmFmt)) {
            // fixed sampling rate
            newSampleRate = 8000;
            // fixed bits per sample
            newSampleSize = 8;
            // channels
            newChannels = 1;
        }
        else if (codec.matches(g723Fmt)) {
            // fixed sampling rate
            newSampleRate = 8000;
            // fixed bits per sample
            newSampleSize = 8;
            // channels
            newChannels = 1;
        }
        else if (codec.matches(uLawFmt)) {
            // fixed sampling rate
            newSampleRate = 8000;
            // fixed bits per sample
            newSampleSize = 8;
            // channels
            newChannels = 1;
        }
        else {
            // by default unchanged
            return codec;
        }
        AudioFormat fmt = new AudioFormat(null, newSampleRate, newSampleSize, newChannels, endian, signed);
        return fmt.intersects(codec);
    }

    /**
     * Load images Image from resources.
     * @param iconName name of resource
     * @return loaded image or null if not exist
     */
    static Image loadImage(String iconName) {
        // only possible to load as resource
        URL url = DorraRa.class.getResource(iconName);
        Image image = null;
        if (url != null) {
            try {
                image = new ImageIcon(url).getImage();
            }
            catch (Exception ex) { /* image load failed, stay not loaded */ }
        }
        return image;
    }

    /**
     * Load images ImageIcon from resources.
     * This method returns a valid ImageIcon but with invalid image if image cannot be loaded.
     * @param iconName name of resource
     * @return loaded icon or placeholder icon if image not exist
     */
    static ImageIcon loadIcon(String iconName) {
        ImageIcon icon = new ImageIcon(iconName);
        Image image = icon.getImage();
        if ((image.getWidth(null) >= 0) && (image.getHeight(null) >= 0)) {
            return icon;
        }
        else {
            // retry with other methods
            Image resourceImage = loadImage(iconName);
            if (resourceImage == null) {
                return placeholderIcon; // not loaded
            }
            else {
                return new ImageIcon(resourceImage); // loaded
            }
        }
    }

    /**
     * Get placeholder icon used if some contact icon is not loaded.
     * @return placeholder icon
     */
    static ImageIcon getPlaceholderIcon() {
        return placeholderIcon;
    }

    /**
     * Get default contact photo icon resized to specific size.
     * @return default contact photo icon and resized to specific size
     */
    static ImageIcon getScaledContactIcon() {
        Image img = MediaUtils.defaultIcon.getImage();
        Image scale = img.getScaledInstance(Settings.GUI_CONTACT_ICON_SIZE.width, Settings.GUI_CONTACT_ICON_SIZE.height,
                Image.SCALE_SMOOTH);
        return new ImageIcon(scale);
    }

    /**
     * Write buffered image to JPG file.
     * @param image current image
     * @return true on success, false othrwise
     */
    static boolean writeJpegFile(BufferedImage image, String fileName) {
        try {
            // false when no JPEG writer takes the image (one with alpha)
            return ImageIO.write(image, "JPEG", new File(fileName));
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Read buffered image from image file.
     * @param fileName file name
     * @return buffered image or null if images does not exist or is invalid
     */
    static BufferedImage readImageFile(String fileName) {
        try {
            return ImageIO.read(new File(fileName));
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Check is email address valid.
     * @param email email address
     * @return true if valid, false if invalid
     */
    static boolean isValidEmail(String email) {
        return emailPattern.matcher(email).matches();
    }

    /**
     * Sort array of graphical images by name.
     * @param files array of image files
     */
    static void sortFiles(File files[]) {
        Arrays.sort(files, fileComparator);
    }

    /**
     * Scale image to fit inside given dimension, with preserving ratio.
     * @param origImg original image
     * @param maxSize maximum considered size
     * @return scaled image
     */
    static BufferedImage scaleImage(BufferedImage origImg, Dimension maxSize) {
        if (origImg == null) {
            return origImg;
        }
        BufferedImage scaled = origImg;
        // keep alpha channel unless the image is opaque
        int type = (origImg.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB
                : BufferedImage.TYPE_INT_ARGB;
        // initial image size
        int width = origImg.getWidth();
        int height = origImg.getHeight();
        // bounds
        int bw = maxSize.width;
        int bh = maxSize.height;
        // desired scale size
        double ratio = Math.min((double)bw / width, (double)bh / height);
        int w = (int)(width * ratio);
        int h = (int)(height * ratio);
        // scale
        while ((width > w) || (height > h)) {
            if (width > w) {
                width /= 2;
                if (width < w) {
                    width = w;
                }
            }
            if (height > h) {
                height /= 2;
                if (height < h) {
                    height = h;
                }
            }
            BufferedImage tmp = new BufferedImage(width, height, type);
            Graphics2D g = tmp.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(scaled, 0, 0, width, height, null);
            g.dispose();

            scaled = tmp;
        }
        return scaled;
    }

    /**
     * Encode buffered image to JPEG byte array at given quality
     * @param image image to be encoded
     * @param quality encoding quality
     * @return byte array at given quality
     */
    static byte[] encodeJpeg(BufferedImage image, float quality) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();     
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
            // set quality of encoding
            param.setQuality(quality, true);
            encoder.encode(image, param);
            byte[] jpg = os.toByteArray();
            os.close();
            return jpg;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null; // unable to encode image
        }    
    }

    /**
     * Decode jpeg encoded image from byte array.
     * @param buf encoded image bytes
     * @return buffered image or null if decoding fails
     */
    static BufferedImage decodeJpeg(byte[] buf) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(buf);
            BufferedImage image = JPEGCodec.createJPEGDecoder(is).decodeAsBufferedImage();
            is.close();
            return image;
        }
        catch (Exception ex) {
            return null;
        }
    }

    // serialize object to byte array
    static byte[] serialize(Object ob) {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutput os = new ObjectOutputStream(bs);
            os.writeObject(ob);
            os.close();
            return bs.toByteArray();
        }
        catch (Exception ex) {
            return null;    // unable to serialize object
        }
    }

    // deserialize object from byte array
    static Object deserialize(byte[] buf) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
            Object ob = ois.readObject();
            ois.close();
            return ob;
        }
        catch (Exception ex) {
            return null;    // unable to deserialize object
        }
    }

    // check if text containts some non ASCII character
    static boolean isNonAscii(String text) {
        try {
            asciiDecoder.decode(ByteBuffer.wrap(text.getBytes("UTF-8")));
            return false;
        }
        catch (Exception ex) {
            return true;
        }
    }
}
