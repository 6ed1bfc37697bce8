package dorrara;

import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

class OnlineStatusThread extends Thread {

  /**
   * The inactivity clock starts at construction, so run() has 180 s to see a successful poll.
   */
  OnlineStatusThread(DorraRa dorrara) {
    scope = dorrara;
    resetInactivityTimer();
  }

  /**
   * Loops every 10 s until interrupted. A countdown that reads 0 fires and is reset to N, so it
   * fires every N+1 ticks.
   */
  public synchronized void run() {
    profileCountdown = 0;
    contactCountdown = 0;
    // Profile and contacts run on the first tick, while icons and ping wait until the second.
    iconCountdown = 1;
    pingCountdown = 1;
    do {
      try {
        // Three minutes (180000 ms) without a successful poll counts as offline, the same as an
        // explicit logout. This block then repeats on every tick.
        if(!scope.online || isInactive()) {
          scope.online = false;
          scope.listModel.setAllOffline(!scope.online);
          if(scope.callReceptionist != null && scope.callReceptionist.isAlive()) {
            scope.callReceptionist.stopServer();
          }
          scope.assistant.enqueue(50, null);
          // Automatic logon opens at most one LogonDialog, and only when auto-logon is enabled and
          // the messenger allows it.
          if((scope.logonDialog == null || scope.logonDialog.disposed()) && Boolean.valueOf(scope.props.getProperty("account.autologon")).booleanValue() && scope.messenger.isFinished()) {
            scope.logonDialog = new LogonDialog(scope, false);
          }
        }
        if(scope.online) {
          checkConnection();
          if(profileCountdown-- <= 0) {
            // Reset to 60, which gives a profile check every 61 ticks, about 10 minutes. The
            // request is only sent while both names are still null.
            profileCountdown = 60;
            if(scope.firstName == null && scope.lastName == null) {
              RequestResult reqresult = scope.messenger.requestInfo(scope.accntName);
              if(!reqresult.error) {
                Vector vector1 = (Vector)reqresult.content;
                // Profile content holds the first name and last name as UTF-8 bytes, then a host
                // name string. If the host lookup fails, inetAddress keeps its old value.
                scope.firstName = new String((byte[])vector1.elementAt(0), "UTF-8");
                scope.lastName = new String((byte[])vector1.elementAt(1), "UTF-8");
                try {
                  scope.inetAddress = InetAddress.getByName((String)vector1.elementAt(2));
                }
                catch(Exception exception) { }
                scope.setTitle();
              }
            }
          }
          // The inbound listener is restarted whenever it has died, except in test mode. If the
          // port setting is bad, the start is skipped and tried again on the next tick.
          if((scope.callReceptionist == null || !scope.callReceptionist.isAlive()) && !scope.testMode) {
            try {
              int j = Integer.valueOf(scope.props.getProperty("inbound.call.port")).intValue();
              scope.callReceptionist = new ConnectionListener(scope, j);
              scope.callReceptionist.start();
            }
            catch(Exception exception1) { }
          }
          if(contactCountdown-- <= 0) {
            // Reset to 3, which gives a status check every 4 ticks, about 40 s.
            contactCountdown = 3;
            Vector vector = new Vector();
            for(int i = 0; i < scope.listModel.getSize(); i++) {
              vector.addElement(scope.listModel.getListItem(i).getContact().getEmail());
            }
            RequestResult reqresult1 = scope.messenger.sendMessage(vector);
            if(!reqresult1.error) {
              Vector vector2 = (Vector)reqresult1.content;
              // All contacts are reset first, so any contact missing from the reply stays offline.
              scope.listModel.setAllOffline(!scope.online);
              for(int l = 0; l < vector2.size(); l++) {
                // Each entry holds six strings: email, primary host, secondary host, port, title,
                // subtitle. Emails not in the list are ignored.
                Vector vector3 = (Vector)vector2.elementAt(l);
                String s1 = (String)vector3.elementAt(0);
                String s5 = (String)vector3.elementAt(1);
                String s7 = (String)vector3.elementAt(2);
                String s9 = (String)vector3.elementAt(3);
                String s10 = (String)vector3.elementAt(4);
                String s11 = (String)vector3.elementAt(5);
                ContactPanel contactlistitem1 = scope.listModel.getListItem(s1);
                if(contactlistitem1 != null) {
                  Contact contact1 = contactlistitem1.getContact();
                  contact1.setPrimaryHost(s5);
                  contact1.setSecondaryHost(s7);
                  contact1.setPort(s9);
                  contact1.setTitle(s10);
                  contact1.setSubtitle(s11);
                  contactlistitem1.setOnline(true);
                }
              }

              scope.panelContactsRefreshComponents();

            }
          }
          if(iconCountdown-- <= 0) {
            // Photos are refreshed every 61 ticks. Contacts are stored only if at least one photo
            // arrived.
            iconCountdown = 60;
            boolean flag = false;
            for(int i2 = 0; i2 < scope.listModel.getSize(); i2++) {
              Contact contact = scope.listModel.getListItem(i2).getContact();
              RequestResult reqresult2 = scope.messenger.downloadPicture(contact.getEmail());
              if(!reqresult2.error) {
                contact.setPhoto(MediaUtils.decodeJpeg((byte[])(byte[])reqresult2.content));
                scope.listModel.getListItem(i2).setIcon(contact.getPhotoIcon(Settings.GUI_CONTACT_ICON_SIZE));
                scope.listContacts.repaint();
                flag = true;
              }
            }

            if(flag) {
              scope.listModel.storeContacts();
            }
          }
          if(pingCountdown-- <= 0) {
            // Mail is fetched every 31 ticks, about 5 minutes.
            pingCountdown = 30;
            scope.messenger.fetchRequests();
          }
        }
        // Inside this synchronized run(), wait lets an interrupt end the sleep at once.
        wait(10000L);
      }
      catch(InterruptedException interruptedexception) {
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
    long l = (new Date()).getTime();
    return l - lastActivityTime > (long)180000;
  }

  /**
   * Only a successful poll resets the inactivity clock. Non-empty poll content is shown to the
   * user as an error dialog.
   */
  private boolean checkConnection() {
    RequestResult reqresult = scope.messenger.fetchMessages();
    if(reqresult.error) {
      return false;
    }
    resetInactivityTimer();
    if(reqresult.content != null && !reqresult.content.equals("")) {
      JOptionPane.showMessageDialog(scope, reqresult.content, reqresult.title, 0);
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
  private int pingCountdown;
  private long lastActivityTime;
}
