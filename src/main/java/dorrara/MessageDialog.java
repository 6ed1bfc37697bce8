/*
 * Non-modal dialog for writing a text message to one contact and sending it on a MessageSendThread
 * that is given this dialog. newMessage sets the target contact, draws the contact's photo scaled
 * into the picture panel, sets the recipient name and shows the dialog. Send checks for non-blank
 * text and an online owner, then sets sending, locks the text area and Send button, shows an
 * indeterminate progress bar, and starts the thread. Cancel interrupts a running sender and hides
 * the dialog; closing the window also only hides it, so one instance is reused for each message.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

//**********************************************************************************************
class MessageDialog extends JDialog implements ActionListener
{
   /**
    * Owner: it is used to centre the dialog, checked for online state before sending, and given
    * focus back when the dialog hides.
    */
   DorraRa      dorraRa;
   /**
    * Thread from the most recent Send, interrupted by Cancel while sending is true; stays null
    * until the first send.
    */
   private MessageSendThread       sender;
   /**
    * Recipient set by newMessage; package-visible.
    */
   Contact         contact;
   /**
    * Drives updateSendState and whether Cancel interrupts. This class only ever sets it to true.
    */
   boolean         sending;

   private JButton                  buttonCancel;
   private JButton                  buttonSend;
   private JPanel                   jPanel1;
   private JLabel                   labelHide1;
   private JLabel                   labelHide2;
   private JLabel                   labelTo;
   private JLabel                   lblTo;
   private JProgressBar             progressBarSend;
   private JPanel                   panelPicture;
   private JScrollPane              textAreaPane;
   /**
    * Package-visible message text area; its text is checked for blankness before a send starts.
    */
   JTextArea                        textArea;

   /**
    * Unscaled photo from the contact; only a scaled copy is drawn.
    */
   private BufferedImage            image;
   /**
    * Built after initComponents, because it needs the already created panelPicture.
    */
   private ImageOverlayPanel        imagePanel;

   //------------------------------------------------------------------------------
   MessageDialog(DorraRa parent)
   //------------------------------------------------------------------------------
   {
      // Non-modal, so setVisible(true) in newMessage returns at once and the main window stays
      // usable.
      super(parent, false);
      dorraRa = parent;

      // Must run before the overlay panel and listeners below, which use the components it
      // creates.
      initComponents();

      imagePanel = new ImageOverlayPanel(panelPicture);

      // This dialog is the listener for both buttons; actionPerformed tells them apart by event
      // source.
      buttonSend.addActionListener(this);
      buttonCancel.addActionListener(this);

      // Centred once at construction; later newMessage calls reuse whatever position the dialog
      // then has.
      setLocation(MediaUtils.centerLocation(dorraRa, this));
   }

   //------------------------------------------------------------------------------
   void newMessage(Contact contact)
   //------------------------------------------------------------------------------
   {
      this.contact = contact;
      image = contact.getPhoto();
      // The photo is scaled to the overlay panel's current size and drawn.
      imagePanel.drawImage(MediaUtils.scaleImage(image, imagePanel.getSize()));
      labelTo.setText(contact.getFullName());
      setVisible(true);
   }

   //------------------------------------------------------------------------------
   final void hideDialog()
   //------------------------------------------------------------------------------
   {
      // Hidden rather than disposed so the same dialog can be shown again by newMessage; focus
      // goes back to the owner.
      setVisible(false);
      dorraRa.requestFocus();
   }

   //------------------------------------------------------------------------------
   @Override
   public void actionPerformed(ActionEvent evt)
   //------------------------------------------------------------------------------
   {
      Object source = evt.getSource();

      if (source.equals(buttonSend))
      {
         // Whitespace-only text counts as empty, for example "  \n". The warning is shown and the
         // dialog stays open with its text.
         if (textArea.getText().trim().equals(""))
         {
            JOptionPane.showMessageDialog(this, "Please type a message in the " +
               "text area.\n", "Message Empty", JOptionPane.WARNING_MESSAGE);

            return;
         }

         // When offline, the message is not sent: an error is shown and the dialog hides, keeping
         // its text.
         if (!dorraRa.isOnline())
         {
            JOptionPane.showMessageDialog(this,
               "You are offline. Message cannot be sent.\n", "Error",
                  JOptionPane.ERROR_MESSAGE);
            hideDialog();
            return;
         }

         // sending is set true just before sender is assigned and the controls are locked before
         // the thread starts, so the user cannot press Send again while it runs.
         sending = true;
         updateSendState();
         sender = new MessageSendThread(this);
         sender.start();
      }
      else if (source.equals(buttonCancel))
      {
         // Because sending becomes true only right before sender is assigned, this check also
         // ensures sender is not null here.
         if (sending) sender.interrupt();
         hideDialog();
      }
   }

   //------------------------------------------------------------------------------
   final void updateSendState()
   //------------------------------------------------------------------------------
   {
      // One flag drives three controls. With sending true, the text area and Send are disabled and
      // the progress bar shows; with false, the reverse. Cancel is never touched, so it stays
      // usable.
      textArea.setEnabled(!sending);
      progressBarSend.setVisible(sending);
      buttonSend.setEnabled(!sending);
   }

   //------------------------------------------------------------------------------
   private void initComponents()
   //------------------------------------------------------------------------------
   {
      jPanel1             = new JPanel();
      panelPicture        = new JPanel();
      labelHide1          = new JLabel();
      labelHide2          = new JLabel();
      lblTo               = new JLabel();
      labelTo             = new JLabel();
      textAreaPane        = new JScrollPane();
      textArea            = new JTextArea();
      buttonSend          = new JButton();
      buttonCancel        = new JButton();

      // UIManager.put changes application-wide defaults, which every progress bar created
      // afterwards picks up. That is why these calls come before new JProgressBar.
      UIManager.put("ProgressBar.background", new Color(230,230,230));
      UIManager.put("ProgressBar.foreground", new Color(150,150,150));
      UIManager.put("ProgressBar.selectionBackground", this.getForeground());
      UIManager.put("ProgressBar.selectionForeground", new Color(230,230,230));
      progressBarSend     = new JProgressBar();
      // The "Sending ..." caption is drawn over the indeterminate animation, and the bar stays
      // hidden until a send starts.
      progressBarSend.setString("Sending ...");
      progressBarSend.setStringPainted(true);
      progressBarSend.setIndeterminate(true);
      progressBarSend.setVisible(false);

      // Closing the window does nothing by default; the window listener holding this dialog leads
      // to onWindowClosing, which hides it.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      setTitle("Message Dialog");
      setResizable(false);
      addWindowListener(new WindowCloseAdapter(this));

      jPanel1.setBorder(BorderFactory.createEtchedBorder());
      panelPicture.setBorder(BorderFactory.createEtchedBorder());
      // Minimum, maximum and preferred sizes are all 100 by 100, so the layout keeps the picture
      // area that exact size.
      panelPicture.setMaximumSize(new Dimension(100, 100));
      panelPicture.setMinimumSize(new Dimension(100, 100));
      panelPicture.setPreferredSize(new Dimension(100, 100));
      panelPicture.setRequestFocusEnabled(false);

      // Greyed "image" and "not available" labels stacked in the centre of the picture panel.
      labelHide1.setText("image");
      labelHide1.setEnabled(false);

      labelHide2.setText("not available");
      labelHide2.setEnabled(false);

      GroupLayout panelPictureLayout    = new GroupLayout(panelPicture);
      panelPicture.setLayout(panelPictureLayout);

      panelPictureLayout.setHorizontalGroup(
            panelPictureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 96, Short.MAX_VALUE)
            .addGap(0, 96, Short.MAX_VALUE)
            .addGroup(panelPictureLayout.createSequentialGroup()
               .addGap(18, 18, 18)
               .addGroup(panelPictureLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                  .addComponent(labelHide2)
                  .addComponent(labelHide1))
               .addContainerGap(17, Short.MAX_VALUE))
         );
      panelPictureLayout.setVerticalGroup(
            panelPictureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 96, Short.MAX_VALUE)
            .addGap(0, 96, Short.MAX_VALUE)
            .addGroup(panelPictureLayout.createSequentialGroup()
               .addGap(30, 30, 30)
               .addComponent(labelHide1)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(labelHide2)
               .addContainerGap(32, Short.MAX_VALUE))
         );

      lblTo.setHorizontalAlignment(SwingConstants.RIGHT);
      lblTo.setText("To:");
      lblTo.setRequestFocusEnabled(false);

      // Font style 1 is Font.BOLD at 11 points; the text area below uses the same font.
      labelTo.setFont(new Font("Tahoma", 1, 11));
      labelTo.setPreferredSize(new Dimension(170, 14));
      labelTo.setRequestFocusEnabled(false);

      textAreaPane.setBorder(null);
      // Fixes the message area's starting size at 337 by 92 pixels.
      textAreaPane.setMinimumSize(new Dimension(337, 92));
      textAreaPane.setPreferredSize(new Dimension(337, 92));

      textArea.setColumns(20);
      textArea.setFont(new Font("Tahoma", 1, 11));
      textArea.setForeground(new Color(0, 51, 255));
      // Long lines wrap at word boundaries, so no horizontal scrolling is needed.
      textArea.setLineWrap(true);
      textArea.setRows(5);
      textArea.setWrapStyleWord(true);
      textAreaPane.setViewportView(textArea);

      GroupLayout jPanel1Layout            = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);

      // The picture, the "To:" label and the name label form one row, with the message area
      // spanning the full width below them.
      jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addComponent(textAreaPane, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                  .addGroup(jPanel1Layout.createSequentialGroup()
                     .addComponent(panelPicture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                     .addComponent(lblTo)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(labelTo, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)))
               .addContainerGap())
         );
      jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addComponent(panelPicture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                     .addComponent(lblTo)
                     .addComponent(labelTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addComponent(textAreaPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addContainerGap())
         );

      // Gives the "To:" label and the name label the same height so they line up.
      jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[]
         {labelTo, lblTo});

      buttonSend.setText("Send");
      buttonSend.setPreferredSize(new Dimension(70, 23));
      // Clicking Send or Cancel does not pull focus away from the text area.
      buttonSend.setRequestFocusEnabled(false);

      buttonCancel.setText("Cancel");
      buttonCancel.setPreferredSize(new Dimension(70, 23));
      buttonCancel.setRequestFocusEnabled(false);

      progressBarSend.setFocusable(false);
      progressBarSend.setPreferredSize(new Dimension(100, 23));

      GroupLayout layout                = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);

      // The progress bar sits at the left and the buttons at the right, with a gap of at least 126
      // pixels between them that grows with the dialog.
      layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                     .addComponent(progressBarSend, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 126, Short.MAX_VALUE)
                     .addComponent(buttonSend, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(buttonCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
               .addContainerGap())
         );

      layout.linkSize(SwingConstants.HORIZONTAL, new Component[]
         {buttonCancel, buttonSend});

      layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                  .addComponent(progressBarSend, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                  .addComponent(buttonSend, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(buttonCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         );

      layout.linkSize(SwingConstants.VERTICAL, new Component[]
         {buttonCancel, buttonSend});

      // Sizes the dialog before the constructor centres it.
      pack();
   }

   //==============================================================================
   final void onWindowClosing(WindowEvent evt)
   //==============================================================================
   {
      // Unlike Cancel, closing the window only hides the dialog and does not interrupt a running
      // sender.
      hideDialog();
   }
}
