package dorrara;

import javax.media.Duration;
import javax.media.Time;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.swing.JSlider;

/**
 * Follows the playing media twice a second: moves the progress slider (in seconds) to the local
 * player's media time and fills the player tab's position, duration, file and format labels.
 * Nothing is updated while the slider is disabled or the user is seeking. Slider changes made
 * by this thread reach the slider's listener too and are not taken as seeks.
 */
class PlaybackControl extends Thread {

    final MediaPlayerManager manager;
    final JSlider slider;
    private boolean terminated;
    private boolean seeking;

    PlaybackControl(MediaPlayerManager manager, JSlider slider) {
        super();
        this.manager = manager;
        this.slider = slider;
    }

    public void run() {
        while (!terminated) {
            try {
                updateProgress();
            }
            catch (Exception e) {
                // the media may be closed while a tick runs
            }
            try {
                sleep(500);
            }
            catch (InterruptedException e) {
                // terminate ends the wait
            }
        }
    }

    private void updateProgress() {
        // The player tab disables the slider while it stops or changes the media.
        if (!slider.isEnabled())
            return;
        DorraRa scope = manager.scope;
        int position = (int) manager.player.getMediaTime().getSeconds();
        Time duration = manager.player.getDuration();
        int length = -1;
        if (duration != Duration.DURATION_UNKNOWN && duration != Duration.DURATION_UNBOUNDED)
            length = (int) duration.getSeconds();

        synchronized (this) {
            // A media of unknown length leaves the slider alone.
            if (!seeking && length >= 0) {
                if (slider.getMaximum() != length)
                    slider.setMaximum(length);
                slider.setValue(position);
            }
        }

        scope.labelPositionName.setEnabled(true);
        scope.labelPositionValue.setText(formatTime(position));
        scope.labelDurationName.setEnabled(true);
        scope.labelDurationValue.setText(length >= 0 ? formatTime(length) : null);
        scope.labelFileName.setEnabled(true);
        scope.labelFileValue.setText(manager.getMediaName());
        scope.labelFormatName.setEnabled(true);
        scope.labelFormatValue.setText(describeFormats());
    }

    /**
     * Formats seconds as M:SS, or H:MM:SS from one hour on; 65 gives "1:05".
     */
    private String formatTime(int time) {
        int hours = time / 3600;
        int minutes = (time / 60) % 60;
        int seconds = time % 60;
        String text = (seconds < 10 ? ":0" : ":") + seconds;
        if (hours > 0)
            return hours + (minutes < 10 ? ":0" : ":") + minutes + text;
        return minutes + text;
    }

    /**
     * For example "RGB 320x240, LINEAR 44100 Hz"; a media without video or audio leaves that
     * part out.
     */
    private String describeFormats() {
        String text = "";
        VideoFormat video = manager.videoFormat;
        AudioFormat audio = manager.audioFormat;
        if (video != null)
            text = video.getEncoding().toUpperCase() + " " + video.getSize().width + "x"
                    + video.getSize().height;
        if (audio != null) {
            if (text.length() > 0)
                text += ", ";
            text += audio.getEncoding().toUpperCase() + " " + (int) audio.getSampleRate() + " Hz";
        }
        return text;
    }

    /**
     * True while the user moves the slider: the slider is not moved until the seek is done.
     * Calls from this thread itself are ignored.
     */
    synchronized void setSeeking(boolean seeking) {
        if (Thread.currentThread() != this)
            this.seeking = seeking;
    }

    /**
     * Sets the processor's and the player's media time to the slider position, in seconds. While
     * the slider is dragged only the last position, on release, is sought; a disabled slider
     * (reset by the player tab) seeks nothing. Calls from this thread itself are ignored.
     */
    void seekTo(int position) {
        if (Thread.currentThread() == this || slider.getValueIsAdjusting())
            return;
        try {
            if (slider.isEnabled()) {
                Time time = new Time((double) position);
                manager.processor.setMediaTime(time);
                manager.player.setMediaTime(time);
            }
        }
        finally {
            setSeeking(false);
        }
    }

    /**
     * Ends the thread; it updates nothing more after its current tick.
     */
    void terminate() {
        terminated = true;
        interrupt();
    }

}
