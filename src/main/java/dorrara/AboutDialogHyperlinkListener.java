package dorrara;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Forwards hyperlink events from the about dialog to its onHyperlinkActivated handler.
 */
class AboutDialogHyperlinkListener implements HyperlinkListener {

    final DorraRaAboutDialog dialog;

    AboutDialogHyperlinkListener(DorraRaAboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        dialog.onHyperlinkActivated(event);
    }

}
