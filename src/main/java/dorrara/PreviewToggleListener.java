package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Passes every item event, selection or deselection, to DorraRa.onPreviewToggled.
 */
class PreviewToggleListener implements ItemListener
{
    final DorraRa scope;
    PreviewToggleListener(DorraRa dorraRa)
    {
        scope = dorraRa;
    }
    public void itemStateChanged(ItemEvent evt)
    {
        scope.onPreviewToggled(evt);
    }
}
