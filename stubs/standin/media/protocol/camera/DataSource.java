// Stand-in for a camera's JMF capture DataSource (this machine has no camera). JMF finds it for the
// locator "camera://0" through the protocol prefix "standin" (standin.media.protocol.camera).
// It is a live push source of generated RGB frames that change over time.
package standin.media.protocol.camera;

import java.awt.Dimension;
import java.io.IOException;

import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource implements CaptureDevice
{
    public static final String DEVICE_NAME = "Stand-in Camera";
    public static final String LOCATOR = "camera://0";
    /** Frame rate used when the requested format names none. */
    static final float DEFAULT_FRAME_RATE = 15f;
    private static final Dimension[] SIZES = { new Dimension(320, 240), new Dimension(160, 120) };

    private final CameraFormatControl formatControl = new CameraFormatControl();
    private CameraStream stream;
    private boolean connected;
    private boolean started;

    /**
     * The device's formats: 24-bit RGB (BGR bytes) in each size, frame rate left open (any rate
     * from 1 to 30 can be set through the format control).
     */
    public static Format[] getDeviceFormats()
    {
        Format[] formats = new Format[SIZES.length];
        for (int i = 0; i < SIZES.length; i++)
            formats[i] = rgbFormat(SIZES[i], Format.NOT_SPECIFIED);
        return formats;
    }

    public static CaptureDeviceInfo getDeviceInfo()
    {
        return new CaptureDeviceInfo(DEVICE_NAME, new MediaLocator(LOCATOR), getDeviceFormats());
    }

    static RGBFormat rgbFormat(Dimension size, float frameRate)
    {
        return new RGBFormat(new Dimension(size), size.width * size.height * 3, Format.byteArray,
                             frameRate, 24, 3, 2, 1, 3, size.width * 3, Format.FALSE,
                             Format.NOT_SPECIFIED);
    }

    /** The format the frames are made in now. */
    RGBFormat getCurrentFormat()
    {
        return formatControl.current;
    }

    public CaptureDeviceInfo getCaptureDeviceInfo()
    {
        return getDeviceInfo();
    }

    public FormatControl[] getFormatControls()
    {
        return new FormatControl[] { formatControl };
    }

    public String getContentType()
    {
        return ContentDescriptor.RAW;
    }

    public synchronized void connect() throws IOException
    {
        if (connected)
            return;
        stream = new CameraStream(this);
        connected = true;
    }

    public synchronized void disconnect()
    {
        if (!connected)
            return;
        stop();
        connected = false;
    }

    public synchronized void start() throws IOException
    {
        if (!connected)
            throw new IOException("camera not connected");
        if (started)
            return;
        stream.start();
        started = true;
    }

    public synchronized void stop()
    {
        if (!started)
            return;
        stream.stop();
        started = false;
    }

    public synchronized PushBufferStream[] getStreams()
    {
        if (stream == null)
            stream = new CameraStream(this);
        return new PushBufferStream[] { stream };
    }

    public Object[] getControls()
    {
        return new Object[] { formatControl };
    }

    public Object getControl(String type)
    {
        try
        {
            if (Class.forName(type).isInstance(formatControl))
                return formatControl;
        }
        catch (ClassNotFoundException e)
        {
        }
        return null;
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }
}
