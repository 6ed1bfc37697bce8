/*
 * Runs image picking and uploading for an upload dialog on a background thread; the dialog only
 * posts a command number through setCommand. The thread loops forever, waiting on its own monitor.
 * Each wakeup runs the current command, then clears the dialog's working flag and refreshes its
 * components.
 */
package dorrara;

import javax.swing.JOptionPane;

class UploadWorker extends java.lang.Thread
{
    private RequestResult result;
    private int command;
    final DorraRaUploadDialog dialog;

    UploadWorker(DorraRaUploadDialog dialog)
    {
        this.dialog = dialog;
    }
    
    /**
     * The monitor is held while a command runs, so setCommand from another thread blocks until the
     * loop is back in wait.
     */
    public synchronized void run()
    {
        while (true)
        {
            try
            {
                wait();
                
                switch (command)
                {
                    case 1:
                        // The chooser is centered over the dialog only the first time it opens;
                        // after that it reopens wherever it was left.
                        if (!dialog.chooserActive)
                        {
                            dialog.fileChooserDialog.setLocation(MediaUtils.centerLocation(dialog, dialog.fileChooserDialog));
                        }
                        dialog.chooserActive = true;
                        dialog.fileChooserDialog.setVisible(true);
                        if (!dialog.fileChooserDialog.cancelled())
                        {
                            dialog.uploadImage = dialog.loadImage(dialog.fileChooserDialog.getSelectedFile().getPath());
                            dialog.imagePanel.drawImage(dialog.uploadImage);
                        }
                        break;
                    case 2:
                        // working is set and shown before the network call, so the dialog shows
                        // the busy state for the whole upload.
                        dialog.working = true;
                        dialog.refreshComponents();   
                        sendUploadRequest();
                        break;
                    default:
                        break;
                }
                dialog.working = false;
                dialog.refreshComponents();   
            }
            catch (Exception ex)
            {
            }
        }
    }
    
    private void sendUploadRequest()
    {
        try
        {
        result = dialog.dorraRa.getServerMessenger().uploadPicture(MediaUtils.encodeJpeg(dialog.uploadImage, 0.8F));
        }
        catch (Exception ex)
        {
        }
        if (!isInterrupted())
        {
            JOptionPane.showMessageDialog(
                    dialog, 
                    (String) result.content, 
                    result.title,
                    result.error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    // 1 picks an image, 2 uploads it
    synchronized final void setCommand(int command)
    {
        // notify wakes the worker from wait; the worker runs the command once it regains the
        // monitor after this method returns.
        this.command = command;
        notify();
    }
}
