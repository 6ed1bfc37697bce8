/*
 * Shows a non-modal, always-on-top prompt for an incoming call on a given connection, and rings
 * while it is visible. The owner builds it with the connection, then calls incomingCall with the
 * caller, which fills in photo and name and shows the window. Showing starts a new RingtonePlayer
 * and hiding stops it. Answer hides the dialog, resets the connection's elapsed time, marks it
 * connected and hands the caller to the main window. Reject hangs up the connection first. Both
 * paths end in dispose, so each dialog serves a single call.
 */
package dorrara;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

class IncomingCallDialog extends JDialog {

    private DorraRa dorraRa;
    /**
     * Set by incomingCall and later passed to addCall by onAnswer, so incomingCall must run before
     * Answer can be pressed.
     */
    private Contact fromContact;
    private ConnectionThread connection;
    /**
     * Null until the dialog is first shown; each show replaces it with a newly created player.
     */
    private RingtonePlayer ringer;

    // layout elements
    private JButton buttonAnswer;
    private JButton buttonReject;
    JLabel labelCaller;

    /** Creates new form IncomingCall */
    IncomingCallDialog(DorraRa dorraRa, ConnectionThread connection) {
        // Passing false makes the dialog non-modal, so setVisible(true) inside incomingCall
        // returns at once instead of blocking its caller.
        super(dorraRa, false);

        this.dorraRa = dorraRa;
        this.connection = connection;

        // construct GUI from form
        initComponents();
        // set buttong icons
        buttonAnswer.setIcon(MediaUtils.loadIcon("images/answer.gif"));
        // The icons are set only after initComponents has created the buttons. Centering comes
        // after pack has sized the window, because the position is computed from that size.
        buttonReject.setIcon(MediaUtils.loadIcon("images/reject.gif"));
        // ring window at the center
        setLocation(MediaUtils.centerLocation(dorraRa, this));
    }

    // get contact list model
    ContactListModel getListModel() {
        return dorraRa.getListModel();
    }

    // incoming call from given caller
    void incomingCall(Contact fromContact) {
        this.fromContact = fromContact;
        // set icon and label with user data
        labelCaller.setIcon(fromContact.getPhotoIcon(labelCaller.getPreferredSize()));
        labelCaller.setText(fromContact.getFullName());
        // show window
        setVisible(true);
    }

   // create and start, or stop and destroy ringing thread
   @Override
    public void setVisible(boolean visible) {
        // make sound
        if (visible) {
            // Each show creates and starts its own player and gives it this dialog.
            ringer = new RingtonePlayer(this);
            ringer.start();
        }
        else {
            // The guard covers hiding a dialog that was never shown, when no player exists yet.
            if (ringer != null) {
                // The player is asked to stop and is also interrupted, which wakes it if it is
                // sleeping or waiting.
                ringer.stopRinging();
                ringer.interrupt();
            }
        }
        super.setVisible(visible);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        labelCaller = new JLabel();
        buttonAnswer = new JButton();
        buttonReject = new JButton();

        // The window's close box does nothing, so the prompt can only be left through Answer or
        // Reject.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Incoming Call from");
        setAlwaysOnTop(true);
        setResizable(false);
        labelCaller.setFont(new java.awt.Font("Tahoma", 1, 12));
        labelCaller.setForeground(new java.awt.Color(0, 51, 153));
        labelCaller.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelCaller.setMaximumSize(new java.awt.Dimension(250, 50));
        labelCaller.setMinimumSize(new java.awt.Dimension(250, 50));
        labelCaller.setPreferredSize(new java.awt.Dimension(250, 50));
        buttonAnswer.setBorder(null);
        buttonAnswer.setFocusPainted(false);
        buttonAnswer.setFocusable(false);
        buttonAnswer.setMaximumSize(new java.awt.Dimension(32, 24));
        buttonAnswer.setMinimumSize(new java.awt.Dimension(32, 24));
        buttonAnswer.setPreferredSize(new java.awt.Dimension(32, 24));
        buttonAnswer.addActionListener(new AnswerCallListener(this));
        buttonReject.setBorder(null);
        buttonReject.setFocusPainted(false);
        buttonReject.setFocusable(false);
        buttonReject.setMaximumSize(new java.awt.Dimension(32, 24));
        buttonReject.setMinimumSize(new java.awt.Dimension(32, 24));
        buttonReject.setPreferredSize(new java.awt.Dimension(40, 32));
        buttonReject.addActionListener(new RejectCallListener(this));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelCaller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
        .addGroup(layout.createSequentialGroup().addGap(74, 74, 74).addComponent(buttonAnswer, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).addGap(59, 59, 59).addComponent(buttonReject, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).addContainerGap(73, Short.MAX_VALUE)));
        // linkSize gives both buttons the same width even though their preferred sizes differ; the
        // vertical link below does the same for height.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {buttonAnswer, buttonReject});

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(24, Short.MAX_VALUE).addComponent(labelCaller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(buttonReject, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addComponent(buttonAnswer, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {buttonAnswer, buttonReject});

        pack();
    }// </editor-fold>//GEN-END:initComponents


    // answer button pressed
    final void onAnswer(ActionEvent evt) {
        // Hiding first stops the ringtone before the connection is switched on.
        setVisible(false);
        // call initiated from other side, reset call start time
        connection.resetElapsed();
        // turn on connection state and perform activation
        connection.setConnected(true);
        // add caller to active call list
        dorraRa.addCall(fromContact);
        dorraRa.wakeUp();
        // The window is released after the caller is registered, and the dialog is not used again.
        dispose();
    }

    // reject button pressed
    final void onReject(ActionEvent evt) {
        // Rejecting hangs up the connection before hiding, which stops the ringtone, and dispose
        // then releases the window.
        connection.hangUp();
        setVisible(false);
        dispose();
    }

}
