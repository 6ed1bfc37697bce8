// Stand-in for the sound card's own JMF renderer (the Windows one took JMF's whole gain range and
// played in real time): JMF's Java Sound renderer with the gain kept within what this machine's
// Java Sound line offers, and paced to the sound's own rate. JMF sets a level of 1 as +8 dB, Java
// Sound's lines stop at +6 dB and refuse more (an IllegalArgumentException out of
// GainControl.setLevel); and the ALSA null device takes any amount of sound at once, even while
// stopped, so a file would end as soon as it starts and a paused one would run on. Registered
// ahead of JMF's own Java Sound renderer by standin.jmf.Setup.
package standin.jmf;

import javax.media.format.AudioFormat;

import com.sun.media.renderer.audio.JavaSoundRenderer;
import com.sun.media.renderer.audio.device.AudioOutput;
import com.sun.media.renderer.audio.device.JavaSoundOutput;

public class SoundRenderer extends JavaSoundRenderer
{
    protected AudioOutput createDevice(AudioFormat format)
    {
        return new JavaSoundOutput()
        {
            /** Start of the sound written since the last start, and its length in bytes. */
            private long start;
            private long written;

            public void setGain(double gain)
            {
                if (gc != null)
                    super.setGain(Math.max(gc.getMinimum(), Math.min(gc.getMaximum(), gain)));
            }

            /** A stopped sound card takes sound until its buffer is full; this one has it full. */
            public int bufferAvailable()
            {
                return paused ? 0 : super.bufferAvailable();
            }

            public void resume()
            {
                start = 0;
                super.resume();
            }

            public void flush()
            {
                start = 0;
                super.flush();
            }

            /** Returns once the sound written so far would have been played. */
            public int write(byte[] data, int offset, int length)
            {
                int n = super.write(data, offset, length);
                if (start == 0)
                {
                    start = System.nanoTime();
                    written = 0;
                }
                written += n;
                double bytesPerSecond = this.format.getSampleRate() * this.format.getChannels()
                    * this.format.getSampleSizeInBits() / 8;
                long wait = start + (long) (written / bytesPerSecond * 1e9) - System.nanoTime();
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
                return n;
            }
        };
    }
}
