package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the JDK's former sun.audio.AudioPlayer (gone since Java 9): plays each started
 * AudioStream on its own thread through a javax.sound.sampled line. Where no line opens, the
 * stream is read through without sound, so a caller never fails for want of a sound card.
 */
public class AudioPlayer {

    public static final AudioPlayer player = new AudioPlayer();

    private AudioPlayer() {
    }

    public void start(InputStream in) {
        Thread t = new Thread(() -> play(in), "AudioPlayer");
        t.setDaemon(true);
        t.start();
    }

    public void stop(InputStream in) {
        try {
            in.close();
        }
        catch (IOException e) {
            // already closed
        }
    }

    private void play(InputStream in) {
        byte[] buf = new byte[4096];
        SourceDataLine line = null;
        try {
            if (in instanceof AudioStream) {
                AudioFormat format = ((AudioStream) in).getAudioInputStream().getFormat();
                try {
                    line = AudioSystem.getSourceDataLine(format);
                    line.open(format);
                    line.start();
                }
                catch (Exception e) {
                    line = null;
                }
            }
            int n;
            while ((n = in.read(buf)) > 0) {
                if (line != null) {
                    line.write(buf, 0, n);
                }
            }
            if (line != null) {
                line.drain();
            }
        }
        catch (IOException e) {
            // stopped: the stream was closed
        }
        finally {
            if (line != null) {
                line.close();
            }
        }
    }
}
