/*
 * Passes a window-closing event to the owning MessageDialog's onWindowClosing, leaving every other
 * window event to WindowAdapter's empty defaults.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final MessageDialog owner;
    
    /** Creates a new instance of WindowCloseAdapter */
    WindowCloseAdapter(MessageDialog owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent evt) {
        owner.onWindowClosing(evt);
    }

}
