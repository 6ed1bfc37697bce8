package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Any action delivered to this listener cancels the outgoing call.
 */
class CancelCallListener implements ActionListener {

    final OutgoingCallDialog handler;

    CancelCallListener(OutgoingCallDialog handler) {
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        handler.cancelCall(event);
    }

}
