package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action event relay class.
 */
class ActionRelay2 implements ActionListener {

    final CaptureDeviceDialog owner;

    /** Creates a new instance of ActionRelay2 */
    ActionRelay2(CaptureDeviceDialog owner) {
        this.owner = owner;
    }
    
    /**
     * AWT Event-Handler.
     * @param evt Action event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Every action event goes to the owning dialog unchanged. The relay itself filters
        // nothing.
        owner.onDetectClicked(evt);
    }
    
}
