/*
 * Non-modal dialog that shows one unread mail at a time from the mailbox DorraRa holds.
 * displayNext takes the next unread mail, saves the mails and fills in sender, date and text; for
 * an introduction it offers Add Contact, which puts the sender into DorraRa's contact list model
 * and stores it. Next repeats displayNext, while Close and the window's close box both go through
 * hideDialog. The dialog itself listens to all three buttons and tells them apart by the event
 * source.
 */
package dorrara;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//**********************************************************************************************
class MailboxDialog extends JDialog implements ActionListener
{
   /**
    * Main window: owner of this dialog and of its message boxes, and the source of the mailbox and
    * the contact list model.
    */
   private DorraRa      dorraRa;
   /**
    * Mail on show, set only by displayNext; Add Contact reads its sender.
    */
   private Mail         mail;

   private JButton      buttonAdd;
   private JButton      buttonNext;
   private JButton      buttonClose;
   private JLabel       labelFrom;
   private JLabel       labelDate;
   private JTextArea    textArea;

   //------------------------------------------------------------------------------
   MailboxDialog(DorraRa parent)
   //------------------------------------------------------------------------------
   {
      // False makes the dialog non-modal, so the main window stays usable while a mail is open.
      super(parent, false);
      dorraRa = parent;

      // The buttons must exist before the listeners below can be added to them.
      initComponents();

      buttonAdd.addActionListener(this);
      buttonNext.addActionListener(this);
      buttonClose.addActionListener(this);

      // Placed by MediaUtils.centerLocation from both windows, after pack in initComponents has
      // fixed this dialog's size.
      setLocation(MediaUtils.centerLocation(dorraRa, this));
   }

   //------------------------------------------------------------------------------
   /**
    * Shows the next unread mail of the current account; nextUnread marks it read, and the flag is
    * saved at once. With nothing unread the user is told so and the dialog stays as it is.
    */
   void displayNext()
   //------------------------------------------------------------------------------
   {
      Mail next = dorraRa.getMailBox().nextUnread();

      if (next == null)
      {
         // The message box is owned by this dialog while it shows, else by the main window, so it
         // appears over the window the user sees.
         JOptionPane.showMessageDialog(isVisible() ? this : dorraRa,
            "There are no unread messages in your Mailbox.\n", "Mailbox",
               JOptionPane.INFORMATION_MESSAGE);
         // Returning here leaves mail and every field unchanged, so the last shown mail stays on
         // screen.
         return;
      }

      mail = next;
      dorraRa.getMailBox().saveMails();

      // type 2 is an introduction: the sender asks to become a contact
      setTitle(mail.getType() == Settings.REQUEST_TYPE_INTRODUCTION ? "Introduction" : "Message");
      // Sender line is first name, last name, then the address in angle brackets.
      labelFrom.setText(mail.getSenderFirstName() + " " + mail.getSenderLastName() +
         " <" + mail.getSender() + ">");
      labelDate.setText(mail.getFormattedDate());
      textArea.setText(mail.getMessage());
      // Moves the caret to the start, so the scroll pane shows the top of a long message.
      textArea.setCaretPosition(0);
      // Only introductions show Add Contact; enabling it again undoes the disable left by an
      // earlier add.
      buttonAdd.setVisible(mail.getType() == Settings.REQUEST_TYPE_INTRODUCTION);
      buttonAdd.setEnabled(true);
      // Counted after this mail was taken, so Next is offered only while more unread mail remains.
      buttonNext.setEnabled(dorraRa.getMailBox().countUnread() > 0);
      // Opens the dialog on the first call; while it already shows, this only refreshes the
      // content.
      setVisible(true);
   }

   //------------------------------------------------------------------------------
   /**
    * Keeps the read flags and lets the toolbar's Mailbox toggle go back up.
    */
   final void hideDialog()
   //------------------------------------------------------------------------------
   {
      setVisible(false);
      dorraRa.getMailBox().saveMails();
      dorraRa.refreshComponents();
   }

   //------------------------------------------------------------------------------
   @Override
   public void actionPerformed(ActionEvent evt)
   //------------------------------------------------------------------------------
   {
      Object source = evt.getSource();

      // Source identity decides the button, since this one listener serves all three.
      if (source.equals(buttonAdd))
      {
         // Built from the sender of the mail displayNext last set.
         Contact contact = new Contact(mail.getSender());
         contact.setName(mail.getSenderFirstName(), mail.getSenderLastName());

         // A contact already in the main list is reported and not added a second time.
         if (dorraRa.getListModel().exists(contact))
         {
            JOptionPane.showMessageDialog(this, contact.getFullName()
               + " already exists in your Contact List.\n", "Contact Exists",
                  JOptionPane.ERROR_MESSAGE);
            return;
         }

         // Added to the model first; storeContacts then writes the whole list.
         dorraRa.getListModel().addElement(contact);
         dorraRa.getListModel().storeContacts();
         // Stops the same introduction from being added twice; displayNext enables it again for
         // the next mail.
         buttonAdd.setEnabled(false);
         JOptionPane.showMessageDialog(this, contact.getFullName()
            + " was added to your Contact List.\n", "Contact Added",
               JOptionPane.INFORMATION_MESSAGE);
      }
      else if (source.equals(buttonNext))
      {
         displayNext();
      }
      else if (source.equals(buttonClose))
      {
         hideDialog();
      }
   }

   //------------------------------------------------------------------------------
   @Override
   protected void processWindowEvent(WindowEvent evt)
   //------------------------------------------------------------------------------
   {
      // The superclass runs first, so registered window listeners still receive the event.
      super.processWindowEvent(evt);

      // With DO_NOTHING_ON_CLOSE set in initComponents, the close box does nothing but reach
      // hideDialog here, so it also saves the mails.
      if (evt.getID() == WindowEvent.WINDOW_CLOSING)
      {
         hideDialog();
      }
   }

   //------------------------------------------------------------------------------
   private void initComponents()
   //------------------------------------------------------------------------------
   {
      // Two rows: sender above date.
      JPanel panelHeader  = new JPanel(new GridLayout(2, 1));
      JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JScrollPane textAreaPane = new JScrollPane();

      labelFrom           = new JLabel();
      labelDate           = new JLabel();
      textArea            = new JTextArea();
      buttonAdd           = new JButton();
      buttonNext          = new JButton();
      buttonClose         = new JButton();

      // Closing is left to processWindowEvent.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      setTitle("Message");
      setResizable(false);

      // Style 1 is Font.BOLD.
      labelFrom.setFont(new Font("Tahoma", 1, 11));
      labelFrom.setPreferredSize(new Dimension(360, 14));
      labelDate.setPreferredSize(new Dimension(360, 14));
      panelHeader.add(labelFrom);
      panelHeader.add(labelDate);

      // Rows and columns are only a size hint; the scroll pane's preferred size below sets the
      // visible area.
      textArea.setColumns(20);
      textArea.setRows(8);
      textArea.setEditable(false);
      textArea.setFont(new Font("Tahoma", 1, 11));
      textArea.setForeground(new Color(0, 51, 255));
      // Wraps at word boundaries, so long lines need no horizontal scrolling.
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textAreaPane.setPreferredSize(new Dimension(360, 120));
      textAreaPane.setViewportView(textArea);

      buttonAdd.setText("Add Contact");
      // Clicking the buttons does not pull focus to them.
      buttonAdd.setRequestFocusEnabled(false);
      buttonNext.setText("Next");
      buttonNext.setRequestFocusEnabled(false);
      buttonClose.setText("Close");
      buttonClose.setRequestFocusEnabled(false);
      panelButtons.add(buttonAdd);
      panelButtons.add(buttonNext);
      panelButtons.add(buttonClose);

      // Gap of 8 pixels between header, text and buttons; the border leaves 10 pixels at top and
      // sides and 4 at the bottom.
      JPanel content = new JPanel(new BorderLayout(0, 8));
      content.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
      content.add(panelHeader, BorderLayout.NORTH);
      content.add(textAreaPane, BorderLayout.CENTER);
      content.add(panelButtons, BorderLayout.SOUTH);
      setContentPane(content);

      // Sizes the dialog before the constructor centres it.
      pack();
   }
}
