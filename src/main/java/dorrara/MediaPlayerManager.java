/*
 * Plays a local media file and streams it over RTP at the same time. open builds a JMF Processor
 * that outputs raw RTP with codecs, bit rate and quality taken from settings, then a second,
 * muted, realized Player on the same file for local display, and hands the processor to
 * RtpTransmitters for a video and an audio track. pause, resume and close act on both controllers
 * together, and releasePlayers tears everything down. Controller events arrive in
 * controllerUpdate, which wakes waitForState through the lock object and, at end of media, asks
 * the DorraRa scope to stop or play the next item.
 */
package dorrara;

import java.awt.Component;
import java.io.File;
import java.util.Properties;

import javax.media.Control;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.control.FormatControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.swing.JSlider;

class MediaPlayerManager implements ControllerListener {

    DorraRa scope;
    MediaLocator locator;
    private Object lock;
    private Properties settings;
    /**
     * loading is true while open or close runs; error is set by a ResourceUnavailableEvent, read
     * by waitForState, and reset only at the start of open.
     */
    private boolean loading, error;
    private boolean videoActive, audioActive, paused;
    private String mediaPath, mediaName;
    private DataSource playerSource, processorSource;
    /**
     * The processor feeds the transmitters and the player shows the same file locally;
     * releasePlayers sets both to null.
     */
    Processor processor;
    Player player;
    VideoFormat videoFormat;
    AudioFormat audioFormat;
    private PlaybackControl progressThread;
    private GainControl gainControl;
    private RtpTransmitter videoTrack, audioTrack;

    MediaPlayerManager(DorraRa scope) {
        this.scope = scope;
        lock = new Object();
        settings = Settings.getSettings();
    }

    /**
     * open, close and releasePlayers share this object's monitor. Any exception is printed and
     * everything created so far is released, and loading is cleared before returning.
     */
    synchronized void open(String path, JSlider progressSlider) {
        int bitrate;
        float quality;
        loading = true;
        error = false;
        videoActive = false;
        audioActive = false;
        paused = false;
        String audioCodec, sizeInfo;
        try {
            locator = new MediaLocator("file:" + path);
            //Create a processor
            //This call blocks until the processor has been created.
            processorSource = Manager.createDataSource(locator);
            processor = Manager.createProcessor(processorSource);
            // configure and realize are asynchronous in JMF, so each is followed by waitForState
            // before the steps that need that state.
            processor.configure();
            waitForState(processor, Processor.Configured);
            //Specify the output content descriptor
            processor.setContentDescriptor(
                    new ContentDescriptor(ContentDescriptor.RAW_RTP));
            //Set the encoder
            MediaUtils.setVideoCodec(processor, settings.getProperty(
                    "transmitter.video.encoding"));
            audioCodec = settings.getProperty(
                    "transmitter.audio.encoding");
            //With a video track, switch mpegaudio to dvi
            if (hasVideoFormatControl(processor) &&
                    audioCodec.equalsIgnoreCase("mpegaudio/rtp")) {
                audioCodec = "dvi/rtp";
            }
            //With a video track, switch g723 to gsm
            if (hasVideoFormatControl(processor) &&
                    audioCodec.equalsIgnoreCase("g723/rtp")) {
                audioCodec = "gsm/rtp";
            }
            MediaUtils.setAudioCodec(processor, audioCodec);
            //Realize processor explicitly after setup codecs
            processor.realize();
            waitForState(processor, Processor.Realized);
            //Set bit rate of the video codec
            try {
                // Bit rate and quality are applied after realize; each setting is parsed in its
                // own try, so one bad value does not stop the other.
                bitrate = Integer.valueOf(settings.getProperty(
                        "transmitter.video.bitrate"));
                MediaUtils.setH263BitRate(processor, bitrate);
            } catch (Exception ex) {
                // keep the default bit rate
            }
            //Set video codec quality
            try {
                quality = Float.valueOf(settings.getProperty(
                        "transmitter.video.quality"));
                // A saved quality of 0 is applied as 0.1f; any other value passes through
                // unchanged.
                if (quality == 0) {
                    quality = 0.1f;
                }
                MediaUtils.setJpegQuality(processor, quality);
            } catch (Exception ex) {
                // keep the default quality
            }
            //Start processing
            processor.start();
            //Create a local player for the media
            playerSource = Manager.createDataSource(locator);
            // A separate data source and realized player open the same file for the on-screen
            // copy, and the video and audio formats are read from this player, not from the
            // processor.
            player = Manager.createRealizedPlayer(playerSource);
            player.addControllerListener(this);
            videoFormat = findVideoFormat();
            audioFormat = findAudioFormat();
            //Get gain control and mute sound
            gainControl = player.getGainControl();
            // Muting makes the local copy silent; getGainControl returns null when the player has
            // no gain control, and then nothing is muted.
            if (gainControl != null) {
                gainControl.setMute(true);
            }
            player.start();
            // A 320x240 video track gives " SIZE=320x240", appended to the PLAYER_VIDEO label;
            // without a video format the suffix is empty.
            sizeInfo = videoFormat == null ? "" :
                " SIZE=" + videoFormat.getSize().width +
                "x" + videoFormat.getSize().height;
            //Output video to RTP session
            videoTrack = ReceiverFactory.createTransmitter(
                    processor, scope.getServerMessenger().getLocalAddress(),
                    VideoFormat.class, "PLAYER_VIDEO" + sizeInfo);
            // A null transmitter leaves that track's active flag false.
            if (videoTrack != null) {
                videoTrack.startStreams();
                videoActive = true;
            }
            //Output audio to RTP session
            audioTrack = ReceiverFactory.createTransmitter(
                    processor, scope.getServerMessenger().getLocalAddress(),
                    AudioFormat.class, "PLAYER_AUDIO");
            if (audioTrack != null) {
                audioTrack.startStreams();
                audioActive = true;
            }
            // The progress thread, remembered path and saved last-opened setting are set only when
            // at least one track is streaming; with none, the players and sources are released.
            if (videoActive || audioActive) {
                //Start thread that controls the progress slider
                //and remember the opened media
                progressThread = new PlaybackControl(this, progressSlider);
                progressThread.start();
                mediaPath = path;
                mediaName = new File(path).getName();
                //Remember last opened media
                settings.setProperty("player.lastopened", mediaPath);
                Settings.saveSettings();
            } else {
                releasePlayers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            releasePlayers();
        }
        loading = false;
    }

    String getMediaPath() {
        return mediaPath;
    }

    String getMediaName() {
        return mediaName;
    }

    RtpTransmitter getVideoTrack() {
        return videoTrack;
    }

    RtpTransmitter getAudioTrack() {
        return audioTrack;
    }

    boolean hasVideoFormat() {
        return videoFormat != null;
    }

    boolean hasAudioFormat() {
        return audioFormat != null;
    }

    Component getVisualComponent() {
        return player.getVisualComponent();
    }

    PlaybackControl getProgressThread() {
        return progressThread;
    }

    /**
     * Returns true at the first FormatControl whose current format is a VideoFormat, false when
     * there is none.
     */
    private boolean hasVideoFormatControl(Processor processor) {
        Control controls[] = processor.getControls();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof FormatControl) {
                FormatControl fc = (FormatControl) controls[i];
                if (fc.getFormat() instanceof VideoFormat) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both finders scan the local player's controls and return the first format of their kind or
     * null, which hasVideoFormat and hasAudioFormat then report.
     */
    VideoFormat findVideoFormat() {
        Control controls[] = player.getControls();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof FormatControl) {
                FormatControl fc = (FormatControl) controls[i];
                Format format = fc.getFormat();
                if (format instanceof VideoFormat) {
                    return (VideoFormat) format;
                }
            }
        }
        return null;
    }

    AudioFormat findAudioFormat() {
        Control controls[] = player.getControls();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof FormatControl) {
                FormatControl fc = (FormatControl) controls[i];
                Format format = fc.getFormat();
                if (format instanceof AudioFormat) {
                    return (AudioFormat) format;
                }
            }
        }
        return null;
    }

    /**
     * Acts only while a track is streaming; processor and player stop together so the stream and
     * the local copy halt at the same point.
     */
    void pause() {
        if (videoActive || audioActive) {
            processor.stop();
            player.stop();
            paused = true;
        }
    }

    void resume() {
        if ((videoActive || audioActive) && paused) {
            // The processor is moved to the player's media time before restarting, so streaming
            // picks up where the local copy stopped.
            processor.setMediaTime(player.getMediaTime());
            processor.start();
            player.start();
            paused = false;
        }
    }

    /**
     * With no active track there is nothing to release; otherwise the progress thread is
     * terminated first, then the controllers, transmitters and sources.
     */
    synchronized void close() {
        if (!videoActive && !audioActive) {
            return;
        }
        loading = true;
        //Stop thread that controls the progress slider
        progressThread.terminate();
        progressThread = null;
        //Release the processor and the player that play the media
        releasePlayers();
        //Reset variables
        videoActive = false;
        audioActive = false;
        paused = false;
        loading = false;
    }

    private synchronized void releasePlayers() {
        // Each step has its own try, so a failing or null member does not skip the rest; this also
        // runs after a partly failed open.
        try {
            processor.stop();
        } catch (Exception ex) {
            // ignore
        }
        try {
            player.stop();
        } catch (Exception ex) {
            // ignore
        }
        try {
            processor.close();
        } catch (Exception ex) {
            // ignore
        }
        try {
            player.close();
        } catch (Exception ex) {
            // ignore
        }
        try {
            ReceiverFactory.closeTransmitter(videoTrack);
        } catch (Exception ex) {
            // ignore
        }
        try {
            ReceiverFactory.closeTransmitter(audioTrack);
        } catch (Exception ex) {
            // ignore
        }
        try {
            processorSource.disconnect();
        } catch (Exception ex) {
            // ignore
        }
        try {
            playerSource.disconnect();
        } catch (Exception ex) {
            // ignore
        }
        processorSource = null;
        playerSource = null;
        processor = null;
        player = null;
        videoFormat = null;
        audioFormat = null;
        videoTrack = null;
        audioTrack = null;
        //Run garbage collector and wait briefly
        System.gc();
        try {
            wait(500);
        } catch (InterruptedException ex) {
            // ignore
        }
    }

    /**
     * Holds this object's monitor but waits on the lock object, which the event thread takes in
     * controllerUpdate, so events can still arrive and wake it. Throws as soon as the error flag
     * is seen.
     */
    private synchronized void waitForState(Player controller, int state) throws Exception {
        controller.addControllerListener(this);
        while (controller.getState() < state) {
            synchronized (lock) {
                try {
                    // Checked under the lock: an event since the loop's check is not missed.
                    if (!error && controller.getState() < state) {
                        lock.wait();
                    }
                    if (error) {
                        throw new Exception("Cannot create player. " +
                                "Media type not supported");
                    }
                } catch (InterruptedException ex) {
                    // keep waiting
                }
            }
        }
        controller.removeControllerListener(this);
    }

    /**
     * Runs on JMF's event thread. Every event wakes threads waiting on lock so waitForState
     * rechecks the state; a ResourceUnavailableEvent sets error before waking them.
     */
    public void controllerUpdate(ControllerEvent ce) {
        if (ce instanceof ResourceUnavailableEvent) {
            synchronized (lock) {
                error = true;
                lock.notifyAll();
            }
        }
        if (ce instanceof ControllerEvent) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        if (ce instanceof RealizeCompleteEvent) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        // At end of media the scope stops playback and, in continuous mode, receives this file's
        // path to choose the next item.
        if (ce instanceof EndOfMediaEvent) {
            scope.stopPlayerMedia();
            if (scope.isContinuousPlay()) {
                scope.playNextMedia(mediaPath);
            }
        }
    }

    boolean isLoading() {
        return loading;
    }

    boolean isVideoActive() {
        return videoActive;
    }

    boolean isAudioActive() {
        return audioActive;
    }

    boolean isPaused() {
        return paused;
    }

}
