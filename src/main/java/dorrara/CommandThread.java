/*
 * Runs window-triggered media, image and shutdown work on one background thread, so slow device,
 * file and network calls happen away from the caller's thread. Callers pass an integer command
 * code and an argument array to enqueue, which appends both to two parallel vectors under
 * queueLock and notifies. The run loop removes the oldest pair and dispatches on the code, and
 * each case casts the array elements by position in a layout fixed for that code. Most cases end
 * by refreshing the owner window and making it sensitive again; codes 51 and 99 end the program.
 */
package dorrara;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTree;

final class CommandThread extends Thread
{
	/**
	 * Owning window; the cases call back into it to place or remove monitors, refresh components,
	 * toggle progress bars and make it sensitive again.
	 */
	private DorraRa scope;
	private Properties props;
	/**
	 * Parallel queues: element i of commands pairs with element i of argLists, and both are
	 * changed together under queueLock.
	 */
	private Vector commands;
	private Vector argLists;
	/**
	 * The command being run and its arguments; they are fields so that resetAll can read the
	 * arguments of command 51 and the catch block can read the code.
	 */
	private int command;
	private Object[] args;
	private Object queueLock;
	/**
	 * Lock obtained from the owner; commands 18 and 99 notify all threads waiting on it.
	 */
	private Object notifyLock;

	CommandThread(DorraRa owner)
	{
		super();

		scope = owner;
		commands = new Vector();
		argLists = new Vector();
		queueLock = new Object();
		notifyLock = owner.getLock();
	}

	/**
	 * Waits on queueLock, which enqueue holds only while it adds a request. The queue is checked
	 * again under that lock before waiting, so a request added after the first size check is not
	 * missed, and a caller never waits for a running command (one that shows a message box).
	 */
	public void run()
	{
		try
		{
			while(true)
			{
				// In this class only run removes elements, so a non-zero size seen here without
				// the lock is still non-zero inside the block below.
				if(commands.size() > 0)
				{
					synchronized(queueLock)
					{
						command = ((Integer) commands.elementAt(0)).intValue();  
						commands.removeElementAt(0);
						args = (Object[]) argLists.elementAt(0);
						argLists.removeElementAt(0);
					}
				}
				else
				{
					// Setting 0 makes the switch fall to default after the wait, so the loop goes
					// back to the queue check instead of running the previous command again.
					command = 0;
					synchronized(queueLock)
					{
						if(commands.size() == 0)
							queueLock.wait();
					}
				}
	
				// A failing command is printed and the loop moves on to the next one; only an
				// interrupt during wait() ends the thread. A failed command that makes the window
				// sensitive again at its end still does so.
				try
				{
					switch (command)
					{
						case 1:
						{
							CaptureMedia cam = (CaptureMedia)args[0];
							TransmitterPreview monitor = (TransmitterPreview)args[1];

							cam.startVideoCapture();

							// Starting capture can fail without an exception, so the running state
							// is checked before the monitor is placed.
							if ( cam.isVideoRunning() )
							{
								Component c = cam.getVideoControlComponent();
								scope.placeCameraMonitor(c);
								
								// The preview is shared by the Camera, Player, Album and
								// Microphone feeds; a camera feed starts only when it has no owner
								// or its owner is "Microphone".
								if (!monitor.isOwned() || monitor.isOwnedBy("Microphone"))
									// Not used by another process
									monitor.startFeed("Camera", cam.getVideoStream(), null);
							}
							else
								JOptionPane.showMessageDialog(scope, "Could not connect to Video Capture device!", "Error", 
									JOptionPane.ERROR_MESSAGE);

							// These steps run whether or not capture started, so a failed start
							// still leaves the window usable.
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.progressBarCamera(false);
							scope.repaint();
							break;
						}
						case 2:
						{
							CaptureMedia cam = (CaptureMedia)args[0];
							TransmitterPreview monitor = (TransmitterPreview)args[1];
							// Set by either refusal below, so audio capture is not started after
							// an error message.
							boolean hasError = false;
	
							if ( cam.isAudioAvailable() )
							{
								props = Settings.getSettings();
								String enc = props.getProperty( "transmitter.voice.encoding" );
								if(enc != null)
								{
									if(enc.equalsIgnoreCase("mpegaudio/rtp"))
									{
										// Check sample rate
										String aSampleRate = props.getProperty( "capture.audio.samplerate" );
										// Both properties must be integer strings; a missing or
										// non-integer value makes valueOf throw, and the catch
										// block below then re-enables the window.
										int sampleRate = Integer.valueOf(aSampleRate).intValue();
										
										// Check sample size
										String aSampleSize = props.getProperty( "capture.audio.samplesizeinbits" );
										int sampleSize = Integer.valueOf(aSampleSize).intValue();
										
										// For example 44100 Hz at 16 bits passes, while 11025 Hz,
										// or 44100 Hz at 8 bits, is refused.
										if(sampleRate < 22050 || sampleSize != 16)
										{
											JOptionPane.showMessageDialog(scope, 
												"Unable to transcode audio to " + 
														props.getProperty( "transmitter.voice.encoding" ) + " format.\n\n" +
												"In order to use this encoding the raw capture sample rate setting\n" +
												"must be one of the following: 22050.0 Hz, 44100.0 Hz or 48000.0 Hz,\n" +
												"and the sample size must be 16-bit.\n",	
												"Capture Settings Error", JOptionPane.ERROR_MESSAGE);
											hasError = true;
										}
									}
								}
							}
							else
							{
								JOptionPane.showMessageDialog(scope, 
									"No Audio Capture device found\nCannot start microphone!",	
										"Capture Start Error", JOptionPane.ERROR_MESSAGE);
								hasError = true;
							}
							
							if(!hasError)
							{
								cam.startAudioCapture();
		
								if ( cam.isAudioRunning() )
									monitor.startVoiceFeed(cam.getAudioStream());
								else
									JOptionPane.showMessageDialog(scope, "Could not connect to Audio Capture device!", 
										"Error", JOptionPane.ERROR_MESSAGE);
							}
								
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.progressBarCamera(false);
							scope.repaint();
							break;
						}
						case 3:
						{
							CaptureMedia cam = (CaptureMedia)args[0];
							TransmitterPreview monitor = (TransmitterPreview)args[1];
	
							cam.stopVideoCapture();
							scope.removeCameraMonitor();
							if (monitor.isOwnedBy("Camera"))
								monitor.resetMedia(false);
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.progressBarCamera(false);
							scope.repaint();
							break;
						}
						case 4:
						{
							CaptureMedia cam = (CaptureMedia)args[0];
							TransmitterPreview monitor = (TransmitterPreview)args[1];
	
							cam.stopAudioCapture();
							monitor.resetVoice();
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.progressBarCamera(false);
							scope.repaint();
							break;
						}
						case 5:
						{
							CaptureMedia cam = (CaptureMedia)args[0];
							TransmitterPreview monitor = (TransmitterPreview)args[1];
	
							// Toggles the camera feed: it is released if the camera owns the
							// preview and otherwise started, without checking whether another feed
							// owns it.
							if(monitor.isOwnedBy("Camera"))
								monitor.resetMedia(false);
							else
								monitor.startFeed("Camera", cam.getVideoStream(), null);
	
							scope.refreshComponents();
							scope.setSensitive(true);
							break;
						}
						case 6:
						{
							Component c = (Component)args[0];
							scope.placeCameraMonitor(c);
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.repaint();
							break;
						}
						case 7:
						{
							String mediaPath = (String)args[0];
							MediaPlayerManager plr = (MediaPlayerManager)args[1];
							TransmitterPreview monitor = (TransmitterPreview)args[2];
							JSlider seeker = (JSlider)args[3];
							boolean interactive = ((Boolean)args[4]).booleanValue();
							
							// Any open media is closed first, and the preview is released if the
							// player held it, before the new path is opened.
							if(plr.isVideoActive() || plr.isAudioActive())
							{
								plr.close();
								scope.removePlayerMonitor();
								if (monitor.isOwnedBy("Player"))
									monitor.resetMedia(false);
							}
	
							// Open media and pass seeker
							plr.open(mediaPath, seeker);
							// Runs whether or not the open succeeded.
							scope.progressBarPlayer( false );							
	
							if(plr.isVideoActive())
							{
								Component c = plr.getVisualComponent();
								if(c != null)
									scope.placePlayerMonitor(c);
							}
							
							if(!plr.isVideoActive() && !plr.isAudioActive())
							{
								// With interactive set, a failed open is reported; otherwise, under
								// continuous play, the failed path is passed to playNextMedia.
								if(interactive)
									JOptionPane.showMessageDialog(scope, "Could not start media file:\n" + mediaPath, "Error", 
										JOptionPane.ERROR_MESSAGE);
								else if(scope.isContinuousPlay())
									// Skip to next file in Play List
									scope.playNextMedia(mediaPath);
							}
							else
							{
								// The player feed starts under the same rule as the camera: only
								// when the preview has no owner or its owner is "Microphone".
								if (!monitor.isOwned() || monitor.isOwnedBy("Microphone"))
									// Not used by another process
									monitor.startFeed("Player", plr.getVideoTrack(), plr.getAudioTrack());
							}
							
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.repaint();
							break;
						}
						case 8:
						{
							MediaPlayerManager plr = (MediaPlayerManager)args[0];
							CaptureMedia cam = (CaptureMedia)args[1];
							TransmitterPreview monitor = (TransmitterPreview)args[2];
	
							plr.close();
							scope.removePlayerMonitor();
							if (monitor.isOwnedBy("Player"))
								monitor.resetMedia(false);
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.progressBarPlayer( false );
							scope.repaint();
							break;
						}
						case 9:
						{
							MediaPlayerManager plr = (MediaPlayerManager)args[0];
	
							// Pause and resume toggle only when video or audio is active;
							// otherwise the case just refreshes the window.
							if(plr.isVideoActive() || plr.isAudioActive())
							{
								if(plr.isPaused())
									plr.resume();
								else
									plr.pause();
							}
	
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.repaint();
							break;
						}
						case 10:
						{
							MediaPlayerManager plr = (MediaPlayerManager)args[0];
							CaptureMedia cam = (CaptureMedia)args[1];
							TransmitterPreview monitor = (TransmitterPreview)args[2];
	
	
							// Toggles the player feed on the preview in the same way as code 5
							// does for the camera.
							if(monitor.isOwnedBy("Player"))
								monitor.resetMedia(false);
							else
								monitor.startFeed("Player", plr.getVideoTrack(), plr.getAudioTrack());
	
							scope.refreshComponents();
							scope.setSensitive(true);
							break;
						}
						case 11:
						{
							Component c = (Component)args[0];
							scope.placePlayerMonitor(c);
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.repaint();
							break;
						}
						case 12:
						{
							String path = (String)args[0];
							ImageSource image = (ImageSource)args[1];
							TransmitterPreview monitor = (TransmitterPreview)args[2];
							// The wait cursor stays on until the end of this case, on success or
							// failure.
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
	
							if (image.loadImage(path) )
							{
								Component c = image.getView();
								if (c != null)
									scope.placeAlbumMonitor(c);
	
								if (!monitor.isOwned() || monitor.isOwnedBy("Microphone"))
								{
									// Not used by another process
									monitor.startFeed("Album", image.getRefresher());
									// The refresher is attached to the preview after the feed
									// starts, so the preview receives the image updates.
									image.getRefresher().attach(monitor);
								}
							}
							else
							{
								JOptionPane.showMessageDialog(scope, 
									"Could not open picture file:\n" + path + 
										"\nFile may be corrupted or image type not supported", "Error", 
											JOptionPane.ERROR_MESSAGE);
								// The failed path is passed to the album navigation after the
								// message is closed.
								scope.navigateAlbumMedia(path);
							}
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
							System.gc();
							break;
						}
						case 13:
						{
							ImageSource image = (ImageSource)args[0];
							Boolean clockwise = (Boolean)args[1];
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
							// Codes 13 to 15 neither refresh components nor call setSensitive,
							// unlike the other image cases.
							image.rotate(clockwise.booleanValue());
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
							System.gc();
							break;
						}
						case 14:
						{
							ImageSource image = (ImageSource)args[0];
							Boolean brighter = (Boolean)args[1];
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
							image.brighten(brighter.booleanValue());
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
							System.gc();
							break;
						}
						case 15:
						{
							ImageSource image = (ImageSource)args[0];
							Boolean increase = (Boolean)args[1];
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
							image.adjustContrast(increase.booleanValue());
							scope.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
							System.gc();
							break;
						}
						case 16:
						{
							Component c = (Component)args[0];
							scope.placeAlbumMonitor(c);
							scope.refreshComponents();
							scope.setSensitive(true);
							scope.repaint();
							break;
						}
						case 17:
						{
							ImageSource image = (ImageSource)args[0];
							CaptureMedia cam = (CaptureMedia)args[1];
							TransmitterPreview monitor = (TransmitterPreview)args[2];
	
							if(monitor.isOwnedBy("Album"))
								monitor.resetMedia(false);
							else
							{
								monitor.startFeed("Album", image.getRefresher());
								image.getRefresher().attach(monitor);
							}
	
							scope.refreshComponents();
							scope.setSensitive(true);
							break;
						}
						case 18:
							{
								JTree tree1 = (JTree)args[0];
								String path1 = (String)args[1];
								JTree tree2 = (JTree)args[2];
								String path2 = (String)args[3];
								// Both trees are navigated before the owner's lock is notified, so
								// a thread woken by that notify sees both paths set.
								scope.navigateBrowser(tree1, path1);
								scope.navigateBrowser(tree2, path2);
								synchronized (notifyLock)
								{
									notifyLock.notifyAll();
								}
								break;
							}
						case 50:
							scope.refreshComponents();
							break;
						case 51:
							{
								// Expects args as CaptureMedia, MediaPlayerManager,
								// TransmitterPreview and OnlineStatusThread, the layout read by
								// resetAll.
								ProgressWindow progressWin = new ProgressWindow(scope);
								scope.setEnabled(false);								
								// Lock all media
								resetAll();
								// Send update request to server
								scope.getServerMessenger().downloadUpdate(progressWin.getProgressBar());
								// The update download finishes before the intercom is closed and
								// the window is disposed.
								scope.intercom.close();
								// Clean up the mess
								scope.dispose();
								// Launch updater; without it (no Windows) the program still quits
								try
								{
									// The updater is started through the Windows command shell; a
									// failure is printed and the exit below still runs.
									Runtime.getRuntime().exec("cmd.exe /c \"" + 
										Settings.getInstallDir() + File.separator + "MediaTracker" + ".exe\"");
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								// Quit
								System.exit(0);
							}
							break;
						case 99:
							// Waiters on the owner's lock are woken before the process exits.
							synchronized (notifyLock)
							{
								notifyLock.notifyAll();
							}
							System.exit(0);
							break;
						default:
							break;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Codes 1 to 12, 16 and 17 re-enable the window at their end, so a failure in
					// them does the same here; code 0 also matches, which only adds a refresh.
					// Both progress bars are cleared because the failing case is not tracked.
					if(command < 13 || command == 16 || command == 17)
					{
						scope.refreshComponents();
						scope.setSensitive(true);
						scope.progressBarCamera(false);
						scope.progressBarPlayer(false);
					}
				}
			}
		}
		catch (InterruptedException ignore)
		{
		}
	}

	private void resetAll()
	{
		// Uses the argument layout of command 51 and must run only while that command is current.
		CaptureMedia cam = (CaptureMedia)args[0];
		MediaPlayerManager plr = (MediaPlayerManager)args[1];
		TransmitterPreview monitor = (TransmitterPreview)args[2];
		OnlineStatusThread tHeart = (OnlineStatusThread)args[3];

		// Disable all buttons
		scope.panelCameraDisable();
		scope.panelPlayerDisable();
		scope.progressBarCamera(true);
		scope.progressBarPlayer(true);
		// Settings are saved before any device is stopped.
		Settings.saveSettings();
		
		// The heartbeat thread may be null, in which case there is nothing to interrupt.
		if ( tHeart != null )
		{
			// Interrupt heart beat
			tHeart.interrupt();
		}

		// Shut down webcam
		cam.stopVideoCapture();

		// Shut down mic
		cam.stopAudioCapture();

		// Shut down player
		plr.close();
		scope.removeCameraMonitor();
		scope.removePlayerMonitor();
		// The preview is reset without an owner check, so it is released whichever feed held it.
		monitor.resetMedia(false);
		monitor.resetVoice();
		
		// Close all receivers
		ReceiverFactory.closeAll();
	}

	/**
	 * Commands run one at a time in the order enqueued. The args array is stored by reference, so
	 * the caller must not change it afterwards.
	 */
	void enqueue(int command, Object[] args)
	{
		synchronized(queueLock)
		{
			// The int is autoboxed to Integer, which run casts back before the switch.
			commands.addElement(command);
			argLists.addElement(args);
		}
		// wakeUp takes queueLock again after this block has released it; notify wakes the run loop
		// if it is waiting.
		wakeUp();
	}

	/**
	 * Synchronized on queueLock only, so it never waits for a running command.
	 */
	private void wakeUp()
	{
		synchronized(queueLock)
		{
			queueLock.notify();
		}
	}
}
