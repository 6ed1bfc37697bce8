/*
 * Forwards each change event of the component it listens to into DorraRa.onPlayerTimeChanged,
 * keeping no state itself.
 */
package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PlayerTimeListener implements ChangeListener {

    final DorraRa scope;

    PlayerTimeListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        scope.onPlayerTimeChanged(e);
    }

}
