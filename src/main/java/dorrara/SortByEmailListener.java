package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Every item state change, selection or deselection, goes to onSortByEmail.
 */
class SortByEmailListener implements ItemListener {
    
    final DorraRaSearchDialog dialog;

    SortByEmailListener(DorraRaSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        dialog.onSortByEmail(e);
    }
}
