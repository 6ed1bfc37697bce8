// Stand-in for a camera's format control (this machine has no camera): lists the stand-in
// camera's formats and takes the one to capture in, at any frame rate from 1 to 30.
package standin.media.protocol.camera;

import java.awt.Component;

import javax.media.Format;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

class CameraFormatControl implements FormatControl
{
    volatile RGBFormat current;
    private boolean enabled = true;

    CameraFormatControl()
    {
        current = (RGBFormat) ((RGBFormat) DataSource.getDeviceFormats()[0])
            .intersects(new VideoFormat(null, null, Format.NOT_SPECIFIED, null, DataSource.DEFAULT_FRAME_RATE));
    }

    public Format getFormat()
    {
        return current;
    }

    /**
     * Takes the first device format that the requested one matches; the frame rate is the
     * requested one (1 to 30), else 15. Returns null when no device format matches.
     */
    public Format setFormat(Format format)
    {
        Format[] formats = DataSource.getDeviceFormats();
        for (int i = 0; i < formats.length; i++)
        {
            if (format.matches(formats[i]))
            {
                float rate = ((VideoFormat) format).getFrameRate();
                if (rate == Format.NOT_SPECIFIED || rate <= 0)
                    rate = DataSource.DEFAULT_FRAME_RATE;
                rate = Math.max(1f, Math.min(30f, rate));
                current = DataSource.rgbFormat(((VideoFormat) formats[i]).getSize(), rate);
                return current;
            }
        }
        return null;
    }

    public Format[] getSupportedFormats()
    {
        return DataSource.getDeviceFormats();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Component getControlComponent()
    {
        return null;
    }
}
