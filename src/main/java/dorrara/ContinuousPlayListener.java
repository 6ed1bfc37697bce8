/*
 * Forwards each change event from its source unchanged to onContinuousPlayChanged on the DorraRa
 * instance given at construction.
 */
package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ContinuousPlayListener implements ChangeListener {

    final DorraRa scope;

    ContinuousPlayListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        scope.onContinuousPlayChanged(e);
    }

}
