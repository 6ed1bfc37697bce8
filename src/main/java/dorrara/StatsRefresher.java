/*
 * Refreshes the statistics labels of a TransmitterPreview about once a second on its own thread,
 * reading formats, resolution, frame rate and bit rates straight from the panel's fields. Bit
 * rates are kept in three-sample sliding windows per stream, averaged to Kbps and shown with a
 * background colour banded by the average. The loop runs until the thread is interrupted.
 */
package dorrara;

import java.awt.Color;
import java.text.NumberFormat;

class StatsRefresher extends Thread
{
    final TransmitterPreview panel; 
    /**
     * Window length; averages always divide by this, so until three samples have arrived the
     * zero-filled slots pull the average down, e.g. a first video sample of 90000 shows as 30
     * Kbps.
     */
    final int sampleCount = 3;
    int[] videoBitRates = new int[sampleCount];
    int[] audioBitRates = new int[sampleCount];

    NumberFormat formatter = NumberFormat.getInstance();
    StatsRefresher(TransmitterPreview panel)
    {
        super();
        this.panel = panel;
        // One fixed fraction digit and no grouping, so 15 f/s prints as "15.0 f/s" and 44100 Hz as
        // "44100.0 Hz".
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
    }
    
    /**
     * Shifts the window left by one, dropping the oldest sample, and puts the new one last: {a, b,
     * c} becomes {b, c, new}.
     */
    synchronized void pushVideoBitRate(int bitRate)
    {
        for (int i = 0; i < sampleCount - 1; i++)
            videoBitRates[i] = videoBitRates[i + 1];
        videoBitRates[sampleCount - 1] = bitRate;
    }
    synchronized void pushAudioBitRate(int bitRate)
    {
        for (int i = 0; i < sampleCount - 1; i++)
            audioBitRates[i] = audioBitRates[i + 1];
        audioBitRates[sampleCount - 1] = bitRate;
    }
    /**
     * Calculate average video bit rate based on last < sampleCount> samples 
     */
    synchronized int averageVideoBitRate()
    {
        int sum = 0;
        for (int i = 0; i < sampleCount; i++)
            sum += videoBitRates[i];
        // Integer division at each step: samples 120000, 150000 and 180000 sum to 450000, giving
        // 150000 and then 150 Kbps.
        return (sum / sampleCount) / 1000;
    }
    synchronized int averageAudioBitRate()
    {
        int sum = 0;
        for (int i = 0; i < sampleCount; i++)
            sum += audioBitRates[i];
        return (sum / sampleCount) / 1000;
    }
    
    /**
     * Must hold this object's monitor to call wait; the timed wait releases it, so the other
     * synchronized methods here can run from other threads between passes, and a notify on this
     * object cuts the pause short.
     */
    public synchronized void run()
    {
        final int waitTime = 1000;
        while (true)
        {
            try
            {
                panel.labelCurrentFeed.setText(panel.currentOwner);
                if (panel.videoFormat != null)
                    panel.labelVideoFormat.setText(panel.videoFormat.getEncoding().toUpperCase());
                if (panel.actualResolution != null)
                    panel.labelResolution.setText(panel.actualResolution.width + " x " + 
                            panel.actualResolution.height);
                if (panel.videoFrameRateControl != null)
                    panel.labelFrameRate.setText(formatter.format(
                            panel.videoFrameRateControl.getFrameRate()) + " f/s");
                // Bands are upper-inclusive: an average of 150 falls in (100, 150] and gets the
                // 0xFF, 0xCC, 0x66 colour, while an average of 0 or below matches no band and
                // keeps the previous background.
                if (panel.receiverVideoBitRateControl != null)
                {
                    pushVideoBitRate(panel.receiverVideoBitRateControl.getBitRate());
                    panel.labelVideoBitrate.setText(averageVideoBitRate() + " Kbps");
                    if (0 < averageVideoBitRate() && averageVideoBitRate() <= 50)
                        panel.labelVideoBitrate.setBackground(new Color(0x66, 0xFF, 0x66));
                    else if (50 < averageVideoBitRate() && averageVideoBitRate() <= 100)
                        panel.labelVideoBitrate.setBackground(new Color(0xCC, 0xFF, 0x66));
                    else if (100 < averageVideoBitRate() && averageVideoBitRate() <= 150)
                        panel.labelVideoBitrate.setBackground(new Color(0xFF, 0xCC, 0x66));
                    else if (150 < averageVideoBitRate() && averageVideoBitRate() <= 200)
                        panel.labelVideoBitrate.setBackground(new Color(0xFF, 0x99, 0x33));
                    else if (200 < averageVideoBitRate() && averageVideoBitRate() <= 300)
                        panel.labelVideoBitrate.setBackground(new Color(0xFF, 0x66, 0x66));
                    else if (300 < averageVideoBitRate())
                        panel.labelVideoBitrate.setBackground(new Color(0xFF, 0x00, 0x33));
                }
                if (panel.audioFormat != null)
                {
                    panel.labelAudioFormat.setText(panel.audioFormat.getEncoding().toUpperCase());
                    panel.labelSampleRate.setText(formatter.format(panel.audioFormat.getSampleRate()) + " Hz");
                    int channels = panel.audioFormat.getChannels();
                    // Any channel count other than 2 is labelled Mono.
                    panel.labelChannels.setText((channels == 2) ? "Stereo" : "Mono");
                }
                // Same window, averaging and colour bands as video.
                if (panel.receiverAudioBitRateControl != null)
                {
                    pushAudioBitRate(panel.receiverAudioBitRateControl.getBitRate());
                    panel.labelAudioBitrate.setText(averageAudioBitRate() + " Kbps");
                    if (0 < averageAudioBitRate() && averageAudioBitRate() <= 50)
                        panel.labelAudioBitrate.setBackground(new Color(0x66, 0xFF, 0x66));
                    else if (50 < averageAudioBitRate() && averageAudioBitRate() <= 100)
                        panel.labelAudioBitrate.setBackground(new Color(0xCC, 0xFF, 0x66));
                    else if (100 < averageAudioBitRate() && averageAudioBitRate() <= 150)
                        panel.labelAudioBitrate.setBackground(new Color(0xFF, 0xCC, 0x66));
                    else if (150 < averageAudioBitRate() && averageAudioBitRate() <= 200)
                        panel.labelAudioBitrate.setBackground(new Color(0xFF, 0x99, 0x33));
                    else if (200 < averageAudioBitRate() && averageAudioBitRate() <= 300)
                        panel.labelAudioBitrate.setBackground(new Color(0xFF, 0x66, 0x66));
                    else if (300 < averageAudioBitRate())
                        panel.labelAudioBitrate.setBackground(new Color(0xFF, 0x00, 0x33));
                }
                // Repaints the panel once per pass after all labels are updated.
                panel.repaint();
                wait(waitTime);
            }
            catch (InterruptedException ex)
            {
                // Interruption is the only way out of the loop. Any other exception is swallowed
                // and the next pass still runs after the same pause.
                break;
            }
            catch (Exception ex)
            {
                // Pauses the same full interval before retrying, so a failing field read does not
                // spin the loop.
                try { wait(waitTime); } catch (InterruptedException ie) { break; }
            }
        }
    }
}
