/*
 * Runs one message send off the caller's thread: it posts the dialog's text through the server
 * messenger, shows the result, then resets the dialog's send state and hides it.
 */
package dorrara;

import javax.swing.JOptionPane;

class MessageSendThread extends Thread {
    
    private RequestResult result;
    
    final MessageDialog panel;
    
    MessageSendThread(MessageDialog messageDialog) {
        this.panel = messageDialog;
    }
    
    @Override
    public synchronized void run() {
        try {
            // The wait on this thread's own monitor acts as a 100 ms delay; an interrupt here
            // jumps to the outer catch, so no result dialog is shown.
            wait(100L);
            try {
                // A failed post is swallowed and leaves result unchanged.
                result = panel.dorraRa.getServerMessenger().postRequest(1, panel.contact.getEmail(), panel.textArea.getText().getBytes("UTF-8"));
            } catch (Exception e) {
            }
            if (!this.isInterrupted()) {
                JOptionPane.showMessageDialog(panel, result.content, result.title, result.error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
                if (!result.error) panel.textArea.setText(null);
            }
        } catch (Exception e)
        {}
        //setting button label
        panel.sending = false;
        panel.updateSendState();
        panel.hideDialog();
    }

}
