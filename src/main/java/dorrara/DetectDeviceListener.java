package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the Detect button's action to the capture device dialog.
 */
class DetectDeviceListener implements ActionListener {

    final CaptureDeviceDialog owner;

    /** Creates a new instance of DetectDeviceListener */
    DetectDeviceListener(CaptureDeviceDialog owner) {
        this.owner = owner;
    }
    
    /**
     * AWT Event-Handler.
     * @param evt Action event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Every action event goes to the owning dialog unchanged. The listener itself filters
        // nothing.
        owner.onDetectClicked(evt);
    }
    
}
