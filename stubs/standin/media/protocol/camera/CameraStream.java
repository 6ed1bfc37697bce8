// Stand-in for a camera's video stream (this machine has no camera): a thread makes a test
// picture at the set frame rate (colour bars, a moving grey ramp, a bouncing square and a bar
// that fills once a second) and pushes each frame, time-stamped from the start of capture.
package standin.media.protocol.camera;

import java.awt.Dimension;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

class CameraStream implements PushBufferStream, Runnable
{
    private static final int[][] BARS = {
        { 255, 255, 255 }, { 255, 255, 0 }, { 0, 255, 255 }, { 0, 255, 0 },
        { 255, 0, 255 }, { 255, 0, 0 }, { 0, 0, 255 }, { 0, 0, 0 } };

    private final DataSource source;
    private final ContentDescriptor contentDescriptor = new ContentDescriptor(ContentDescriptor.RAW);
    private BufferTransferHandler transferHandler;
    private Thread thread;
    private volatile boolean running;

    /** The last frame made, its format, number and time stamp (ns since the start). */
    private byte[] frame;
    private RGBFormat frameFormat;
    private long frameNumber;
    private long frameTime;
    private long startTime;

    CameraStream(DataSource source)
    {
        this.source = source;
    }

    synchronized void start()
    {
        if (running)
            return;
        running = true;
        startTime = System.nanoTime();
        frameNumber = 0;
        thread = new Thread(this, "Stand-in Camera");
        thread.setDaemon(true);
        thread.start();
    }

    void stop()
    {
        Thread t;
        synchronized (this)
        {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread())
        {
            t.interrupt();
            try
            {
                t.join(1000);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void run()
    {
        long next = System.nanoTime();
        while (running)
        {
            RGBFormat format = source.getCurrentFormat();
            // At the default 15 frames a second the period is 1000000000 / 15 = 66666666 ns; it is
            // read on each loop, so a rate set through the format control takes effect on the next
            // frame.
            long period = (long) (1000000000L / format.getFrameRate());
            long wait = next - System.nanoTime();
            if (wait > 0)
            {
                try
                {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
                catch (InterruptedException e)
                {
                    continue;
                }
            }
            next += period;
            // After a late frame the schedule restarts from now, so missed frames are dropped
            // rather than made in a burst.
            if (next < System.nanoTime())
                next = System.nanoTime();
            BufferTransferHandler handler;
            synchronized (this)
            {
                if (!running)
                    break;
                makeFrame(format, System.nanoTime() - startTime);
                handler = transferHandler;
            }
            if (handler != null)
                handler.transferData(this);
        }
    }

    private void makeFrame(RGBFormat format, long time)
    {
        Dimension size = format.getSize();
        int w = size.width;
        int h = size.height;
        if (frame == null || frame.length != w * h * 3)
            frame = new byte[w * h * 3];
        double seconds = time / 1e9;
        int barsHeight = h * 2 / 3;
        int rampShift = (int) (seconds * w / 4);
        int box = h / 4;
        int boxX = bounce(seconds * w / 3, w - box);
        int boxY = bounce(seconds * h / 2, h - box);
        int progress = (int) ((seconds % 1.0) * w);
        int i = 0;
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int r, g, b;
                if (x >= boxX && x < boxX + box && y >= boxY && y < boxY + box)
                {
                    r = 255;
                    g = 128;
                    b = 0;
                }
                else if (y >= h - 6)
                {
                    r = g = b = x < progress ? 255 : 32;
                }
                else if (y < barsHeight)
                {
                    int[] bar = BARS[x * BARS.length / w];
                    r = bar[0];
                    g = bar[1];
                    b = bar[2];
                }
                else
                {
                    r = g = b = ((x + rampShift) % w) * 255 / w;
                }
                // Bytes go in blue, green, red order, matching the device format's masks (red 3,
                // green 2, blue 1).
                frame[i++] = (byte) b;
                frame[i++] = (byte) g;
                frame[i++] = (byte) r;
            }
        }
        frameFormat = format;
        frameTime = time;
        frameNumber++;
    }

    /** Moves to and fro between 0 and max. */
    private static int bounce(double position, int max)
    {
        if (max <= 0)
            return 0;
        // For max 180 and position 300: p = 300 % 360 = 300, which is over max, so the result is
        // 360 - 300 = 60.
        int p = (int) position % (2 * max);
        return p <= max ? p : 2 * max - p;
    }

    public synchronized void read(Buffer buffer)
    {
        if (frame == null)
        {
            buffer.setLength(0);
            buffer.setDiscard(true);
            return;
        }
        Object data = buffer.getData();
        byte[] bytes;
        if (data instanceof byte[] && ((byte[]) data).length >= frame.length)
            bytes = (byte[]) data;
        else
            bytes = new byte[frame.length];
        System.arraycopy(frame, 0, bytes, 0, frame.length);
        buffer.setData(bytes);
        buffer.setOffset(0);
        buffer.setLength(frame.length);
        buffer.setFormat(frameFormat);
        buffer.setTimeStamp(frameTime);
        buffer.setDuration((long) (1000000000L / frameFormat.getFrameRate()));
        buffer.setSequenceNumber(frameNumber);
        buffer.setHeader(null);
        buffer.setFlags(Buffer.FLAG_KEY_FRAME);
    }

    public Format getFormat()
    {
        return source.getCurrentFormat();
    }

    public synchronized void setTransferHandler(BufferTransferHandler transferHandler)
    {
        this.transferHandler = transferHandler;
    }

    public boolean willReadBlock()
    {
        return false;
    }

    public ContentDescriptor getContentDescriptor()
    {
        return contentDescriptor;
    }

    public long getContentLength()
    {
        return LENGTH_UNKNOWN;
    }

    public boolean endOfStream()
    {
        return false;
    }

    public Object[] getControls()
    {
        return new Object[0];
    }

    public Object getControl(String type)
    {
        return null;
    }
}
