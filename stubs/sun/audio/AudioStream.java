package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for the JDK's former sun.audio.AudioStream (gone since Java 9): a sound file stream
 * read through javax.sound.sampled. Reading it (by AudioPlayer) consumes it, so available()
 * falls to 0 when it has been played.
 */
public class AudioStream extends FilterInputStream {

    public AudioStream(InputStream in) throws IOException {
        super(open(in));
    }

    private static AudioInputStream open(InputStream in) throws IOException {
        try {
            return AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        }
        catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
    }

    AudioInputStream getAudioInputStream() {
        return (AudioInputStream) in;
    }
}
