/*
 * Chooses one video and one audio capture device and format from the saved settings, then starts
 * or stops each capture on request as a JMF processor whose RAW_RTP output is handed to an
 * RtpTransmitter from ReceiverFactory. The constructor runs device selection once and fills the
 * shared CaptureConfig. Each start method creates a capture DataSource and drives its processor
 * through Configured and Realized with waitForState, which blocks on the lock object until
 * controllerUpdate reports an event or a resource failure. The stop methods and every failed start
 * go through the release methods, which tear down what was built and null the fields. The busy and
 * running flags report progress to callers.
 */
package dorrara;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Properties;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;

import jmapps.util.JMFUtils;

/**
 * The object registers itself as a processor listener only for the span of waitForState, and
 * controllerUpdate is the only place where captureFailed becomes true.
 */
public class CaptureMedia implements ControllerListener {
    private DorraRa dorraRa;
    /**
     * Monitor for waiting on processor state changes; it is separate from this object's monitor,
     * which the synchronized start, stop and release methods hold.
     */
    private Object lock;
    private Properties settings;
    private CaptureConfig captureConfig;
    /**
     * busy is true while a start or stop runs; captureFailed is set by a ResourceUnavailableEvent
     * and makes waitForState throw.
     */
    private boolean busy, captureFailed;
    /**
     * Each flag turns true only after its transmitter's streams have started, and the stop methods
     * return early unless the matching flag is true.
     */
    private boolean videoRunning, audioRunning;

    /**
     * rawVideoSource comes straight from the capture device, while videoBufferSource wraps it and
     * is what the video processor reads; releaseVideo disconnects both.
     */
    private DataSource rawVideoSource, audioSource;
    private DataSource videoBufferSource;
    /**
     * Last CaptureControl found on the buffer source; null until video capture starts and again
     * after releaseVideo.
     */
    private CaptureControl videoControl;
    private Processor videoProcessor, audioProcessor;
    private RtpTransmitter videoStream, audioStream;


    public CaptureMedia( DorraRa dorraRa ) {
        this.dorraRa = dorraRa;
        lock = new Object();
        settings = Settings.getSettings();
        // CaptureConfig must exist before initDevices, which writes its device and format fields.
        captureConfig = new CaptureConfig( settings );
        initDevices();
    }


    /**
     * Every stage swallows its own exceptions, so missing devices or unreadable settings leave the
     * matching CaptureConfig fields null instead of failing construction.
     */
    private void initDevices() {
        busy = false;
        videoRunning = audioRunning = false;
        CaptureDeviceInfo info = null;
        Format[] formats = null;

        // A null format asks JMF for every registered capture device.
        Vector devices = CaptureDeviceManager.getDeviceList( null );
        Vector videoDevices = new Vector();
        Vector audioDevices = new Vector();
        //Divide devices
        for ( int i = 0; i < devices.size(); i++ ) {
            info = (CaptureDeviceInfo) devices.elementAt( i );
            formats = info.getFormats();

            // A device is classed by its first format that is video or audio, so it lands in at
            // most one of the two lists.
            for ( int j = 0; j < formats.length; j++ ) {
                if ( formats[ j ] instanceof VideoFormat ) {
                    videoDevices.addElement( info );
                    break;
                } else if ( formats[ j ] instanceof AudioFormat ) {
                    audioDevices.addElement( info );
                    break;
                }
            }
        }

        //Find video device
        String videoDeviceName = settings.getProperty( "capture.video.device.name" );
        if ( videoDeviceName != null ) {
            for ( int i = 0; i < videoDevices.size(); i++ ) {
                info = (CaptureDeviceInfo) videoDevices.elementAt( i );
                // formats follows the device examined last, so after a match it holds the chosen
                // device's formats, which the format search below reads.
                formats = info.getFormats();
                if ( info.getName().equals( videoDeviceName ) ) {
                    captureConfig.videoDevice = info;
                    break;
                }
            }
        }

        // Choose default video capture device
        if ( captureConfig.videoDevice == null ) {
            try {
                // With no video device, elementAt(0) throws; the empty catch leaves videoDevice
                // null and formats unchanged.
                captureConfig.videoDevice = (CaptureDeviceInfo) videoDevices.elementAt( 0 );
                formats = captureConfig.videoDevice.getFormats();
            }
            catch ( Exception ignoreExc ) {
                ;
            }
        }

        //Find a video format match
        String videoEncoding = null;
        // Parsing stops at the first missing or malformed property, leaving it and every later
        // value at these defaults; a missing maxdatalength, for example, keeps length 0 and
        // frameRate 15.
        int width = 0;
        int height = 0;
        int length = 0;
        float frameRate = 15.0f;
        int bitsPerPixel = 0;
        try {
            videoEncoding = settings.getProperty( "capture.video.encoding" );
            width = Integer.valueOf( settings.getProperty( "capture.video.size.width" )
            ).intValue();
            height = Integer.valueOf( settings.getProperty( "capture.video.size.height" )
            ).intValue();
            length = Integer.valueOf( settings.getProperty( "capture.video.maxdatalength" )
            ).intValue();
            frameRate = Float.valueOf( settings.getProperty( "capture.video.framerate" )
            ).floatValue();
            bitsPerPixel = Integer.valueOf( settings.getProperty( "capture.video.bitsperpixel" )
            ).intValue();
        }
        catch ( Exception ignoreExc ) {
            ;
        }

        // Built from whatever values the parse reached, defaults included; the sample argument is
        // left null.
        Format desiredFormat = new VideoFormat( videoEncoding,
                new Dimension( width, height ), length, /*sample*/null, frameRate );

        try {
            //Try first matching to capture format
            for ( int i = 0; i < formats.length; i++ ) {
                Format fmt = formats[ i ];
                // The device's formats are tried in listed order and the first that matches the
                // desired format wins.
                if ( fmt.matches( desiredFormat ) ) {
                    captureConfig.videoFormat = (VideoFormat) fmt;
                    captureConfig.frameRate = frameRate;
                    break;
                }
            }
            //If not success, capture with the original size
            if ( captureConfig.videoFormat == null ) {
                // The fallback is the device's first listed format; an empty or null formats array
                // throws here, and the catch leaves videoFormat null.
                captureConfig.videoFormat = (VideoFormat) formats[ 0 ];
                captureConfig.frameRate = frameRate;
            }

            //Finally set the desired frame rate
            captureConfig.videoFormat = MediaUtils.withFrameRate(
                    captureConfig.videoFormat, frameRate );
        }
        catch ( Exception ignoreExc ) {
            ;
        }


        //Find audio device
        String audioDeviceName = settings.getProperty( "capture.audio.device.name" );
        if ( audioDeviceName != null ) {
            for ( int i = 0; i < audioDevices.size(); i++ ) {
                info = (CaptureDeviceInfo) audioDevices.elementAt( i );
                // As with video, formats ends up holding the formats of the audio device examined
                // last.
                formats = info.getFormats();
                if ( info.getName().equals( audioDeviceName ) ) {
                    captureConfig.audioDevice = info;
                    break;
                }
            }
        }

        // Choose default audio capture device
        if ( captureConfig.audioDevice == null ) {
            try {
                // With no audio device, elementAt(0) throws and audioDevice stays null.
                captureConfig.audioDevice = (CaptureDeviceInfo) audioDevices.elementAt( 0 );
                formats = captureConfig.audioDevice.getFormats();
            }
            catch ( Exception ignoreExc ) {
                ;
            }
        }

        //Find a audio format match
        String audioEncoding = null;
        // endian and signed are parsed as ints to match the int parameters of the AudioFormat
        // constructor; if samplerate is missing, all five numbers stay 0.
        int sampleRate = 0;
        int sampleSizeInBits = 0;
        int channels = 0;
        int endian = 0;
        int signed = 0;
        try {
            audioEncoding = settings.getProperty( "capture.audio.encoding" );
            sampleRate = Integer.valueOf( settings.getProperty( "capture.audio.samplerate" )
            ).intValue();
            sampleSizeInBits = Integer.valueOf( settings.getProperty( "capture.audio.samplesizeinbits" )
            ).intValue();
            channels = Integer.valueOf( settings.getProperty( "capture.audio.channels" )
            ).intValue();
            endian = Integer.valueOf( settings.getProperty( "capture.audio.endian" )
            ).intValue();
            signed = Integer.valueOf( settings.getProperty( "capture.audio.signed" )
            ).intValue();
        }
        catch ( Exception ignoreExc ) {
            ;
        }

        desiredFormat = new AudioFormat( audioEncoding,
                sampleRate, sampleSizeInBits, channels, endian, signed );
        try {
            //Try first matching to capture format
            for ( int i = 0; i < formats.length; i++ ) {
                Format fmt = formats[ i ];
                if ( fmt.matches( desiredFormat ) ) {
                    captureConfig.audioFormat = (AudioFormat) fmt;
                    break;
                }
            }
            //If not success, fall back to the first supported format
            if ( captureConfig.audioFormat == null ) {
                captureConfig.audioFormat = (AudioFormat) formats[ 0 ];
            }
        }
        catch ( Exception ignoreExc ) {
            ;
        }

        // When neither a video nor an audio device is configured, nothing is stored or saved.
        if ( captureConfig.hasVideo() || captureConfig.hasAudio() ) {
            captureConfig.storeCaptureProperties();
            Settings.saveSettings();
        }
    }


    /**
     * Synchronized on this object, so it cannot overlap another start, stop or release here;
     * without a video configuration it returns before touching any flag.
     */
    synchronized void startVideoCapture() {

        if ( !captureConfig.hasVideo() )
            return;

        busy = true;
        // Resetting captureFailed keeps a ResourceUnavailableEvent from an earlier attempt from
        // aborting this one.
        captureFailed = false;
        videoRunning = false;
        try {

            if ( captureConfig.hasVideo() ) {
                // Create datasource, controller and wait until the
                // processor is realized
                rawVideoSource = JMFUtils.createCaptureDataSource(
                        null, null,
                        captureConfig.videoDevice.getName(), captureConfig.videoFormat );

                //Insert buffer stream source
                videoBufferSource = new BufferStreamSource(
                        (PushBufferDataSource) rawVideoSource );

                //Get capture control to configure captureDevice.
                Object[] controls = videoBufferSource.getControls();

                // Every CaptureControl found is enabled, and the field keeps the last one.
                for ( int i = 0; i < controls.length; i++ ) {
                    if ( controls[ i ] instanceof CaptureControl ) {
                        videoControl = (CaptureControl) controls[ i ];
                        videoControl.setEnabled( true );
                    }
                }

                videoProcessor = Manager.createProcessor( videoBufferSource );
                // configure() returns before the state changes, and setContentDescriptor needs the
                // Configured state, so the call blocks until it is reached.
                videoProcessor.configure();
                waitForState( videoProcessor, Processor.Configured );

                videoProcessor.setContentDescriptor(
                        new ContentDescriptor( ContentDescriptor.RAW_RTP ) );

                String encoding = settings.getProperty( "transmitter.camera.encoding" );
                MediaUtils.setVideoCodec( videoProcessor, encoding );

                // Realizing after the codec is chosen fixes the track formats; the tuning below
                // and start() follow once the processor is Realized.
                videoProcessor.realize();
                waitForState( videoProcessor, Controller.Realized );

                // The bitrate and quality steps are optional: a missing or non-numeric setting
                // skips that step silently.
                try { //Configure the bitrate, if possible
                    int bitRate = Integer.valueOf( settings.getProperty(
                            "transmitter.camera.bitrate" ) ).intValue();
                    MediaUtils.setH263BitRate( videoProcessor, bitRate );
                }
                catch ( Exception ignoreExc ) {
                    ;
                }
                try {//Configure JPEG quality
                    float quality = Float.valueOf( settings.getProperty(
                            "transmitter.camera.quality" ) ).floatValue();
                    // A quality of exactly 0 is raised to 0.1; any other value passes unchanged.
                    if ( quality == 0 )
                        quality = 0.1f;
                    MediaUtils.setJpegQuality( videoProcessor, quality );
                }
                catch ( Exception ignoreExc ) {
                    ;
                }

                videoProcessor.start();

                // A 320x240 capture format, for example, yields " SIZE=320x240", appended to the
                // CAPTURE_VIDEO label.
                String additionalAttributes = " SIZE=" + captureConfig.videoFormat.getSize()
                .width + "x" + captureConfig.videoFormat.getSize().height;
                videoStream = ReceiverFactory.create( videoProcessor, dorraRa.getServerMessenger()
                        .getLocalAddress(), VideoFormat.class, "CAPTURE_VIDEO" + additionalAttributes );
                videoStream.startStreams();
                videoRunning = true;
            }
        }
        catch ( Exception ex ) {
            // Any failure, including the device-unavailable exception from waitForState, prints
            // its trace and tears down whatever was built, leaving videoRunning false.
            ex.printStackTrace();
            releaseVideo();
        }
        // Reached on both the success path and the failure path, because the catch does not
        // rethrow.
        busy = false;
    }


    /**
     * Follows the same sequence as startVideoCapture, but without a buffer wrapper, capture
     * control, or bitrate and quality tuning.
     */
    synchronized void startAudioCapture() {

        if ( !captureConfig.hasAudio() )
            return;

        busy = true;
        captureFailed = false;
        audioRunning = false;
        try {

            if ( captureConfig.hasAudio() ) {

                // The audio device name and format go in the audio argument positions, and the
                // video arguments stay null.
                audioSource = JMFUtils.createCaptureDataSource(
                        captureConfig.audioDevice.getName(), captureConfig.audioFormat,
                        null, null );

                audioProcessor = Manager.createProcessor( audioSource );
                audioProcessor.configure();
                waitForState( audioProcessor, Processor.Configured );

                audioProcessor.setContentDescriptor(
                        new ContentDescriptor( ContentDescriptor.RAW_RTP ) );

                String encoding = settings.getProperty( "transmitter.voice.encoding" );
                MediaUtils.setAudioCodec( audioProcessor, encoding );

                audioProcessor.realize();
                waitForState( audioProcessor, Controller.Realized );
                audioProcessor.start();

                audioStream = ReceiverFactory.create( audioProcessor, dorraRa.getServerMessenger()
                        .getLocalAddress(), AudioFormat.class, "CAPTURE_AUDIO" );
                audioStream.startStreams();
                // Set only after the transmitter's streams start, so a failure at any earlier step
                // leaves it false.
                audioRunning = true;
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            releaseAudio();
        }
        busy = false;
    }


    RtpTransmitter getVideoStream() {
        return videoStream;
    }


    RtpTransmitter getAudioStream() {
        return audioStream;
    }


    /**
     * Needs a running video capture that found a CaptureControl; otherwise videoControl is null.
     */
    Component getVideoControlComponent() {
        return videoControl.getControlComponent();
    }


    /**
     * The camera monitor; null unless running video capture found a CaptureControl.
     */
    CaptureControl getMonitor() {
        return videoControl;
    }


    /**
     * Returns immediately unless capture is running; a failed start has already released through
     * its catch and left the flag false.
     */
    synchronized void stopVideoCapture() {
        if ( !videoRunning )
            return;
        busy = true;
        releaseVideo();
        videoRunning = false;
        busy = false;
    }


    synchronized void stopAudioCapture() {
        if ( !audioRunning )
            return;
        busy = true;
        releaseAudio();
        audioRunning = false;
        busy = false;
    }


    /**
     * Each teardown step has its own catch, so a null field or a failing step does not skip the
     * ones after it, which lets this clean up a partly built capture. The processor is stopped
     * before it is closed, then the transmitter is closed and both sources are disconnected.
     */
    private synchronized void releaseVideo() {
        try {
            videoProcessor.stop();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            videoProcessor.close();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            ReceiverFactory.close( videoStream );
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            rawVideoSource.disconnect();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            videoBufferSource.disconnect();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        // Clearing the fields makes the next start build everything fresh and makes getMonitor
        // return null.
        rawVideoSource = null;
        videoBufferSource = null;
        videoControl = null;
        videoProcessor = null;
        videoStream = null;

        System.gc();
        try {
            // wait releases this object's monitor for up to 2000 ms, so other synchronized methods
            // can enter meanwhile; this class never calls notify on this object, so the full
            // timeout runs unless the thread is interrupted.
            this.wait( 2000 );
        }
        catch ( InterruptedException interrupt ) {
            ;
        }
    }


    /**
     * Mirrors releaseVideo for the single audio source, with a shorter 200 ms wait at the end.
     */
    private synchronized void releaseAudio() {
        try {
            audioProcessor.stop();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            audioProcessor.close();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            ReceiverFactory.close( audioStream );
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        try {
            audioSource.disconnect();
        }
        catch ( Exception ignoreExc ) {
            ;
        }
        audioSource = null;
        audioProcessor = null;
        audioStream = null;

        System.gc();
        try {
            this.wait( 200 );
        }
        catch ( InterruptedException interrupt ) {
            ;
        }
    }


    private synchronized void waitForState( Processor proc, int state ) throws Exception {
        // The listener is added before the first state check, so an event raised in between still
        // reaches the lock.
        proc.addControllerListener( this );
        // JMF state constants rise in order, so comparing with < waits until the processor reaches
        // the target state or passes it; waiting for Configured, for example, ends once a
        // completion event wakes the loop and getState() reports at least Configured.
        while ( proc.getState() < state ) {
            synchronized ( lock ) {
                try {
                    // Checked under the lock: an event since the loop's check is not missed.
                    if ( !captureFailed && proc.getState() < state )
                        lock.wait();
                }
                catch ( InterruptedException interrupted ) {
                    // An interrupt just repeats the loop and its state check.
                    continue;
                }
                if ( captureFailed )
                    throw new Exception( "Capture device not available" );
            }
        }
        // Runs only on a normal exit; when the failure exception is thrown, this step is skipped.
        proc.removeControllerListener( this );
    }


    /**
     * JMF calls this on its own threads. It touches only captureFailed and lock, and only while
     * holding lock, so it can run while a start method holds this object's monitor. Every event
     * wakes the waiter; a ResourceUnavailableEvent first sets captureFailed, so the woken waiter
     * throws.
     */
    public void controllerUpdate( ControllerEvent event ) {
        if ( event instanceof ResourceUnavailableEvent ) {
            synchronized ( lock ) {
                captureFailed = true;
                lock.notifyAll();
            }
        }
        if ( event instanceof ControllerEvent ) {
            synchronized ( lock ) {
                lock.notifyAll();
            }
        }
        if ( event instanceof RealizeCompleteEvent ) {
            synchronized ( lock ) {
                lock.notifyAll();
            }
        }
    }


    CaptureConfig getConfig() {
        return captureConfig;
    }


    /**
     * Read without synchronization, so callers can poll it while a start or stop holds this
     * object's monitor.
     */
    boolean isBusy() {
        return busy;
    }


    boolean isVideoAvailable() {
        return captureConfig.hasVideo();
    }


    boolean isAudioAvailable() {
        return captureConfig.hasAudio();
    }


    boolean isVideoRunning() {
        return videoRunning;
    }


    boolean isAudioRunning() {
        return audioRunning;
    }

}
