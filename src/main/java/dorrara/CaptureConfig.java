/*
 * Holds the chosen video and audio capture devices, formats and frame rate, and writes them into a
 * shared Properties object under capture.video.* and capture.audio.* keys. Callers fill the fields
 * directly. hasVideo and hasAudio decide whether storeCaptureProperties writes a section or
 * removes its keys, so set a device and its format together before storing.
 */
package dorrara;

import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Properties;

import javax.media.CaptureDeviceInfo;
import javax.media.format.AudioFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

/**
 * Container class for a capture configuration.
 */
class CaptureConfig {

    /**
     * Properties object supplied by the caller and written in place by storeCaptureProperties; the
     * reference is kept, so the caller sees every change.
     */
    private Properties props;

    /** Video capture device information. */
    CaptureDeviceInfo videoDevice;

    /** Audio capture device information. */
    CaptureDeviceInfo audioDevice;

    /** Video capture format. */
    VideoFormat videoFormat;

    /** Video capture frame rate. */
    float frameRate;

    /** Audio capture format. */
    AudioFormat audioFormat;
    
    /** Creates a new instance of CaptureConfig */
    CaptureConfig(Properties props) {
        this.props = props;
        videoDevice = null;
        audioDevice = null;
        videoFormat = null;
        frameRate = 0f;
        audioFormat = null;
    }
    
    /**
     * Stores capture properties in the global properties object.
     */
    synchronized void storeCaptureProperties() {

        // Numbers use the default locale, no grouping and at most one fraction digit: a width of
        // 640.0 becomes "640", a frame rate of 7.5 stays "7.5", and 29.97 rounds to "30".
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(0);
            
        if (hasVideo()) {
            props.setProperty("capture.video.device.name", videoDevice.getName());
            Dimension size = videoFormat.getSize();
            float bitsPerPixel = 0;
            // Only an RGBFormat reports bits per pixel; for any other format the cast throws, the
            // exception is swallowed and 0 is stored.
            try { bitsPerPixel = ((RGBFormat) videoFormat).getBitsPerPixel(); }
            catch (Exception e) {}
            props.setProperty("capture.video.encoding", videoFormat.getEncoding());
            props.setProperty("capture.video.size.width", formatter.format(size.getWidth()));
            props.setProperty("capture.video.size.height", formatter.format(size.getHeight()));
            props.setProperty("capture.video.maxdatalength", formatter.format(videoFormat.getMaxDataLength()));
            props.setProperty("capture.video.framerate", formatter.format(frameRate));
            props.setProperty("capture.video.bitsperpixel", formatter.format(bitsPerPixel));
        }
        else {
            // Without a full video configuration the format keys are removed; the device name key
            // is left as it was.
            props.remove("capture.video.encoding");
            props.remove("capture.video.size.width");
            props.remove("capture.video.size.height");
            props.remove("capture.video.maxdatalength");
            props.remove("capture.video.framerate");
            props.remove("capture.video.bitsperpixel");
        }
        
        // Endian and signed come from JMF as integer codes and are written as plain numbers.
        if (hasAudio()) {
            props.setProperty("capture.audio.device.name", audioDevice.getName());
            props.setProperty("capture.audio.encoding", audioFormat.getEncoding());
            props.setProperty("capture.audio.samplerate", formatter.format(audioFormat.getSampleRate()));
            props.setProperty("capture.audio.samplesizeinbits", formatter.format(audioFormat.getSampleSizeInBits()));
            props.setProperty("capture.audio.channels", formatter.format(audioFormat.getChannels()));
            props.setProperty("capture.audio.endian", formatter.format(audioFormat.getEndian()));
            props.setProperty("capture.audio.signed", formatter.format(audioFormat.getSigned()));
        }
        else {
            props.remove("capture.audio.encoding");
            props.remove("capture.audio.samplerate");
            props.remove("capture.audio.samplesizeinbits");
            props.remove("capture.audio.channels");
            props.remove("capture.audio.endian");
            props.remove("capture.audio.signed");
        }
        
    }

    /**
     * Returns true if this configuration allows video capture.
     */
    boolean hasVideo() {
        // Both a device and a format are required; frameRate is not checked, so an unset rate is
        // stored as 0.
        if (videoDevice != null && videoFormat != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Returns true if this configuration allows audio capture.
     */
    boolean hasAudio() {
        if (audioDevice != null && audioFormat != null) {
            return true;
        }
        else {
            return false;
        }
    }

}
