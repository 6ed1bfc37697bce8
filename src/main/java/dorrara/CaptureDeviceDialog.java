/*
 * A modal dialog lets the user pick video and audio capture devices, their formats and a frame
 * rate, starting from a CaptureConfig and writing the choices back into it. The constructor builds
 * the widgets, fills the frame-rate choices, lists the registered JMF capture devices and then
 * blocks in setVisible until the dialog is closed. Each combo box is backed by a parallel Vector
 * or array, so a selected index maps straight to a device, format or rate. The item listeners on
 * the device combos rebuild the matching format list. OK copies the selections into config and
 * saves them. Detect first checks that nothing is capturing or playing, then disables the dialog
 * with setBusy and starts a CaptureDeviceLoader; clearBusy undoes setBusy.
 */
package dorrara;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.format.H261Format;
import javax.media.format.H263Format;
import javax.media.format.JPEGFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.format.YUVFormat;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

class CaptureDeviceDialog extends JDialog
{
    /**
     * Read to preselect devices, formats and the frame rate, and written only by onOkClicked;
     * Cancel leaves it untouched.
     */
    private CaptureConfig config;
    /**
     * Owner of the modal dialog; it supplies the capture and player objects checked by Detect and
     * gets focus back on close.
     */
    private DorraRa dorraRa;

    /**
     * Holds CaptureDeviceInfo entries in the same order as the items of choiceVideoDevice, so a
     * combo index is also an index here.
     */
    private Vector videoDevices;
    /**
     * Parallel to choiceVideoFormat: entry i is the Format shown as item i, which lets onOkClicked
     * turn a selected index back into a Format.
     */
    private Vector videoFormats;
    /**
     * Frame rates parallel to the items of choiceVideoFormatRate; the array's length fixes how
     * many rate choices exist.
     */
    private float[] videoFormatRates;

    /**
     * Audio counterpart of videoDevices, kept in step with choiceAudioDevice.
     */
    private Vector audioDevices;
    /**
     * Audio counterpart of videoFormats, kept in step with choiceAudioFormat.
     */
    private Vector audioFormats;


    // swing components
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel2;
    private JComboBox choiceAudioFormat;
    private JLabel jLabel6;
    private JComboBox choiceAudioDevice;
    private JPanel jPanel1;
    private JComboBox choiceVideoFormat;
    private JComboBox choiceVideoDevice;
    private JComboBox choiceVideoFormatRate;
    private JPanel jPanel2;
    private JButton buttonCancel;
    private JButton buttonOk;
    private JButton buttonDetect;
    private JLabel jLabel5;
    private JLabel jLabel7;



    /**
     * Builds the widgets, loads the frame rates and device lists, then shows itself modally. The
     * constructor returns only after the dialog has been hidden, by closeDialog or by the
     * title-bar close, so config holds the outcome when it returns.
     */
    CaptureDeviceDialog(CaptureConfig config, DorraRa dorraRa)
    {
        // The dialog is modal and owned by dorraRa, so the setVisible(true) at the end of this
        // constructor blocks until the dialog is closed.
        super(dorraRa, true);

        // use Windows look and feel where available
        try {UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");}
        catch (Exception e) {}

        getContentPane().setBackground(SystemColor.window);

        // create swing components first
        initComponents();
        // setBusy removes this same instance and clearBusy adds it back, so this listener gets no
        // window events while detection runs.
        addWindowListener (windowListener);

        // create data structures
        this.dorraRa = dorraRa;
        // config and the vectors below must be set before refreshDevices runs, because clearing
        // and refilling the device combos fires item events whose handlers read them.
        this.config = config;

        videoDevices = new Vector();
        videoFormats = new Vector();
        // The combo index of a rate equals its index here; the list is fixed at eleven values.
        videoFormatRates = new float[] {1,   2,   5,   7.5f, 10,
                                        12.5f,15, 20,  24,   25,   30};

        audioDevices = new Vector();
        audioFormats = new Vector();


        // populate list of video frame rates
        setLocation (MediaUtils.centerLocation(dorraRa, this));
        // Rates are formatted without grouping and with at most one decimal place, and a zero
        // fraction is dropped: 7.5f gives "7.5", 10 gives "10" and 12.5f gives "12.5". The decimal
        // separator follows the default locale.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(0);

        // Clearing replaces the entries of the initial model. The first addItem into the empty
        // combo becomes the selection, so rate 1 stays selected unless a later match moves it.
        choiceVideoFormatRate.removeAllItems();
        for (int i1 = 0; i1 < videoFormatRates.length; i1++) {
            choiceVideoFormatRate.addItem(format.format(videoFormatRates[i1]));
            // The comparison is an exact float equality: a config.frameRate of 7.5 selects index
            // 3, while a value not in the list, such as 6, leaves the first entry selected.
            if (videoFormatRates[i1] == config.frameRate)
                choiceVideoFormatRate.setSelectedIndex(i1);
        }


        refreshDevices();


        // show dialog
        setVisible (true);
    }
    /**
     * Java runs this initializer as soon as super() returns, before the constructor body, so the
     * constructor can already register it.
     */
    WindowListener windowListener = new CaptureWindowListener(this);



    /**
     * JDialog's constructor calls this while building the dialog, before this class's field
     * initializers and constructor body run, so the method may rely on no instance field. Escape
     * is bound for the whole focused window, so it reaches keyListener whichever component has
     * focus.
     */
    @Override
    protected JRootPane createRootPane() {
        CaptureKeyListener keyListener = new CaptureKeyListener(this);
        JRootPane rp = new JRootPane();

        rp.registerKeyboardAction (keyListener, "Escape",
                                   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rp;
    }



    /**
     * Re-reads the capture device registry, refills both device combos with config's devices
     * preselected, and finally rebuilds both format lists.
     */
    final void refreshDevices()
    {
        int i1;
        videoDevices.removeAllElements();
        audioDevices.removeAllElements();

        // refresh capture device list
        Vector deviceList = CaptureDeviceManager.getDeviceList(null);
        for (int i = 0; i < deviceList.size(); i++) {
            CaptureDeviceInfo deviceInfo = (CaptureDeviceInfo) deviceList.elementAt(i);
            Format[] formats = deviceInfo.getFormats();
            // A device is filed by the first video or audio format in its list, and the loop then
            // breaks. So each device lands in at most one vector, and a device with neither kind
            // of format is left out.
            for (i1 = 0; i1 < formats.length; i1++)
                if (formats[i1] instanceof VideoFormat) {
                    videoDevices.addElement(deviceInfo);
                    break;
                }
                else if (formats[i1] instanceof AudioFormat) {
                    audioDevices.addElement(deviceInfo);
                    break;
                }
        }


        // populate Video Devices
        choiceVideoDevice.removeAllItems();
        for (i1 = 0; i1 < videoDevices.size(); i1++) {
            CaptureDeviceInfo deviceInfo = (CaptureDeviceInfo) videoDevices.elementAt(i1);
            choiceVideoDevice.addItem(deviceInfo.getName());
            // Matched with equals against config.videoDevice; if nothing matches, the first added
            // item stays selected.
            if (deviceInfo.equals(config.videoDevice))
                choiceVideoDevice.setSelectedIndex(i1);
        }


        // populate Audio Devices
        choiceAudioDevice.removeAllItems();
        for (i1 = 0; i1 < audioDevices.size(); i1++) {
            CaptureDeviceInfo deviceInfo = (CaptureDeviceInfo) audioDevices.elementAt(i1);
            choiceAudioDevice.addItem(deviceInfo.getName());
            if (deviceInfo.equals(config.audioDevice))
                choiceAudioDevice.setSelectedIndex(i1);
        }


        // Refreshed explicitly so that both format lists match the final device selection even
        // when no item event fired, for example when setSelectedIndex picks the item that is
        // already selected.
        refreshVideoFormats();
        refreshAudioFormats();
    }



    /**
     * Lists every format of the selected video device, filling choiceVideoFormat and videoFormats
     * in the same order so their indices stay aligned. With no selection (index -1) both stay
     * empty, and onOkClicked then stores a null video format.
     */
    private void refreshVideoFormats()
    {
        // refresh formats for the selected video device
        int deviceIndex = choiceVideoDevice.getSelectedIndex();
        choiceVideoFormat.removeAllItems();
        videoFormats.removeAllElements();

        if (deviceIndex >= 0) {
            CaptureDeviceInfo deviceInfo = (CaptureDeviceInfo) videoDevices.elementAt(deviceIndex);
            Format[] formats = deviceInfo.getFormats();

            for (int i2 = 0; i2 < formats.length; i2++) {
                choiceVideoFormat.addItem (describeFormat(formats[i2]));
                videoFormats.addElement (formats[i2]);

                // If several formats match config.videoFormat, the last one wins; with no match,
                // the first format added stays selected.
                if (formats[i2].matches(config.videoFormat))
                    choiceVideoFormat.setSelectedIndex(i2);
            }
        }
    }



    /**
     * Audio twin of refreshVideoFormats: it keeps the same alignment between choiceAudioFormat and
     * audioFormats and selects the last format that matches config.audioFormat.
     */
    private void refreshAudioFormats()
    {
        // refresh formats for the selected audio device
        int deviceIndex = choiceAudioDevice.getSelectedIndex();
        choiceAudioFormat.removeAllItems();
        audioFormats.removeAllElements();

        if (deviceIndex >= 0) {
            CaptureDeviceInfo deviceInfo = (CaptureDeviceInfo) audioDevices.elementAt(deviceIndex);
            Format[] formats = deviceInfo.getFormats();

            for (int i2 = 0; i2 < formats.length; i2++) {
                choiceAudioFormat.addItem (describeFormat(formats[i2]));
                audioFormats.addElement (formats[i2]);
                if (formats[i2].matches(config.audioFormat))
                    choiceAudioFormat.setSelectedIndex(i2);
            }
        }
    }



    /**
     * Builds the label shown in the combo. A video format gets its encoding, size, a depth or YUV
     * part and its maximum data length; an RGB format of 320x240 at 24 bits with length 230400
     * reads "RGB, 320x240, 24-bit, Length=230400". JPEG, H.261, H.263 and other video formats get
     * no depth part, and every other format, audio included, uses Format.toString.
     */
    private String describeFormat (Format format)
    {
        if (format instanceof VideoFormat) {
            VideoFormat videoFormat = (VideoFormat) format;
            String encoding = videoFormat.getEncoding().toUpperCase();
            Dimension size = videoFormat.getSize();
            int width = (int) size.getWidth();
            int height = (int) size.getHeight();
            int maxDataLength = videoFormat.getMaxDataLength();
            String depth = "";

            if (videoFormat instanceof RGBFormat) {
                RGBFormat rgb = (RGBFormat) videoFormat;
                depth = ", " + rgb.getBitsPerPixel() + "-bit";
            }
            else
                if (videoFormat instanceof YUVFormat) {
                    YUVFormat yuv = (YUVFormat) videoFormat;
                    depth = ", yuvType=" + yuv.getYuvType();
                }
                else
                    if (videoFormat instanceof JPEGFormat) {}
                    else if (videoFormat instanceof H261Format) {}
                    else if (videoFormat instanceof H263Format) {}


            return encoding +", " + width + "x" + height + depth + ", Length=" + maxDataLength;
        }
        else
            if (format instanceof AudioFormat) {}


        return format.toString();
    }



    /**
     * Puts the dialog into a busy state for detection: it detaches windowListener, shows the wait
     * cursor, and disables the content pane's components and their direct children. Two levels
     * reach every control here, because the labels and combos sit in jPanel1 or jPanel2 and the
     * buttons sit directly in the content pane.
     */
    private void setBusy()
    {
        removeWindowListener(windowListener);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        Component c1[] = getContentPane().getComponents();
        for (int i1 = 0; i1 < c1.length; i1++) {
            c1[i1].setEnabled(false);

            if (c1[i1] instanceof Container) {
                Component[] c2 = ((Container) c1[i1]).getComponents();
                for (int i2 = 0; i2 < c2.length; i2++)
                    c2[i2].setEnabled(false);
            }
        }
    }



    /**
     * Undoes setBusy: it re-enables the same two levels of components, reattaches the
     * windowListener that setBusy detached and restores the default cursor, so it is meant to
     * follow a setBusy call.
     */
    final void clearBusy()
    {
        Component c1[] = getContentPane().getComponents();
        for (int i1 = 0; i1 < c1.length; i1++) {
            c1[i1].setEnabled(true);

            if (c1[i1] instanceof Container) {
                Component[] c2 = ((Container) c1[i1]).getComponents();
                for (int i2 = 0; i2 < c2.length; i2++)
                    c2[i2].setEnabled(true);
            }
        }
        addWindowListener(windowListener);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }



    /**
     * Creates and lays out all widgets with GroupLayout: a Video panel with device, format and
     * rate combos plus a tip, an Audio panel with device and format combos, and a row of Detect,
     * OK and Cancel buttons. Each device combo and each button is wired to a small listener class
     * that calls back into this dialog, and the dialog is then packed.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        choiceVideoDevice = new JComboBox();
        choiceVideoFormat = new JComboBox();
        choiceVideoFormatRate = new JComboBox();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        choiceAudioDevice = new JComboBox();
        choiceAudioFormat = new JComboBox();
        buttonCancel = new JButton();
        buttonOk = new JButton();
        buttonDetect = new JButton();
        // Closing from the title bar disposes the dialog, which also ends the blocking setVisible
        // call in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Capture Device Configuration");
        setModal(true);
        setResizable(false);
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Video", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("Device:");
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Format:");
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Frame Rate:");
        jLabel4.setFont(new Font("Tahoma", 1, 11));
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Tip:");
        choiceVideoDevice.setModel(new DefaultComboBoxModel(new String[] {
                                                         "Item 1",
                                                         "Item 2",
                                                         "Item 3",
                                                         "Item 4"
                                                     }
        ));
        // From here on, every selection change in the video device combo reaches
        // onVideoDeviceChanged and rebuilds the format list.
        choiceVideoDevice.addItemListener(new VideoDeviceItemListener(this));

        // The format and rate combos carry no listener; their selections are read only when OK is
        // pressed.
        choiceVideoFormat.setModel(new DefaultComboBoxModel(new String[] {
                                                         "Item 1",
                                                         "Item 2",
                                                         "Item 3",
                                                         "Item 4"
                                                     }
        ));

        choiceVideoFormatRate.setModel(new DefaultComboBoxModel(new String[] {
                                                         "Item 1",
                                                         "Item 2",
                                                         "Item 3",
                                                         "Item 4"
                                                     }
        ));

        jLabel5.setText("For optimal performance on network choose 352x288, 5.0 f/s");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(choiceVideoDevice, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE).addComponent(choiceVideoFormat, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE).addComponent(choiceVideoFormatRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE)).addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(choiceVideoDevice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(choiceVideoFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(choiceVideoFormatRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel5).addComponent(jLabel4)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Audio", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("Device:");
        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText("Format:");
        choiceAudioDevice.setModel(new DefaultComboBoxModel(new String[] {
                                                         "Item 1",
                                                         "Item 2",
                                                         "Item 3",
                                                         "Item 4"
                                                     }
        ));
        // Selection changes in the audio device combo rebuild the audio format list.
        choiceAudioDevice.addItemListener(new AudioDeviceItemListener(this));

        choiceAudioFormat.setModel(new DefaultComboBoxModel(new String[] {
                                                         "Item 1",
                                                         "Item 2",
                                                         "Item 3",
                                                         "Item 4"
                                                     }
        ));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel6, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE).addComponent(jLabel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(choiceAudioDevice, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE).addComponent(choiceAudioFormat, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)).addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(choiceAudioDevice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel7).addComponent(choiceAudioFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        buttonCancel.setText("Cancel");
        buttonCancel.setMargin(new Insets(2, 4, 2, 4));
        buttonCancel.addActionListener(new CancelActionListener(this));

        buttonOk.setText("OK");
        buttonOk.setMargin(new Insets(2, 4, 2, 4));
        buttonOk.addActionListener(new OkActionListener(this));

        buttonDetect.setText("Detect Device");
        buttonDetect.setMargin(new Insets(2, 4, 2, 4));
        // Detect leads to onDetectClicked, which may run the long device query.
        buttonDetect.addActionListener(new DetectDeviceListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup().addComponent(buttonDetect).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 159, Short.MAX_VALUE).addComponent(buttonOk).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonCancel))).addContainerGap())
        );
        // Gives the three buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {buttonCancel, buttonDetect, buttonOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(buttonCancel).addComponent(buttonOk).addComponent(buttonDetect)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // pack sizes the dialog to the layout's preferred size; since setResizable(false) was set,
        // that size is final.
        pack();
    }



    /**
     * The event type is not checked. A selection change fires a DESELECTED and a SELECTED event,
     * and both rebuild the list from the selection, which is already updated.
     */
    void onVideoDeviceChanged(ItemEvent event)
    {
        refreshVideoFormats();
    }

    void onAudioDeviceChanged(ItemEvent event)
    {
        refreshAudioFormats();
    }

    /**
     * Guards the device query: it refuses while capture or playback is active and asks for
     * confirmation, since the query can be slow. Only on OK (option index 0) does it disable the
     * dialog and start a CaptureDeviceLoader; closing the confirmation returns -1, which counts as
     * cancel.
     */
    void onDetectClicked(ActionEvent event)
    {
        CaptureMedia cap = dorraRa.getCaptureMedia();
        MediaPlayerManager play = dorraRa.getPlayerMedia();

        if (cap.isVideoRunning() || cap.isAudioRunning() || play.isVideoActive() || play.isAudioActive()) {
            // The warning lists only what is running, and both player checks share one Player
            // line.
            JOptionPane.showMessageDialog(this, "Program has found that you have following processes running:\n\n"
                                          + (cap.isVideoRunning() ? "    - Camera\n" : "")
                                          + (cap.isAudioRunning() ? "    - Microphone\n" : "")
                                          + (!(play.isVideoActive() || play.isAudioActive()) ? "" : "    - Player\n") + "\n"
                                          + "You must stop all these processes before you can proceed\n"
                                          + "with detecting new Capture Devices.", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }


        final Object options[] = { "OK", "Cancel" };
        int rc = JOptionPane.showOptionDialog(this,
                                              "Querying capture device may take several minutes even on faster systems.\n"
                                              + "Please do not interrupt this operation while in progress.",
                                              "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if (rc == 0) {
            // setBusy comes first so that the controls are already disabled when the loader
            // starts.
            setBusy();
            new CaptureDeviceLoader(this).start();
        }
        return;
    }


    /**
     * Copies the selections into config in order. frameRate is set before videoFormat because the
     * format is rebuilt with that rate. An empty list (no camera, or no audio capture) leaves
     * that device or format null. An exception is swallowed, the remaining fields and the save are
     * skipped, and the dialog still closes. Settings are saved only when config has video or audio.
     */
    void onOkClicked(ActionEvent event)
    {
        try {
            // A selected index maps straight into the vector because both were filled in the same
            // order.
            config.videoDevice = videoDevices.isEmpty() ? null : (CaptureDeviceInfo) videoDevices.elementAt(choiceVideoDevice.getSelectedIndex());
            config.audioDevice = audioDevices.isEmpty() ? null : (CaptureDeviceInfo) audioDevices.elementAt(choiceAudioDevice.getSelectedIndex());
            // The rate combo always holds eleven items with one selected, so this lookup needs no
            // empty check; index 3 gives 7.5f.
            config.frameRate = videoFormatRates[choiceVideoFormatRate.getSelectedIndex()];
            config.videoFormat = videoFormats.isEmpty() ? null : MediaUtils.withFrameRate ((VideoFormat) videoFormats.elementAt(choiceVideoFormat.getSelectedIndex()),
                                                           config.frameRate);
            config.audioFormat = audioFormats.isEmpty() ? null : (AudioFormat) audioFormats.elementAt(choiceAudioFormat.getSelectedIndex());

            if (config.hasVideo() || config.hasAudio()) {
                config.storeCaptureProperties();
                Settings.saveSettings();
            }
        }
        catch (Exception e) {}


        closeDialog();
    }


    /**
     * Leaves config unchanged; the dialog just closes.
     */
    final void onCancelClicked(ActionEvent event)
    {
        closeDialog ();
    }


    /**
     * Shared by OK and Cancel; setVisible(false) is what lets the constructor's blocking
     * setVisible(true) return.
     */
    final void closeDialog()
    {
        setVisible(false);                    // dialog is modal
        dorraRa.requestFocus();             // move focus away from dialog window
        dispose();                            // release dialog's resouces
    }
}
