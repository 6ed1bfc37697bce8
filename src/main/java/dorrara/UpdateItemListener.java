package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item state change, selection or deselection, to onUpdateToggled.
 */
class UpdateItemListener implements ItemListener {
    
    final DorraRa dorraRa;
    
    UpdateItemListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        dorraRa.onUpdateToggled(e);
    }
    
}
