/*
 * Keeps the messenger session alive in a loop that waits 10 seconds between ticks until the thread
 * is interrupted. Each tick first goes offline if the session is marked offline or no message
 * fetch has succeeded for three minutes. While online, it polls messages and runs each periodic
 * job whose countdown has run out: profile, call listener, contact status, photos and mail.
 * checkConnection resets the inactivity timer that isInactive reads.
 */
package dorrara;

import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

class OnlineStatusThread extends Thread {

  OnlineStatusThread(DorraRa dorrara) {
    scope = dorrara;
    resetInactivityTimer();
  }

  /**
   * wait(10000) releases this thread object's own monitor, which the method must hold, so a notify
   * on the thread object ends a tick early.
   */
  public synchronized void run() {
    profileCountdown = 0;
    contactCountdown = 0;
    // Profile and contacts run on the first tick, while icons and mail wait until the second.
    iconCountdown = 1;
    mailCountdown = 1;
    do {
      try {
        // Going offline marks every contact offline and stops a running call listener. Auto-logon
        // opens a LogonDialog only when none is showing, account.autologon parses as true and the
        // messenger reports finished.
        if(!scope.online || isInactive()) {
          scope.online = false;
          scope.listModel.setAllOffline(!scope.online);
          if(scope.callReceptionist != null && scope.callReceptionist.isAlive()) {
            scope.callReceptionist.stopServer();
          }
          scope.assistant.enqueue(50, null);
          if((scope.logonDialog == null || scope.logonDialog.disposed()) && Boolean.valueOf(scope.props.getProperty("account.autologon")).booleanValue() && scope.messenger.isFinished()) {
            scope.logonDialog = new LogonDialog(scope, false);
          }
        }
        if(scope.online) {
          checkConnection();
          // Post-decrement with a reset to 60 repeats this check every 61 ticks, about ten
          // minutes, and the request goes out only while both names are still null.
          if(profileCountdown-- <= 0) {
            profileCountdown = 60;
            if(scope.firstName == null && scope.lastName == null) {
              RequestResult profileResult = scope.messenger.requestInfo(scope.accntName);
              if(!profileResult.error) {
                Vector profile = (Vector)profileResult.content;
                // The names arrive as UTF-8 bytes at indexes 0 and 1 and a host name at index 2; a
                // host that fails to resolve leaves inetAddress unchanged.
                scope.firstName = new String((byte[])profile.elementAt(0), "UTF-8");
                scope.lastName = new String((byte[])profile.elementAt(1), "UTF-8");
                try {
                  scope.inetAddress = InetAddress.getByName((String)profile.elementAt(2));
                }
                catch(Exception exception) { }
                scope.setTitle();
              }
            }
          }
          // A missing or non-numeric inbound.call.port is swallowed, so starting the listener is
          // tried again on the next tick.
          if((scope.callReceptionist == null || !scope.callReceptionist.isAlive()) && !scope.testMode) {
            try {
              int port = Integer.valueOf(scope.props.getProperty("inbound.call.port")).intValue();
              scope.callReceptionist = new ConnectionListener(scope, port);
              scope.callReceptionist.start();
            }
            catch(Exception exception1) { }
          }
          if(contactCountdown-- <= 0) {
            // Every fourth tick, about 40 seconds, statuses are queried for all listed emails in
            // list order.
            contactCountdown = 3;
            Vector emails = new Vector();
            for(int i = 0; i < scope.listModel.getSize(); i++) {
              emails.addElement(scope.listModel.getListItem(i).getContact().getEmail());
            }
            RequestResult statusResult = scope.messenger.queryContacts(emails);
            if(!statusResult.error) {
              Vector statuses = (Vector)statusResult.content;
              // Clearing everyone first means contacts absent from the reply stay offline. Each
              // row is email, primary host, secondary host, port, title and subtitle, and rows
              // with unknown emails are skipped.
              scope.listModel.setAllOffline(!scope.online);
              for(int i = 0; i < statuses.size(); i++) {
                Vector status = (Vector)statuses.elementAt(i);
                String email = (String)status.elementAt(0);
                String primaryHost = (String)status.elementAt(1);
                String secondaryHost = (String)status.elementAt(2);
                String port = (String)status.elementAt(3);
                String title = (String)status.elementAt(4);
                String subtitle = (String)status.elementAt(5);
                ContactPanel item = scope.listModel.getListItem(email);
                if(item != null) {
                  Contact contact = item.getContact();
                  contact.setPrimaryHost(primaryHost);
                  contact.setSecondaryHost(secondaryHost);
                  contact.setPort(port);
                  contact.setTitle(title);
                  contact.setSubtitle(subtitle);
                  item.setOnline(true);
                }
              }

              scope.panelContactsRefreshComponents();

            }
          }
          if(iconCountdown-- <= 0) {
            iconCountdown = 60;
            boolean photoArrived = false;
            for(int i = 0; i < scope.listModel.getSize(); i++) {
              Contact contact = scope.listModel.getListItem(i).getContact();
              RequestResult pictureResult = scope.messenger.downloadPicture(contact.getEmail());
              if(!pictureResult.error) {
                contact.setPhoto(MediaUtils.decodeJpeg((byte[])pictureResult.content));
                scope.listModel.getListItem(i).setIcon(contact.getPhotoIcon(Settings.GUI_CONTACT_ICON_SIZE));
                scope.listContacts.repaint();
                photoArrived = true;
              }
            }

            // Contacts are written to storage once per round, and only when at least one photo
            // download succeeded.
            if(photoArrived) {
              scope.listModel.storeContacts();
            }
          }
          if(mailCountdown-- <= 0) {
            // Mail is fetched every 31 ticks, about 5 minutes.
            mailCountdown = 30;
            scope.messenger.fetchRequests();
          }
        }
        wait(10000L);
      }
      catch(InterruptedException interruptedexception) {
        // Interruption is the only way out of the loop: it logs out, then clears the online state
        // the same way the offline path does.
        scope.messenger.logout();
        scope.online = false;
        scope.listModel.setAllOffline(!scope.online);
        if(scope.callReceptionist != null && scope.callReceptionist.isAlive()) {
          scope.callReceptionist.stopServer();
        }
        scope.assistant.enqueue(50, null);
        return;
      }
      catch(Exception exception2) { }
    } while(true);
  }

  private boolean isInactive() {
    // 180000 ms is three minutes since the last resetInactivityTimer call.
    return (new Date()).getTime() - lastActivityTime > 180000;
  }

  private boolean checkConnection() {
    RequestResult reqresult = scope.messenger.fetchMessages();
    if(reqresult.error) {
      return false;
    }
    resetInactivityTimer();
    if(reqresult.content != null && !reqresult.content.equals("")) {
      JOptionPane.showMessageDialog(scope, reqresult.content, reqresult.title, JOptionPane.ERROR_MESSAGE);
    }
    return true;
  }

  final void resetInactivityTimer() {
    lastActivityTime = (new Date()).getTime();
  }

  final DorraRa scope;
  int profileCountdown;
  private int contactCountdown;
  private int iconCountdown;
  private int mailCountdown;
  private long lastActivityTime;
}
