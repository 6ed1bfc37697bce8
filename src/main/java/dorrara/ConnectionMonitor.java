package dorrara;

import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Reads the call frames of one ConnectionThread, on the caller's side and on the callee's, until
 * the socket closes or the call ends. Every frame counts as activity for the idle limit.
 */
class ConnectionMonitor extends Thread
{
   ConnectionThread  thread;
   /**
    * The peer: the callee on the caller's side; on the callee's side the caller as found in the
    * contact list, known after 25101.
    */
   private Contact      contact;
   private InetAddress  peerAddress;

   ConnectionMonitor(ConnectionThread thread)
   {
      this.thread = thread;
      if (thread.outgoing) contact = thread.remote;
      peerAddress = thread.socket.getInetAddress();
   }

   /**
    * One frame is an int type, an int length and that many bytes. A frame that fails to be
    * handled is printed and the call goes on; a read failure means the socket closed.
    */
   public void run()
   {
      try
      {
         while (true)
         {
            int type = thread.input.readInt();
            byte[] bytes = new byte[thread.input.readInt()];
            thread.input.readFully(bytes);
            thread.lastActivity = (new Date()).getTime();

            try
            {
               if (!handleFrame(type, bytes)) break;
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      catch (Exception e)
      {
         // socket closed, the call is over
      }

      // An unanswered outgoing call is left to its own 60 second limit, which tells the user.
      if (!thread.outgoing || thread.isConnected()) thread.interrupt();

      if (!thread.outgoing && thread.incomingHandler.isVisible())
      {
         // the caller gave up while it was ringing
         thread.incomingHandler.setVisible(false);
         thread.incomingHandler.dispose();
      }

      if (contact != null && thread.isConnected())
      {
         // Same Contact object addCall was given, so the session is found and closed.
         thread.scope.removeCall(contact);
         contact.setViewer(null);
      }
   }

   /**
    * Handles one frame.
    *
    * @return  false when the call ends with this frame
    */
   private boolean handleFrame(int type, byte[] bytes) throws InterruptedException
   {
      switch (type)
      {
         case Settings.SYSTEM_COMM_PING:
            // ping; the callee answers the caller's
            if (!thread.outgoing) thread.sendText(Settings.SYSTEM_COMM_PING, null);
            break;

         case Settings.SYSTEM_COMM_INITIATE_CALL:
            // callee: the caller's e-mail and LAN address
            Vector caller = (Vector)MediaUtils.deserialize(bytes);
            ContactPanel item = thread.getListModel().getListItem((String)caller.elementAt(0));
            if (item == null)
            {
               thread.sendText(Settings.SYSTEM_COMM_CALLER_NOT_FOUND, null);
               return false;
            }
            contact = item.getContact();
            contact.setPrimaryAddress(peerAddress);
            contact.setSecondaryHost((String)caller.elementAt(1));
            thread.local = contact;
            contact.setMediaSource(thread);
            thread.incomingHandler.incomingCall(contact);
            break;

         case Settings.SYSTEM_COMM_ABORT_CALL:
            // callee: the caller cancelled or gave up; run() closes the ring dialog
            return false;

         case Settings.SYSTEM_COMM_CALL_ACCEPTED:
            thread.owner.callAccepted();
            break;

         case Settings.SYSTEM_COMM_CALL_REJECTED:
            // Ends the call thread first, so its 60 second limit cannot report as well.
            thread.interrupt();
            thread.owner.showMessageAndClose(
               contact.getFullName() + " has rejected your call.\n\n",
               "Call Rejected",
               JOptionPane.INFORMATION_MESSAGE);
            return false;

         case Settings.SYSTEM_COMM_CALLER_NOT_FOUND:
            thread.interrupt();
            thread.owner.introDialog();
            return false;

         case Settings.SYSTEM_COMM_NOTIFY_ON_VOICE_START:
            getViewer().receiveVoiceStream(peerAddress, (int[])MediaUtils.deserialize(bytes));
            break;

         case Settings.SYSTEM_COMM_NOTIFY_ON_VOICE_STOP:
            getViewer().cancelVoiceStream();
            break;

         case Settings.SYSTEM_COMM_NOTIFY_ON_VIDEO_START:
            getViewer().receiveVideoStream(peerAddress, (MediaInfo)MediaUtils.deserialize(bytes));
            break;

         case Settings.SYSTEM_COMM_NOTIFY_ON_VIDEO_STOP:
            getViewer().cancelVideoStream();
            break;

         case Settings.SYSTEM_COMM_NOTIFY_ON_AUDIO_START:
            getViewer().receiveAudioStream(peerAddress, (MediaInfo)MediaUtils.deserialize(bytes));
            break;

         case Settings.SYSTEM_COMM_NOTIFY_ON_AUDIO_STOP:
            getViewer().cancelAudioStream();
            break;

         case Settings.SYSTEM_COMM_TRANSMIT_IMAGE:
            getViewer().receiveImage(bytes);
            break;

         case Settings.SYSTEM_COMM_BAD_VOICE_PORT:
            // the peer could not open the port we sent: lease new ones
            thread.transmitterDialog.addVoiceTarget(contact, null);
            break;

         case Settings.SYSTEM_COMM_BAD_VIDEO_PORT:
            thread.transmitterDialog.addVideoTarget(contact, null);
            break;

         case Settings.SYSTEM_COMM_BAD_AUDIO_PORT:
            thread.transmitterDialog.addAudioTarget(contact, null);
            break;
      }
      return true;
   }

   /**
    * The callee's call tab is built on the event thread after 25103 went out, so the caller's
    * first media frames can come before it exists; waits up to five seconds for it.
    */
   private ViewerPanel getViewer() throws InterruptedException
   {
      for (int i = 0; i < 50 && contact.getViewer() == null; i++) sleep(100);
      return contact.getViewer();
   }
}
