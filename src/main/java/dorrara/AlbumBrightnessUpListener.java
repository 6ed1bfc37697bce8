/*
 * Holds one final DorraRa reference, fixed at construction, and keeps no other state, so one
 * instance can serve several event sources.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the scope's onBrightnessUp.
 */
class AlbumBrightnessUpListener implements ActionListener
{
    final DorraRa scope;

    AlbumBrightnessUpListener(DorraRa scope)
    {
        this.scope = scope;
    }

    public void actionPerformed(ActionEvent ae)
    {
        scope.onBrightnessUp(ae);
    }
    
}
