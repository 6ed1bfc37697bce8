/*
 * Shows one call's remote media in a tab. It receives video, audio and voice RTP streams, or a
 * single JPEG still, and puts the visual output either in the tab's viewer panel or in a separate
 * undecorated frame. The receive methods create receivers through ReceiverFactory. When a receiver
 * reports ready through MediaStateListener, update reads the player's format and rate controls,
 * sizes and attaches the visual component, and marks the stream started. The cancel methods and
 * dispose close the receivers and reset the shared fields, and every change ends in updateLabels,
 * which rebuilds the media labels, slider and undock button from those fields.
 */
package dorrara;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Properties;

import javax.media.CachingControl;
import javax.media.Control;
import javax.media.Controller;
import javax.media.Format;
import javax.media.GainControl;
import javax.media.Owned;
import javax.media.control.BitRateControl;
import javax.media.control.FormatControl;
import javax.media.control.FrameRateControl;
import javax.media.control.MonitorControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.protocol.SourceStream;
import javax.media.rtp.InvalidSessionAddressException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

/**
 * Tab content for one contact's call. In this code the MouseListener side is registered only on
 * the email label, for the mailto link and the hand cursor. The MediaStateListener side lets
 * receivers ask whether they are still current, report readiness and have their initial gain set.
 */
class ViewerPanel extends JPanel implements MouseListener, MediaStateListener {

    /**
     * Application object that supplies the toolkit, tabbed pane, desktop, server messenger and the
     * volumeLevel table that the slider indexes into.
     */
    DorraRa dorraRa;
    /**
     * The contact's media source. It gets the call-duration label, carries port errors back to the
     * peer and is interrupted to end the call.
     */
    private ConnectionThread connection;

    /**
     * Started in the constructor and interrupted in dispose. switchContainer posts request 1 for a
     * live video component and request 2 for the album image.
     */
    private ViewerSwitchThread switchThread;

    /**
     * Screen size read once at construction; the methods shown only store it.
     */
    Dimension screenSize;
    /**
     * Fixed 2-pixel margin on each side of panelViewer. A 600x400 panel leaves a 596x396 area for
     * the content, which is placed at (2, 2).
     */
    int insetsTop, insetsLeft, insetsRight, insetsBottom;

    Properties props;

    /**
     * The three receivers are compared by identity in isReady, update and setInitLevel to tell
     * which stream a callback concerns. Null means that stream is not active.
     */
    private RtpReceiver voiceReceiver;
    RtpReceiver videoReceiver;
    private RtpReceiver audioReceiver;

    /**
     * Set by findVideoControls from a format control that is not owned by a source stream or data
     * source.
     */
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;

    /**
     * Either the player's visual component or albumComponent. Null means nothing is shown, which
     * disables the undock button and makes onPanelResized do nothing.
     */
    Component visualComponent;
    AlbumComponent albumComponent;

    /**
     * Taken from the stream announcement. It stays null when none was sent, and then
     * receiveVideoStream creates no receiver.
     */
    Dimension videoResolution;
    private BitRateControl receiverVideoBitRateControl;
    private BitRateControl receiverAudioBitRateControl;

    /**
     * Filled by whichever control scan runs last and finds a frame-rate control owned by a
     * Controller. update reads it to build the video info text.
     */
    FrameRateControl videoFrameRateControl;

    private String mediaTitle;
    String videoInfo;
    private String audioInfo;

    /**
     * Stays -1 until the first audio gain is set. After that it holds the slider index, so a new
     * audio stream starts at the user's last volume.
     */
    private int levelIndex = -1;

    /**
     * Private monitor used only for the timed wait in pause. Nothing shown here notifies it.
     */
    private Object lock = new Object();

    ViewerFrameMouseHandler undockedListener;

    /**
     * Increments are one fifth of the video resolution, so 320x240 gives 64.0 and 48.0. scaleCount
     * comes from settings and stays 0 when the property is missing or not an integer.
     */
    float  widthIncrement;
    float heightIncrement;
    int scaleCount;

    /**
     * Last decoded JPEG. It is kept so a null payload or a resize can rescale it again from full
     * size.
     */
    private BufferedImage image;

    /**
     * audioStarted gates the volume slider in updateLabels. All three flags are set only in update
     * and cleared by the matching cancel method.
     */
    private boolean videoStarted, audioStarted, voiceStarted;

    boolean undocked, undockedActive;

    /**
     * No grouping and at least two integer digits. A sample rate of 44100.0 prints as "44100".
     */
    private NumberFormat intFormat;
    /**
     * Exactly one fraction digit, truncated toward zero. 29.97 prints as "29.9" and 15 as "15.0",
     * with the locale's decimal separator.
     */
    NumberFormat floatFormat;


    /**
     * initComponents must run first because every later step touches the widgets it creates. The
     * constructor then links itself to the contact, starts the switch thread, sets up number
     * formats, icons and labels, and finally adds itself as a tab named after the contact.
     */
    ViewerPanel(DorraRa dorraRa, Contact contact) {
        initComponents();
        this.dorraRa = dorraRa;
        contact.setViewer(this);

        buttonSend.setVisible(false);

        connection = contact.getMediaSource();
        // The connection updates this label, so the duration shown follows the connection's timer.
        connection.setTimerLabel(labelDurationValue);

        // Started before any stream arrives, so switchContainer can post requests at any time.
        switchThread = new ViewerSwitchThread(this);
        switchThread.start();

        props = Settings.getSettings();

        screenSize = dorraRa.toolkit.getScreenSize();

        insetsLeft = insetsRight = insetsTop = insetsBottom = 2;

        // Integer.valueOf on a missing property throws, and the empty catch leaves scaleCount at
        // 0.
        try { scaleCount = Integer.valueOf(props.getProperty("viewer.scale.count")); }
        catch (Exception e) { }

        undocked = undockedActive = false;

        albumComponent = new AlbumComponent(this);

        undockedListener = new ViewerFrameMouseHandler(this);

        // The album image is the wheel target until a live video arrives; update then moves the
        // handlers to the player's component.
        undockedListener.setWheelTarget(albumComponent);

        // Only click and motion listeners go on the album here, whereas the video component also
        // gets the wheel listener.
        albumComponent.addMouseListener(undockedListener);
        albumComponent.addMouseMotionListener(undockedListener);

        intFormat = NumberFormat.getInstance();
        intFormat.setGroupingUsed(false);
        intFormat.setMinimumIntegerDigits(2);

        floatFormat = NumberFormat.getInstance();
        floatFormat.setGroupingUsed(false);
        floatFormat.setRoundingMode(RoundingMode.DOWN);
        floatFormat.setMinimumFractionDigits(1);
        floatFormat.setMaximumFractionDigits(1);

        undockedFrame.setIconImage(MediaUtils.loadImage("images/player12x12.png"));

        // The same photo at two sizes: the tab-icon size from Settings and the size of the call
        // panel's icon label.
        ImageIcon tabIcon = contact.getPhotoIcon(Settings.GUI_TAB_ICON_SIZE);
        ImageIcon photoIcon = contact.getPhotoIcon(labelIcon.getPreferredSize());

        labelIcon.setIcon(photoIcon);

        // An outgoing connection means the remote contact is the callee, so the tag describes the
        // other side.
        labelContact.setText(contact.getFullName() + " " + (connection.isOutgoing()? "(CALLEE)" : "(CALLER)"));

        labelEmailValue.setText(contact.getEmail());

        sliderVolume.setMinimum(0);
        // The slider range is the index range of volumeLevel. This replaces the maximum of 10 set
        // in initComponents, so a slider value is always a valid table index.
        sliderVolume.setMaximum(dorraRa.volumeLevel.length - 1);

        // The email label acts as a mailto link only when a desktop object is available. Without
        // one it gets no listener and no hand cursor.
        if (dorraRa.desktop != null) labelEmailValue.addMouseListener(this);

        dorraRa.getTabbedPane().addTab(contact.getFullName(), tabIcon, this);

        // With no receivers yet, this leaves the media labels blank and the slider and undock
        // button disabled.
        updateLabels();
    }


    /**
     * Announcement of a remote video stream. The title is stored even when no resolution was sent,
     * in which case the method returns before any receiver exists. The player arrives later
     * through update.
     */
    void receiveVideoStream(InetAddress fromAddress, MediaInfo mediaInfo) {
        System.out.println("******** Received VIDEO notification from " + fromAddress.getHostAddress() + ":" + mediaInfo.ports[0]);
        mediaTitle = mediaInfo.title;
        videoResolution = mediaInfo.resolution;

        if (videoResolution == null) return;

        try {
            // The local address comes from the server messenger, and this panel is passed as the
            // state listener, so its isReady, update and setInitLevel calls reach this object.
            videoReceiver = ReceiverFactory.createReceiver(
                false, fromAddress, dorraRa.getServerMessenger().getLocalAddress(),
                mediaInfo.ports, VideoFormat.class, this);

            // Video and audio get a buffer setting of 200, against 100 for voice. The info text is
            // a placeholder until update fills in the real size and rate.
            videoReceiver.configureBuffer(200);
            videoInfo = "[waiting for data ...]";
        }
        catch (InvalidSessionAddressException e) {
            // When the local port cannot be opened, the text after the first colon is sent to the
            // peer with the video port code. For example, "Can't open local data port: 5004" sends
            // "5004". Other address errors are dropped, and any other exception is only printed.
            String errorText = e.getMessage().trim().toLowerCase();

            if (errorText.startsWith("can't open local data port:")) {
                String port = errorText.substring(errorText.indexOf(":") + 1).trim();
                connection.sendText(Settings.SYSTEM_COMM_BAD_VIDEO_PORT, port);
            }
        }
	catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Same flow as receiveVideoStream for a remote audio track. No resolution is needed, and the
     * info text waits for update to read the real format.
     */
    void receiveAudioStream(InetAddress fromAddress, MediaInfo mediaInfo) {
        System.out.println("******** Received AUDIO notification from " + fromAddress.getHostAddress() + ":" + mediaInfo.ports[0]);
        mediaTitle = mediaInfo.title;

        try {
            audioReceiver = ReceiverFactory.createReceiver(
                false, fromAddress, dorraRa.getServerMessenger().getLocalAddress(),
                mediaInfo.ports, AudioFormat.class, this);

            audioReceiver.configureBuffer(200);
            audioInfo = "[waiting for data ...]";
        }
        catch (InvalidSessionAddressException e) {
            String errorText = e.getMessage().trim().toLowerCase();

            if (errorText.startsWith("can't open local data port:")) {
                String port = errorText.substring(errorText.indexOf(":") + 1).trim();
                // The peer gets the port text with the audio-specific code, so it can tell which
                // stream failed.
                connection.sendText(Settings.SYSTEM_COMM_BAD_AUDIO_PORT, port);
            }
        }
	catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Voice uses the bare port array and sets no title or info text. It only starts playback, and
     * update just sets its flag.
     */
    void receiveVoiceStream(InetAddress fromAddress, int[] ports) {
        System.out.println("******** Received VOICE notification from " + fromAddress.getHostAddress() + ":" + ports[0]);

        try {
            voiceReceiver = ReceiverFactory.createReceiver(
                false, fromAddress, dorraRa.getServerMessenger().getLocalAddress(),
                ports, AudioFormat.class, this);

            // Voice keeps a smaller buffer setting (100) than the video and audio streams.
            voiceReceiver.configureBuffer(100);
        }
        catch (InvalidSessionAddressException e) {
            String errorText = e.getMessage().trim().toLowerCase();

            if (errorText.startsWith("can't open local data port:")) {
                String port = errorText.substring(errorText.indexOf(":") + 1).trim();
                connection.sendText(Settings.SYSTEM_COMM_BAD_VOICE_PORT, port);
            }
        }
	catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Shows a still JPEG instead of live video. A null payload keeps the previous image and only
     * re-places it. Setting visualComponent to the album enables the undock button and makes
     * resizes rescale the image.
     */
    void receiveImage(byte[] imageBytes) {
        if (imageBytes != null) image = MediaUtils.decodeJpeg(imageBytes);

        Dimension size;

        if (undocked) {
            // When undocked, the frame takes the image's own pixel size, so the scale step returns
            // it at full size.
            size = new Dimension(image.getWidth(), image.getHeight());
            undockedFrame.setSize(size);
            undockedFrame.add(albumComponent);
            undockedFrame.setVisible(true);
        }
        else {
            // When docked, the image is fitted into the panel minus the 2-pixel insets. The null
            // layout of panelViewer needs the explicit location.
            size = panelViewer.getSize();
            size.width -= (insetsLeft + insetsRight);
            size.height -= (insetsTop + insetsBottom);
            panelViewer.add(albumComponent);
            albumComponent.setLocation(insetsLeft, insetsTop);
        }

        albumComponent.setImage(MediaUtils.scaleImage(image, size));
        albumComponent.setVisible(true);

        visualComponent = albumComponent;

        updateLabels();
    }


    // MediaStateListener

    public boolean isReady(RtpReceiver mediaReceiver) {
        // A receiver is current only if it is still held in one of the three fields. After a
        // cancel has nulled its field, a stale receiver gets false.
        if (mediaReceiver == videoReceiver ||
            mediaReceiver == audioReceiver ||
            mediaReceiver == voiceReceiver)
                 return true;
        else return false;
    }


    /**
     * Synchronized with switchContainer, undocked() and dispose, so the dock state cannot flip
     * while a component is being attached. Identity decides the stream. Video gets its controls,
     * size, info text and mouse handlers and is attached to the current container. Audio reads its
     * sample rate and channel count. Voice only marks itself started.
     */
    public synchronized void update(RtpReceiver mediaReceiver) {
        if (mediaReceiver == videoReceiver) {
            findVideoControls();

            // Stored before it is sized or shown, so later resize and switch calls always work on
            // the live component.
            visualComponent = videoReceiver.getPlayer().getVisualComponent();

            // Boolean.valueOf ignores case, so "true" or "TRUE" replaces the player's default
            // background with the panel's background.
            if (Boolean.valueOf(props.getProperty("player.remove.pink")))
                visualComponent.setBackground(panelViewer.getBackground());

            // Kept hidden while being resized and attached, and made visible only at the end of
            // this branch.
            visualComponent.setVisible(false);

            visualComponent.setSize(videoResolution);
            visualComponent.setPreferredSize(videoResolution);

            // One fifth of each dimension. A 640x480 stream gives 128.0 and 96.0.
            widthIncrement = videoResolution.width / 5.0F;
            heightIncrement = videoResolution.height / 5.0F;

            // A 320x240 stream at 15 frames per second reads "[320x240, 15.0 f/s]".
            videoInfo = "[" + videoResolution.getSize().width + "x" + videoResolution.getSize().height + ", " +
                        floatFormat.format(videoFrameRateControl.getFrameRate()) + " f/s]";

            // The mouse handler moves from the album to the live component, including wheel
            // events.
            undockedListener.setWheelTarget(visualComponent);
            visualComponent.addMouseListener(undockedListener);
            visualComponent.addMouseMotionListener(undockedListener);
            visualComponent.addMouseWheelListener(undockedListener);

            if (undocked) {
                // When undocked, the handler's scale is applied before the component goes into the
                // frame, and there is a short pause between the two steps.
                undockedListener.applyScale();
                pause(50);
                undockedFrame.add(visualComponent);
                undockedFrame.setVisible(true);
            }
            else {
                // When docked, the call's tab is brought to front, and the component is shrunk if
                // needed to fit inside the insets before it is added.
                dorraRa.getTabbedPane().setSelectedComponent(this);

                Dimension size = panelViewer.getSize();
                size.width -= (insetsLeft + insetsRight);
                size.height -= (insetsTop + insetsBottom);
                fitVisualComponent(size);
                panelViewer.add(visualComponent);
                visualComponent.setLocation(insetsLeft, insetsTop);
            }

            visualComponent.setVisible(true);
            videoStarted = true;
        }
        else if (mediaReceiver == audioReceiver) {
            findAudioControls(audioReceiver);

            // The sample rate prints with no fraction, and one channel or fewer is labeled Mono,
            // anything more Stereo. For example, 8000 Hz with one channel gives "[8000 Hz, Mono]".
            audioInfo = "[" + intFormat.format(audioFormat.getSampleRate()) + " Hz, " +
                        (audioFormat.getChannels() <= 1? "Mono" : "Stereo") + "]";

            audioStarted = true;
        }
        else if (mediaReceiver == voiceReceiver) {
            voiceStarted = true;
        }

        updateLabels();
    }


    /**
     * Aspect changes from the receiver are ignored; sizing is done in update and
     * fitVisualComponent.
     */
    public void adjustAspect(RtpReceiver mediaReceiver) { }


    /**
     * Shrinks the video to fit the area while keeping its aspect ratio, and never enlarges it. For
     * 640x480 in 596x396, the scales are 0.93125 and 0.825; the smaller one gives 528x396. In an
     * 800x600 area both scales are at least 1, so the video stays 640x480.
     */
    void fitVisualComponent(Dimension bounding) {
        double width = videoResolution.getWidth();
        double height = videoResolution.getHeight();

        Dimension size = videoResolution;
        double xScale = bounding.getWidth()/width;
        double yScale = bounding.getHeight()/height;

        if (xScale < 1.0 || yScale < 1.0) {
            double scale = Math.min(xScale, yScale);
            // Truncating casts can make the result up to one pixel smaller than the exact scaled
            // size.
            size = new Dimension((int)(width * scale), (int)(height * scale));
        }

        visualComponent.setSize(size);
        visualComponent.setPreferredSize(size);

        // Holds the caller for about 50 ms after the resize.
        pause(50);
    }


    /**
     * Sets the starting gain once a player exists. Voice is set to full level 1.0. Audio starts at
     * 0.025 the first time, and after that at the table entry the slider was last left on. The
     * slider then moves to the matching index. A player without a gain control is left unchanged.
     */
    public void setInitLevel(RtpReceiver mediaReceiver) {
        GainControl gainControl =
            mediaReceiver.getPlayer().getGainControl();

        if (gainControl == null) return;

        if (mediaReceiver == voiceReceiver) {
            gainControl.setLevel(1.0F);
        }
        else if (mediaReceiver == audioReceiver) {
            Float level = 0.025F;

            if (levelIndex >= 0) level = dorraRa.volumeLevel[levelIndex];

            // The level is mapped back to a slider index, so the slider shows where the starting
            // gain sits in the table.
            levelIndex = findVolumeIndex(level.floatValue());

            gainControl.setLevel(level.floatValue());

            sliderVolume.setValue(levelIndex);
        }
    }

    /**
     * Linear scan for the first table entry at or above the level. With a table of 0.0, 0.05, 0.1,
     * a level of 0.025 maps to index 1. A level above every entry yields 0.
     */
    private int findVolumeIndex(float level) {
        for (int i=0; i < dorraRa.volumeLevel.length; i++)
             if (level <= dorraRa.volumeLevel[i]) return i;

        return 0;
    }


    /**
     * Flips the dock flag first and then hands the move to the switch thread: action 2 for the
     * album image, action 1 for live video. With nothing shown, neither the flag nor the thread is
     * touched.
     */
    synchronized void switchContainer() {
        if (visualComponent instanceof AlbumComponent) {
            undocked = !undocked;
            switchThread.requestAction(2);
        }
        else if (visualComponent != null) {
            undocked = !undocked;
            switchThread.requestAction(1);
        }
    }


    /**
     * The component is removed from whichever container the current flag selects, then the
     * receiver is closed and any close error ignored. The title is shared with audio, so
     * cancelling video also clears it. The undocked flag itself is left as it was.
     */
    void cancelVideoStream() {
        if (undocked) {
            undockedFrame.getContentPane().removeAll();
            undockedFrame.setVisible(false);
        }
        else panelViewer.removeAll();

        try { ReceiverFactory.closeReceiver(videoReceiver); }
        catch (Exception e) { }

        visualComponent = null;
        videoResolution = null;
        videoReceiver = null;
        videoFormat = null;
        mediaTitle = videoInfo = null;

        videoStarted = false;

        updateLabels();
    }


    /**
     * The audio receiver is nulled before the slider is reset to 0. If that reset reaches
     * onVolumeChanged, levelIndex keeps the user's last position for the next audio stream.
     */
    void cancelAudioStream() {
        try { ReceiverFactory.closeReceiver(audioReceiver); }
        catch (Exception e) { }

        audioReceiver = null;
        audioFormat = null;
        mediaTitle = audioInfo = null;
        audioStarted = false;

        sliderVolume.setValue(0);

        updateLabels();
    }


    /**
     * Voice has no widgets of its own, so only the receiver and its flag are reset.
     */
    void cancelVoiceStream() {
        try { ReceiverFactory.closeReceiver(voiceReceiver); }
        catch (Exception e) { }

        voiceReceiver = null;
        voiceStarted = false;

        updateLabels();
    }


    /**
     * Scans the video player's controls. A format control counts only when it is Owned and not
     * owned by a source stream or data source; the last video format found wins. Bit-rate and
     * frame-rate controls count only when owned by a Controller. The else-if order matters: a
     * control that is both a format control and a rate control is only seen as a format control.
     */
    private void findVideoControls() {
        Control[] controls = videoReceiver.getPlayer().getControls();

        for (int i = 0; i < controls.length; i++) {
            if (controls[i] == null) continue;

            if (controls[i] instanceof FormatControl) {
                if (controls[i] instanceof Owned) {
                    Object owner = ((Owned)controls[i]).getOwner();

                    // Controls on the source side are skipped, so the format kept comes from a
                    // control with some other owner, such as the player.
                    if (owner instanceof SourceStream || owner instanceof DataSource)
                        continue;

                    Format format = ((FormatControl)controls[i]).getFormat();

                    if (format instanceof VideoFormat) {
                        videoFormat = (VideoFormat) format;
                    }
                }
            }
            else if (controls[i] instanceof TrackControl) { }
            else if (controls[i] instanceof BitRateControl) {
                BitRateControl brc = (BitRateControl) controls[i];

		if (brc instanceof Owned) {
		    Object owner = ((Owned)brc).getOwner();

		    if (owner instanceof Controller) receiverVideoBitRateControl = brc;
                }
            }
            else if (controls[i] instanceof FrameRateControl) {
		FrameRateControl frc = (FrameRateControl) controls[i];

		if (frc instanceof Owned) {
		    Object owner = ((Owned)frc).getOwner();

		    if (owner instanceof Controller) videoFrameRateControl = frc;
                }
            }
            else if (controls[i] instanceof GainControl) { }
            else if (controls[i] instanceof MonitorControl) { }
            else if (controls[i] instanceof Owned) {
                // This branch reads the owner but changes no state for any owner type.
                Object owner = ((Owned)controls[i]).getOwner();

                if (((Owned)controls[i]).getOwner() instanceof CaptureDevice) { }
                else if (((Owned)controls[i]).getOwner() instanceof SourceStream) { }
                else if (((Owned)controls[i]).getOwner() instanceof DataSource) { }
            }
            else if (controls[i] instanceof CachingControl) { }
        }
    }


    /**
     * Same selection rules as findVideoControls, applied to the given receiver's player. An audio
     * player that exposes a frame-rate control owned by a Controller also replaces
     * videoFrameRateControl.
     */
    private void findAudioControls(RtpReceiver mediaReceiver) {
        Control[] controls = mediaReceiver.getPlayer().getControls();

        for (int i = 0; i < controls.length; i++) {
            if (controls[i] == null) continue;

            if (controls[i] instanceof FormatControl) {
                if (controls[i] instanceof Owned) {
                    Object owner = ((Owned)controls[i]).getOwner();

                    if (owner instanceof SourceStream || owner instanceof DataSource)
                        continue;

                    Format format = ((FormatControl)controls[i]).getFormat();

                    if (format instanceof AudioFormat) {
                        audioFormat =(AudioFormat) format;
                    }
                }
            }
            else if (controls[i] instanceof BitRateControl) {
                BitRateControl brc = (BitRateControl) controls[i];

		if (brc instanceof Owned) {
		    Object owner = ((Owned)brc).getOwner();

		    if (owner instanceof Controller) receiverAudioBitRateControl = brc;
                }
            }
            else if (controls[i] instanceof FrameRateControl) {
		FrameRateControl frc = (FrameRateControl) controls[i];

		if (frc instanceof Owned) {
		    Object owner = ((Owned)frc).getOwner();

		    if (owner instanceof Controller) videoFrameRateControl = frc;
                }
            }
            else if (controls[i] instanceof GainControl) { }
        }
    }


    /**
     * Rebuilds the media section from the current fields. With no video or audio receiver both
     * labels are disabled and blank. With either receiver both are enabled, and the missing one
     * shows a "not available" text. The slider follows audioStarted, not just the receiver. The
     * undock button is enabled whenever something is displayed.
     */
    final void updateLabels() {
        labelTitle.setText(mediaTitle);

        if (videoReceiver == null && audioReceiver == null) {
            labelVideo.setEnabled(false);
            labelVideoInfo.setText(null);

            labelAudio.setEnabled(false);
            labelAudioInfo.setText(null);
        }
        else {
            labelVideo.setEnabled(true);
            labelAudio.setEnabled(true);

            if (videoReceiver != null) labelVideoInfo.setText(videoInfo);
            else labelVideoInfo.setText("[no video available]");

            if (audioReceiver != null) labelAudioInfo.setText(audioInfo);
            else labelAudioInfo.setText("[no audio available]");
        }

        sliderVolume.setEnabled(audioStarted);

        buttonUndock.setText(undocked? "Dock" : "Undock");
        buttonUndock.setEnabled(visualComponent != null);

        repaint();
    }


    /**
     * Synchronized read, so other threads see the flag as last written under the same monitor.
     */
    synchronized boolean undocked() {
        return undocked;
    }


    /**
     * Stops the switch thread, then closes each receiver in its own try, so a failure on one still
     * lets the others close. The undocked frame is disposed and a garbage collection is requested.
     */
    synchronized void dispose() {
        switchThread.interrupt();
        try { ReceiverFactory.closeReceiver(videoReceiver); }
        catch (Exception e) { }

        try { ReceiverFactory.closeReceiver(audioReceiver); }
        catch (Exception e) { }

        try { ReceiverFactory.closeReceiver(voiceReceiver); }
        catch (Exception e) { }

        if (undockedFrame != null) undockedFrame.dispose();

        System.gc();
    }


    /**
     * Timed wait on the private lock. wait requires holding that monitor, hence the synchronized
     * block. An interrupt ends the wait early and is swallowed, which clears the thread's
     * interrupt status.
     */
    void pause(int miliseconds) {
        synchronized (lock) {
            try { lock.wait(miliseconds); }
            catch (InterruptedException e) { }
        }
    }

    // MouseListener
    
    public void mouseClicked(MouseEvent mouseEvent) {
        // The label's text becomes the scheme-specific part of a mailto URI; the three-argument
        // URI constructor quotes characters that are illegal there. Any failure, such as no mail
        // client, is ignored.
        try { dorraRa.desktop.mail(new URI("mailto", ((JLabel)mouseEvent.getSource()).getText(), null)); }
        catch (Exception e) { }
    }

    public void mousePressed(MouseEvent mouseEvent) { }

    public void mouseReleased(MouseEvent mouseEvent) { }

    /**
     * Hand cursor on hover marks the email as clickable; mouseExited restores the default.
     */
    public void mouseEntered(MouseEvent mouseEvent) {
        labelEmailValue.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent mouseEvent) {
        labelEmailValue.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */

      private void initComponents()
      {
        // Creates every widget, including the undocked frame, which is built once here and reused
        // for each undock.
        undockedFrame = new javax.swing.JFrame();
        panelCallControl = new javax.swing.JPanel();
        labelIcon = new javax.swing.JLabel();
        labelContact = new javax.swing.JLabel();
        labelEmailName = new javax.swing.JLabel();
        labelEmailValue = new javax.swing.JLabel();
        labelDurationName = new javax.swing.JLabel();
        labelDurationValue = new javax.swing.JLabel();
        buttonEnd = new javax.swing.JButton();
        panelViewer = new javax.swing.JPanel();
        panelMediaControl = new javax.swing.JPanel();
        labelTitle = new javax.swing.JLabel();
        labelVideo = new javax.swing.JLabel();
        labelVideoInfo = new javax.swing.JLabel();
        labelAudio = new javax.swing.JLabel();
        labelAudioInfo = new javax.swing.JLabel();
        sliderVolume = new javax.swing.JSlider();
        buttonUndock = new javax.swing.JButton();
        buttonSend = new javax.swing.JButton();

        undockedFrame.setTitle("Undocked Viewer");
        undockedFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        undockedFrame.setName("player");
        undockedFrame.setUndecorated(true);
        // A one-row grid lets the single component added in undocked mode fill the whole frame.
        undockedFrame.getContentPane().setLayout(new java.awt.GridLayout(1, 0));

        panelCallControl.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelCallControl.setMaximumSize(new java.awt.Dimension(0, 0));
        panelCallControl.setMinimumSize(new java.awt.Dimension(200, 200));
        panelCallControl.setPreferredSize(new java.awt.Dimension(200, 151));
        labelIcon.setFont(new java.awt.Font("Tahoma", 1, 11));
        labelIcon.setForeground(new java.awt.Color(0, 51, 153));
        labelIcon.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelIcon.setMaximumSize(new java.awt.Dimension(200, 200));
        labelIcon.setMinimumSize(new java.awt.Dimension(50, 50));
        labelIcon.setPreferredSize(new java.awt.Dimension(50, 50));
        labelContact.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        labelContact.setText("contact name");
        labelContact.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        labelEmailName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelEmailName.setText("Email:");
        labelEmailValue.setForeground(new java.awt.Color(0, 51, 255));
        labelEmailValue.setText("email");
        labelDurationName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelDurationName.setText("Call duration:");
        labelDurationValue.setText("call duration");
        buttonEnd.setText("End Call");
        buttonEnd.setToolTipText("Terminate current call");
        buttonEnd.setFocusable(false);
        buttonEnd.setMargin(new java.awt.Insets(2, 8, 2, 8));
        buttonEnd.setMaximumSize(new java.awt.Dimension(70, 24));
        buttonEnd.setMinimumSize(new java.awt.Dimension(70, 24));
        buttonEnd.setPreferredSize(new java.awt.Dimension(70, 24));
        // The listener gets this panel, and onEndCall interrupts the connection.
        buttonEnd.addActionListener(new EndCallListener(this));

        javax.swing.GroupLayout panelCallControlLayout = new javax.swing.GroupLayout(panelCallControl);
        panelCallControl.setLayout(panelCallControlLayout);
        panelCallControlLayout.setHorizontalGroup(
        	panelCallControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(panelCallControlLayout.createSequentialGroup()
        		.addContainerGap()
        		.addComponent(buttonEnd, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addGap(116, 116, 116))
        	.addGroup(panelCallControlLayout.createSequentialGroup()
        		.addGap(10, 10, 10)
        		.addComponent(labelEmailName)
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(labelEmailValue, javax.swing.GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE))
        	.addGroup(panelCallControlLayout.createSequentialGroup()
        		.addGap(10, 10, 10)
        		.addComponent(labelIcon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(labelContact, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
        		.addContainerGap())
        	.addGroup(panelCallControlLayout.createSequentialGroup()
        		.addGap(10, 10, 10)
        		.addComponent(labelDurationName)
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(labelDurationValue, javax.swing.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE))
        );
        // The vertical sequence is icon and contact, email, duration, then the End Call button,
        // with extra space collecting at the bottom.
        panelCallControlLayout.setVerticalGroup(
        	panelCallControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(panelCallControlLayout.createSequentialGroup()
        		.addGap(11, 11, 11)
        		.addGroup(panelCallControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        			.addComponent(labelIcon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addComponent(labelContact, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addGroup(panelCallControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        			.addComponent(labelEmailName)
        			.addComponent(labelEmailValue))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addGroup(panelCallControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        			.addComponent(labelDurationName)
        			.addComponent(labelDurationValue))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        		.addComponent(buttonEnd, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Linking heights keeps the name and value labels of the email and duration rows aligned.
        panelCallControlLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {labelDurationName, labelEmailName});
        panelCallControlLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {labelDurationValue, labelEmailValue});
        panelViewer.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelViewer.setMinimumSize(new java.awt.Dimension(0, 0));
        panelViewer.setPreferredSize(new java.awt.Dimension(0, 0));
        // The listener gets this panel, and onPanelResized refits the shown content to the new
        // size.
        panelViewer.addComponentListener(new ResizeListener(this));

        // With no layout manager, children are sized and placed only by this class's setSize and
        // setLocation calls, which is why the insets are subtracted by hand.
        panelViewer.setLayout(null);

        panelMediaControl.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelMediaControl.setPreferredSize(new java.awt.Dimension(200, 100));
        labelTitle.setMaximumSize(new java.awt.Dimension(174, 14));
        labelTitle.setMinimumSize(new java.awt.Dimension(174, 14));
        labelTitle.setPreferredSize(new java.awt.Dimension(174, 14));
        labelVideo.setText("Video:");
        labelVideo.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        labelVideoInfo.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        labelVideoInfo.setMaximumSize(new java.awt.Dimension(140, 14));
        labelVideoInfo.setMinimumSize(new java.awt.Dimension(140, 14));
        labelVideoInfo.setPreferredSize(new java.awt.Dimension(140, 14));
        labelAudio.setText("Audio:");
        labelAudio.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        labelAudioInfo.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        labelAudioInfo.setMaximumSize(new java.awt.Dimension(139, 14));
        labelAudioInfo.setMinimumSize(new java.awt.Dimension(139, 14));
        labelAudioInfo.setPreferredSize(new java.awt.Dimension(139, 14));
        // This maximum is temporary; the constructor resets it to the last volumeLevel index.
        sliderVolume.setMaximum(10);
        sliderVolume.setToolTipText("Audio track level control");
        sliderVolume.setValue(0);
        sliderVolume.setEnabled(false);
        sliderVolume.setMinimumSize(new java.awt.Dimension(100, 24));
        sliderVolume.setPreferredSize(new java.awt.Dimension(74, 24));
        // The listener gets this panel, and onVolumeChanged applies the slider's position to the
        // audio gain.
        sliderVolume.addChangeListener(new ViewerVolumeListener(this));

        buttonUndock.setText("Undock");
        buttonUndock.setToolTipText("Switch viewer to undocked mode and back");
        buttonUndock.setMaximumSize(new java.awt.Dimension(70, 24));
        buttonUndock.setMinimumSize(new java.awt.Dimension(70, 24));
        buttonUndock.setPreferredSize(new java.awt.Dimension(70, 24));
        // The listener gets this panel, and onUndockClicked toggles docking through
        // switchContainer.
        buttonUndock.addActionListener(new ViewerUndockListener(this));

        buttonSend.setText("Send File");
        buttonSend.setToolTipText("Switch viewer to undocked mode and back");
        buttonSend.setEnabled(false);
        buttonSend.setMargin(new java.awt.Insets(2, 4, 2, 4));
        buttonSend.setMaximumSize(new java.awt.Dimension(70, 24));
        buttonSend.setMinimumSize(new java.awt.Dimension(70, 24));
        buttonSend.setPreferredSize(new java.awt.Dimension(70, 24));
        // The listener gets this panel and leads to onSendClicked. The button is also hidden by
        // the constructor.
        buttonSend.addActionListener(new  ViewerSendListener(this));

        javax.swing.GroupLayout panelMediaControlLayout = new javax.swing.GroupLayout(panelMediaControl);
        panelMediaControl.setLayout(panelMediaControlLayout);
        panelMediaControlLayout.setHorizontalGroup(
        	panelMediaControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(panelMediaControlLayout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(panelMediaControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        			.addComponent(labelTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 176, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addGroup(panelMediaControlLayout.createSequentialGroup()
        				.addComponent(labelVideo)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(labelVideoInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE))
        			.addGroup(panelMediaControlLayout.createSequentialGroup()
        				.addComponent(labelAudio)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(labelAudioInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE))
        			.addComponent(sliderVolume, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addComponent(buttonUndock, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addComponent(buttonSend, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        		.addContainerGap(10, Short.MAX_VALUE))
        );
        // The vertical sequence is title, video, audio, slider and undock button, then a fixed
        // 67-pixel gap before the send button.
        panelMediaControlLayout.setVerticalGroup(
        	panelMediaControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(panelMediaControlLayout.createSequentialGroup()
        		.addContainerGap()
        		.addComponent(labelTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addGroup(panelMediaControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
        			.addComponent(labelVideo)
        			.addComponent(labelVideoInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addGroup(panelMediaControlLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
        			.addComponent(labelAudio)
        			.addComponent(labelAudioInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(sliderVolume, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		.addComponent(buttonUndock, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addGap(67, 67, 67)
        		.addComponent(buttonSend, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        		.addContainerGap(98, Short.MAX_VALUE))
        );
        panelMediaControlLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {labelAudio, labelAudioInfo, labelTitle, labelVideo, labelVideoInfo});
        // Outer layout: the call and media controls share a left column, and the viewer takes the
        // remaining width and height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
        	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
        			.addComponent(panelMediaControl, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addComponent(panelCallControl, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        		.addComponent(panelViewer, javax.swing.GroupLayout.DEFAULT_SIZE, 567, Short.MAX_VALUE)
        		.addContainerGap())
        );
        layout.setVerticalGroup(
        	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
        		.addContainerGap()
        		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        			.addComponent(panelViewer, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
        			.addGroup(layout.createSequentialGroup()
        				.addComponent(panelCallControl, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        				.addComponent(panelMediaControl, javax.swing.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)))
        		.addContainerGap())
        );
      }


    /**
     * Ending the call is left to the connection, which is interrupted here; this panel does not
     * tear anything down itself.
     */
    void onEndCall(ActionEvent event) {
        connection.interrupt();
    }


    /**
     * The slider value indexes volumeLevel directly. With no audio receiver the gain lookup throws
     * and the exception is swallowed, so the slider moves without effect and levelIndex keeps its
     * previous value.
     */
    void onVolumeChanged(ChangeEvent event) {
        try {
            int index = sliderVolume.getValue();

            // we keep the last moved volume slider position when media instance is new
            if (audioReceiver != null) levelIndex = index;

            audioReceiver.getPlayer().getGainControl().setLevel(dorraRa.volumeLevel[index]);
        }
        catch (Exception e) { }
    }


    /**
     * Does nothing while undocked or with nothing shown. Otherwise it refits to the panel minus
     * the insets. The album rescales from the stored full-size image each time, so repeated
     * resizes do not compound scaling loss. Live video goes through fitVisualComponent.
     */
    void onPanelResized(ComponentEvent event) {
        if (undocked || visualComponent == null) return;

        Dimension size = panelViewer.getSize();

        size.width -= (insetsLeft + insetsRight);
        size.height -= (insetsTop + insetsBottom);

        if (visualComponent instanceof AlbumComponent)
            albumComponent.setImage(MediaUtils.scaleImage(image, size));
        else
            fitVisualComponent(size);
    }


    /**
     * Button handler that toggles between docked and undocked through switchContainer.
     */
    final void onUndockClicked(ActionEvent event) {
        switchContainer();
    }


    final void onSendClicked(ActionEvent event) {
    }


      // Variables declaration
      private javax.swing.JButton buttonEnd;
      private javax.swing.JButton buttonSend;
      private javax.swing.JButton buttonUndock;
      private javax.swing.JLabel labelAudio;
      private javax.swing.JLabel labelAudioInfo;
      private javax.swing.JLabel labelContact;
      private javax.swing.JLabel labelDurationName;
      private javax.swing.JLabel labelDurationValue;
      private javax.swing.JLabel labelEmailName;
      private javax.swing.JLabel labelEmailValue;
      private javax.swing.JLabel labelIcon;
      private javax.swing.JLabel labelTitle;
      private javax.swing.JLabel labelVideo;
      /**
       * Package-visible, unlike most labels, so other classes in the package can reach it.
       */
      JLabel labelVideoInfo;
      private javax.swing.JPanel panelCallControl;
      private javax.swing.JPanel panelMediaControl;
      /**
       * Null-layout container that holds the docked video or album component inside the 2-pixel
       * insets.
       */
      JPanel panelViewer;
      private javax.swing.JSlider sliderVolume;
      /**
       * Undecorated frame used in undocked mode; receiveImage and update add the content to it,
       * and dispose releases it.
       */
      JFrame undockedFrame;
      // End of variables declaration

}
