/*
 * Modal settings editor for the main window. The constructor builds the widgets, fills them from
 * the settings Properties and then shows the dialog, blocking until it closes. onOkClicked checks
 * the image dimension and three ports, writes every value back and saves. It then adds or removes
 * the tray icon and, if the intercom port changed, sends the switch-port message. onCancelClicked
 * and onWindowClosing only dispose the dialog, and the settings stay as they were.
 * onSystrayChanged and onRemovePinkChanged copy the two checkboxes into boolean fields, and one
 * shared file chooser fills the three folder fields.
 */
package dorrara;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

//**********************************************************************************************
class DorraRaConfigDialog extends JDialog
//**********************************************************************************************
{
   // the encodings MediaUtils.setVideoCodec and MediaUtils.setAudioCodec accept
   private static final String   videoEncodings[] = {"H263/RTP", "JPEG/RTP"};
   /**
    * The camera and player-video combos are built from the first array, the player-audio and
    * microphone combos from this one.
    */
   private static final String   audioEncodings[] = {"MPEGAUDIO/RTP", "DVI/RTP", "GSM/RTP", "G723/RTP", "ULAW/RTP"};

   /**
    * Owning main window; onOkClicked uses it to add or remove the tray icon and to send the
    * intercom message.
    */
   DorraRa                       dorraRa;
   /**
    * The Properties object returned by Settings.getSettings. onOkClicked writes into this same
    * object and then calls Settings.saveSettings, which takes no argument.
    */
   private Properties            props;
   /**
    * One chooser shared by all three Browse buttons, so chooseFolder sets its title, starting
    * folder and position again on every use.
    */
   private FileChooserDialog     fileChooserDialog;

   private boolean               systray;          // icon in the system tray
   private boolean               removePink;       // monitors take the panel's background colour

   //-------------------------------------------------------------------------------------------------
   DorraRaConfigDialog(DorraRa parent)
   //-------------------------------------------------------------------------------------------------
   {
      // Modal, with the main window as owner. The JDialog constructor already builds the root pane
      // through createRootPane, so the Escape and Enter bindings exist before initComponents runs.
      super(parent, true);
      // Must come first, because it creates every widget that the following lines fill in.
      initComponents();

      dorraRa = parent;
      props = Settings.getSettings();

      // Boolean.valueOf gives true only for the text true in any letter case, so a missing or
      // different value gives false. The field is set before the box so it holds the stored value
      // even if the box is never toggled.
      systray = Boolean.valueOf(props.getProperty("program.systray"));
      checkBoxSystray.setSelected(systray);
      removePink = Boolean.valueOf(props.getProperty("player.remove.pink"));
      checkBoxRemovePink.setSelected(removePink);
      // 800 is the limit ImageSource takes when the setting is absent
      fieldMaxDimension.setText(props.getProperty("album.image.maxdimension", "800"));

      // A missing port key gives null, which leaves the field empty, and OK then rejects the empty
      // text as not a number.
      fieldInboundPort.setText(props.getProperty("inbound.call.port"));
      fieldIntercomPort.setText(props.getProperty("local.intercom.port"));
      fieldBasePort.setText(props.getProperty("transmitter.base.port"));

      // Settings stores the encodings upper-cased and fills in all four when they are missing
      comboCameraEncoding.setSelectedItem(props.getProperty("transmitter.camera.encoding").toUpperCase());
      // If a stored value is not in a non-editable combo's list, setSelectedItem leaves the first
      // entry selected (H263/RTP here), and OK would then save that entry.
      comboVideoEncoding.setSelectedItem(props.getProperty("transmitter.video.encoding").toUpperCase());
      comboAudioEncoding.setSelectedItem(props.getProperty("transmitter.audio.encoding").toUpperCase());
      comboVoiceEncoding.setSelectedItem(props.getProperty("transmitter.voice.encoding").toUpperCase());

      // Folder paths are shown as stored; a missing key leaves the field empty, and OK saves
      // whatever text is there without checking it.
      fieldRecording.setText(props.getProperty("directory.recording"));
      fieldCaptureVideo.setText(props.getProperty("directory.capture.video"));
      fieldCaptureStill.setText(props.getProperty("directory.capture.still"));

      // Created after initComponents with this dialog as owner; its size is set only here and
      // carries over to every later opening.
      fileChooserDialog = new FileChooserDialog(this);
      fileChooserDialog.setSize(600, 400);

      // modal: returns when OK, Cancel, Escape or the window's X closed the dialog
      setLocation(MediaUtils.centerLocation(parent, this));
      setVisible(true);
   }

   //-------------------------------------------------------------------------------------------------
   @Override
   protected JRootPane createRootPane()
   //-------------------------------------------------------------------------------------------------
   {
      // One listener serves both keys. registerKeyboardAction hands each key its own action
      // command, Escape or Enter, and the Cancel button later sets the same Escape command.
      ConfigKeyListener keyListener = new ConfigKeyListener(this);
      JRootPane rootPane = new JRootPane();
      // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child has focus, unless the focused
      // component binds the same key itself.
      rootPane.registerKeyboardAction(  keyListener, "Escape", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

      rootPane.registerKeyboardAction(  keyListener, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
      return rootPane;
   }

   //-------------------------------------------------------------------------------------------------
   private void closeDialog()
   //-------------------------------------------------------------------------------------------------
   {
      // Hiding ends the modal wait in the constructor, and dispose then releases the window's
      // native resources.
      setVisible(false);
      dispose();
   }

   /**
    * Creates every widget, wires its listeners and lays out four titled panels plus the OK and
    * Cancel row with GroupLayout. Every component must appear in both the horizontal and the
    * vertical group of its layout, or GroupLayout throws when it lays the panel out.
    */
   private void initComponents()
   {
      panelGeneral = new JPanel();
      checkBoxSystray = new JCheckBox();
      checkBoxRemovePink = new JCheckBox();
      labelMaxDimension = new JLabel();
      fieldMaxDimension = new JTextField();
      panelNetwork = new JPanel();
      labelInboundPort = new JLabel();
      fieldInboundPort = new JTextField();
      labelIntercomPort = new JLabel();
      fieldIntercomPort = new JTextField();
      labelBasePort = new JLabel();
      fieldBasePort = new JTextField();
      panelEncoding = new JPanel();
      labelCameraEncoding = new JLabel();
      // Each combo builds its own model from the shared array, so the camera and player-video
      // combos, and likewise the two audio combos, keep separate selections.
      comboCameraEncoding = new JComboBox<String>(videoEncodings);
      labelVideoEncoding = new JLabel();
      comboVideoEncoding = new JComboBox<String>(videoEncodings);
      labelAudioEncoding = new JLabel();
      comboAudioEncoding = new JComboBox<String>(audioEncodings);
      labelVoiceEncoding = new JLabel();
      comboVoiceEncoding = new JComboBox<String>(audioEncodings);
      panelFolders = new JPanel();
      labelRecording = new JLabel();
      fieldRecording = new JTextField();
      buttonRecording = new JButton();
      labelCaptureVideo = new JLabel();
      fieldCaptureVideo = new JTextField();
      buttonCaptureVideo = new JButton();
      labelCaptureStill = new JLabel();
      fieldCaptureStill = new JTextField();
      buttonCaptureStill = new JButton();
      buttonOk = new JButton();
      buttonCancel = new JButton();

      // the X goes through the window listener, which cancels
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setTitle("Settings");
      setModal(true);
      // Not resizable, so the stretchable folder fields stay at the width pack gives them.
      setResizable(false);
      addWindowListener(new ConfigWindowCloseListener(this));

      // Enter in a text field takes the same path as Enter anywhere in the dialog
      ConfigCommandListener commandListener = new ConfigCommandListener(this);

      panelGeneral.setBorder(BorderFactory.createTitledBorder("General"));
      checkBoxSystray.setText("Show icon in system tray");
      // Each checkbox gets its own listener class; the item events end up in the boolean fields
      // that onOkClicked saves.
      checkBoxSystray.addItemListener(new ConfigItemListener(this));
      checkBoxRemovePink.setText("Remove pink background of video monitors");
      checkBoxRemovePink.addItemListener(new ConfigOptionItemListener(this));
      labelMaxDimension.setHorizontalAlignment(SwingConstants.RIGHT);
      labelMaxDimension.setText("Album image max. dimension:");
      // A JTextField with an action listener handles Enter itself, and the dialog-wide Enter
      // binding then never sees it. That is why each text field is given the shared command
      // listener.
      fieldMaxDimension.addActionListener(commandListener);

      GroupLayout panelGeneralLayout = new GroupLayout(panelGeneral);
      panelGeneral.setLayout(panelGeneralLayout);
      // The three rows stack left-aligned and the trailing gap takes any extra width. The
      // max-dimension field is pinned at 60 pixels because its minimum and maximum both follow its
      // preferred width of 60.
      panelGeneralLayout.setHorizontalGroup(
         panelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelGeneralLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(panelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(checkBoxSystray)
               .addComponent(checkBoxRemovePink)
               .addGroup(panelGeneralLayout.createSequentialGroup()
                  .addComponent(labelMaxDimension)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(fieldMaxDimension, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // BASELINE keeps the label's text level with the text inside the field.
      panelGeneralLayout.setVerticalGroup(
         panelGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelGeneralLayout.createSequentialGroup()
            .addComponent(checkBoxSystray)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(checkBoxRemovePink)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelMaxDimension)
               .addComponent(fieldMaxDimension, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      panelNetwork.setBorder(BorderFactory.createTitledBorder("Network Ports"));
      labelInboundPort.setHorizontalAlignment(SwingConstants.RIGHT);
      labelInboundPort.setText("Inbound calls:");
      fieldInboundPort.addActionListener(commandListener);
      labelIntercomPort.setHorizontalAlignment(SwingConstants.RIGHT);
      labelIntercomPort.setText("Local intercom:");
      fieldIntercomPort.addActionListener(commandListener);
      labelBasePort.setHorizontalAlignment(SwingConstants.RIGHT);
      labelBasePort.setText("Transmitter base:");
      fieldBasePort.addActionListener(commandListener);

      GroupLayout panelNetworkLayout = new GroupLayout(panelNetwork);
      panelNetwork.setLayout(panelNetworkLayout);
      // The labels share a TRAILING group so their right edges line up, and the fields share a
      // LEADING group just after them, each fixed at 60 pixels.
      panelNetworkLayout.setHorizontalGroup(
         panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelNetworkLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(labelInboundPort)
               .addComponent(labelIntercomPort)
               .addComponent(labelBasePort))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(fieldInboundPort, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
               .addComponent(fieldIntercomPort, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
               .addComponent(fieldBasePort, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      panelNetworkLayout.setVerticalGroup(
         panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelNetworkLayout.createSequentialGroup()
            .addGroup(panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelInboundPort)
               .addComponent(fieldInboundPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelIntercomPort)
               .addComponent(fieldIntercomPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelNetworkLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelBasePort)
               .addComponent(fieldBasePort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      panelEncoding.setBorder(BorderFactory.createTitledBorder("Transmitter Encoding"));
      labelCameraEncoding.setHorizontalAlignment(SwingConstants.RIGHT);
      labelCameraEncoding.setText("Camera video:");
      labelVideoEncoding.setHorizontalAlignment(SwingConstants.RIGHT);
      labelVideoEncoding.setText("Player video:");
      labelAudioEncoding.setHorizontalAlignment(SwingConstants.RIGHT);
      labelAudioEncoding.setText("Player audio:");
      labelVoiceEncoding.setHorizontalAlignment(SwingConstants.RIGHT);
      labelVoiceEncoding.setText("Microphone:");

      GroupLayout panelEncodingLayout = new GroupLayout(panelEncoding);
      panelEncoding.setLayout(panelEncodingLayout);
      panelEncodingLayout.setHorizontalGroup(
         panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelEncodingLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(labelCameraEncoding)
               .addComponent(labelVideoEncoding)
               .addComponent(labelAudioEncoding)
               .addComponent(labelVoiceEncoding))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(comboCameraEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(comboVideoEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(comboAudioEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(comboVoiceEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // linkSize gives all four combos the width of the widest one, so the shorter video list and
      // the longer audio list line up in one column.
      panelEncodingLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {comboAudioEncoding, comboCameraEncoding, comboVideoEncoding, comboVoiceEncoding});
      panelEncodingLayout.setVerticalGroup(
         panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelEncodingLayout.createSequentialGroup()
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelCameraEncoding)
               .addComponent(comboCameraEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelVideoEncoding)
               .addComponent(comboVideoEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelAudioEncoding)
               .addComponent(comboAudioEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelEncodingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelVoiceEncoding)
               .addComponent(comboVoiceEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      panelFolders.setBorder(BorderFactory.createTitledBorder("Folders"));
      labelRecording.setHorizontalAlignment(SwingConstants.RIGHT);
      labelRecording.setText("Recordings:");
      fieldRecording.addActionListener(commandListener);
      buttonRecording.setText("Browse...");
      buttonRecording.addActionListener(new RecordingFolderListener(this));
      labelCaptureVideo.setHorizontalAlignment(SwingConstants.RIGHT);
      labelCaptureVideo.setText("Captured video:");
      fieldCaptureVideo.addActionListener(commandListener);
      buttonCaptureVideo.setText("Browse...");
      buttonCaptureVideo.addActionListener(new VideoFolderListener(this));
      labelCaptureStill.setHorizontalAlignment(SwingConstants.RIGHT);
      labelCaptureStill.setText("Captured stills:");
      fieldCaptureStill.addActionListener(commandListener);
      buttonCaptureStill.setText("Browse...");
      buttonCaptureStill.addActionListener(new StillFolderListener(this));

      GroupLayout panelFoldersLayout = new GroupLayout(panelFolders);
      panelFolders.setLayout(panelFoldersLayout);
      // The folder fields prefer 280 pixels and may grow up to Short.MAX_VALUE, and the Browse
      // buttons form a third, left-aligned column after them.
      panelFoldersLayout.setHorizontalGroup(
         panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelFoldersLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(labelRecording)
               .addComponent(labelCaptureVideo)
               .addComponent(labelCaptureStill))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(fieldRecording, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
               .addComponent(fieldCaptureVideo, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
               .addComponent(fieldCaptureStill, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(buttonRecording)
               .addComponent(buttonCaptureVideo)
               .addComponent(buttonCaptureStill))
            .addContainerGap())
      );
      // Each row aligns label, field and Browse button on one text baseline, so a button sits
      // beside the field it fills.
      panelFoldersLayout.setVerticalGroup(
         panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(panelFoldersLayout.createSequentialGroup()
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelRecording)
               .addComponent(fieldRecording, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(buttonRecording))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelCaptureVideo)
               .addComponent(fieldCaptureVideo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(buttonCaptureVideo))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(panelFoldersLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(labelCaptureStill)
               .addComponent(fieldCaptureStill, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(buttonCaptureStill))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      buttonOk.setText("OK");
      buttonOk.addActionListener(new ConfigDialogActionListener(this));

      // the Cancel button takes the Escape path of the key listener
      buttonCancel.setText("Cancel");
      buttonCancel.setActionCommand("Escape");
      buttonCancel.addActionListener(new ConfigKeyListener(this));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Top row: General above Network on the left, with Encoding to their right. Below them
      // Folders spans the full width, then OK and Cancel sit at the right edge.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(panelGeneral, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(panelNetwork, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(panelEncoding, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addComponent(panelFolders, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                  .addComponent(buttonOk)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(buttonCancel)))
            .addContainerGap())
      );
      // OK and Cancel get the same width, that of the wider label.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {buttonCancel, buttonOk});

      // Encoding may stretch vertically to the height of the stacked General and Network panels,
      // and UNRELATED leaves a wider gap before the button row.
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addComponent(panelGeneral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(panelNetwork, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addComponent(panelEncoding, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(panelFolders, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(buttonOk)
               .addComponent(buttonCancel))
            .addContainerGap())
      );
      // pack sizes the dialog from the preferred sizes above, so it has to run after every layout
      // group is set.
      pack();
   }

   //-------------------------------------------------------------------------------------------------
   void onOkClicked(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // The zeros are needed because these variables are read after the try. They are never saved,
      // because any parse failure sets err and returns first.
      int maxDimension = 0;
      int inboundPort = 0;
      int intercomPort = 0;
      int basePort = 0;
      boolean err = false;
      try
      {
         // empty or non-numeric text throws and counts as a wrong value
         maxDimension = Integer.valueOf(fieldMaxDimension.getText().trim());
         inboundPort = Integer.valueOf(fieldInboundPort.getText().trim());
         intercomPort = Integer.valueOf(fieldIntercomPort.getText().trim());
         basePort = Integer.valueOf(fieldBasePort.getText().trim());
         // The range checks run only after all four values parse. For example, a max dimension of
         // 0 or an inbound port of 80 fails, while 1024 and 65535 both pass.
         if (maxDimension < 1) err = true;
         if (inboundPort < 1024 || inboundPort > 65535) err = true;
         if (intercomPort < 1024 || intercomPort > 65535) err = true;
         if (basePort < 1024 || basePort > 65535) err = true;
      }
      catch (Exception ex)
      {
         err = true;
      }
      // nothing is saved and the dialog stays open for another try
      if (err)
      {
         JOptionPane.showMessageDialog(this, "The image dimension has to be a positive integer number,\n"
               + "port values integer numbers between 1024 and 65535", "Invalid Value", JOptionPane.ERROR_MESSAGE);
         return;
      }
      // Computed before the property is overwritten below, and from the parsed number. The text
      // 06000 against a stored 6000 counts as unchanged, and a missing stored value always counts
      // as changed.
      boolean intercomChanged = !("" + intercomPort).equals(props.getProperty("local.intercom.port"));

      // Every key is written, changed or not, and numbers are saved in normalized form, so 0800 in
      // the dimension field is stored as 800.
      props.setProperty("program.systray", "" + systray);
      props.setProperty("player.remove.pink", "" + removePink);
      props.setProperty("album.image.maxdimension", "" + maxDimension);
      props.setProperty("inbound.call.port", "" + inboundPort);
      props.setProperty("local.intercom.port", "" + intercomPort);
      props.setProperty("transmitter.base.port", "" + basePort);
      props.setProperty("transmitter.camera.encoding", (String)comboCameraEncoding.getSelectedItem());
      props.setProperty("transmitter.video.encoding", (String)comboVideoEncoding.getSelectedItem());
      props.setProperty("transmitter.audio.encoding", (String)comboAudioEncoding.getSelectedItem());
      props.setProperty("transmitter.voice.encoding", (String)comboVoiceEncoding.getSelectedItem());
      // Paths are only trimmed, so an empty or nonexistent folder is saved as typed.
      props.setProperty("directory.recording", fieldRecording.getText().trim());
      props.setProperty("directory.capture.video", fieldCaptureVideo.getText().trim());
      props.setProperty("directory.capture.still", fieldCaptureStill.getText().trim());

      // Runs before the switch-port message below, so the reload on the service side already finds
      // the new port on disk.
      Settings.saveSettings();

      // placeIntoTray reads program.systray, set above; removeFromTray needs a tray
      if (systray && dorraRa.systemTray == null) dorraRa.placeIntoTray();
      else if (!systray && dorraRa.systemTray != null) dorraRa.removeFromTray();

      // The service reloads the saved settings, moves to the new port and answers with the same
      // code, which makes the intercom client reconnect there.
      if (intercomChanged) dorraRa.intercom.sendMessage(Settings.SYSTEM_INTERCOM_SWITCH_PORT, null);

      // Closing comes last, so the constructor's modal wait ends only after the settings, the tray
      // and the intercom have been updated.
      closeDialog();
   }

   //-------------------------------------------------------------------------------------------------
   void onCancelClicked(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // Nothing is written: edits live only in the widgets and in the two boolean fields, and
      // props keeps its old values.
      closeDialog();
   }

   //-------------------------------------------------------------------------------------------------
   void onWindowClosing(WindowEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // Discards edits in the same way as onCancelClicked, leaving props untouched.
      closeDialog();
   }

   //-------------------------------------------------------------------------------------------------
   void onSystrayChanged(ItemEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // DESELECTED gives false. Only onOkClicked reads this field, so toggling the box changes
      // nothing until OK is pressed.
      systray = (evt.getStateChange() == ItemEvent.SELECTED);
   }

   //-------------------------------------------------------------------------------------------------
   void onRemovePinkChanged(ItemEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // Like systray, this takes effect only when OK stores it under player.remove.pink.
      removePink = (evt.getStateChange() == ItemEvent.SELECTED);
   }

   //-------------------------------------------------------------------------------------------------
   void chooseRecordingFolder(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      // The three Browse handlers differ only in the field they fill and the chooser title they
      // pass.
      chooseFolder(fieldRecording, "Select folder for recordings");
   }

   //-------------------------------------------------------------------------------------------------
   void chooseVideoFolder(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      chooseFolder(fieldCaptureVideo, "Select folder for captured video");
   }

   //-------------------------------------------------------------------------------------------------
   void chooseStillFolder(ActionEvent evt)
   //-------------------------------------------------------------------------------------------------
   {
      chooseFolder(fieldCaptureStill, "Select folder for captured stills");
   }

   //-------------------------------------------------------------------------------------------------
   private void chooseFolder(JTextField field, String title)
   //-------------------------------------------------------------------------------------------------
   {
      // the chooser opens at the folder in the field; the field changes only on approval
      fileChooserDialog.setTitle(title);
      fileChooserDialog.getFileChooser().setCurrentDirectory(new File(field.getText().trim()));
      // Centred on this settings dialog, not on the main window.
      fileChooserDialog.setLocation(MediaUtils.centerLocation(this, fileChooserDialog));
      fileChooserDialog.setVisible(true);
      // The chosen path only goes into the field; it reaches the settings only if OK is pressed
      // later and validation passes.
      if (!fileChooserDialog.cancelled()) field.setText(fileChooserDialog.getSelectedFile().getPath());
   }

   /**
    * Widget fields, all created in initComponents before the constructor reads any of them.
    */
   private JButton buttonCancel;
   private JButton buttonCaptureStill;
   private JButton buttonCaptureVideo;
   private JButton buttonOk;
   private JButton buttonRecording;
   private JCheckBox checkBoxRemovePink;
   private JCheckBox checkBoxSystray;
   private JComboBox<String> comboAudioEncoding;
   private JComboBox<String> comboCameraEncoding;
   private JComboBox<String> comboVideoEncoding;
   private JComboBox<String> comboVoiceEncoding;
   private JTextField fieldBasePort;
   private JTextField fieldCaptureStill;
   private JTextField fieldCaptureVideo;
   private JTextField fieldInboundPort;
   private JTextField fieldIntercomPort;
   private JTextField fieldMaxDimension;
   private JTextField fieldRecording;
   private JLabel labelAudioEncoding;
   private JLabel labelBasePort;
   private JLabel labelCameraEncoding;
   private JLabel labelCaptureStill;
   private JLabel labelCaptureVideo;
   private JLabel labelInboundPort;
   private JLabel labelIntercomPort;
   private JLabel labelMaxDimension;
   private JLabel labelRecording;
   private JLabel labelVideoEncoding;
   private JLabel labelVoiceEncoding;
   private JPanel panelEncoding;
   private JPanel panelFolders;
   private JPanel panelGeneral;
   private JPanel panelNetwork;
}
