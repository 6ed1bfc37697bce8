/*
 * Keeps only the DorraRa fixed at construction and adds no checks of its own, so the handler sees
 * every event exactly as delivered.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the scope's onAlbumRotateRight.
 */
class AlbumRightListener implements ActionListener
{
    final DorraRa scope;
    
    AlbumRightListener(DorraRa scope)
    {
        this.scope = scope;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        scope.onAlbumRotateRight(ae);
    }
    
}
