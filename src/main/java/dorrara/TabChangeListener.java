package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards tab change events to the scope's onTabChanged.
 */
class TabChangeListener implements ChangeListener
{
    final DorraRa scope;

    TabChangeListener(DorraRa scope)
    {
        this.scope = scope;
    }

    public void stateChanged(ChangeEvent ce)
    {
        scope.onTabChanged(ce);
    }
    
}
