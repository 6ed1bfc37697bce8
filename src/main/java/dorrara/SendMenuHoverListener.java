package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse enter and exit to DorraRa's send item handlers; other mouse events do
 * nothing.
 */
class SendMenuHoverListener extends MouseAdapter {
    
    final DorraRa dorraRa;
    
    SendMenuHoverListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
        dorraRa.onSendItemEntered(e);
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
        dorraRa.onSendItemExited(e);
    }
    
}
