/*
 * Forwards each change event of the component it listens to into DorraRa.onPlayerVolumeChanged; it
 * holds only that DorraRa reference.
 */
package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PlayerVolumeListener implements ChangeListener {

    final DorraRa scope;

    PlayerVolumeListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        scope.onPlayerVolumeChanged(e);
    }

}
