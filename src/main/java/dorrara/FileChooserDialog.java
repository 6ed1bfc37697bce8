/*
 * Modal dialog that wraps a JFileChooser restricted to directories and reports the outcome through
 * getSelectedFile and cancelled after it hides itself. The chooser and the window get listener
 * objects built with this dialog. handleAction and handleWindowClosing set the outcome and hide
 * the dialog. Callers read the result after setVisible(true) returns, which for a modal dialog
 * happens once hideDialog runs.
 */
package dorrara;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class FileChooserDialog extends JDialog {

    // Variables declaration - do not modify
    private File selectedFile;
    /**
     * Starts false and is set only by the handlers, so it means something only after the dialog
     * has been shown and hidden.
     */
    private boolean cancelled;
    private JFileChooser fileChooser;
    // End of variables declaration

    FileChooserDialog(Frame parent) {
        // Passing true makes the dialog modal, so showing it blocks the caller until hideDialog
        // runs.
        super(parent, true);
        buildUi();
    }
    
    FileChooserDialog(JDialog parent) {
        super(parent, true);
        buildUi();
    }
    
    JFileChooser getFileChooser() {
        return fileChooser;
    }
    
    File getSelectedFile() {
        return selectedFile;
    }
    
    boolean cancelled() {
        return cancelled;
    }
    
    private void hideDialog() {
        setVisible(false);
    }

    private void buildUi() {

        fileChooser = new JFileChooser();
        
        setMinimumSize(new Dimension(440, 390));
        addWindowListener(new WindowClosingForwarder(this));

        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.addActionListener(new FileChooserActionListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 606, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        
        pack();

    }

    void handleAction(ActionEvent evt) {
        
        String command = evt.getActionCommand();
        if (command.equals(JFileChooser.APPROVE_SELECTION)) {
            // An approved name that does not exist on disk only shows an error and leaves the
            // dialog open, so selectedFile keeps its previous value.
            if (!fileChooser.getSelectedFile().exists()) {
                JOptionPane.showMessageDialog(this, "Directory does not exist:\n" + fileChooser.getSelectedFile(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
            else {
                selectedFile = fileChooser.getSelectedFile();
                cancelled = false;
                hideDialog();
            }
        }
        else if (command.equals(JFileChooser.CANCEL_SELECTION)) {
            // Cancel and window closing both mark the dialog cancelled without clearing
            // selectedFile, so callers must check cancelled first.
            cancelled = true;
            hideDialog();
        }
        
    }

    void handleWindowClosing(WindowEvent evt) {
        cancelled = true;
        hideDialog();
    }

}
