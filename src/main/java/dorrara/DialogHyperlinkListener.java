/*
 * Passes each hyperlink event unchanged to openLink of the LogonDialog given at construction; no
 * type check happens here, so entered and exited events reach it too.
 */
package dorrara;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Forwards hyperlink events to the logon dialog's openLink.
 */
class DialogHyperlinkListener implements HyperlinkListener {

    final LogonDialog dialog;

    DialogHyperlinkListener(LogonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        dialog.openLink(event);
    }

}
