/*
 * Passes the window-closing event to the DorraRa instance's onWindowClosing handler and overrides
 * no other window callback.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MediaWindowListener extends WindowAdapter {
    
    final DorraRa dorraRa;
    
    MediaWindowListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        dorraRa.onWindowClosing(e);
    }
    
}
