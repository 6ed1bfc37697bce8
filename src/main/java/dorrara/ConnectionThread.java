package dorrara;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One thread per call in either direction. Outgoing calls open their socket inside run(). Incoming
 * calls arrive with a connected socket. So only one of owner and incomingHandler is ever set.
 */
class ConnectionThread extends Thread
{
   DorraRa           scope;
   TransmitterPreview   transmitterDialog;
   OutgoingCallDialog   owner;
   IncomingCallDialog   incomingHandler;
   InetAddress          address;
   Contact              remote, local;
   Socket               socket;
   DataInputStream      input;
   private DataOutputStream output;
   boolean              outgoing = true, connected;
   /**
    * Set by disconnect(), so a connect failure caused by the user's own cancel shows no error
    * dialog.
    */
   private boolean      cancelled;
   private int          elapsed;
   private JLabel       timerLabel;
   private int          timeoutMillis;
   long                 lastActivity;
   boolean              unavailable;
   private NumberFormat numberFormat;

   /**
    * This class handles an outgoing call
    *
    * @param  scope            main scope controller
    * @param  owner            outgoing call dialog
    * @param  remote           remote contact
    * @param  local            local contact details
    */
   ConnectionThread(DorraRa scope, OutgoingCallDialog owner, Contact remote, Contact local)
   {
      this.scope = scope;
      transmitterDialog = scope.getTransmitterControlDialog();

      this.owner = owner;
      address = scope.getInetAddress();
      this.remote = remote;

      this.local = local;
      connected = false;
      // Counted down by one second per loop tick while an outgoing call is unanswered.
      timeoutMillis = 60000;   // 60 seconds
      unavailable = false;
   }

   /**
    * This class handles an incoming call
    *
    * @param  scope            main scope controller
    * @param  socket           connected peer-to-peer socket
    * @throws IOException
    */
   ConnectionThread(DorraRa scope, Socket socket)
      throws IOException
   {
      // Incoming calls already have an open socket. The streams are built here, so sendPacket
      // works before run() starts.
      outgoing = false;
      this.scope = scope;
      transmitterDialog = scope.getTransmitterControlDialog();

      incomingHandler = new IncomingCallDialog(scope, this);
      this.socket = socket;
      address = scope.getInetAddress();
      input = new DataInputStream(socket.getInputStream());
      output = new DataOutputStream(socket.getOutputStream());
      connected = false;
      unavailable = false;
   }

   /**
    * Connects an outgoing call, then keeps the call timer, pings and
    * timeouts going until the call ends.
    */
   public synchronized void run()
   {
      // run() holds this object's monitor throughout. The wait(1000) below releases it each tick,
      // which lets the synchronized hangUp, resetElapsed and setters get in.
      numberFormat = NumberFormat.getInstance();
      numberFormat.setGroupingUsed(false);
      // Pads to two digits, so 5 becomes "05". Grouping off keeps large values free of separators.
      numberFormat.setMinimumIntegerDigits(2);

      // Ping countdown. Starting at 0 pings on the first connected tick. Reset to 15, it pings
      // again 16 ticks later, about every 16 seconds.
      int pingCountdown = 0;

      // connect
      if (outgoing)
      {
         try
         {
            System.out.println("Calling to address " + remote.pickAddress(address).getHostAddress() + ":" + remote.getPort());
            socket = new Socket(remote.pickAddress(address), remote.getPort());
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            Vector callerInfo = new Vector();
            callerInfo.addElement(local.getEmail());
            callerInfo.addElement(InetAddress.getLocalHost().getHostAddress());
            // The first packet after connecting carries the local email and local host address,
            // serialized as a Vector.
            sendPacket(Settings.SYSTEM_COMM_INITIATE_CALL, MediaUtils.serialize(callerInfo));
         }
         catch (Exception e)
         {
            // A cancelled call ends here quietly; the dialog is only for other failures.
            if (!cancelled)
            {
               owner.showMessageAndClose(
                  "Could not establish Internet connection to " +
                  remote.getFullName() + ".\n" +
                  "There may be some technical problems on recipient side.\n" +
                  "Please try again later.\n\n",
                  "Connection Error",
                  JOptionPane.ERROR_MESSAGE);
            }
            // socket is still null if the Socket constructor threw; the empty catch covers that as
            // well.
            try
            {
               socket.close();
            }
            catch (Exception ee)
            {
            }
            return;
         }
      }

      // start monitoring thread
      (new ConnectionMonitor(this)).start();

      // display remote media info
      if (outgoing)
      {
         remote.setMediaSource(this);
         scope.panelContactsRefreshComponents();
      }

      // wait/notify & once every second
      try
      {
         // Each pass is one tick of about a second, or shorter if notify or interrupt wakes the
         // wait.
         while (true)
         {
            // wait until end of call
            wait(1000);

            // Incoming calls count time from the start, outgoing ones only once connected.
            if (!outgoing || connected)
            {
               // update timer
               elapsed++;
               if (timerLabel != null) timerLabel.setText(formatElapsed(elapsed));

               // once in a while ping remote peer
               if (connected)
               {
                  // Only the caller pings. The idle check after this compares against
                  // lastActivity: more than 60000 ms since it was last set ends the call.
                  if (outgoing && pingCountdown-- <= 0)
                  {
                     pingCountdown = 15;
                     sendText(Settings.SYSTEM_COMM_PING, null);
                  }

                  // stoping this connection if no activity after 60 seconds
                  if (new Date().getTime() - lastActivity > 60000) break;
               }
            }
            else
            {
               // For an unanswered outgoing call, 60000 reaches 0 after 60 ticks and drops below
               // zero on the 61st. The caller gives up after roughly 61 seconds.
               timeoutMillis -= 1000;
               if (timeoutMillis < 0)
               {
                  // no answer within 60 seconds, call failed
                  sendText(Settings.SYSTEM_COMM_ABORT_CALL, null);
                  // Marks the failure as no answer rather than a connection error.
                  unavailable = true;
                  owner.showMessageAndClose(
                     "Apparently " + remote.getFullName() + " is not available at the moment.\n" +
                     "Please try again in a few minutes.\n\n",
                     "Not Available",
                     JOptionPane.WARNING_MESSAGE);
                  break;
               }
            }
         }
      }
      catch (InterruptedException e)
      {
         // normal interrupt wake-up, end the call quietly
      }
      catch (Exception e)
      {
         // Other failures end the call the same way, through the cleanup below.
         e.printStackTrace();
      }

      try
      {
         socket.close();
      }
      catch (Exception e)
      {
      }
      // With socket null, a later disconnect() skips sending.
      socket = null;

      // do not display media info for this call
      if (outgoing)
         remote.setMediaSource(null);
      else
         if (local != null) local.setMediaSource(null);
      // Refreshes after the media source is cleared, so the contact list drops this call's info.
      scope.panelContactsRefreshComponents();
   }

   /**
    * Returns the owner's list model
    *
    * @return  owner list model as ContactListModel
    */
   ContactListModel getListModel()
   {
      // Outgoing threads only have owner and incoming threads only incomingHandler; the direction
      // picks the one that is set.
      return outgoing ? owner.getListModel() : incomingHandler.getListModel();
   }

   /**
    * Returns call direction
    *
    * @return  true if it is an outgoing call, false for incoming
    */
   synchronized boolean isOutgoing()
   {
      return outgoing;
   }

   /**
    * Attempts to disconnect call initiated from this peer
    */
   void disconnect()
   {
      // Caller side only; the receiver ends a call with hangUp(). interrupt() wakes run()'s wait
      // so cleanup happens at once.
      if (outgoing)
      {
         cancelled = true;
         if (socket != null) sendText(Settings.SYSTEM_COMM_ABORT_CALL, null);
         interrupt();
      }
   }

   /**
    * Resets elapsed timer to zero
    */
   synchronized void resetElapsed()
   {
      // Receiver side only. Tells the peer first, then restarts its own timer.
      if (!outgoing)
      {
         sendText(Settings.SYSTEM_COMM_CALL_ACCEPTED, null);
         elapsed = 0;
      }
   }

   /**
    * Hangs up the call and disconnects socket connection
    */
   synchronized void hangUp()
   {
      // Receiver side only. interrupt() makes run() leave its loop and close the socket.
      if (!outgoing)
      {
         sendText(Settings.SYSTEM_COMM_CALL_REJECTED, null);
         interrupt();
      }
   }

   /**
    * Returns connected flag
    *
    * @return  connected flag
    */
   synchronized boolean isConnected()
   {
      return connected;
   }

   /**
    * Sets connected flag
    *
    * @param   connected flag
    */
   synchronized void setConnected(boolean connected)
   {
      this.connected = connected;
      // Any state change counts as activity and restarts the 60-second idle limit.
      lastActivity = (new Date()).getTime();
   }

   /**
    * Attaches a label that shows the call timer
    *
    * @param   timerLabel label instance
    */
   synchronized void setTimerLabel(JLabel timerLabel)
   {
      this.timerLabel = timerLabel;
   }

   /**
    * Formats elapsed time as H:MM:SS or M:SS string
    *
    * @param   elapsed timer value in seconds
    * @return  formatted H:MM:SS or M:SS string
    */
   private String formatElapsed(int elapsed)
   {
      // Minutes come from the remainder after whole hours: 3725 s gives 1, 2, 5 and formats as
      // "1:02:05", while 65 s gives "1:05". This uses numberFormat, which run() creates.
      int hours = elapsed / 3600;
      int minutes = (elapsed - hours * 3600) / 60;
      int seconds = elapsed % 60;

      if (elapsed >= 3600)
         return hours + ":" + numberFormat.format(minutes) + ":" +
            numberFormat.format(seconds);
      else
         return minutes + ":" + numberFormat.format(seconds);
   }

   /**
    * Sends receiving ports information (int[]) to connected remote peer
    * encoded as byte[] array
    *
    * @param   ports int[] array of receiving ports
    */
   void sendPorts(int[] ports)
   {
      // ports info, C->R
      sendPacket(Settings.SYSTEM_COMM_NOTIFY_ON_VOICE_START, MediaUtils.serialize(ports));
   }

   /**
    * Sends request for remote peer receiving ports information
    */
   void sendPortsRequest()
   {
      // ports info request, C->R
      sendText(Settings.SYSTEM_COMM_NOTIFY_ON_VOICE_STOP, null);
   }

   /**
    * Sends transmitting/playable media information (MediaInfo) to remote peer
    *
    * @param   mediaInfo MediaInfo instance
    */
   void sendMediaInfo(MediaInfo mediaInfo)
   {
      // media info, C->R
      sendPacket(Settings.SYSTEM_COMM_NOTIFY_ON_VIDEO_START, MediaUtils.serialize(mediaInfo));
   }

   /**
    * Sends request for remote peer media information
    */
   void sendMediaInfoRequest()
   {
      // media info request, C->R
      sendText(Settings.SYSTEM_COMM_NOTIFY_ON_VIDEO_STOP, null);
   }

   /**
    * Sends media information update (MediaInfo) to remote peer
    *
    * @param   mediaInfo MediaInfo instance
    */
   void sendMediaInfoUpdate(MediaInfo mediaInfo)
   {
      // media info update, C->R
      sendPacket(Settings.SYSTEM_COMM_NOTIFY_ON_AUDIO_START, MediaUtils.serialize(mediaInfo));
   }

   /**
    * Sends request for remote peer to stop media broadcasting
    */
   void sendStopRequest()
   {
      // stop request, C->R
      sendText(Settings.SYSTEM_COMM_NOTIFY_ON_AUDIO_STOP, null);
   }

   /**
    * Sends bytes array to remote peer
    *
    * @param   bytes bytes array to send
    */
   void sendBytes(byte[] bytes)
   {
      // byte array, C->R
      sendPacket(Settings.SYSTEM_COMM_TRANSMIT_IMAGE, bytes);
   }

   /**
    * Sends a generic message to remote peer as bytes array in the
    * platform's default encoding
    *
    * @param   type protocol message type
    * @param   str string to send
    */
   void sendText(int type, String str)
   {
      // A null string sends a packet of length 0. Bytes use the platform default charset, whereas
      // Mail decodes UTF-8.
      if (str == null) str = "";
      sendPacket(type, str.getBytes());
   }

   /**
    * Sends a protocol packet
    *
    * @param   type protocol packet type
    * @param   messageBytes packet message
    */
   void sendPacket(int type, byte[] messageBytes)
   {
      // send datagram
      synchronized (output)
      {
         // Frame layout is a 4-byte type, a 4-byte length, then the bytes. Locking output keeps
         // frames from the ping loop and other callers from interleaving. Write errors are dropped
         // without notice.
         try
         {
            output.writeInt(type);
            output.writeInt(messageBytes.length);
            output.write(messageBytes, 0, messageBytes.length);
            output.flush();
         }
         catch (Exception e)
         {
         }
      }
   }
}
