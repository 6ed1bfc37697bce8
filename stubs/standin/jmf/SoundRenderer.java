// Stand-in for the sound card's own JMF renderer (the Windows one took JMF's whole gain range):
// JMF's Java Sound renderer with the gain kept within what this machine's Java Sound line offers.
// JMF sets a level of 1 as +8 dB, Java Sound's lines stop at +6 dB and refuse more (an
// IllegalArgumentException out of GainControl.setLevel). Registered ahead of JMF's own Java Sound
// renderer by standin.jmf.Setup.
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
            public void setGain(double gain)
            {
                if (gc != null)
                    super.setGain(Math.max(gc.getMinimum(), Math.min(gc.getMaximum(), gain)));
            }
        };
    }
}
