package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the scope's onAlbumRotateRight.
 */
class ScopeRefreshListener implements ActionListener
{
    final DorraRa scope;
    
    ScopeRefreshListener(DorraRa scope)
    {
        this.scope = scope;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        scope.onAlbumRotateRight(ae);
    }
    
}
