package dorrara;

/**
 * Service thread for testing the blocked/unblocked status of ports.
 */
class PortScanThread extends Thread {

    /**
     * Status codes passed to reportStatus. status is reset to PORT_UNKNOWN before each port.
     */
    final int PORT_UNKNOWN = 0;
    final int PORT_OPEN = 1;
    final int PORT_UNREACHABLE = 2;
    final int PORT_IN_USE = 3;
    
    private int startPort, endPort, status;
    final DorraRaTestDialog dialog;
    
    /** Creates a new instance of PortScanThread */
    PortScanThread(DorraRaTestDialog dialog, int startPort, int endPort) {
        super();
        this.dialog = dialog;
        this.startPort = startPort;
        this.endPort = endPort;
        // clear list of results
        dialog.listModel.removeAllElements();
    }
    
    /**
     * Called from the PortTestThread to report the status
     * of the local port.
     * @param status Current status of the port.
     */
    public synchronized void reportStatus(int status) {
        // Both methods synchronize on this thread, and run holds the monitor except inside wait().
        // A report that arrives early therefore waits for run to block rather than being lost.
        this.status = status;
        notify();
    }
    
    /**
     * Thread logic.
     */
    @Override
    public synchronized void run() {
        
        ColoredLabelRow item = null;
        try {
            // Both ends are inclusive, so 5000 to 5002 tests three ports.
            for (int i=startPort; i <= endPort; i++) {
                status = PORT_UNKNOWN;
                item = dialog.listModel.addElement(""+i, "... testing ...", null);
                // test current port for accessibilty from outside the local machine
                new PortTestThread(dialog, this, i).start();
                // request PORT ACCESSIBLE test from server
                (dialog.dorraRa.getServerMessenger()).testAccess(i);
                // No timeout: the scan moves to the next port only after a reportStatus call.
                wait();
                switch (status) {
                    case PORT_UNKNOWN:
                        item.update("- port status cannot be determined", dialog.listModel.COLOR_WNG);
                        break;
                    case PORT_OPEN:
                        item.update("- port accessible", dialog.listModel.COLOR_OK);
                        break;
                    case PORT_UNREACHABLE:
                        item.update("- port unreachable for inbound connections", dialog.listModel.COLOR_ERR);
                        break;
                    case PORT_IN_USE:
                        // report special case: the intercom port is used by MediaTracker
                        // and therefore not accessible
                        if (i == Integer.valueOf(dialog.props.getProperty("local.intercom.port")).intValue()) {
                            // it's the local port
                            item.update("- port reserved by MediaTracker for internal use", dialog.listModel.COLOR_OK);
                        }
                        else {
                            // it's not the local port
                            item.update("- port is being used by another program", dialog.listModel.COLOR_ERR);
                        }
                        break;
                }
            }
        }
        catch (InterruptedException e) {
            item.update(" ... test was interrupted ...", dialog.listModel.COLOR_WNG);
        }
        catch (Exception e) {}
        // Reached after a normal end, an interruption or any caught exception, so the dialog
        // controls are restored in each case.
        dialog.working = false;
        dialog.updateControls();
    }
    
}
