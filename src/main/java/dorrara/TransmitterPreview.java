package dorrara;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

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
import javax.media.control.QualityControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.protocol.SourceStream;
import javax.media.rtp.InvalidSessionAddressException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * A non-modal dialog previewing what is being transmitted. currentOwner is one of "Microphone",
 * "Camera", "Player" or "Album", or null when idle. The voice stream is kept apart from the video
 * and audio streams so it can survive feed changes.
 */
class TransmitterPreview
extends JDialog
implements MouseWheelListener, MediaStateListener
{
	private final Dimension origSize;
	private final int marginHoriz, marginVert;
	private final int insetsTop, insetsLeft, insetsRight, insetsBottom;

	private Properties props;
	private DorraRa dorraRa;

	/**
	 * Compared only against "Microphone", "Camera", "Player" and "Album"; null means no feed.
	 */
	String currentOwner;
	private RtpTransmitter voiceTransmitter;
	private RtpTransmitter videoTransmitter;
	private RtpTransmitter audioTransmitter;
	private AlbumTransmitter albumTransmitter;
	private RtpReceiver voiceReceiver;
	private RtpReceiver videoReceiver;
	private RtpReceiver audioReceiver;

	VideoFormat videoFormat;
	AudioFormat audioFormat;

	private Component visualComponent;
	private AlbumView albumComponent;

	private BitRateControl h263BitRateControl;
	private QualityControl jpegQualityControl;
	private BitRateControl audioBitRateControl;
	BitRateControl receiverVideoBitRateControl;
	BitRateControl receiverAudioBitRateControl;
	FrameRateControl videoFrameRateControl;

	/**
	 * The base size that wheel scaling and resizing start from; actualResolution is the player's
	 * preferred size at the last update.
	 */
	private Dimension videoResolution;
	Dimension actualResolution;
	private float widthIncrement;
	private float heightIncrement;

	/**
	 * Wheel steps above the base size; never negative.
	 */
	private int scaleCount;

	private Point windowPosition;
	private boolean initialized;
	private StatsRefresher infoUpdater;

	/**
	 * -1 means no volume has been chosen yet; setInitLevel then uses its default level.
	 */
	private int levelIndex = -1;


	TransmitterPreview(DorraRa dorraRa)
	{
		super(dorraRa, false);

		this.props = Settings.getSettings();
		this.dorraRa = dorraRa;

        initComponents();
		resetDisplay();
        setResizable(false);

		// Read after initComponents has packed the dialog; every resize uses this as its lower
		// bound.
		this.origSize = getSize();

		// The margins are whatever the dialog adds around the monitor panel. For example, a
		// 560x340 dialog around a 324x284 panel gives 236 and 56, added back by the resize
		// methods.
		marginHoriz = origSize.width - panelVideoMonitor.getSize().width;
		marginVert = origSize.height - panelVideoMonitor.getSize().height;

        insetsLeft = panelVideoMonitor.getInsets().left;
        insetsRight = panelVideoMonitor.getInsets().right;
        insetsTop = panelVideoMonitor.getInsets().top;
        insetsBottom = panelVideoMonitor.getInsets().bottom;
	}


	/**
	 * Centers on the owner only the first time; later shows keep the window where it is.
	 */
	public void setVisible(boolean visible)
	{
		if (this.windowPosition == null)
		{
			this.windowPosition = MediaUtils.centerLocation(this.dorraRa, this);
			this.setLocation(this.windowPosition);
		}

		super.setVisible(visible);
	}


	/**
	 * Only the voice stream stops here. The display and the refresh thread are reset only when the
	 * microphone owns the preview, so a camera, player or album preview stays up.
	 */
	synchronized void resetVoice()
	{
		// Stop voice media for all active contacts.
		this.stopVoiceSessions();
		this.voiceTransmitter = null;
		
		// Release decoder.
		if (this.voiceReceiver != null)
			ReceiverFactory.releaseReceiver(this.voiceReceiver);
		this.voiceReceiver = null;

		// Reset media info.
		if (this.currentOwner != null)
		if (this.currentOwner.equals("Microphone"))
		{
			this.currentOwner = null;

            // Stop the preview feed info refresh thread.
            if (this.infoUpdater != null)
                this.infoUpdater.interrupt();
            this.infoUpdater = null;

            // Reset display.
            this.resetDisplay();
		}
	}


	/**
	 * Contacts are told to stop before the transmitters stop, and the receivers are released
	 * after. Every media field is nulled whether or not it was set.
	 */
	synchronized void resetMedia(boolean voiceSkip)
	{
		// Clear the owner first. isOwned and the notification senders then treat the preview as
		// idle while streams are torn down, and resetDisplay relies on it being null.
		this.currentOwner = null;

		// Clear the preview panel.
		this.panelVideoMonitor.removeAll();

		// Stop all video and audio media for all active contacts.
		this.stopVideoSessions();
		this.stopAudioSessions();

		// Release encoder & remote ports.
		if (this.videoTransmitter != null)
			this.videoTransmitter.releaseRemotePorts();
		this.videoTransmitter = null;
		if (this.audioTransmitter != null)
			this.audioTransmitter.releaseRemotePorts();
		this.audioTransmitter = null;

		// Release decoder.
		if (this.videoReceiver != null)
			ReceiverFactory.releaseReceiver(this.videoReceiver);
		this.videoReceiver = null;
		if (this.audioReceiver != null)
			ReceiverFactory.releaseReceiver(this.audioReceiver);
		this.audioReceiver = null;

		// Release album transmitter, if not null.
		if (this.albumTransmitter != null)
			this.albumTransmitter.stop();
		this.albumTransmitter = null;

		// Reset display info on the preview panel.
		this.resetDisplay();

		// Restart the voice feed unless told to skip it.
		if (!voiceSkip)
		if (this.voiceTransmitter != null)
		{
			try
			{
				// Re-read the voice controls, then restart the voice feed.
				this.detectAudioControls(this.voiceReceiver);
				this.startVoiceFeed(this.voiceTransmitter);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Leaves visualComponent and audioBitRateControl as they are. Clearing initialized makes
	 * quality changes no-ops until a feed starts.
	 */
	private void resetDisplay()
	{
		this.videoFormat = null;
		this.audioFormat = null;

		this.albumComponent = null;

		this.h263BitRateControl = null;
		this.jpegQualityControl = null;
		this.receiverVideoBitRateControl = null;
		this.receiverAudioBitRateControl = null;
		this.videoFrameRateControl = null;

		this.videoResolution = null;
		this.actualResolution = null;

		// Reset information display.
        this.jLabel2.setText("Video Format:");
		// The mic test call also disables the audio labels, which it shares with
		// setAudioControlsEnabled.
		this.setVideoControlsEnabled(false);
		this.setMicTestControlsEnabled(false);

        // Every caller clears currentOwner before calling this, so the change event from this
        // slider reset matches no owner in onQualityChanged and writes no setting.
        this.sliderVideoQuality.setValue(0);
		this.labelCurrentFeed.setText("");
		this.labelVideoFormat.setText("");
		this.labelResolution.setText("");
		this.labelFrameRate.setText("");
		this.labelVideoBitrate.setText("");
		this.labelAudioFormat.setText("");
		this.labelSampleRate.setText("");
		this.labelChannels.setText("");
		this.labelAudioBitrate.setText("");

		this.initialized = false;

		this.repaint();
	}


	private void setVideoControlsEnabled(boolean enabled)
	{
        this.jLabel1.setEnabled(enabled);
        this.jLabel2.setEnabled(enabled);
        this.jLabel3.setEnabled(enabled);
        this.jLabel4.setEnabled(enabled);
        this.jLabel5.setEnabled(enabled);
        this.labelVideoQuality.setEnabled(enabled);
        this.sliderVideoQuality.setEnabled(enabled);
	}


	private void setAudioControlsEnabled(boolean enabled)
	{
        this.jLabel1.setEnabled(enabled);
        this.jLabel6.setEnabled(enabled);
        this.jLabel7.setEnabled(enabled);
        this.jLabel8.setEnabled(enabled);
        this.jLabel9.setEnabled(enabled);
	}


	/**
	 * Covers the same labels as setAudioControlsEnabled plus the mic test row. It always resets
	 * the button text to "On", matching a muted voice player.
	 */
	private void setMicTestControlsEnabled(boolean enabled)
	{
        this.jLabel1.setEnabled(enabled);
        this.jLabel6.setEnabled(enabled);
        this.jLabel7.setEnabled(enabled);
        this.jLabel8.setEnabled(enabled);
        this.jLabel9.setEnabled(enabled);
        this.labelMicTest.setEnabled(enabled);
        this.labelMicTest.setVisible(enabled);

        this.buttonMicTest.setText("On");
        this.buttonMicTest.setEnabled(enabled);
        this.buttonMicTest.setVisible(enabled);
	}


	/**
	 * A gain of exactly 0 counts as muted. Any other level is muted on the next click. The button
	 * shows the action the next click will take. Only reachable while the voice receiver exists,
	 * since the button is enabled only with the mic test row.
	 */
	private void toggleMicTest()
	{
		GainControl gainControl = this.voiceReceiver.getPlayer().getGainControl();
		if (gainControl.getLevel() == 0f)
		{
			gainControl.setLevel(1f);
			this.buttonMicTest.setText("Off");
		}
		else
		{
			gainControl.setLevel(0f);
			this.buttonMicTest.setText("On");
		}
	}


	/**
	 * Claims the preview only when nothing owns it. The first call creates the voice receiver and
	 * broadcasts to every active call; later calls only enable the mic test row when the
	 * microphone owns the preview.
	 */
	synchronized void startVoiceFeed(RtpTransmitter voiceTransmitter)
	{
		if (voiceTransmitter == null)
			return;
		if (this.currentOwner == null)
			this.currentOwner = "Microphone";

		if (this.voiceTransmitter == null)
		{
			this.voiceTransmitter = voiceTransmitter;

			// Retry receiver creation while the local port is in use, leasing
			// new ports each time; give up after ten tries or on other errors.
			for (int retries = 10; ; retries--)
			{
				try
				{
					this.voiceReceiver =
						ReceiverFactory.createReceiver(true, null,
							this.dorraRa.getServerMessenger().getLocalAddress(),
							voiceTransmitter.getLocalPorts(),
							AudioFormat.class, this);
				}
				catch (InvalidSessionAddressException e)
				{
					String errorText = e.getMessage().trim().toLowerCase();
					if (errorText.startsWith("can't open local data port:") && retries > 0)
					{
						errorText = errorText.substring(errorText.indexOf(":")).trim();
						if (voiceTransmitter.leaseLocalPorts() != null)
							continue;
					}
				}
				break;
			}

			if (this.voiceReceiver != null)
			{
				this.voiceReceiver.configureBuffer(100);
				// A null contact means every active call is notified.
				this.sendVoiceNotification(null, null);
			}
		}
		else
		if (this.currentOwner.equals("Microphone"))
		{
			// Turn on microphone test controls if already transmitting voice.
			this.setMicTestControlsEnabled(true);
		}

        // Start player feed info update thread if not already running.
        if (this.infoUpdater == null)
        {
            this.infoUpdater = new StatsRefresher(this);
            this.infoUpdater.start();
        }

		// Lets quality changes take effect and makes closing save settings.
		this.initialized = true;
	}


	/**
	 * Replaces any video, audio or album feed. A transmitter with no local ports gets no receiver,
	 * and its stream is not previewed.
	 */
	synchronized void startFeed(String currentOwner,
		RtpTransmitter videoTransmitter, RtpTransmitter audioTransmitter)
	{
		if (currentOwner == null)
			return;

		// Mute local voice playback before switching feeds so a running mic test stops being
		// heard.
		if (this.voiceReceiver != null)
			this.voiceReceiver.getPlayer().getGainControl().setLevel(0f);

		// Pass true so the voice stream keeps running. With false, resetMedia would hand the
		// preview to the microphone, only to be replaced on the next line.
		this.resetMedia(true);
		this.currentOwner = currentOwner;
		this.videoTransmitter = videoTransmitter;
		this.audioTransmitter = audioTransmitter;

		try
		{
            if (videoTransmitter != null)
			if (videoTransmitter.getLocalPorts() != null)
			{
				this.h263BitRateControl = videoTransmitter.getBitRateControl();
				this.jpegQualityControl = videoTransmitter.getQualityControl();

				// Retry receiver creation while the local port is in use, leasing
				// new ports each time; give up after ten tries or on other errors.
				for (int retries = 10; ; retries--)
				{
					try
					{
						this.videoReceiver =
							ReceiverFactory.createReceiver(true, null,
								this.dorraRa.getServerMessenger().getLocalAddress(),
								videoTransmitter.getLocalPorts(),
								VideoFormat.class, this);
					}
					catch (InvalidSessionAddressException e)
					{
						String errorText = e.getMessage().trim().toLowerCase();
						if (errorText.startsWith("can't open local data port:") && retries > 0)
						{
							errorText = errorText.substring(errorText.indexOf(":")).trim();
							if (videoTransmitter.leaseLocalPorts() != null)
								continue;
						}
					}
					break;
				}

				if (this.videoReceiver != null)
				{
					this.videoReceiver.configureBuffer(200);
					this.sendVideoNotification(null, null);
				}
			}

            if (audioTransmitter != null)
			if (audioTransmitter.getLocalPorts() != null)
			{
	            this.audioBitRateControl = audioTransmitter.getBitRateControl();

				// Retry receiver creation while the local port is in use, leasing
				// new ports each time; give up after ten tries or on other errors.
				for (int retries = 10; ; retries--)
				{
					try
					{
						this.audioReceiver =
							ReceiverFactory.createReceiver(true, null,
								this.dorraRa.getServerMessenger().getLocalAddress(),
								audioTransmitter.getLocalPorts(),
								AudioFormat.class, this);
					}
					catch (InvalidSessionAddressException e)
					{
						String errorText = e.getMessage().trim().toLowerCase();
						if (errorText.startsWith("can't open local data port:") && retries > 0)
						{
							errorText = errorText.substring(errorText.indexOf(":")).trim();
							if (audioTransmitter.leaseLocalPorts() != null)
								continue;
						}
					}
					break;
				}

				if (this.audioReceiver != null)
				{
					this.audioReceiver.configureBuffer(200);
					this.sendAudioNotification(null, null);
				}
			}

            // Start player feed info update thread if not already running.
            if (this.infoUpdater == null)
            {
                this.infoUpdater = new StatsRefresher(this);
                this.infoUpdater.start();
            }

			this.initialized = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * An album feed uses no receivers; images arrive through update(byte[], boolean) once
	 * albumComponent is set.
	 */
	synchronized void startFeed(String currentOwner,
		AlbumTransmitter albumTransmitter)
	{
		if (currentOwner == null)
			return;

		this.resetMedia(true);
		this.currentOwner = currentOwner;
		this.albumTransmitter = albumTransmitter;

		// Set information display for images.
        this.jLabel1.setEnabled(true);
        this.jLabel2.setText("Image Size:");
        this.jLabel2.setEnabled(true);
        this.jLabel3.setEnabled(true);
        this.labelVideoQuality.setEnabled(true);
        this.sliderVideoQuality.setEnabled(true);

		// This runs while initialized is still false from resetMedia, so the change event returns
		// early instead of writing the quality back. A quality of 0.7 puts the slider at 7.
		this.sliderVideoQuality.setValue(
			(int)(10f * albumTransmitter.getQuality()));

		this.albumComponent = new AlbumView(this);
		this.panelVideoMonitor.add(this.albumComponent);

		this.labelCurrentFeed.setText(this.currentOwner);
		this.initialized = true;
	}


    //
    // MEDIA STATE LISTENER METHODS
    //

	public boolean isReady(RtpReceiver receiver)
	{
		// Callbacks are accepted only from the current receivers; a receiver from an earlier feed
		// gets false.
		if (receiver == this.videoReceiver ||
			receiver == this.audioReceiver ||
			receiver == this.voiceReceiver)
			return true;

		return false;
	}


	/**
	 * The receiver is matched by identity. A receiver that is no longer current falls through
	 * every branch and changes nothing.
	 */
	public synchronized void update(RtpReceiver receiver)
	{
		// Determine which receiver called this method.
		if (receiver == this.videoReceiver)
		{
			// Attempt to read player video format information and set up
			// the display. We catch the null pointer that'll be thrown if
			// the format control is not yet available.
			try
			{
				// This must set videoFormat. If the format control isn't available yet, the null
				// format throws below, and the catch shows the error dialog.
				this.readVideoControls();

				// Set correct quality slider position.
				if (this.videoFormat.getEncoding().equals("h263/rtp"))
				if (this.h263BitRateControl != null)
				{
					int bitRate = this.h263BitRateControl.getBitRate();
					this.sliderVideoQuality.setValue(MediaUtils.nearestBitRateIndex(bitRate));
				}
				if (this.videoFormat.getEncoding().equals("jpeg/rtp"))
				if (this.jpegQualityControl != null)
					this.sliderVideoQuality.setValue(
						(int)(10f * this.jpegQualityControl.getQuality()));

				this.visualComponent = this.videoReceiver.getPlayer().getVisualComponent();

	            // Boolean.valueOf treats a missing property as false, so the background is left
	            // alone unless the setting is "true".
	            if (Boolean.valueOf(this.props.getProperty("player.remove.pink")))
	            	this.visualComponent.setBackground(this.panelVideoMonitor.getBackground());

				// Get the initial player resolution and set the frame accordingly.
				// Store the vector and calculate the size increments.
				this.actualResolution = this.visualComponent.getPreferredSize();
				// The first update takes the player's preferred size as the base. Later updates,
				// for example after adjustAspect, force the stored base size back onto the new
				// visual component.
				if (this.videoResolution == null)
				{
					this.videoResolution = this.visualComponent.getPreferredSize();
				}
				else
				{
					// Make sure the visual component has the correct size.
					this.visualComponent.setSize(this.videoResolution);
					this.visualComponent.setPreferredSize(this.videoResolution);
				}

				// Calculate size increment.
				this.widthIncrement = this.videoResolution.width / 5f;
				this.heightIncrement = this.videoResolution.height / 5f;

				// A new visual component starts unzoomed at the base size.
				this.scaleCount = 0;
				this.resizeForVideo(this.videoResolution);

				// Add visual component to the panel.
				this.panelVideoMonitor.add(this.visualComponent);

				// The mouse wheel scales the video.
				this.visualComponent.addMouseWheelListener(this);

				// Camera feeds hide the microphone test controls.
				if (this.currentOwner != null)
				if (this.currentOwner.equals("Camera"))
					this.setMicTestControlsEnabled(false);

				// Turn on the video controls.
				this.setVideoControlsEnabled(true);
			}
			catch (Exception e)
			{
				showPlaybackError(this.currentOwner.toUpperCase() + " video");
				return;
			}
		}
		else if (receiver == this.audioReceiver)
		{
			try
			{
				this.detectAudioControls(receiver);

				// Disable microphone controls.
				this.setMicTestControlsEnabled(false);

				// Turn on audio controls.
				this.setAudioControlsEnabled(true);
			}
			catch (Exception e)
			{
				showPlaybackError(this.currentOwner.toUpperCase() + " audio");
				return;
			}
		}
		else if (receiver == this.voiceReceiver)
		{
			try
			{
				// Only the microphone feed shows its controls.
				if (this.currentOwner != null)
				if (this.currentOwner.equals("Microphone"))
				{
					this.detectAudioControls(receiver);
					this.setMicTestControlsEnabled(true);
				}
			}
			catch (Exception e)
			{
				showPlaybackError(this.currentOwner.toUpperCase());
				return;
			}
		}
	}


	private void showPlaybackError(String mediaPlaying)
	{
		// Show the error inside of a modal dialog.
		JOptionPane.showMessageDialog(
			this.dorraRa,
			"An unexpected error occurred during " + mediaPlaying +
			" playback.\n" +
			"You may have to restart the media.",
			"Error",
			JOptionPane.ERROR_MESSAGE);
	}


	public void update(byte[] imageBytes, boolean original)
	{
		// Abort if album component is not ready.
		if (this.albumComponent == null)
			return;

		// Decode the JPEG image into a buffered image.
		BufferedImage bufferedImage =
			MediaUtils.decodeJpeg(imageBytes);

		// Resize the window to fit the image.
		this.resizeForImage(bufferedImage.getWidth(), bufferedImage.getHeight());

		// Show the decoded image in the album component.
		this.albumComponent.setImage(bufferedImage);

		// Set image information.
		double imageSize = imageBytes.length/1000.0+0.05;
		this.labelVideoFormat.setText(
			this.albumComponent.numFormat.format(imageSize) + " KB");

		this.labelResolution.setText(
			bufferedImage.getWidth() + " x " + bufferedImage.getHeight());
	}


	/**
	 * The receiver's reported video size becomes the new base, and the wheel steps are recomputed
	 * from it. scaleCount is left as it was.
	 */
	public void adjustAspect(RtpReceiver receiver)
	{
		if (receiver == this.videoReceiver)
		{
			this.videoResolution = receiver.getVideoSize();

			// Calculate size increment.
			this.widthIncrement = this.videoResolution.width / 5f;
			this.heightIncrement = this.videoResolution.height / 5f;

			this.resizeForVideo(this.videoResolution);
		}
	}


	/**
	 * The voice player always starts muted so the local microphone isn't heard. The audio player
	 * starts at 0.025 until a level index has been chosen, then at that stored level.
	 */
	public void setInitLevel(RtpReceiver receiver)
	{
		if (receiver == this.voiceReceiver)
		{
			// Set voice to muted so the microphone isn't picked up.
			receiver.getPlayer().getGainControl().setLevel(0f);
		}
		else if (receiver == this.audioReceiver)
		{
			// Set initial volume, then set corresponding slider index.
			Float volumeLevel = 0.025f;

			if (this.levelIndex >= 0)
				volumeLevel = this.dorraRa.volumeLevel[this.levelIndex];

			// Snap the index to the volume table so the slider matches the level actually applied.
			this.levelIndex =
				this.findVolumeIndex(volumeLevel.floatValue());

			receiver.getPlayer().getGainControl().setLevel(volumeLevel);
			this.dorraRa.setVolumeSlider(this.levelIndex);
		}
	}


	/**
	 * Returns the first table entry not below the level, or 0 when the level is above every entry.
	 * For example, with a table of 0.0, 0.025 and 0.05, a level of 0.025 gives 1.
	 */
	private int findVolumeIndex(float volumeLevel)
	{
		for (int i=0; i<this.dorraRa.volumeLevel.length; i++)
			if (volumeLevel <= this.dorraRa.volumeLevel[i])
				return i;

		return 0;
	}


	void setLevelIndex(int levelIndex)
	{
		this.levelIndex = levelIndex;
	}


	/**
	 * The panel is the video plus the panel's border insets, and the window is the panel plus the
	 * fixed margins, floored at the starting size. For example, 320x240 video with 2-pixel insets
	 * gives a 324x244 panel.
	 */
	private void resizeForVideo(Dimension newSize)
	{
		// Calculate size of unscaled panel.
		int panelWidth = newSize.width + this.insetsLeft + this.insetsRight;
        int panelHeight = newSize.height + this.insetsTop + this.insetsBottom;

		this.panelVideoMonitor.setSize(panelWidth, panelHeight);
		this.panelVideoMonitor.setPreferredSize(new Dimension(panelWidth, panelHeight));

		panelWidth += this.marginHoriz;
        panelHeight += this.marginVert;

		// Never make the window smaller than it starts; it would be easy
        // to make the window smaller than the buttons.
		this.setSize(Math.max(this.origSize.width, panelWidth), 
        	Math.max(this.origSize.height, panelHeight));

		// Resize the visual component, if set, to the new size.
		if (this.visualComponent != null)
			this.visualComponent.setSize(newSize);
	}


	/**
	 * Same sizing rule as resizeForVideo, but there is no visual component to resize; the album
	 * view fills the panel through its GridLayout.
	 */
	private void resizeForImage(int imageWidth, int imageHeight)
	{
		// Calculate size of unscaled panel.
		imageWidth += this.insetsLeft + this.insetsRight;
        imageHeight += this.insetsTop + this.insetsBottom;

		this.panelVideoMonitor.setSize(imageWidth, imageHeight);
		this.panelVideoMonitor.setPreferredSize(new Dimension(imageWidth, imageHeight));

		imageWidth += this.marginHoriz;
        imageHeight += this.marginVert;

		// Never make the window smaller than it starts; it would be easy
        // to make the window smaller than the buttons.
		this.setSize(Math.max(this.origSize.width, imageWidth),
        	Math.max(this.origSize.height, imageHeight));
	}


	//
	// PREVIEW METHODS
	//

	private void sendVoiceNotification(Contact contact, String sessionID)
	{
		// Return if the voice transmitter is null.
		if (this.voiceTransmitter == null)
			return;

		InetAddress clientAddress =
			this.dorraRa.getInetAddress();

		if (contact != null)
		{
			// Lease new ports for the contact.
			int[] voicePorts =
				this.voiceTransmitter.leaseRemotePorts(
					contact.pickAddress(clientAddress), sessionID);
			if (voicePorts != null)
			{
				// Send stream notification to contact.
				contact.getMediaSource().sendPorts(voicePorts);

				System.out.println(
					"******** Send VOICE notification to (SINGLE) " +
					contact.pickAddress(clientAddress).getHostAddress() +
					":" + voicePorts[0]);
			}
		}
		else
		{
			Vector activeContacts =
				this.dorraRa.getListModel().getActiveCalls();

			for (int i=0; i<activeContacts.size(); i++)
			{
				Contact currentContact =
					(Contact)activeContacts.elementAt(i);

				// Lease new ports for each contact.
				int[] voicePorts =
					this.voiceTransmitter.leaseRemotePorts(
						currentContact.pickAddress(clientAddress), sessionID);
				if (voicePorts != null)
				{
					// Send stream notification to contact.
					currentContact.getMediaSource().sendPorts(voicePorts);

					System.out.println(
						"******** Send VOICE notification to (MULTI) " +
						currentContact.pickAddress(clientAddress).getHostAddress() +
						":" + voicePorts[0]);
				}
			}
		}
	}


	private void stopVoiceSessions()
	{
		Vector activeContacts =
			this.dorraRa.getListModel().getActiveCalls();

		// Each contact's failure is swallowed so the rest still get told to stop.
		for (int i=0; i<activeContacts.size(); i++)
		{
			try
			{
				((Contact)activeContacts.elementAt(i)).getMediaSource().sendPortsRequest();
			}
			catch (Exception e)
			{
			}
		}
	}


	/**
	 * Gives up without notifying when the player has no video component. Owners other than
	 * "Camera" and "Player" leave the title and resolution unset.
	 */
	private void sendVideoNotification(Contact contact, String sessionID)
	{
		// Return if there is no currentOwner or transmitter.
		if (this.currentOwner == null || this.videoTransmitter == null)
			return;

		// Create the media info.
		MediaInfo mediaInfo = new MediaInfo();

		InetAddress clientAddress =
			this.dorraRa.getInetAddress();

		// Set the description and resolution.
		if (this.currentOwner.equals("Camera"))
		{
			mediaInfo.title = "Live Camera";
			mediaInfo.resolution = this.dorraRa.getCaptureMedia()
				.getConfig().videoFormat.getSize();
		}
		else if (this.currentOwner.equals("Player"))
		{
			if (this.dorraRa.getPlayerMedia().getVisualComponent() == null)
				return;

			mediaInfo.title =
				this.dorraRa.getPlayerMedia().getMediaName();

			mediaInfo.resolution =
				this.dorraRa.getPlayerMedia().videoFormat.getSize();
		}

		if (contact != null)
		{
			// Lease new ports.
			mediaInfo.ports =
				this.videoTransmitter.leaseRemotePorts(
					contact.pickAddress(clientAddress), sessionID);
			if (mediaInfo.ports != null)
			{
				// Send stream notification to contact.
				contact.getMediaSource().sendMediaInfo(mediaInfo);

				System.out.println(
					"******** Send VIDEO notification to (SINGLE) " +
					contact.pickAddress(clientAddress).getHostAddress() +
					":" + mediaInfo.ports[0]);
			}
		}
		else
		{
			Vector activeContacts =
				this.dorraRa.getListModel().getActiveCalls();

			// One MediaInfo is reused; only ports change for each contact.
			for (int i=0; i<activeContacts.size(); i++)
			{
				Contact currentContact =
					(Contact)activeContacts.elementAt(i);

				// Lease new ports.
				mediaInfo.ports =
					this.videoTransmitter.leaseRemotePorts(
						currentContact.pickAddress(clientAddress), sessionID);
				if (mediaInfo.ports != null)
				{
					// Send stream notification to contact.
					currentContact.getMediaSource().sendMediaInfo(mediaInfo);

					System.out.println(
						"******** Send VIDEO notification to (MULTI) " +
						currentContact.pickAddress(clientAddress).getHostAddress() +
						":" + mediaInfo.ports[0]);
				}
			}
		}
	}


	private void stopVideoSessions()
	{
		Vector activeContacts =
			this.dorraRa.getListModel().getActiveCalls();

		for (int i=0; i<activeContacts.size(); i++)
		{
			try
			{
				((Contact)activeContacts.elementAt(i)).getMediaSource().sendMediaInfoRequest();
			}
			catch (Exception e)
			{
			}
		}
	}


	/**
	 * Gives up without notifying when the player has no audio track. Owners other than
	 * "Camera" and "Player" leave the title unset.
	 */
	private void sendAudioNotification(Contact contact, String sessionID)
	{
		// Return if there is no currentOwner or transmitter.
		if (this.currentOwner == null || this.audioTransmitter == null)
			return;

		// Create standard media data.
		MediaInfo mediaInfo = new MediaInfo();

		InetAddress clientAddress =
			this.dorraRa.getInetAddress();

		// Set the description.
		if (this.currentOwner.equals("Camera"))
		{
			mediaInfo.title = "Live Camera";
		}
		else if (this.currentOwner.equals("Player"))
		{
			if (this.dorraRa.getPlayerMedia().getAudioTrack() == null)
				return;

			mediaInfo.title =
				this.dorraRa.getPlayerMedia().getMediaName();
		}

		if (contact != null)
		{
			// Lease new ports.
			mediaInfo.ports =
				this.audioTransmitter.leaseRemotePorts(
					contact.pickAddress(clientAddress), sessionID);
			if (mediaInfo.ports != null)
			{
				// Send stream notification to contact.
				contact.getMediaSource().sendMediaInfoUpdate(mediaInfo);

				System.out.println(
					"******** Send AUDIO notification to (SINGLE) " +
					contact.pickAddress(clientAddress).getHostAddress() +
					":" + mediaInfo.ports[0]);
			}
		}
		else
		{
			Vector activeContacts =
				this.dorraRa.getListModel().getActiveCalls();

			for (int i=0; i<activeContacts.size(); i++)
			{
				Contact currentContact =
					(Contact)activeContacts.elementAt(i);

				// Lease new ports.
				mediaInfo.ports =
					this.audioTransmitter.leaseRemotePorts(
						currentContact.pickAddress(clientAddress), sessionID);
				if (mediaInfo.ports != null)
				{
					// Send stream notification to contact.
					currentContact.getMediaSource().sendMediaInfoUpdate(mediaInfo);

					System.out.println(
						"******** Send AUDIO notification to (MULTI) " +
						currentContact.pickAddress(clientAddress).getHostAddress() +
						":" + mediaInfo.ports[0]);
				}
			}
		}
	}


	private void stopAudioSessions()
	{
		Vector activeContacts =
			this.dorraRa.getListModel().getActiveCalls();

		for (int i=0; i<activeContacts.size(); i++)
		{
			try
			{
				((Contact)activeContacts.elementAt(i)).getMediaSource().sendStopRequest();
			}
			catch (Exception e)
			{
			}
		}
	}


	/**
	 * Voice goes to the contact whenever a voice transmitter exists, but only while some feed owns
	 * the preview. Camera and player feeds send video and audio as separate streams.
	 */
	synchronized void addTarget(Contact contact)
	{
		// Return if contact is null or there's no active media.
		if (contact == null || this.currentOwner == null)
			return;

		// Send notifications for all currently active media.
		if (this.voiceTransmitter != null)
			this.sendVoiceNotification(contact, null);

		if (this.currentOwner.equals("Camera") ||
			this.currentOwner.equals("Player"))
		{
			this.sendVideoNotification(contact, null);
		
			// Separate audio stream for live camera/player feeds.
			this.sendAudioNotification(contact, null);
		}
		else if (this.currentOwner.equals("Album"))
		{
			// If there is an album feed add the contact.
			this.albumTransmitter.addTarget(contact.getMediaSource());
			this.albumTransmitter.transmit();
		}
	}

	
	/**
	 * Unlike addTarget, this doesn't require an owner.
	 */
	synchronized void addVoiceTarget(Contact contact, String sessionID)
	{
		// Return if contact is null or voice is not active.
		if (contact == null)
			return;
		if (this.voiceTransmitter == null)
			return;

		// Send only voice stream.
		this.sendVoiceNotification(contact, sessionID);
	}

	
	/**
	 * Without an owner, sendVideoNotification still returns without sending.
	 */
	synchronized void addVideoTarget(Contact contact, String sessionID)
	{
		// Return if contact is null or video is not active.
		if (contact == null)
			return;
		if (this.videoTransmitter == null)
			return;

		// Send only video stream.
		this.sendVideoNotification(contact, sessionID);
	}

	
	/**
	 * Without an owner, sendAudioNotification still returns without sending.
	 */
	synchronized void addAudioTarget(Contact contact, String sessionID)
	{
		// Return if contact is null or audio is not active.
		if (contact == null)
			return;
		if (this.audioTransmitter == null)
			return;

		// Send only audio stream.
		this.sendAudioNotification(contact, sessionID);
	}


	synchronized boolean isOwned()
	{
		return (this.currentOwner != null);
	}


	synchronized boolean isOwnedBy(String owner)
	{
		if (owner == null)
			return false;

		if (this.currentOwner == null)
			return false;

		return owner.equals(this.currentOwner);
	}


	synchronized String getCurrentOwner()
	{
		return this.currentOwner;
	}


	RtpReceiver getAudioReceiver()
	{
		return this.audioReceiver;
	}


	private void readVideoControls()
	{
		Control[] controls = this.videoReceiver.getPlayer().getControls();

        for (int i = 0; i < controls.length; i++)
        if (controls[i] != null)
        {
			// Only format controls owned by neither the data source nor a stream are read, so the
			// player's own format is shown. If several match, the last one wins.
			if (controls[i] instanceof FormatControl)
			{
				// These controls will belong to the data source or stream.
				if (controls[i] instanceof Owned)
				{
					Object owner = ((Owned)controls[i]).getOwner();
					if (owner instanceof SourceStream || owner instanceof DataSource)
						;
					else
					{
						Format currentFormat =
							((FormatControl)controls[i]).getFormat();

						if (currentFormat instanceof VideoFormat)
						{
							this.videoFormat = (VideoFormat)currentFormat;
						}
					}
				}
			}
			else
			if (controls[i] instanceof TrackControl)
			{
				;
			}
			else
			if (controls[i] instanceof BitRateControl)
			{
				// There may be both player and codec bitrate controls.
				BitRateControl bitRateControl = (BitRateControl)controls[i];
				// Only the bit rate control owned by the player, a Controller, is kept.
				if (bitRateControl instanceof Owned)
				{
					Object owner = ((Owned)bitRateControl).getOwner();
					if (owner instanceof Controller)
					{
						this.receiverVideoBitRateControl = bitRateControl;
					}
				}
			}
			else
			if (controls[i] instanceof FrameRateControl)
			{
				if (controls[i] instanceof Owned)
				{
					Object owner = ((Owned)controls[i]).getOwner();
					if (owner instanceof Controller)
						this.videoFrameRateControl =
							(FrameRateControl)controls[i];
				}
			}
			else
			if (controls[i] instanceof GainControl)
			{
				;
			}
			else
			if (controls[i] instanceof MonitorControl)
			{
				;
			}
			else
			if (controls[i] instanceof Owned)
			{
				Object owner = ((Owned)controls[i]).getOwner();

				if (((Owned)controls[i]).getOwner() instanceof CaptureDevice)
					;
				else if (((Owned)controls[i]).getOwner() instanceof SourceStream)
					;
				else if (((Owned)controls[i]).getOwner() instanceof DataSource)
					;
			}
			else
			if (controls[i] instanceof CachingControl)
			{
				;
			}
		}
	}


	/**
	 * Fills audioFormat and receiverAudioBitRateControl from the player's controls. A frame rate
	 * control owned by the audio player also lands in videoFrameRateControl.
	 */
	private void detectAudioControls(RtpReceiver receiver)
	{
		Control[] controls =
			receiver.getPlayer().getControls();

        for (int i = 0; i < controls.length; i++)
        if (controls[i] != null)
        {
			if (controls[i] instanceof FormatControl)
			{
				// These controls will belong to the data source or stream.
				if (controls[i] instanceof Owned)
				{
					Object owner = ((Owned)controls[i]).getOwner();
					if (owner instanceof SourceStream || owner instanceof DataSource)
						;
					else
					{
						Format currentFormat =
							((FormatControl)controls[i]).getFormat();

						if (currentFormat instanceof AudioFormat)
						{
							this.audioFormat = (AudioFormat)currentFormat;
						}
					}
				}
			}
			else if (controls[i] instanceof BitRateControl)
			{
				// There may be both player and codec bitrate controls.
				BitRateControl bitRateControl = (BitRateControl)controls[i];
				if (bitRateControl instanceof Owned)
				{
					Object owner = ((Owned)bitRateControl).getOwner();
					if (owner instanceof Controller)
						this.receiverAudioBitRateControl = bitRateControl;
				}
			}
			else if (controls[i] instanceof FrameRateControl)
			{
				if (controls[i] instanceof Owned)
				{
					Object owner = ((Owned)controls[i]).getOwner();
					if (owner instanceof Controller)
						this.videoFrameRateControl =
							(FrameRateControl)controls[i];
				}
			}
			else if (controls[i] instanceof GainControl)
			{
				;
			}
		}
	}


	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		int notches = e.getWheelRotation();
		if (notches < 0)
			scaleCount++;
		else if (notches > 0)
		{
			// Scrolling down stops at the base size, so the video never shrinks below its native
			// resolution.
			if (this.scaleCount <= 0) return;
			this.scaleCount--;
		}

		// The base size plus whole steps, truncated. For example, 320x240 with scaleCount 3 gives
		// 512x384. There is no upper bound, and a zero rotation just reapplies the current size.
		int scaledWidth =
			(int)(this.videoResolution.width + scaleCount * widthIncrement);
		int scaledHeight =
			(int)(this.videoResolution.height + scaleCount * heightIncrement);

		// Set new size and then resize the panels.
		this.resizeForVideo(new Dimension(scaledWidth, scaledHeight));
	}


	/**
	 * Settings are saved only if a feed was started. Hiding doesn't stop any media.
	 */
	private void closePreview()
	{
		// If media was playing, save changed properties.
		if (this.initialized)
			Settings.saveSettings();

		// Hide the dialog.
		this.setVisible(false);

		// Update remaining media source components.
		this.dorraRa.refreshComponents();
	}


    private JButton buttonClose;
    private JButton buttonMicTest;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    JLabel labelAudioBitrate;
    JLabel labelAudioFormat;
    JLabel labelChannels;
    JLabel labelCurrentFeed;
    JLabel labelFrameRate;
    private JLabel labelMicTest;
    JLabel labelResolution;
    JLabel labelSampleRate;
    JLabel labelVideoBitrate;
    JLabel labelVideoFormat;
    private JLabel labelVideoQuality;
    private JPanel panelControl;
    private JPanel panelVideoMonitor;
    private JSlider sliderVideoQuality;

	private void initComponents()//GEN-BEGIN:initComponents
	{
		panelControl = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		labelCurrentFeed = new JLabel();
		labelVideoFormat = new JLabel();
		labelResolution = new JLabel();
		labelFrameRate = new JLabel();
		labelVideoBitrate = new JLabel();
		labelVideoQuality = new JLabel();
		sliderVideoQuality = new JSlider();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		labelAudioFormat = new JLabel();
		labelSampleRate = new JLabel();
		labelChannels = new JLabel();
		labelAudioBitrate = new JLabel();
		labelMicTest = new JLabel();
		buttonClose = new JButton();
		buttonMicTest = new JButton();
		panelVideoMonitor = new JPanel();

		setTitle("Transmitter Output Preview");
		setMinimumSize(new Dimension(536,332));
		addWindowListener(new WindowCloser(this));
		panelControl.setBorder(BorderFactory.createEtchedBorder());
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("Current Feed:");
		jLabel1.setEnabled(false);
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("Video Format:");
		jLabel2.setEnabled(false);
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText("Resolution:");
		jLabel3.setEnabled(false);
		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setText("Frame Rate:");
		jLabel4.setEnabled(false);
		jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setText("Bit Rate:");
		jLabel5.setEnabled(false);
		labelCurrentFeed.setText("unknown");
		labelVideoFormat.setHorizontalAlignment(SwingConstants.LEFT);
		labelVideoFormat.setText("unknown");
		labelVideoFormat.setHorizontalTextPosition(SwingConstants.LEFT);
		labelResolution.setHorizontalAlignment(SwingConstants.LEFT);
		labelResolution.setText("unknown");
		labelResolution.setHorizontalTextPosition(SwingConstants.LEFT);
		labelFrameRate.setHorizontalAlignment(SwingConstants.LEFT);
		labelFrameRate.setText("unknown");
		labelFrameRate.setHorizontalTextPosition(SwingConstants.LEFT);
		labelVideoBitrate.setHorizontalAlignment(SwingConstants.LEFT);
		labelVideoBitrate.setText("unknown");
		labelVideoBitrate.setOpaque(true);
		labelVideoQuality.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVideoQuality.setText("Quality:");
		labelVideoQuality.setEnabled(false);
		labelVideoQuality.setHorizontalTextPosition(SwingConstants.RIGHT);
		// A maximum of 10 matches the tenths used for JPEG and album quality and the bit rate
		// index.
		sliderVideoQuality.setMaximum(10);
		sliderVideoQuality.setEnabled(false);
		sliderVideoQuality.setPreferredSize(new Dimension(200,20));
		sliderVideoQuality.addChangeListener(new QualitySliderListener(this));
		jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel6.setText("Audio Format:");
		jLabel6.setEnabled(false);
		jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel7.setText("Sample Rate:");
		jLabel7.setEnabled(false);
		jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel8.setText("Channels:");
		jLabel8.setEnabled(false);
		jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel9.setText("Bit Rate:");
		jLabel9.setEnabled(false);
		labelAudioFormat.setText("unknown");
		labelSampleRate.setText("unknown");
		labelChannels.setText("unknown");
		labelAudioBitrate.setText("unknown");
		labelAudioBitrate.setOpaque(true);
		labelMicTest.setHorizontalAlignment(SwingConstants.RIGHT);
		labelMicTest.setText("Mic Test:");
		labelMicTest.setEnabled(false);
		buttonClose.setText("Close");
		buttonClose.addActionListener(new CloseButtonListener(this));
		buttonMicTest.setText("On");
		buttonMicTest.setEnabled(false);
		buttonMicTest.addActionListener(new MicTestButtonListener(this));

		GroupLayout panelControlLayout = new GroupLayout(panelControl);
		panelControl.setLayout(panelControlLayout);
		panelControlLayout.setHorizontalGroup(
			panelControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, panelControlLayout.createSequentialGroup()
				.addGap(84, 84, 84)
				.addComponent(buttonClose, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
				.addGap(10, 10, 10))
			.addGroup(panelControlLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
					.addComponent(jLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
					.addComponent(jLabel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
					.addComponent(jLabel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
					.addComponent(labelVideoQuality, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelMicTest, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(labelAudioBitrate, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelChannels, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelSampleRate, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelAudioFormat, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addComponent(sliderVideoQuality, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelVideoBitrate, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
					.addComponent(labelFrameRate, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
					.addComponent(labelResolution, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
					.addComponent(labelVideoFormat, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
					.addComponent(labelCurrentFeed, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
					.addComponent(buttonMicTest))
				.addContainerGap()));
		panelControlLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7, jLabel8, jLabel9, labelMicTest, labelVideoQuality});
		panelControlLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {buttonClose, buttonMicTest, labelAudioBitrate, labelAudioFormat, labelChannels, labelCurrentFeed, labelFrameRate, labelResolution, labelSampleRate, labelVideoBitrate, labelVideoFormat, sliderVideoQuality});
		panelControlLayout.setVerticalGroup(
			panelControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, panelControlLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(labelCurrentFeed))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelVideoFormat)
					.addComponent(jLabel2))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel3)
					.addComponent(labelResolution))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel4)
					.addComponent(labelFrameRate))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel5)
					.addComponent(labelVideoBitrate))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(sliderVideoQuality, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(labelVideoQuality))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(labelAudioFormat)
					.addComponent(jLabel6))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel7)
					.addComponent(labelSampleRate))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel8)
					.addComponent(labelChannels))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel9)
					.addComponent(labelAudioBitrate))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(panelControlLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(labelMicTest)
					.addComponent(buttonMicTest))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonClose)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		panelControlLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {buttonClose, buttonMicTest});

		panelVideoMonitor.setBorder(BorderFactory.createEtchedBorder());
		panelVideoMonitor.setToolTipText("");
		// The starting monitor size. The margins and origSize in the constructor are measured
		// against it.
		panelVideoMonitor.setPreferredSize(new Dimension(324,284));
		// GridLayout makes the single video or album component fill the panel.
		panelVideoMonitor.setLayout(new GridLayout());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(panelControl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(panelVideoMonitor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(panelVideoMonitor, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(panelControl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap()));

		pack();
	}//GEN-END:initComponents

	void onQualityChanged(ChangeEvent evt)
	{
		// Ignore slider events until a feed has finished starting.
		if (!this.initialized) return;

		// On slider value changed.
		if (this.isOwnedBy("Camera"))
		{
			// A format that hasn't been read yet is null and throws here; the catch drops the
			// change. Camera and player keep separate property keys.
			try
			{
				if (this.videoFormat.getEncoding().equals("h263/rtp"))
				if (this.h263BitRateControl != null)
				{
					// The slider index picks the bit rate; a slider value of 7 becomes JPEG
					// quality 0.7 below.
					this.h263BitRateControl.setBitRate(
						MediaUtils.bitRateForIndex(this.sliderVideoQuality.getValue()));

					this.props.setProperty("transmitter.camera.bitrate",
						"" + this.h263BitRateControl.getBitRate());
				}
				if (this.videoFormat.getEncoding().equals("jpeg/rtp"))
				if (this.jpegQualityControl != null)
				{
					this.jpegQualityControl.setQuality(
						this.sliderVideoQuality.getValue() / 10f);

					this.props.setProperty("transmitter.camera.quality",
						"" + this.jpegQualityControl.getQuality());
				}

				Settings.saveSettings();
			}
			catch (Exception e)
			{
			}
		}
		else if (this.isOwnedBy("Player"))
		{
			try
			{
				if (this.videoFormat.getEncoding().equals("h263/rtp"))
				if (this.h263BitRateControl != null)
				{
					this.h263BitRateControl.setBitRate(
						MediaUtils.bitRateForIndex(this.sliderVideoQuality.getValue()));

					this.props.setProperty("transmitter.video.bitrate",
						"" + this.h263BitRateControl.getBitRate());
				}
				if (this.videoFormat.getEncoding().equals("jpeg/rtp"))
				if (this.jpegQualityControl != null)
				{
					this.jpegQualityControl.setQuality(
						this.sliderVideoQuality.getValue() / 10f);

					this.props.setProperty("transmitter.video.quality",
						"" + this.jpegQualityControl.getQuality());
				}

				Settings.saveSettings();
			}
			catch (Exception e)
			{
			}
		}
		else if (this.isOwnedBy("Album"))
		{
			// Set album transmitter image quality.
			this.albumTransmitter
				.setQuality(this.sliderVideoQuality.getValue() / 10f);

			this.props.setProperty("transmitter.image.quality",
				"" + this.albumTransmitter.getQuality());

			Settings.saveSettings();
		}
	}


	void onWindowClosing(WindowEvent evt)
	{
		// Close media preview window.
		this.closePreview();
	}


	void onCloseClicked(ActionEvent evt)
	{
		// Close media preview window.
		this.closePreview();
	}


	void onMicTestClicked(ActionEvent evt)
	{
		// Test microphone.
		this.toggleMicTest();
	}
}
