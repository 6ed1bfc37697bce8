package dorrara;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards every selection event to the dialog's onResultSelectionChanged, including those still
 * adjusting.
 */
class SearchSelectionListener implements ListSelectionListener
{
    final DorraRaSearchDialog dialog;
    SearchSelectionListener(DorraRaSearchDialog searchDialog)
    {
        dialog = searchDialog;
    }
    public void valueChanged(ListSelectionEvent evt)
    {
        dialog.onResultSelectionChanged(evt);
    }
}
