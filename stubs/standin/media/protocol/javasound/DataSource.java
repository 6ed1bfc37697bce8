// Stand-in for a sound card that captures in real time: JMF's Java Sound capture source, with its
// sound handed on no faster than it lasts. On the ALSA null device a Java Sound line delivers any
// amount of silence at once, so the microphone would send thousands of seconds of sound a second.
// JMF finds it for the microphone's "javasound" locator because standin.jmf.Setup puts the
// protocol prefix "standin" ahead of JMF's own.
package standin.media.protocol.javasound;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

public class DataSource extends com.sun.media.protocol.javasound.DataSource
{
    private PushBufferStream[] paced;
    /** When the sound handed on since the start began, and its length in seconds. */
    private long start;
    private double seconds;

    public void start() throws IOException
    {
        start = 0;
        super.start();
    }

    public PushBufferStream[] getStreams()
    {
        PushBufferStream[] streams = super.getStreams();
        if (paced == null || paced.length != streams.length)
        {
            paced = new PushBufferStream[streams.length];
            for (int i = 0; i < streams.length; i++)
                paced[i] = new PacedStream(streams[i]);
        }
        return paced;
    }

    private class PacedStream implements PushBufferStream
    {
        private final PushBufferStream stream;

        PacedStream(PushBufferStream stream)
        {
            this.stream = stream;
        }

        public void read(Buffer buffer) throws IOException
        {
            stream.read(buffer);
            AudioFormat format = (AudioFormat) buffer.getFormat();
            if (buffer.isDiscard() || format == null)
                return;
            if (start == 0)
            {
                start = System.nanoTime();
                seconds = 0;
            }
            seconds += buffer.getLength() / (format.getSampleRate() * format.getChannels()
                                             * format.getSampleSizeInBits() / 8);
            long wait = start + (long) (seconds * 1e9) - System.nanoTime();
            if (wait > 0)
            {
                try
                {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        public void setTransferHandler(BufferTransferHandler handler)
        {
            stream.setTransferHandler(handler == null ? null : s -> handler.transferData(this));
        }

        public Format getFormat()
        {
            return stream.getFormat();
        }

        public ContentDescriptor getContentDescriptor()
        {
            return stream.getContentDescriptor();
        }

        public long getContentLength()
        {
            return stream.getContentLength();
        }

        public boolean endOfStream()
        {
            return stream.endOfStream();
        }

        public Object[] getControls()
        {
            return stream.getControls();
        }

        public Object getControl(String type)
        {
            return stream.getControl(type);
        }
    }
}
