package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse enter and exit to DorraRa's popup item handlers; other mouse events do
 * nothing.
 */
class RemoveMenuHoverListener extends MouseAdapter {
    
    final DorraRa dorraRa;
    
    RemoveMenuHoverListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
        dorraRa.onPopupItemEntered(e);
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
        dorraRa.onPopupItemExited(e);
    }
    
}
