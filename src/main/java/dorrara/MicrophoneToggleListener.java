package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item state change, selection or deselection, to onMicrophoneToggled.
 */
class MicrophoneToggleListener implements ItemListener {
    
    final DorraRa dorraRa;
    
    MicrophoneToggleListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        dorraRa.onMicrophoneToggled(e);
    }
    
}
