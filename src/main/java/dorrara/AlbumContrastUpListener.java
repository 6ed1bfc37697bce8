/*
 * Keeps no state beyond the DorraRa fixed at construction, and the event reaches the handler as
 * received, so its source is still available there.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the scope's onContrastUp.
 */
class AlbumContrastUpListener implements ActionListener
{
    final DorraRa scope;
    
    AlbumContrastUpListener(DorraRa scope)
    {
        this.scope = scope;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        scope.onContrastUp(ae);
    }
    
}
