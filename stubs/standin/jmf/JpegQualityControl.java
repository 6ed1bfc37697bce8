// Stand-in for the quality control of a JPEG video encoder (this JMF has none): the quality
// (0 to 1) of standin.jmf.JpegEncoder, which owns it.
package standin.jmf;

import java.awt.Component;

import javax.media.Owned;
import javax.media.control.QualityControl;

class JpegQualityControl implements QualityControl, Owned
{
    private static final float PREFERRED_QUALITY = 0.75f;

    private final JpegEncoder owner;
    private volatile float quality = PREFERRED_QUALITY;

    JpegQualityControl(JpegEncoder owner)
    {
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public float getQuality()
    {
        return quality;
    }

    public float setQuality(float newQuality)
    {
        quality = Math.max(0f, Math.min(1f, newQuality));
        return quality;
    }

    public float getPreferredQuality()
    {
        return PREFERRED_QUALITY;
    }

    public boolean isTemporalSpatialTradeoffSupported()
    {
        return false;
    }

    public Component getControlComponent()
    {
        return null;
    }

    /** The quality as a JPEG/RTP Q value, 1 to 99. */
    int getQFactor()
    {
        return Math.max(1, Math.min(99, Math.round(quality * 100)));
    }
}
