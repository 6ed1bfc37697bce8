/*
 * Puts the application's icon in the desktop system tray. The icon, its popup menu labels and its
 * listeners live on the shared DorraRa object and are set up only while scope.trayIcon is still
 * null, so a later manager re-adds the same configured icon without attaching its listeners again.
 * showMessage and removeIcon act on that shared icon.
 */
package dorrara;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;

final class SystemTrayManager {

    final DorraRa scope;
    private SystemTray systemTray;

    SystemTrayManager(DorraRa scope) throws AWTException {
        this.scope = scope;
        systemTray = SystemTray.getSystemTray();
        if (scope.trayIcon == null) {
            scope.trayIcon = new TrayIcon(MediaUtils.loadImage("images/logo16.png"));
            scope.trayIcon.setImageAutoSize(true);
            scope.trayIcon.addActionListener(
                    new WakeUpButtonListener(this, scope));
            scope.popupMenuItemOpen.setLabel("Open MediaTracker");
            scope.popupMenuItemOpen.addActionListener(
                    new WakeUpActionListener(this, scope));
            scope.popupMenuItemExit.setLabel("Exit");
            scope.popupMenuItemExit.addActionListener(
                    new ExitActionListener(this, scope));
            scope.trayIcon.setPopupMenu(scope.popupMenuSystray);
            scope.trayIcon.setToolTip("MediaTracker");
        }
        // SystemTray.add throws AWTException when the icon cannot be added, which the constructor
        // passes to its caller.
        systemTray.add(scope.trayIcon);
    }

    void showMessage(String title, String msg, TrayIcon.MessageType messageType) {
        scope.trayIcon.displayMessage(title, msg, messageType);
    }

    void removeIcon() {
        systemTray.remove(scope.trayIcon);
    }

}
