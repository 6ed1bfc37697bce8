/*
 * Shows a small modeless, always-on-top dialog with the callee's photo and name while an outgoing
 * call is set up. The constructor builds and shows the window, then startCall creates and starts a
 * ConnectionThread that is given this dialog and both contacts. callAccepted, showMessageAndClose
 * and introDialog each close the dialog for one outcome of the call, and cancelCall ends it early;
 * every one of them hides and disposes the window.
 */
package dorrara;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

class OutgoingCallDialog extends JDialog
{

    private DorraRa dorraRa;

    private Contact toContact;

    private Contact fromContact;

    /**
     * Stays null until startCall runs; the other methods that use it assume it is set.
     */
    private ConnectionThread connection;

    private JButton buttonCancel;

    /**
     * startCall fits the photo icon to this label's preferred size, fixed at 250 x 50 in
     * initComponents.
     */
    JLabel labelCallee;

    ContactListModel getListModel()
    {
        return dorraRa.getListModel();
    }

    void startCall()
    {
        labelCallee.setIcon(toContact.getPhotoIcon(labelCallee.getPreferredSize()));
        labelCallee.setText(toContact.getFullName());
        // startCall replaces this field, so calling it twice would leave the first thread out of
        // reach of cancelCall.
        connection = new ConnectionThread(dorraRa, this, toContact,
                fromContact);
        connection.start();
    }

    /**
     * Order kept: hide the dialog, mark the connection connected, register the call with
     * DorraRa, then dispose.
     */
    void callAccepted()
    {
        setVisible(false);
        connection.setConnected(true);
        dorraRa.addCall(toContact);
        dispose();
    }

    void showMessageAndClose(String message, String title, int messageType)
    {
        // Hidden first so the always-on-top window does not sit over the message box; the message
        // call blocks until the user dismisses it, and only then is the dialog disposed.
        setVisible(false);
        JOptionPane.showMessageDialog(dorraRa, message, title, messageType);
        dispose();
    }

    void introDialog()
    {
        setVisible(false);
        // Index 0 is "Yes, Send" and options[1] is the default, so only an explicit Yes sends,
        // while No or closing the box, which returns -1, falls through to dispose.
        Object[] options = { "Yes, Send", "No, Cancel" };
        StringBuilder sb = new StringBuilder();
        sb.append("You're trying to call a person  (").append(toContact.getFullName()).append(
                ")  who doesn't have your name (").append(
                fromContact.getFullName()).append(
                ") in his/her Contact List.\n");
        sb.append(
                "For security reasons such connections cannot be established. To become his/her contact you have to\n")
                .append(
                        "send an introductory message which has to be accepted before you can start making calls.\n\n")
                .append(
                        "Would you like to send an intro message to ").append(
                toContact.getFullName()).append(" now? Please make sure");
        sb
                .append(" you have your picture\nuploaded to server so that you can be visually identified.\n\n");
        int answer = JOptionPane.showOptionDialog(dorraRa, sb.toString(),
                "Call Rejected", JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        if (answer == 0)
        {
            // Sends an introduction request keyed by the callee's email; on error the result's own
            // title and content are shown instead of the success note.
            RequestResult result = dorraRa.getServerMessenger().postRequest(Settings.REQUEST_TYPE_INTRODUCTION,
                    toContact.getEmail(), null);
            if (result.error)
            {
                JOptionPane.showMessageDialog(dorraRa, result.content, result.title,
                        JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                JOptionPane
                        .showMessageDialog(
                                dorraRa,
                                "Your introductory message has been sent and\nwill be delivered as soon as "
                                        + toContact.getFullName()
                                        + " gets online.\n\n",
                                "Message Sent", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        dispose();
    }

    /**
     * Components must exist before startCall sets the icon and name. The dialog is positioned and
     * first shown before the connection thread starts, so an answer that comes at once closes it.
     */
    OutgoingCallDialog(DorraRa dorraRa, Contact toContact, Contact fromContact)
    {
        super(dorraRa, false);
        this.dorraRa = dorraRa;
        this.toContact = toContact;
        this.fromContact = fromContact;
        initComponents();
        setLocation(MediaUtils.centerLocation(dorraRa, this));
        setVisible(true);
        startCall();
    }

    private void initComponents()
    {
        labelCallee = new JLabel();
        buttonCancel = new JButton();
        
        // The window's close button does nothing, so the dialog ends only through Cancel or one of
        // the outcome methods above.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("You are calling");
        setAlwaysOnTop(true);
        setResizable(false);
        
        // Style 1 is Font.BOLD; the "IIIII" text shows only until startCall sets the callee's
        // name.
        labelCallee.setFont(new Font("Tahoma", 1, 11));
        labelCallee.setHorizontalAlignment(SwingConstants.CENTER);
        labelCallee.setText("IIIII");
        labelCallee.setMaximumSize(new Dimension(250, 50));
        labelCallee.setMinimumSize(new Dimension(250, 50));
        labelCallee.setPreferredSize(new Dimension(250, 50));
        
        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(new CancelCallListener(this));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        // The label sits at its preferred size after the container gap, and the Cancel button
        // starts 99 pixels in, below it.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(labelCallee, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(99, 99, 99)
                        .addComponent(buttonCancel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelCallee, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonCancel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // pack gives the dialog its layout size before the constructor positions and shows it.
        pack();
    }

    /**
     * connection is never null here, because the constructor runs on the event thread and starts
     * the call before a click can be handled. Disconnects before hiding and disposing.
     */
    final void cancelCall(ActionEvent evt)
    {
        connection.disconnect();
        setVisible(false);
        dispose();
    }
}
