/*
 * Modal logon dialog that collects an account name and password and runs the logon on a
 * LoginThread that is given this dialog. In interactive mode the user fills in the fields;
 * performLogon trims and checks them, disables the controls and starts the thread. In
 * non-interactive mode the constructor starts the thread at once with the name and password read
 * from settings. onLogonFinished then acts on the connected and cancelled fields: on success it
 * tells the owner, saves settings if interactive, and closes. cancelLogon sets cancelled before
 * closing, so a logon that finishes later changes nothing.
 */
package dorrara;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Properties;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;

//**********************************************************************************************
class LogonDialog extends JDialog
//**********************************************************************************************
{
   /**
    * Owner window: told of a successful logon through gotOnline, and its desktop is used to open
    * links.
    */
   DorraRa              dorraRa;
   private Properties            props;
   boolean                 interactive;      // if the dialog is shown (interactive logon)
   private boolean               disposed;         // dialog has been disposed

   private Vector                hosts;            // vector of hosts
   private Vector                ports;            // vector of ports

   /**
    * Starts as the saved account name, is replaced by the trimmed field text in performLogon, and
    * is what gotOnline receives and what gets saved.
    */
   String                  accntName;        // account name
   /**
    * Starts as the saved password and is replaced by the trimmed password-field text; it is
    * written back to settings only when autologon is on.
    */
   String                  password;
   /**
    * Read from settings and replaced by the checkbox state in performLogon; decides whether the
    * password is saved.
    */
   private boolean               autologon;        // try to logon automatically

   boolean                 connected;        // logon ok
   boolean                 cancelled;        // when user clicks Cancel button

   //-------------------------------------------------------------------------------------------------
   LogonDialog(DorraRa parent, boolean interactive)
   //-------------------------------------------------------------------------------------------------
   {
      // Modal owner dialog; the constructor itself never shows it, so the caller decides when
      // setVisible blocks.
      super(parent, true);
      // Must come first, because the text field, checkbox and image label used below are created
      // inside initComponents.
      initComponents();
      labelImage.setIcon(MediaUtils.loadIcon("images/logon48.png"));

      dorraRa = parent;
      // Shared settings object; changes made in onLogonFinished go into it before
      // Settings.saveSettings is called.
      props = Settings.getSettings();
      this.interactive = interactive;
      disposed = false;
      hosts = new Vector();
      ports = new Vector();

      accntName = props.getProperty("account.name");
      fieldAccountName.setText(accntName);
      password = props.getProperty("account.password");
      // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing key
      // means false.
      autologon = Boolean.valueOf(props.getProperty("account.autologon"));
      checkBoxAutoLogon.setSelected(autologon);

      connected = false;
      cancelled = false;

      // The stored password is never put into the password field, so an interactive user always
      // types it; when autologon is on and a name is already filled in, focus goes straight to the
      // password. A non-interactive dialog instead starts the thread right away with the values
      // loaded above.
      if (interactive)
      {
         setLocation(MediaUtils.centerLocation(parent, this));
         if (autologon && !fieldAccountName.getText().equals("")) fieldPassword.requestFocus();
      }
      else new LoginThread(this).start();
   }

   //-------------------------------------------------------------------------------------------------
   @Override
   protected JRootPane createRootPane()
   //-------------------------------------------------------------------------------------------------
   {
      // JDialog's constructor calls this before the LogonDialog constructor body runs, so the
      // listener receives this dialog before any of its fields are set.
      EscapeEnterListener eeListener = new EscapeEnterListener(this);
      JRootPane rootPane = new JRootPane();
      // Escape and Enter anywhere in the focused window reach the same listener, told apart by the
      // action command "Escape" or "Enter".
      rootPane.registerKeyboardAction(  eeListener, "Escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

      rootPane.registerKeyboardAction(  eeListener, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
      return rootPane;
   }

   //-------------------------------------------------------------------------------------------------
   @Override
   protected void processWindowEvent(WindowEvent e)
   //-------------------------------------------------------------------------------------------------
   {
      // The default handling runs first; with DISPOSE_ON_CLOSE that already disposes the window,
      // and cancelLogon then sets cancelled and runs closeDialog.
      super.processWindowEvent(e);
      if (e.getID() == WindowEvent.WINDOW_CLOSING) cancelLogon(null);    // X = Cancel, sets disposed
   }

   //-------------------------------------------------------------------------------------------------
   private void closeDialog()
   //-------------------------------------------------------------------------------------------------
   {
      // The flag is set between hiding and disposing, so disposed() reports true once the dialog
      // is gone.
      setVisible(false);
      disposed = true;
      dispose();
   }

   //-------------------------------------------------------------------------------------------------
   boolean disposed()
   //-------------------------------------------------------------------------------------------------
   {
      // Lets code holding this dialog ask whether it has been closed by cancel, success or a
      // non-interactive failure.
      return disposed;
   }

   /**
    * Builds three stacked areas: an icon beside a borderless HTML notice at the top, the labelled
    * name and password fields with the autologon checkbox in the middle, and right-aligned OK and
    * Cancel buttons at the bottom.
    */
   private void initComponents()
   {
      jPanel2 = new JPanel();
      jLabel2 = new JLabel();
      jLabel1 = new JLabel();
      fieldAccountName = new JTextField();
      fieldPassword = new JPasswordField();
      checkBoxAutoLogon = new JCheckBox();
      buttonCancel = new JButton();
      buttonOk = new JButton();
      jPanel1 = new JPanel();
      labelImage = new JLabel();
      scrollPane = new JScrollPane();
      editorPaneMessage = new JEditorPane();

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Log on Network");
      setModal(true);
      setResizable(false);
      jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel2.setText("Account name (e-mail):");

      jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel1.setText("Password:");

      fieldAccountName.setInheritsPopupMenu(true);

      checkBoxAutoLogon.setText("Automatically logon when program starts");

      GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      // The two labels share one right-aligned column, and both text fields are fixed at 213
      // pixels wide in a second column.
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(checkBoxAutoLogon, GroupLayout.PREFERRED_SIZE, 279, GroupLayout.PREFERRED_SIZE)
               .addGroup(jPanel2Layout.createSequentialGroup()
                  .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(jLabel1, GroupLayout.Alignment.TRAILING)
                     .addComponent(jLabel2, GroupLayout.Alignment.TRAILING))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                     .addComponent(fieldPassword, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
                     .addComponent(fieldAccountName, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE))))
            .addContainerGap())
      );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jLabel2)
               .addComponent(fieldAccountName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(jLabel1)
               .addComponent(fieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGap(18, 18, 18)
            .addComponent(checkBoxAutoLogon)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      buttonCancel.setText("Cancel");
      // Each button's listener receives this dialog so it can call back into it.
      buttonCancel.addActionListener(new LogonCancelListener(this));

      buttonOk.setText("OK");
      buttonOk.addActionListener(new LogonOkListener(this));

      labelImage.setVerticalAlignment(SwingConstants.BOTTOM);

      // With no border, no scrollbars and no focus, the scroll pane shows the HTML notice as
      // plain, fixed text.
      scrollPane.setBorder(null);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      scrollPane.setEnabled(false);
      scrollPane.setFocusable(false);
      editorPaneMessage.setContentType("text/html");
      editorPaneMessage.setEditable(false);
      // Registration notice in HTML with an inline style and a single hyperlink.
      editorPaneMessage.setText("<html>\r\n   <head>\r\n      <style type=\"text/css\">\n         p {font-size: 11pt; font-family: tahoma, arial, helvetica}\n      </style>\n   </head>\r\n   <body>\r\n      <p style=\"margin-top:33\">\r\n         You must be a registered user to log on network.<br>\n         To open an account go to <a href=\"http://www.accounts.example\">\n         www.accounts.example</a>\n      </p>\n   </body>\r\n</html>\r\n");
      editorPaneMessage.setFocusable(false);
      editorPaneMessage.setRequestFocusEnabled(false);
      // Link events go to a listener that holds this dialog; openLink below acts on them.
      editorPaneMessage.addHyperlinkListener(new DialogHyperlinkListener(this));
      scrollPane.setViewportView(editorPaneMessage);

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
            .addGap(37, 37, 37)
            .addComponent(labelImage, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(21, Short.MAX_VALUE))
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(labelImage, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
         .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
      );
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
         .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap(207, Short.MAX_VALUE)
            .addComponent(buttonOk)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(buttonCancel)
            .addGap(21, 21, 21))
      );
      // Makes OK and Cancel the same width.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {buttonCancel, buttonOk});

      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(buttonCancel)
               .addComponent(buttonOk))
            .addContainerGap(19, Short.MAX_VALUE))
      );
      // Sizes the dialog here, so it already has its final size when the constructor centres it.
      pack();
   }

   //-------------------------------------------------------------------------------------------------
   void performLogon(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // Both values are trimmed, so leading or trailing spaces typed by the user are never sent or
      // saved.
      accntName = fieldAccountName.getText().trim();
      password = new String(fieldPassword.getPassword()).trim();
      autologon = checkBoxAutoLogon.isSelected();

      // Whitespace-only input counts as empty after trimming; the error is shown and the method
      // returns with the controls still enabled and no thread started.
      if (accntName.equals("") || password.equals(""))
      {
         JOptionPane.showMessageDialog(this, "You must enter Account name and Password",
               "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      // Controls are locked before the thread starts, so the name and password cannot be edited
      // while the logon runs.
      disableForLogon();
      new LoginThread(this).start();
   }

   //-------------------------------------------------------------------------------------------------
   final void cancelLogon(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // Set before closing so that onLogonFinished, which returns early when cancelled is true,
      // ignores a logon that finishes later.
      cancelled = true;
      closeDialog();
   }

   //-------------------------------------------------------------------------------------------------
   void openLink(HyperlinkEvent e)
   //-------------------------------------------------------------------------------------------------
   {
      // Hover events such as ENTERED and EXITED are ignored; only a click opens the link.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      {
         try
         {
            // Any exception from building the URI or from the desktop browse call is dropped
            // without a message.
            dorraRa.desktop.browse(new URI(e.getURL().toString()));
         }
         catch (Exception ex) {}
      }
   }

   //-------------------------------------------------------------------------------------------------
   private void disableForLogon()
   //-------------------------------------------------------------------------------------------------
   {
      // Goes only two levels deep. The text fields inside jPanel2 are disabled, but the editor
      // pane inside scrollPane's viewport is three levels down and is left unchanged. Cancel stays
      // enabled with a normal cursor so the user can abort a slow logon.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      Component components[] = getContentPane().getComponents();
      for (int i=0 ; i<components.length ; i++)
      {
         if (!components[i].equals(buttonCancel)) components[i].setEnabled(false);
         else components[i].setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         if (components[i] instanceof Container)
         {
            Component comps[] = ((Container)components[i]).getComponents();
            for (int j=0 ; j<comps.length ; j++) comps[j].setEnabled(false);
         }
      }
   }

   //-------------------------------------------------------------------------------------------------
   private void enableControls()
   //-------------------------------------------------------------------------------------------------
   {
      // Reverses disableForLogon over the same two levels and then restores the normal cursor.
      Component components[] = getContentPane().getComponents();
      for (int i=0 ; i<components.length ; i++)
      {
         components[i].setEnabled(true);
         if (components[i] instanceof Container)
         {
            Component comps[] = ((Container)components[i]).getComponents();
            for (int j=0 ; j<comps.length ; j++) comps[j].setEnabled(true);
         }
      }
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }

   //-------------------------------------------------------------------------------------------------
   final void onLogonFinished()
   //-------------------------------------------------------------------------------------------------
   {
      // A cancelled dialog is already closed, so a late result is ignored.
      if (cancelled) return;

      // Controls come back on before the result is checked, so after a failed interactive attempt
      // the user can edit the fields and try again.
      enableControls();

      // On success the owner is told and the dialog closes. On failure an interactive dialog stays
      // open for another try, while a non-interactive one closes.
      if (connected)
      {
         dorraRa.gotOnline(accntName);

         // Only interactive logons save settings; a non-interactive logon already used the saved
         // values.
         if (interactive)
         {
            props.setProperty("account.name", accntName);
            // Only auto logon needs the password again; without it none is kept on disk.
            if (autologon) props.setProperty("account.password", password);
            else props.remove("account.password");
            // Stored as the text "true" or "false", which the constructor reads back with
            // Boolean.valueOf.
            props.setProperty("account.autologon", ""+autologon);

            Settings.saveSettings();
         }
         closeDialog();
      }
      else if (!interactive) closeDialog();
   }

   /**
    * All of the widget fields below are assigned by initComponents.
    */
   private JButton buttonCancel;
   private JButton buttonOk;
   private JCheckBox checkBoxAutoLogon;
   private JEditorPane editorPaneMessage;
   private JTextField fieldAccountName;
   private JPasswordField fieldPassword;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JPanel jPanel1;
   private JPanel jPanel2;
   private JLabel labelImage;
   private JScrollPane scrollPane;
}
