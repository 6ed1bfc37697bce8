package dorrara;

import java.awt.Component;
import java.awt.Image;

import javax.media.Buffer;
import javax.media.control.MonitorControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

/**
 * Monitor control of the camera: shows every captured frame on an image canvas while enabled.
 */
class CaptureControl implements MonitorControl {

    /** Camera monitor, sized to the capture format. */
    ImageCanvas display;
    private VideoFormat format;
    private BufferToImage converter;
    private boolean enabled;

    /** Creates a new instance of CaptureControl */
    CaptureControl(VideoFormat format) {
        this.format = format;
        converter = new BufferToImage(format);
        display = new ImageCanvas(this, format.getSize());
    }

    /**
     * Turns the monitor on or off.
     * @return The new state.
     */
    public boolean setEnabled(boolean on) {
        enabled = on;
        return enabled;
    }

    /**
     * Every frame is shown, so the preview runs at the capture frame rate.
     * @return The capture frame rate.
     */
    public float setPreviewFrameRate(float rate) {
        return format.getFrameRate();
    }

    public Component getControlComponent() {
        return display;
    }

    /**
     * Shows a captured frame, unless the monitor is off or the buffer holds no frame.
     * @param buffer Frame just read from the capture stream.
     */
    void showFrame(Buffer buffer) {
        if (!enabled || buffer.isDiscard() || buffer.isEOM() || buffer.getData() == null)
            return;
        Image image = converter.createImage(buffer);
        if (image != null)
            display.showImage(image);
    }

}
