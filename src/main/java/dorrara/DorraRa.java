/*
 * Builds and runs the main window of a desktop media app: camera capture, media player, picture
 * album and contacts tabs, plus a toolbar, a status strip and menus. The constructor first
 * connects to a local intercom service and exits unless access is granted. It then builds the
 * Swing tree in buildComponents, wires the helper objects in initializeState and measures layout
 * offsets. Slow work is handed to the CommandThread `assistant` as numbered enqueue requests.
 * Handlers usually call setSensitive(false) and disable a tab's controls before queuing. The
 * refresh methods then set buttons from the media objects' state. The shared `lock` object serves
 * the timed waits in the constructor, pause and exit, and getLock lets other classes notify it.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.media.format.VideoFormat;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Main application frame. It owns every widget and every helper object. Most other classes get a
 * reference to it so they can reach its package-private fields and the methods that enqueue tasks
 * and refresh controls.
 */
public class DorraRa extends JFrame {

    /**
     * Fixed client size applied by the constructor after pack. With setResizable(false), the user
     * cannot change it, but placePlayerMonitor may still enlarge the frame from code.
     */
    private final int windowWidth = 811;
    private final int windowHeight = 607;

    /**
     * Direction flags for findAdjacentNode. They are compared by value against the searchDirection
     * argument. albumBrowserDirection stores one of them between a Prev/Next click and the search.
     */
    private final boolean SEARCH_FORWARD = true;
    private final boolean SEARCH_BACKWARD = false;

    /**
     * Gain levels indexed by the volume slider position. The slider range is 0..length-1, so
     * 0..10. For example, slider value 3 gives setLevel(0.065f), and value 0 gives silence. Adding
     * entries here also widens the slider, because initializeState sets its maximum from this
     * length.
     */
    final float[] volumeLevel = new float[] {0f, 0.01f, 0.025f, 0.065f, 0.1f, 0.15f, 0.2f, 0.3f, 0.5f, 0.75f, 1f};

    /**
     * Default AWT toolkit, set in initializeState. The constructor reads the screen size from it
     * right after that call, so initializeState must run first.
     */
    Toolkit toolkit;
    /**
     * Stays null when Desktop is not supported. onEmailLabelClicked then fails inside its try
     * block and does nothing.
     */
    Desktop desktop;
    /**
     * Non-null only while a tray icon is shown. onWindowClosing uses it to choose between
     * iconizing to the tray and exiting.
     */
    SystemTrayManager systemTray;
    FileLogger logger;
    IntercomClient intercom;
    TrayIcon trayIcon;
    /**
     * Monitor object shared by every timed wait in this class. The constructor waits on it for the
     * intercom grant and for the browser setup task, pause waits on it, and exit waits on it after
     * dispose. A notify from another thread, reached through getLock, ends whichever wait is
     * running at that moment.
     */
    private Object lock = new Object();
    /**
     * Frame size captured right after the constructor's setSize. placePlayerMonitor never makes
     * the frame smaller than this.
     */
    private Dimension minSize;
    /**
     * Screen size, used to clamp the undocked album frame so it stays on screen.
     */
    Dimension screenSize;    
    /**
     * Menu bar height plus one pixel. The constructor adds it to the vertical offset of the
     * monitor panels.
     */
    private int menuHeight;
    /**
     * Distances from the frame's outer corner to the camera monitor panel. The constructor
     * computes them once by adding nested component locations to the frame border offsets.
     */
    private int cameraMonitorTop;
    private int cameraMonitorLeft;
    private int cameraMonitorBottom;
    private int cameraMonitorRight;
    /**
     * Player monitor margins. placePlayerMonitor adds these margins to the monitor size to work
     * out the frame size needed to show the whole monitor docked.
     */
    private int playerMonitorTop;
    private int playerMonitorLeft;
    private int playerMonitorBottom;
    private int playerMonitorRight;
    /**
     * Mouse handlers that let the camera and player monitors zoom and move when undocked. Each
     * handler is attached to the current monitor component on every placement.
     */
    private UndockedFrameMouseHandler undockedCameraListener;
    private UndockedFrameMouseHandler undockedPlayerListener;
    private UndockedFrameMouseHandler undockedAlbumListener;
    /**
     * Settings shared with the Settings class. The keys read here include account, program, player
     * and album entries, and Settings.saveSettings writes them back.
     */
    Properties props;
    /**
     * Contact properties loaded at startup. The constructor only stores them.
     */
    private Properties contactsProps;
    /**
     * Account email from settings. gotOnline replaces it with the address confirmed at logon.
     */
    String accntName;
    String firstName;
    String lastName;
    /**
     * Local network address, returned by getInetAddress. It is not assigned in this class.
     */
    InetAddress inetAddress;
    /**
     * Becomes true only at the end of the constructor. Until then, onTabChanged does not save the
     * tab index, so tab selections during startup are not written back.
     */
    private boolean initialized;
    /**
     * True after gotOnline. It drives the logon button, the status label and every control that
     * needs the server.
     */
    boolean online;
    /**
     * Set through setTestMode. Turning it on stops a running call receptionist.
     */
    boolean testMode;
    /**
     * Mirrors the Continuous play checkbox and the player.continuous.play setting.
     */
    private boolean continuousPlay;
    /**
     * Worker thread that runs the numbered requests. It must be started before the first enqueue,
     * which is why initializeState starts it before any handler can fire after startup.
     */
    CommandThread assistant;
    /**
     * Messaging server connection, started in initializeState. exit calls its logout when online.
     */
    ServerConnection messenger;
    private MailStore mailBox;
    /**
     * Background thread that keeps the online status. It is started by autologon or by gotOnline,
     * and interrupted when the user deselects Logon.
     */
    private OnlineStatusThread connectionMaintainer;
    /**
     * Incoming call listener. setTestMode stops it when test mode is entered.
     */
    ConnectionListener callReceptionist;
    /**
     * Maps each Contact to its ViewerPanel call session. addCall keeps at most one panel per
     * contact key by disposing an older one first.
     */
    private HashMap sessionCalls;
    /**
     * Capture device wrapper. Besides initializeState, onTabChanged also creates it lazily when
     * the Camera tab is shown.
     */
    CaptureMedia captureMedia;
    private MediaPlayerManager playerMedia;
    /**
     * Image loader and view for the Album tab. It is created with the album monitor's inner size.
     */
    private ImageSource albumMedia;
    private ImageOverlayPanel imagePanel;
    /**
     * Where the camera monitor goes: in its own frame or in the tab. The Active flag turns true on
     * the first undocked placement and is never cleared in this class, so the frame is positioned
     * next to the panel only that first time.
     */
    private boolean cameraUndocked;
    private boolean cameraUndockedActive;
    /**
     * Same pair for the player monitor, used by placePlayerMonitor and togglePlayerUndock.
     */
    private boolean playerUndocked;
    private boolean playerUndockedActive;
    /**
     * Same pair for the album monitor. toggleAlbumUndock also switches the image to fit-window
     * mode when undocked.
     */
    private boolean albumUndocked;
    private boolean albumUndockedActive;
    LogonDialog logonDialog;
    private DorraRaSearchDialog searchDialog;
    private DorraRaTestDialog testDialog;
    private DorraRaUploadDialog uploadDialog;
    private MailboxDialog mailDialog;
    private MessageDialog sendDialog;
    private TransmitterPreview transmitterControlDialog;
    /**
     * Contact list data. The same object also renders the list cells and loads and stores the
     * contacts.
     */
    ContactListModel listModel;
    /**
     * Tree listeners, one per file browser. Each one receives mouse, will-expand and expansion
     * events from its own tree.
     */
    private BrowserUpdater browserUpdater;
    private BrowserUpdater albumBrowserUpdater;
    /**
     * Direction for the next album search, set to SEARCH_FORWARD or SEARCH_BACKWARD by the Next
     * and Prev buttons.
     */
    private boolean albumBrowserDirection;
    /**
     * Mouse listeners saved from four toolbar buttons in initializeState. setSensitive removes
     * them to block clicks and adds them back to restore clicks.
     */
    private MouseListener[] buttonLogonListener;
    private MouseListener[] buttonMicrophoneListener;
    private MouseListener[] buttonPreviewListener;
    private MouseListener[] buttonMailboxListener;

    /**
     * Popup texts with a %name% placeholder. showContactPopup swaps in the contact's full name
     * each time the menu opens, so "Call %name%" becomes "Call " followed by that name.
     */
    private final String POPUP_MENU_CALL_CONTACT_TEXT             = "Call %name%";
    private final String POPUP_MENU_SEND_MESSAGE_TEXT             = "Send a message to %name%";
    private final String POPUP_MENU_REMOVE_CONTACT_TEXT           = "Remove %name% from List";
    /**
     * File trees for the Album and Player tabs. Their roots are built from File.listRoots in
     * buildComponents.
     */
    JTree browserAlbum;
    JTree browserPlayer;
    private JButton buttonAlbumBrightnessDown;
    private JButton buttonAlbumBrightnessUp;
    private JButton buttonAlbumContrastDown;
    private JButton buttonAlbumContrastUp;
    private JButton buttonAlbumFeed;
    private JButton buttonAlbumLeft;
    private JButton buttonAlbumNext;
    private JButton buttonAlbumPrev;
    private JButton buttonAlbumRight;
    private JButton buttonAlbumUndock;
    private JButton buttonCameraSetup;
    private JButton buttonCameraStart;
    private JButton buttonCameraUndock;
    private JButton buttonContactCall;
    private JButton buttonContactRemove;
    private JButton buttonContactSearch;
    private JButton buttonContactSend;
    private JButton buttonFeedOn;
    private JToggleButton buttonLogon;
    private JToggleButton buttonMailbox;
    private JToggleButton buttonMicrophone;
    private JButton buttonPlayerFeed;
    private JButton buttonPlayerPause;
    private JButton buttonPlayerStart;
    private JButton buttonPlayerUndock;
    private JToggleButton buttonPreview;
    private JButton buttonStillCapture;
    private JToggleButton buttonUpdate;
    private JButton buttonVideoCapture;
    private JCheckBox checkContinuous;
    private JMenuItem itemAbout;
    private JSeparator jSeparator1;
    private JLabel labelCity;
    private JLabel labelCountry;
    JLabel labelDurationName;
    JLabel labelDurationValue;
    private JLabel labelEmail;
    JLabel labelFileName;
    JLabel labelFileValue;
    JLabel labelFormatName;
    JLabel labelFormatValue;
    private JLabel labelHide1;
    private JLabel labelHide2;
    private JLabel labelName;
    JLabel labelPositionName;
    JLabel labelPositionValue;
    private JLabel labelStatusFeed;
    private JLabel labelStatusOnline;
    private JLabel labelVideoFormat;
    private JLabel lblCity;
    private JLabel lblCountry;
    private JLabel lblEmail;
    private JLabel lblName;
    /**
     * Single-selection contact list. Its items are ContactPanel objects from listModel.
     */
    JList listContacts;
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenu menuHelp;
    private JMenuItem menuItemExit;
    private JMenuItem menuItemSettings;
    private JMenuItem menuItemTest;
    private JMenuItem menuItemUpload;
    private JMenu menuTools;
    private JPanel panelAlbum;
    private JPanel panelAlbumControl;
    private JPanel panelAlbumMonitor;
    private JScrollPane panelBrowserAlbum;
    private JScrollPane panelBrowserPlayer;
    private JPanel panelCamera;
    private JPanel panelCameraControl;
    private JPanel panelCameraMonitor;
    private JPanel panelContactDetails;
    private JPanel panelContacts;
    private JScrollPane panelListContacts;
    private JPanel panelPlayer;
    private JPanel panelPlayerControl;
    private JPanel panelPlayerMonitor;
    private JPanel panelStatus;
    private JPanel picturePanel;
    private JMenuItem popupMenuCallContact;
    private JPopupMenu popupMenuContacts;
    /**
     * Tray menu entries. exit disables the whole menu while the confirmation dialog is open.
     */
    MenuItem popupMenuItemExit;
    MenuItem popupMenuItemOpen;
    private JMenuItem popupMenuRemoveContact;
    private JMenuItem popupMenuSendMessage;
    PopupMenu popupMenuSystray;
    private JProgressBar progressBarCamera;
    private JProgressBar progressBarPlayer;
    private JSlider sliderPlayerTime;
    private JSlider sliderPlayerVolume;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;
    /**
     * Undecorated frames that hold a monitor while undocked. Each uses a one-cell GridLayout, so
     * the monitor fills it.
     */
    JFrame undockedAlbumFrame;
    JFrame undockedCameraFrame;
    JFrame undockedPlayerFrame;


    // Main constructor
    public DorraRa() {

        // Initialize logger
        logger = new FileLogger(Settings.getDataDir() + File.separator + "Logger.log");
        // The log file lives in the settings data directory and marks each start with a banner
        // line.
        logger.writeLine("======== MediaTracker started ========");

        // Activate Windows skin on Windows OS
        try {
            // If this platform look and feel cannot be loaded, the exception is ignored and the
            // default look stays.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {}
        
        // Initialize settings
        props = Settings.getSettings();
        contactsProps = Settings.getContacts();
        // Properties.getProperty returns null when the key is missing, so accntName can start as
        // null.
        accntName = props.getProperty("account.name");
        
        // Start Intercom Client and verify connection to the service
        try {
            // The client gets this frame so it can report back. The grant check below relies on
            // that report.
            intercom = new IntercomClient(this);
            intercom.start();
            // Waits on the object returned by getLock unless the grant has already arrived (the
            // reader starts in the IntercomClient constructor, so it may notify before this wait
            // begins). A denial that came first ends the wait at the timeout. Whatever wakes it,
            // the isConnected check below decides whether startup goes on, so a wake-up without
            // a connection ends the program.
            synchronized (lock) { if (!intercom.isConnected()) lock.wait(10000); }
            // Re-checked after the wait because the wait also ends on timeout or on a notify
            // without a grant.
            if (!intercom.isConnected()) {
                // Thrown into the general catch below, so a denied or timed-out start exits
                // without a message.
                throw new Exception("Start denied");
            }
        }
        catch (ConnectException e) {
            // A ConnectException from creating or starting the client means the service could not
            // be reached. The user sees a fatal dialog before the program exits.
            JOptionPane.showMessageDialog(this, "MediaTracker Service not running." + "\n" +
                                                "Application cannot start.", "Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        catch (Exception e) {
            // Any other failure, including the denial above, exits with status 0 and no dialog.
            System.exit(0);
        }

        getContentPane().setBackground(SystemColor.window);

        // Build GUI
        listModel = new ContactListModel();
        // listModel must exist before this call, because buildComponents installs it as the
        // contact list's model.
        buildComponents();

        setIconImage(MediaUtils.loadImage("images/logo16.png"));
        undockedCameraFrame.setIconImage(MediaUtils.loadImage("images/camera12.png"));
        undockedPlayerFrame.setIconImage(MediaUtils.loadImage("images/player12.png"));
        undockedAlbumFrame.setIconImage(MediaUtils.loadImage("images/album12.png"));
        // Tabs are looked up by component rather than position, so changing the tab order does not
        // misplace the icons.
        tabbedPane.setIconAt(tabbedPane.indexOfComponent(panelCamera), MediaUtils.loadIcon("images/camera12.png"));
        tabbedPane.setIconAt(tabbedPane.indexOfComponent(panelPlayer), MediaUtils.loadIcon("images/player12.png"));
        tabbedPane.setIconAt(tabbedPane.indexOfComponent(panelAlbum), MediaUtils.loadIcon("images/album12.png"));
        tabbedPane.setIconAt(tabbedPane.indexOfComponent(panelContacts), MediaUtils.loadIcon("images/contacts12.png"));
        buttonAlbumPrev.setIcon(MediaUtils.loadIcon("images/backward.gif"));
        buttonAlbumNext.setIcon(MediaUtils.loadIcon("images/forward.gif"));
        buttonAlbumLeft.setIcon(MediaUtils.loadIcon("images/rotate_left.gif"));
        buttonAlbumRight.setIcon(MediaUtils.loadIcon("images/rotate_right.gif"));
        buttonAlbumBrightnessUp.setIcon(MediaUtils.loadIcon("images/brightness_up.gif"));
        buttonAlbumBrightnessDown.setIcon(MediaUtils.loadIcon("images/brightness_down.gif"));
        buttonAlbumContrastUp.setIcon(MediaUtils.loadIcon("images/contrast_up.gif"));
        buttonAlbumContrastDown.setIcon(MediaUtils.loadIcon("images/contrast_down.gif"));
        // listModel also renders the cells, so one object controls both the data and its look.
        listContacts.setCellRenderer(listModel);
        // Wraps picturePanel. onContactSelectionChanged draws contact photos through this wrapper.
        imagePanel = new ImageOverlayPanel(picturePanel);
        // Replaces the size chosen by pack in buildComponents with the fixed 811 by 607 window.
        setSize(windowWidth, windowHeight);
        setResizable(false);

        // Initialize internals
        initializeState();

        // Save default size
        screenSize = toolkit.getScreenSize();
        // Must come after setSize and initializeState, because toolkit is set there and minSize
        // has to hold the final startup size.
        minSize = getSize();
        // The one extra pixel is part of the offset measurement used by the monitor calculations
        // below.
        menuHeight = menuBar.getSize().height + 1;
        // The root pane includes the menu bar but not the window border or title. For example, a
        // frame of 811 by 607 with a root pane of 795 by 569 gives horizontalOffset 8 (one side
        // border). It gives verticalOffset 38 - 8 + menuHeight, that is 52 with a 21-pixel menu
        // bar.
        Dimension size = getRootPane().getSize();
        int horizontalOffset = (minSize.width - size.width) / 2;
        int verticalOffset = (minSize.height - size.height) - horizontalOffset + menuHeight;

        // Initialize helper variables for window
        cameraMonitorTop = verticalOffset + tabbedPane.getLocation().y + panelCamera.getLocation().y + panelCameraMonitor.getLocation().y;
        cameraMonitorLeft = horizontalOffset + tabbedPane.getLocation().x + panelCamera.getLocation().x + panelCameraMonitor.getLocation().x;
        cameraMonitorBottom = horizontalOffset + tabbedPane.getLocation().x + panelCamera.getLocation().x + panelCameraControl.getLocation().x;
        cameraMonitorRight = cameraMonitorBottom;
        // The same summing for the player monitor. placePlayerMonitor later adds playerMonitorTop
        // and playerMonitorLeft to a monitor's size to get the frame size.
        playerMonitorTop = verticalOffset + tabbedPane.getLocation().y + panelPlayer.getLocation().y + panelPlayerMonitor.getLocation().y;
        playerMonitorLeft = horizontalOffset + tabbedPane.getLocation().x + panelPlayer.getLocation().x + panelPlayerMonitor.getLocation().x;
        playerMonitorRight = horizontalOffset + tabbedPane.getLocation().x + panelPlayer.getLocation().x + panelBrowserPlayer.getLocation().x;
        playerMonitorBottom = panelPlayerControl.getHeight() + progressBarPlayer.getHeight() + playerMonitorRight + 38;

        // Open the file browsers at the last opened locations
        assistant.enqueue(18,
                          new Object[] {browserPlayer, props.getProperty("player.lastopened"),
                                        browserAlbum, props.getProperty("album.lastopened")});
        // Blocks for up to 10 seconds so the browsers can open at the saved folders before the
        // frame is shown. A notify on lock ends the wait early. A notify sent before this wait
        // starts is not seen, and then the full timeout passes. Interruption is ignored.
        synchronized (lock) { try { lock.wait(10000); } catch (InterruptedException e) {} }

        // Window fully loaded
        initialized = true;

        // Place GUI on screen
        setVisible(true);
    }
    
    
    
    // Initialize internals
    private void initializeState() {

        // Misc utility handlers
        toolkit = Toolkit.getDefaultToolkit();
        // Desktop is only available on some platforms. When it is not, desktop stays null and the
        // email label link does nothing.
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
        }
        // Boolean.valueOf returns false for a missing property, so the tray is used only when the
        // setting is literally true.
        if (Boolean.valueOf(props.getProperty("program.systray"))) {
            placeIntoTray();
        }

        // Position window with these dimensions
        setLocation(MediaUtils.centerLocation(null, this));
        
        // Camera capture
        if (captureMedia == null) {
            // The first addTab in buildComponents selects the Camera tab and runs onTabChanged,
            // which may already have created captureMedia. The guard keeps that instance.
            captureMedia = new CaptureMedia(this);
        }

        // Media player
        if (playerMedia == null) {
            playerMedia = new MediaPlayerManager(this);
        }

        // Media album
        Dimension size = panelAlbumMonitor.getSize();
        // Subtracts the etched border insets so the image area matches the inside of the panel.
        // For example, 521 by 412 with 2-pixel insets gives 517 by 408.
        size.width -= panelAlbumMonitor.getInsets().left + panelAlbumMonitor.getInsets().right;
        size.height -= panelAlbumMonitor.getInsets().top + panelAlbumMonitor.getInsets().bottom;
        albumMedia = new ImageSource(this, size);

        // Preview dialog
        transmitterControlDialog = new TransmitterPreview(this);

        // Mouse handlers for undocked monitors
        undockedPlayerListener = new UndockedFrameMouseHandler(this);
        undockedCameraListener = new UndockedFrameMouseHandler(this);

        // Command thread
        assistant = new CommandThread(this);
        // The worker must be running before any enqueue. The constructor queues the browser
        // request right after this method returns.
        assistant.start();

        // Messaging server connection
        messenger = new ServerConnection(this);
        messenger.start();

        // Static modules
        mailBox = new MailStore(this);
        // The mailbox updates the Mailbox toggle button's label through refreshLabel.
        mailBox.bindButton(buttonMailbox);
        // Contacts are loaded into the model already installed on the list, so they appear at
        // once.
        listModel.loadContacts();

        // Active calls
        sessionCalls = new HashMap();

        // File browsers
        browserUpdater = new BrowserUpdater(this);
        // One updater listens to the player tree for clicks, pending expansions and completed
        // expansions. The album tree gets its own updater below, so the two trees keep separate
        // state.
        browserPlayer.addMouseListener(browserUpdater);
        browserPlayer.addTreeWillExpandListener(browserUpdater);
        browserPlayer.addTreeExpansionListener(browserUpdater);
        albumBrowserUpdater = new BrowserUpdater(this);
        browserAlbum.addMouseListener(albumBrowserUpdater);
        browserAlbum.addTreeWillExpandListener(albumBrowserUpdater);
        browserAlbum.addTreeExpansionListener(albumBrowserUpdater);

        // Store original listeners
        buttonLogonListener = buttonLogon.getMouseListeners();
        // These are the mouse listeners present after buildComponents, which come from the look
        // and feel's button UI. Removing them later stops clicks from reaching the buttons.
        buttonMicrophoneListener = buttonMicrophone.getMouseListeners();
        buttonPreviewListener = buttonPreview.getMouseListeners();
        buttonMailboxListener = buttonMailbox.getMouseListeners();

        // Initialize media player components
        buttonPlayerStart.setIconTextGap(0);
        // Text is cleared and the gap set to zero so the start and pause buttons show only their
        // icons.
        buttonPlayerStart.setText("");
        buttonPlayerStart.setIcon(MediaUtils.loadIcon("images/start.gif"));
        buttonPlayerPause.setIconTextGap(0);
        buttonPlayerPause.setText("");
        buttonPlayerPause.setIcon(MediaUtils.loadIcon("images/pause.gif"));
        
        sliderPlayerVolume.setMinimum(0);
        // One slider step per volumeLevel entry. With 11 levels, the range is 0..10.
        sliderPlayerVolume.setMaximum(volumeLevel.length - 1);

        // A missing setting reads as false, so continuous play starts off.
        continuousPlay = Boolean.valueOf(props.getProperty("player.continuous.play"));
        checkContinuous.setSelected(continuousPlay);

        // Finalize initialization
        setTitle();

        // Restore tab selection
        try {
            // Integer.valueOf throws on a missing or non-numeric value. The catch then leaves the
            // default tab selected.
            int index = Integer.valueOf(props.getProperty("program.tab.index"));
            // Clamps a stale index. For example, a stored 7 with four tabs becomes 3, and -2
            // becomes 0.
            if (index < 0) {
                index = 0;
            }
            if (index >= tabbedPane.getTabCount()) {
                index = tabbedPane.getTabCount() - 1;
            }
            // This fires onTabChanged. Because initialized is still false, the index is not saved
            // again.
            tabbedPane.setSelectedIndex(index);
        }
        catch (Exception e) {}
        
        // Needs captureMedia and the helper objects above. refreshComponents reads the microphone
        // state from captureMedia.
        refreshComponents();
        
        // Log on
        if (Boolean.valueOf(props.getProperty("account.autologon"))) {
            // With autologon on, the status thread is started without going through the logon
            // dialog.
            connectionMaintainer = new OnlineStatusThread(this);
            connectionMaintainer.start();
        }
    }
    
    
    
    // Manages common wait() object used by pause() and notify() methods
    Object getLock() {
        // Other threads call notify on this object to end the constructor's waits, a pause or the
        // wait in exit early.
        return lock;
    }
    
    
    
    // Show icon in system tray
    void placeIntoTray() {
        // Any exception while creating the tray manager is ignored, which leaves systemTray null.
        // Closing the window then exits instead of hiding to the tray.
        try {
            // The setting is checked again here, so calls from elsewhere also add no icon when the
            // tray is off.
            if (Boolean.valueOf(props.getProperty("program.systray"))) {
                systemTray = new SystemTrayManager(this);
            }
        }
        catch (Exception e1) {}
    }

    
    
    // Remove icon from system tray
    void removeFromTray() {
        // Expects an existing tray manager. exit checks systemTray for null before calling this.
        systemTray.removeIcon();
        // Clearing the reference makes onWindowClosing take the exit path from now on.
        systemTray = null;
    }
    
    
    
    // Iconize on main window close
    void iconize() {
        // Every undocked monitor is docked back first, so no undocked frame stays on screen once
        // the main window is hidden.
        if (cameraUndocked) {
            toggleCameraUndock();
        }
        if (playerUndocked) {
            togglePlayerUndock();
        }
        if (albumUndocked) {
            toggleAlbumUndock();
        }
        transmitterControlDialog.setVisible(false);

        // Works on an array copy of the sessions, so switchContainer cannot disturb the loop over
        // the map.
        Object[] calls = sessionCalls.values().toArray();
        for (int i=0; i < calls.length; i++) {
            ViewerPanel call = (ViewerPanel) calls[i];
            if (call.undocked()) {
                // Each undocked call view is moved back into its container before hiding.
                call.switchContainer();
            }
        }

        if (assistant != null) {
            // The same request code 50 that the tab, logon, preview and mailbox handlers queue
            // after they change visible state.
            assistant.enqueue(50, null);
        }
        setVisible(false);
    }

    
    
    // Bring main window back to front from system tray
    void wakeUp() {
        // Clears a minimized state before showing, so a window that was iconified by the platform
        // comes back at normal size.
        setExtendedState(JFrame.NORMAL);
        if (assistant != null) {
            assistant.enqueue(50, null);
        }
        setVisible(true);
        // Switching always-on-top on and straight off brings the window to the front without
        // leaving it pinned there.
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
        requestFocus();
    }
    
    
    
    // Set full name in window title
    void setTitle() {
        // Missing names become empty strings and the result is trimmed. A first name alone gives
        // that name in brackets after the title. Two null names give " ", which trims to "" and
        // leaves the plain title.
        String fullName = 
            (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
        fullName = fullName.trim();
        String title = 
            "MediaTracker" + (fullName.equals("") ? "" : " [" + fullName + "]");
        setTitle(title);
    }
    
    
    
    // New app version found
    void notifyUpdate(String version) {
        // The update toggle starts disabled in buildComponents. Only this call enables it, which
        // lets onUpdateToggled ever run.
        buttonUpdate.setText("Update");
        buttonUpdate.setToolTipText("New version " + version + " available. Click here to download and update");
        buttonUpdate.setEnabled(true);
    }


    
    // Returns value indicating successful connection to server (anyone might want to check it)
    boolean isOnline() {
        return online;
    }
    
    
    
    // Returns whether continuous play is activated
    boolean isContinuousPlay() {
        return continuousPlay;
    }
    
    
    
    // Switch test mode; entering it stops the running call receptionist
    void setTestMode(boolean test) {
        testMode = test;
        // Only entering test mode acts here. Leaving it does not restart the receptionist.
        if (testMode && callReceptionist != null && callReceptionist.isAlive()) {
            callReceptionist.stopServer();
        }
    }
    
    
    
    // Returns local network address
    InetAddress getInetAddress() {
        return inetAddress;
    }
    
    
    
    // Returns full mail address
    String getAccountName() {
        return accntName;
    }
    
    
    
    // Return mail box
    MailStore getMailBox() {
        return mailBox;
    }


    
    // Return contact list model
    ContactListModel getListModel() {
        return listModel;
    }


    
    // Return messenger
    ServerConnection getServerMessenger() {
        return messenger;
    }


    
    // Return transmitter preview dialog
    TransmitterPreview getTransmitterControlDialog() {
        return transmitterControlDialog;
    }
    
    
    
    // Register a new call session for this contact
    void addCall(Contact contact) {
        
        // The contact's list entry is looked up by email and relabelled to show the call.
        // panelContactsRefreshComponents below then repaints the list.
        listModel.getListItem(contact.getEmail()).setLabel(contact.getFullName() + " [call in progress]");
        // An older session for the same contact is removed from the tabs and disposed before a new
        // ViewerPanel takes its map slot.
        ViewerPanel call = (ViewerPanel) sessionCalls.get(contact);
        if (call != null) {
            sessionCalls.remove(contact);
            tabbedPane.remove(call);
            call.dispose();
        }
        call = new ViewerPanel(this, contact);
        sessionCalls.put(contact, call);

        // Register contact as a transmission target
        transmitterControlDialog.addTarget(contact);
        panelContactsRefreshComponents();
    }



    // Lose contact and/or session references
    void removeCall(Contact contact) {

        // Restores the plain full-name label, then drops and disposes the session panel if one is
        // registered.
        listModel.getListItem(contact.getEmail()).setLabel(contact.getFullName());
        ViewerPanel call = (ViewerPanel) sessionCalls.get(contact);
        if (call != null) {
            sessionCalls.remove(contact);
            tabbedPane.remove(call);
            call.dispose();
        }
        panelContactsRefreshComponents();
    }

    
    
    // Return main system screen dimensions
    Dimension getScreenSize() {
        return screenSize;
    }
    
    
    
    // Utility method - for other threads
    CaptureMedia getCaptureMedia() {
        return captureMedia;
    }
    
    
    
    // Utility method - for other threads
    MediaPlayerManager getPlayerMedia() {
        return playerMedia;
    }
    
    
    
    // Utility method - for other threads
    ImageSource getAlbumMedia() {
        return albumMedia;
    }
    
    
    
    // Place camera monitor screen either into undocked window or main frame
    void placeCameraMonitor(Component monitor) {
        // Attaching first tells the handler the current monitor and its media source before any
        // mouse event arrives.
        undockedCameraListener.attach(monitor, captureMedia);
        // Handlers are added only to a monitor with no mouse listeners at all. Repeated placements
        // therefore do not stack duplicate handlers.
        if (monitor.getMouseListeners().length == 0) {
            monitor.addMouseListener(undockedCameraListener);
            monitor.addMouseMotionListener(undockedCameraListener);
            monitor.addMouseWheelListener(undockedCameraListener);
        }
        if (cameraUndocked) {
            // The undecorated frame takes the monitor's preferred size, and then the handler
            // applies its stored zoom.
            undockedCameraFrame.setSize(monitor.getPreferredSize());
            undockedCameraListener.applyZoom();
            pause(50);
            undockedCameraFrame.getContentPane().add(monitor);
            // Only the first undocked placement moves the frame, to 30 pixels above and left of
            // the docked panel. Later placements keep wherever the user left it.
            if (!cameraUndockedActive) {
                undockedCameraFrame.setLocation(panelCameraMonitor.getLocationOnScreen().x - 30,
                                                panelCameraMonitor.getLocationOnScreen().y - 30);
            }
            cameraUndockedActive = true;
        }
        else {
            // Switches to the Camera tab so the docked monitor is visible.
            tabbedPane.setSelectedComponent(panelCamera);
            Dimension monitorSize = monitor.getPreferredSize();
            // Pads the monitor size by the panel's border. A 640 by 480 video with 2-pixel etched
            // insets gives 644 by 484, the panel's default preferred size.
            monitorSize.width += panelCameraMonitor.getInsets().left + panelCameraMonitor.getInsets().right;
            monitorSize.height += panelCameraMonitor.getInsets().top + panelCameraMonitor.getInsets().bottom;
            panelCameraMonitor.setPreferredSize(monitorSize);
            panelCameraMonitor.setSize(monitorSize);
            // The monitor is hidden while being added and shown again afterwards, with a short
            // pause between.
            monitor.setVisible(false);
            pause(50);
            panelCameraMonitor.add(monitor);
            monitor.setVisible(true);
        }
        // Frame visibility follows the flag, so a docked placement also hides any leftover
        // undocked frame.
        undockedCameraFrame.setVisible(cameraUndocked);
        monitor.setVisible(true);
    }
    
    
    
    // Switch between docked and undocked camera
    final void toggleCameraUndock() {

        Component control;
        // Blocks toolbar clicks until the worker has placed the monitor again.
        setSensitive(false);
        if (cameraUndocked) {
            undockedCameraFrame.setVisible(false);
            // The camera's video component is taken from captureMedia rather than from the frame's
            // children, so it is found even when the frame is empty.
            control = captureMedia.getVideoControlComponent();
            control.setVisible(false);
            undockedCameraFrame.getContentPane().removeAll();
            // The component gets back the size the mouse handler holds, which can differ after
            // zooming.
            control.setSize(undockedCameraListener.getPreferredSize());
        }
        else {
            control = captureMedia.getVideoControlComponent();
            control.setVisible(false);
            panelCameraMonitor.removeAll();
        }
        // The flag flips before the request is queued. placeCameraMonitor reads cameraUndocked, so
        // it puts the monitor in the new container.
        cameraUndocked = !cameraUndocked;
        assistant.enqueue(6, new Object[] {control});
    }



    // Remove any components holding video monitor
    void removeCameraMonitor() {
        // Clears whichever container currently holds the camera monitor, based on cameraUndocked.
        if (cameraUndocked) {
            undockedCameraFrame.getContentPane().removeAll();
            undockedCameraFrame.setVisible(false);
        }
        else {
            panelCameraMonitor.removeAll();
        }
    }



    // Place player monitor screen either into undocked window or main frame
    void placePlayerMonitor(Component monitor) {
        // With player.remove.pink set to true, the monitor's background is painted with the docked
        // panel's background color.
        if (Boolean.valueOf(props.getProperty("player.remove.pink"))) {
            monitor.setBackground(panelPlayerMonitor.getBackground());
        }
        undockedPlayerListener.attach(monitor, playerMedia);
        // The same rule as for the camera: handlers are added only when the monitor has no mouse
        // listeners.
        if (monitor.getMouseListeners().length == 0) {
            monitor.addMouseListener(undockedPlayerListener);
            monitor.addMouseMotionListener(undockedPlayerListener);
            monitor.addMouseWheelListener(undockedPlayerListener);
        }
        if (playerUndocked) {
            undockedPlayerFrame.setSize(monitor.getPreferredSize());
            undockedPlayerListener.applyZoom();
            pause(50);
            undockedPlayerFrame.getContentPane().add(monitor);
            if (!playerUndockedActive) {
                undockedPlayerFrame.setLocation(panelPlayerMonitor.getLocationOnScreen().x - 30,
                                                panelPlayerMonitor.getLocationOnScreen().y - 30);
            }
            playerUndockedActive = true;
        }
        else {
            tabbedPane.setSelectedComponent(panelPlayer);
            Dimension monitorSize = monitor.getPreferredSize();
            monitorSize.width += panelPlayerMonitor.getInsets().left + panelPlayerMonitor.getInsets().right;
            monitorSize.height += panelPlayerMonitor.getInsets().top + panelPlayerMonitor.getInsets().bottom;
            panelPlayerMonitor.setPreferredSize(monitorSize);
            panelPlayerMonitor.setSize(monitorSize);
            // The frame grows to fit a large docked video but never shrinks below minSize. For
            // example, a needed height of 650 against 607 gives 650, while 500 keeps 607.
            int frameWidth = monitorSize.width + playerMonitorLeft + playerMonitorRight;
            int frameHeight = monitorSize.height + playerMonitorTop + playerMonitorBottom;
            setSize(Math.max(minSize.width, frameWidth), Math.max(minSize.height, frameHeight));
            monitor.setVisible(false);
            pause(50);
            panelPlayerMonitor.add(monitor);
            monitor.setVisible(true);
        }
        // Hides the undocked frame when the player is docked, and shows it otherwise.
        undockedPlayerFrame.setVisible(playerUndocked);
        monitor.setVisible(true);
    }
    
    
    
    // Switch between docked and undocked player
    final void togglePlayerUndock() {

        Component monitor;
        setSensitive(false);
        if (playerUndocked) {
            undockedPlayerFrame.setVisible(false);
            // Expects the monitor to be the only child of the undocked frame's content pane, as
            // placePlayerMonitor leaves it.
            monitor = undockedPlayerFrame.getContentPane().getComponent(0);
            monitor.setVisible(false);
            undockedPlayerFrame.getContentPane().removeAll();
            // Restores the size the mouse handler holds for the monitor.
            monitor.setSize(undockedPlayerListener.getPreferredSize());
        }
        else {
            // The docked monitor is the first child of panelPlayerMonitor. The panel is repainted
            // so no stale image remains.
            monitor = panelPlayerMonitor.getComponent(0);
            monitor.setVisible(false);
            panelPlayerMonitor.remove(monitor);
            panelPlayerMonitor.repaint();
        }
        playerUndocked = !playerUndocked;
        // Code 11 carries the monitor to the worker. playerUndocked is already flipped, so
        // placePlayerMonitor uses the new container.
        assistant.enqueue(11, new Object[] {monitor});
    }



    // Remove any components holding video monitor
    void removePlayerMonitor() {
        if (playerUndocked) {
            undockedPlayerFrame.setVisible(false);
            undockedPlayerFrame.getContentPane().removeAll();
        }
        else {
            panelPlayerMonitor.removeAll();
            panelPlayerMonitor.repaint();
        }
    }



    // Place album monitor screen either into undocked window or main frame
    void placeAlbumMonitor(Component monitor) {
        if (albumUndocked) {
            // Undocked, the view takes the image source's maximum size, and the frame matches it.
            monitor.setSize(albumMedia.getMaxDimension());
            undockedAlbumFrame.setSize(monitor.getSize());
            pause(50);
            // The view is added only to an empty frame, so repeated calls resize without adding it
            // twice.
            if (undockedAlbumFrame.getContentPane().getComponentCount() == 0) {
                undockedAlbumFrame.add(monitor);
                undockedAlbumFrame.setVisible(true);
                monitor.repaint();
            }
            if (!albumUndockedActive) {
                // Shifts the frame up and left by 30 pixels plus however much it outgrows the
                // docked panel, then clamps it to the screen. For example, a panel at x 300 and
                // 521 wide with a 1024-wide view gives 300 - 30 - 503 = -233, which is clamped to
                // 0.
                int x = panelAlbumMonitor.getLocationOnScreen().x - 30 - (monitor.getSize().width - panelAlbumMonitor.getSize().width);
                int y = panelAlbumMonitor.getLocationOnScreen().y - 30 - (monitor.getSize().height - panelAlbumMonitor.getSize().height);
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                // A frame that would pass the right or bottom screen edge is pulled back so its
                // far edge touches that edge.
                if (x + undockedAlbumFrame.getSize().width > screenSize.width) {
                    x = screenSize.width - undockedAlbumFrame.getSize().width;
                }
                if (y + undockedAlbumFrame.getSize().height > screenSize.height) {
                    y = screenSize.height - undockedAlbumFrame.getSize().height;
                }     
                undockedAlbumFrame.setLocation(x, y);
            }
            albumUndockedActive = true;
        }
        else {
            tabbedPane.setSelectedComponent(panelAlbum);
            // Docked, the view is sized to the panel's inner area, the same size computed in
            // initializeState.
            Dimension monitorSize = panelAlbumMonitor.getSize();
            monitorSize.width -= panelAlbumMonitor.getInsets().left + panelAlbumMonitor.getInsets().right;
            monitorSize.height -= panelAlbumMonitor.getInsets().top + panelAlbumMonitor.getInsets().bottom;
            monitor.setSize(monitorSize);
            pause(50);
            // The view is added only to an empty panel and placed at the inset origin, just inside
            // the border.
            if (panelAlbumMonitor.getComponentCount() == 0) {
                panelAlbumMonitor.add(monitor);
                monitor.setLocation(panelAlbumMonitor.getInsets().left, panelAlbumMonitor.getInsets().top);
                monitor.repaint();
            }
        }
    }
    
    
    
    // Switch between docked and undocked album
    void toggleAlbumUndock() {
        setSensitive(false);
        // The same view component moves between the panel and the frame. Only its container
        // changes.
        Component monitor = albumMedia.getView();
        if (albumUndocked) {
            undockedAlbumFrame.setVisible(false);
            undockedAlbumFrame.getContentPane().removeAll();
        }
        else {
            panelAlbumMonitor.removeAll();
            panelAlbumMonitor.repaint();
        }
        albumUndocked = !albumUndocked;
        // Fit-window mode is on while undocked. onAlbumMonitorResized resizes the view only when
        // this mode is off.
        albumMedia.setFitWindow(albumUndocked);
        // Code 16 hands the view to the worker after the flag flip, so placeAlbumMonitor uses the
        // new container.
        assistant.enqueue(16, new Object[] {monitor});
    }

    

    // Access for various utilities
    JTabbedPane getTabbedPane() {
        return tabbedPane;
    }



    // Progressbar visibility controls
    void progressBarCamera(boolean visible) {
        // The progress bars are indeterminate, with a fixed wait text. These calls only show or
        // hide them.
        progressBarCamera.setVisible(visible);
    }
    void progressBarPlayer(boolean visible) {
        progressBarPlayer.setVisible(visible);
    }



    // Mutator - for sound preview control dialog
    void setVolumeSlider(int index) {
        // Changing the value fires onPlayerVolumeChanged, which applies the matching gain level.
        sliderPlayerVolume.setValue(index);
    }



    // Return current selection in file browser
    private String getSelectedFilePath(JTree browser) {
        // Returns a path only for a selected leaf node that has a file. Folder selections, no
        // selection and empty paths all give null. Callers use null to keep Start, Prev and Next
        // disabled.
        TreePath path = browser.getSelectionPath();
        if (path == null) {
            return null;
        }
        FileNode node = (FileNode) path.getLastPathComponent();
        if (node.getFile() == null) {
            return null;
        }
        if (node.isLeaf()) {
            String filePath = node.getFile().getPath();
            if (filePath == null || filePath.equals("")) {
                return null;
            }
            return filePath;
        }
        return null;
    }



    // Return next file object in file browser, filtered by suffix list
    private FileNode findAdjacentNode(JTree browser, String[] fileTypes, String fileName, boolean searchDirection) {

        // The counters are initialized again further down before use.
        int matchCount, selectedIndex, referenceIndex = 0;
        TreePath path = browser.getSelectionPath();
        if (path == null) {
            return null;
        }
        FileNode currentNode = (FileNode) path.getLastPathComponent();
        File currentFile = currentNode.getFile();
        if (currentFile == null) {
            return null;
        }
        FileNode parentNode = null;
        // A selected file searches among its siblings. A selected folder searches among its own
        // children.
        if (currentNode.isLeaf()) {
            parentNode = (FileNode) currentNode.getParent();
        }
        else {
            parentNode = currentNode;
        }
        // The array is cloned because non-matching entries are set to null below, and the node's
        // own array must stay intact.
        File[] files = parentNode.getChildren().clone();
        if (files == null) {
            return null;
        }

        // Count matching files and allocate space
        matchCount = 0;
        // Null fileTypes keeps every child.
        if (fileTypes == null) {
            matchCount = files.length;
        }
        else {
            nextFile:
            for (int i=0; i < files.length; i++) {
                // Only the path is lowercased, so the suffixes in fileTypes must be lowercase to
                // match.
                String name = files[i].getPath().toLowerCase();
                for (int j=0; j < fileTypes.length; j++) {
                    if (name.endsWith(fileTypes[j])) {
                        matchCount++;
                        continue nextFile;
                    }
                }
                // Non-matching entries become null so the second pass can skip them.
                files[i] = null;
            }
        }
        // No match at all means there is nothing to step to.
        if (matchCount == 0) {
            return null;
        }
        String[] fileList = new String[matchCount];

        // Populate local name list
        if (fileName == null) {
            // With no reference given, the reference is the file now open in the player or the
            // album.
            if (browser == browserPlayer) {
                fileName = playerMedia.getMediaPath();
            }
            else if (browser == browserAlbum) {
                fileName = albumMedia.getFileName();
            }
        }
        // selectedIndex is the selection's position in the filtered list and referenceIndex is the
        // reference file's position; -1 means absent. matchCount is reused as the write index while
        // the filtered list is built.
        selectedIndex = referenceIndex = -1;
        matchCount = 0;
        for (int i=0; i < files.length; i++) {
            if (files[i] != null) {
                if (files[i].equals(currentFile)) {
                    selectedIndex = matchCount;
                }
                if (files[i].getPath().equals(fileName)) {
                    referenceIndex = matchCount;
                }
                fileList[matchCount++] = files[i].getPath();
            }
        }

        // Find next file
        String newName;
        // When the selection is not among the matching files, the search steps from the reference
        // file. It wraps around at either end. With [a, b, c] and reference c going forward, the
        // index 3 wraps to 0 and gives a. With no reference, the first match is chosen.
        if (selectedIndex < 0) {
            if (referenceIndex < 0) {
                newName = fileList[0];
            }
            else {
                if (searchDirection == SEARCH_FORWARD) {
                    referenceIndex++;
                    if (referenceIndex >= fileList.length) {
                        referenceIndex = 0;
                    }
                    newName = fileList[referenceIndex];
                }
                else {
                    referenceIndex--;
                    if (referenceIndex < 0) {
                        referenceIndex = fileList.length - 1;
                    }
                    newName = fileList[referenceIndex];
                }
            }
        }
        else {
            // When the selection is the reference file, the search steps one place in the given
            // direction. Otherwise the selected file itself is returned. For example, selected b
            // while b plays, going backward, gives a. Selected c while a plays gives c.
            if (fileList[selectedIndex].equals(fileName)) {
                if (searchDirection == SEARCH_FORWARD) {
                    selectedIndex++;
                    if (selectedIndex >= fileList.length) {
                        selectedIndex = 0;
                    }
                }
                else {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = fileList.length - 1;
                    }
                }
            }
            newName = fileList[selectedIndex];
        }

        // Finally obtain the tree node for the chosen file
        for (int i=0; i < parentNode.getChildCount(); i++) {
            FileNode fileNode = (FileNode) parentNode.getChildAt(i);
            if (fileNode.getFile().getPath().equals(newName)) {
                return fileNode;
            }
        }
        return null;
    }



    // Select node in file browser
    private void selectNode(JTree browser, FileNode node) {
        try {
            // Walks up to the root and reverses the list, because TreePath needs the nodes in
            // root-to-leaf order.
            List nodeList = new ArrayList();
            while (node != null) {
                nodeList.add(node);
                node = (FileNode)node.getParent();
            }
            Collections.reverse(nodeList);
            TreePath path = new TreePath(nodeList.toArray());
            browser.scrollPathToVisible(path);
            // Selecting fires the tree's selection listener, so the tab's buttons refresh as a
            // side effect.
            browser.setSelectionPath(path);
        }
        catch (Exception e) {}
    }


    
    // Update file browser
    void navigateBrowser(JTree browser, String filePath) {

        // The tree is hidden during the walk and shown again afterwards. Because the try block
        // catches every exception, it is shown again even after a failure such as a null path.
        browser.setVisible(false);        
        try {
            // Splits on the platform separator and walks down from the tree root one folder per
            // token. For example, "C:\Music\Live" gives the tokens "C:", "Music" and "Live". A
            // leading separator stands for the root "/" (Linux), which the tokens leave out:
            // "/home/music" walks "/", "home" and "music".
            StringTokenizer tokens = new StringTokenizer(filePath, File.separator, false);
            boolean separatorRoot = filePath.startsWith(File.separator);
            int folderCount = tokens.countTokens() + (separatorRoot ? 1 : 0);
            FileNode node = (FileNode) browser.getModel().getRoot();
            TreePath path = new TreePath(node);
            for (int i=0; i < folderCount; i++) {
                // Get next token from directory path string
                String folderName = (separatorRoot && i == 0) ? File.separator : tokens.nextToken();
                // Loop through list of contained objects
                int count = node.getChildCount();
                FileNode containedNode = null;
                boolean found = false;
                for (int j = 0; j < count; j++) {
                    containedNode = (FileNode) node.getChildAt(j);
                    String name = containedNode.getFile().getName();
                    // java.io.File returns an empty name for filesystem roots, so the full root
                    // string is used for matching instead.
                    if (name.equals("")) {
                        name = containedNode.getFile().toString();
                    }
                    // Takes the first child whose name starts with the token, so a drive token
                    // such as C: matches the root entry C:\.
                    if (name.startsWith(folderName)) {
                        path = path.pathByAddingChild(containedNode);
                        node = containedNode;
                        found = true;
                        break;
                    }
                }
                // Stop descending at the first missing folder
                if (!found) {
                    break;
                }
            }
            // Selects the deepest folder reached, even when the walk stopped early.
            browser.scrollPathToVisible(path);
            browser.setSelectionPath(path);
        }
        catch (Exception e) {}
        browser.setVisible(true);
    }



    // Launch video capturing and playback for camera widget
    void startCamera() {
        // Without a capture device, only a dialog appears, and no controls are disabled or queued.
        if (!captureMedia.isVideoAvailable()) {
            JOptionPane.showMessageDialog(
                this, "No Video Capture device was found" + "\n" +
                "Cannot start capture!", "Capture Start Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setSensitive(false);
        panelCameraDisable();
        progressBarCamera(true);
        // Code 1 starts capture. The worker gets both the capture object and the preview dialog,
        // because the preview may need the new stream.
        assistant.enqueue(1,
                          new Object[] {captureMedia, transmitterControlDialog});
    }


    
    // Close down video capture in camera widget
    void stopCamera() {
        setSensitive(false);
        panelCameraDisable();
        progressBarCamera(true);
        // Code 3 stops capture, with the same locking of controls and progress bar as when
        // starting.
        assistant.enqueue(3,
                          new Object[] {captureMedia, transmitterControlDialog});
    }


    
    // Begin capturing audio
    void startMicrophone() {
        setSensitive(false);
        progressBarCamera(true);
        // Code 2 starts audio capture. Only the toolbar and the camera progress bar change, and
        // the camera buttons stay as they are.
        assistant.enqueue(2,
                          new Object[] {captureMedia, transmitterControlDialog});
    }


    
    // Stop capturing audio
    void stopMicrophone() {
        setSensitive(false);
        progressBarCamera(true);
        // Code 4 stops audio capture.
        assistant.enqueue(4,
                          new Object[] {captureMedia, transmitterControlDialog});
    }


    
    // Disable all relevant components during certain asynchronous stages
    void setSensitive(boolean state) {
        // Use try..catch to prevent failure if method invoked before initialization completes
        try {
            // Each button has its own try block, so a failure on one, such as a listener array not
            // yet captured, still lets the others update. The cursor is set inside the loop, so a
            // button with no saved listeners keeps its cursor.
            for (int i=0; i < buttonLogonListener.length; i++) {
                if (state) { 
                    buttonLogon.addMouseListener(buttonLogonListener[i]);
                    buttonLogon.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                else {
                    buttonLogon.removeMouseListener(buttonLogonListener[i]);
                    buttonLogon.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            for (int i=0; i < buttonMicrophoneListener.length; i++) {
                if (state) { 
                    buttonMicrophone.addMouseListener(buttonMicrophoneListener[i]);
                    buttonMicrophone.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                else {
                    buttonMicrophone.removeMouseListener(buttonMicrophoneListener[i]);
                    buttonMicrophone.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            for (int i=0; i < buttonPreviewListener.length; i++) {
                if (state) { 
                    buttonPreview.addMouseListener(buttonPreviewListener[i]);
                    buttonPreview.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                else {
                    buttonPreview.removeMouseListener(buttonPreviewListener[i]);
                    buttonPreview.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            for (int i=0; i < buttonMailboxListener.length; i++) {
                if (state) { 
                    buttonMailbox.addMouseListener(buttonMailboxListener[i]);
                    buttonMailbox.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                else {
                    buttonMailbox.removeMouseListener(buttonMailboxListener[i]);
                    buttonMailbox.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // The tab strip shows the wait cursor too, to signal the busy state across the window.
            if (state) {
                tabbedPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            else {
                tabbedPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }



    // Launch video and audio in media player widget
    // Returns true when playback was requested, false for a rejected file name
    boolean startPlayerMedia(String filePath, boolean standard) {

        // Reject file names containing non US-ASCII characters
        if (MediaUtils.isNonAscii(filePath)) {
            // standard is true for user-started playback, which shows the dialog. Continuous play
            // passes false, so rejected files are skipped silently.
            if (standard) {
                JOptionPane.showMessageDialog(
                    this, "Cannot open file:" + "\n" + filePath + "\n\n" +
                    "Due to some limitations video and audio files containing" + "\n" +
                    "non US-ASCII characters cannot be opened." + "\n", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }

        setSensitive(false);
        panelPlayerDisable();
        progressBarPlayer(true);
        // Code 7 gets the time slider so the worker can drive it. It also gets the standard flag
        // for the rest of the start.
        assistant.enqueue(7,
                          new Object[] {filePath, playerMedia, transmitterControlDialog, sliderPlayerTime, standard});
        return true;
    }


    
    // Kill video and audio playback
    void stopPlayerMedia() {
        setSensitive(false);
        panelPlayerDisable();
        progressBarPlayer(true);
        // Code 8 stops playback. It also gets captureMedia and the preview dialog, which may be
        // involved if the player was feeding.
        assistant.enqueue(8,
                          new Object[] {playerMedia, captureMedia, transmitterControlDialog});
    }



    // Navigate to next media asset in sequence, as determined by player options
    void playNextMedia(String filePath) {

        // Keeps advancing until startPlayerMedia accepts a player file. Each pass steps forward
        // from the last candidate and wraps at the folder end, so files with non-ASCII names are
        // skipped silently. It stops when there is no next file: none found, or the search came
        // back to the file it started from or to its first candidate.
        FileNode node;
        String nextPath = null;
        String firstPath = null;
        String startPath = filePath;
        while (true) {
            // The last candidate is passed as the reference. After selectNode picks it, the next
            // search steps past it.
            node = findAdjacentNode(browserPlayer, Settings.PLAYER_SUPPORTED_TYPES, filePath, SEARCH_FORWARD);
            // Stops when no file is found, when the search is back at the file it started from, or
            // when it is back at its first candidate. This ends the loop when every other file is
            // rejected.
            if (node == null || node.getFile().getPath().equals(startPath) || node.getFile().getPath().equals(firstPath)) {
                return;
            }
            // The candidate is selected before the start is attempted, so the tree shows the file
            // being tried.
            selectNode(browserPlayer, node);
            nextPath = node.getFile().getPath();
            filePath = nextPath;
            if (firstPath == null) {
                firstPath = nextPath;
            }
            if (startPlayerMedia(nextPath, false)) {
                break;
            }
        }
    }


    
    // Move one file back or forward in file album browser
    void navigateAlbumMedia(String filePath) {

        // With a null filePath, the album's currently loaded file is the reference, and the
        // direction comes from the last Prev or Next click.
        FileNode node = findAdjacentNode(browserAlbum, Settings.ALBUM_SUPPORTED_TYPES, filePath, albumBrowserDirection);
        if (node != null) {
            selectNode(browserAlbum, node);
        }
    }
    


    // Display image in album and stream as needed
    void startAlbumMedia(String filePath) {
        setSensitive(false);
        // Code 12 loads the image. The preview dialog is passed along in case the album is
        // feeding.
        assistant.enqueue(12,
                          new Object[] {filePath, albumMedia, transmitterControlDialog});
    }
    
    
    
    // Rotate image left or right in album widget
    void rotateAlbumMedia(boolean right) {
        // Rotation and the brightness and contrast adjustments below are queued without locking
        // the toolbar.
        assistant.enqueue(13,
                          new Object[] {albumMedia, Boolean.valueOf(right)});
    }



    // Adjust brightness setting for current image
    void adjustBrightness(boolean increase) {
        assistant.enqueue(14,
                          new Object[] {albumMedia, Boolean.valueOf(increase)});
    }


    
    // Adjust contrast setting for current image
    void adjustContrast(boolean increase) {
        assistant.enqueue(15,
                          new Object[] {albumMedia, Boolean.valueOf(increase)});
    }


    
    // Use this method to create pauses that release control so UI can update
    void pause(int milliseconds) {
        // Returns after the given time or on any notify of lock, whichever comes first. An
        // interruption is ignored.
        synchronized (lock) { try { lock.wait(milliseconds); } catch (InterruptedException e) {} }
    }



    // Shutdown and close up
    void exit(boolean needConfirmation) {

        // Save settings
        Settings.saveSettings();

        if (needConfirmation) {
            // The tray menu is disabled while the dialog is open, so a second exit cannot start
            // from it.
            popupMenuSystray.setEnabled(false);
            Object[] options = {"Exit", "Cancel"};
            int choice = JOptionPane.showOptionDialog(this,
                "This will exit application MediaTracker" + "\n" + 
                "Would you like to proceed?", "Exit MediaTracker", 
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
            popupMenuSystray.setEnabled(true);
            // Cancel gives 1 and closing the dialog gives -1, so both abort the exit.
            if (choice != 0) {
                return;
            }
        }
        
        // Logging out happens before the tray icon is removed and before the shutdown request is
        // queued.
        if (online) {
            messenger.logout();
        }
        if (systemTray != null) {
            removeFromTray();
        }
        // Code 99 receives every long-lived media object and the status thread so the worker can
        // shut them down.
        assistant.enqueue(99,
                          new Object[] {captureMedia, playerMedia, transmitterControlDialog, connectionMaintainer});
        dispose();
        // Waits up to 10 seconds after dispose for a notify on lock, so the shutdown request gets
        // time to run.
        synchronized (lock) { try { lock.wait(10000); } catch (InterruptedException e) {} }
    }



    private void buildComponents() {
        popupMenuSystray = new PopupMenu();
        popupMenuItemOpen = new MenuItem();
        popupMenuItemExit = new MenuItem();
        popupMenuContacts = new JPopupMenu();
        popupMenuCallContact = new JMenuItem();
        popupMenuSendMessage = new JMenuItem();
        jSeparator1 = new JSeparator();
        popupMenuRemoveContact = new JMenuItem();
        undockedCameraFrame = new JFrame();
        undockedPlayerFrame = new JFrame();
        undockedAlbumFrame = new JFrame();
        toolBar = new JToolBar();
        buttonLogon = new JToggleButton();
        buttonMicrophone = new JToggleButton();
        buttonPreview = new JToggleButton();
        buttonMailbox = new JToggleButton();
        buttonUpdate = new JToggleButton();
        tabbedPane = new JTabbedPane();
        panelCamera = new JPanel();
        panelCameraControl = new JPanel();
        buttonCameraStart = new JButton();
        buttonFeedOn = new JButton();
        buttonStillCapture = new JButton();
        buttonVideoCapture = new JButton();
        labelVideoFormat = new JLabel();
        buttonCameraSetup = new JButton();
        // UIManager defaults are read when a progress bar is created, so these colors must be set
        // before the constructor call below.
        UIManager.put("ProgressBar.background", new Color(230, 230, 230));
        UIManager.put("ProgressBar.foreground", new Color(150, 150, 150));
        UIManager.put("ProgressBar.selectionBackground", panelCameraControl.getForeground());
        UIManager.put("ProgressBar.selectionForeground", new Color(230, 230, 230));
        progressBarCamera = new JProgressBar();
        // Indeterminate with a fixed text. It stays hidden until progressBarCamera(true).
        progressBarCamera.setString("Please wait ...");
        progressBarCamera.setStringPainted(true);
        progressBarCamera.setIndeterminate(true);
        progressBarCamera.setVisible(false);
        buttonCameraUndock = new JButton();
        panelCameraMonitor = new JPanel();
        panelPlayer = new JPanel();
        panelBrowserPlayer = new JScrollPane();
        // The tree root holds every filesystem root from File.listRoots. navigateBrowser walks
        // down from here.
        FileNode playerRoot = new FileNode(File.listRoots());
        DefaultTreeModel playerModel = new DefaultTreeModel(playerRoot);
        browserPlayer = new JTree(playerModel);
        FileTreeCellRenderer playerRenderer = new FileTreeCellRenderer(getBackground(), getForeground(), true);
        browserPlayer.setCellRenderer(playerRenderer);
        panelPlayerMonitor = new JPanel();
        panelPlayerControl = new JPanel();
        buttonPlayerStart = new JButton();
        buttonPlayerPause = new JButton();
        sliderPlayerTime = new JSlider();
        sliderPlayerVolume = new JSlider();
        buttonPlayerFeed = new JButton();
        buttonPlayerUndock = new JButton();
        labelPositionName = new JLabel();
        labelPositionValue = new JLabel();
        labelDurationName = new JLabel();
        labelDurationValue = new JLabel();
        labelFileName = new JLabel();
        labelFileValue = new JLabel();
        labelFormatName = new JLabel();
        labelFormatValue = new JLabel();
        checkContinuous = new JCheckBox();
        // The same color defaults again, this time taking the selection background from
        // panelPlayer before the player bar is created.
        UIManager.put("ProgressBar.background", new Color(230, 230, 230));
        UIManager.put("ProgressBar.foreground", new Color(150, 150, 150));
        UIManager.put("ProgressBar.selectionBackground", panelPlayer.getForeground());
        UIManager.put("ProgressBar.selectionForeground", new Color(230, 230, 230));
        progressBarPlayer = new JProgressBar();
        progressBarPlayer.setString("Please wait ...");
        progressBarPlayer.setStringPainted(true);
        progressBarPlayer.setIndeterminate(true);
        progressBarPlayer.setVisible(false);
        panelAlbum = new JPanel();
        panelBrowserAlbum = new JScrollPane();
        FileNode albumRoot = new FileNode(File.listRoots());
        DefaultTreeModel albumModel = new DefaultTreeModel(albumRoot);
        browserAlbum = new JTree(albumModel);
        FileTreeCellRenderer albumRenderer = new FileTreeCellRenderer(getBackground(), getForeground(), false);
        browserAlbum.setCellRenderer(albumRenderer);
        panelAlbumMonitor = new JPanel();
        panelAlbumControl = new JPanel();
        buttonAlbumPrev = new JButton();
        buttonAlbumNext = new JButton();
        buttonAlbumLeft = new JButton();
        buttonAlbumRight = new JButton();
        buttonAlbumBrightnessUp = new JButton();
        buttonAlbumBrightnessDown = new JButton();
        buttonAlbumContrastUp = new JButton();
        buttonAlbumContrastDown = new JButton();
        buttonAlbumFeed = new JButton();
        buttonAlbumUndock = new JButton();
        panelContacts = new JPanel();
        panelContactDetails = new JPanel();
        picturePanel = new JPanel();
        labelHide1 = new JLabel();
        labelHide2 = new JLabel();
        lblName = new JLabel();
        lblEmail = new JLabel();
        lblCity = new JLabel();
        lblCountry = new JLabel();
        labelName = new JLabel();
        labelEmail = new JLabel();
        labelCity = new JLabel();
        labelCountry = new JLabel();
        panelListContacts = new JScrollPane();
        listContacts = new JList < Object > ();
        buttonContactCall = new JButton();
        buttonContactSend = new JButton();
        buttonContactSearch = new JButton();
        buttonContactRemove = new JButton();
        panelStatus = new JPanel();
        labelStatusOnline = new JLabel();
        labelStatusFeed = new JLabel();
        menuBar = new JMenuBar();
        menuFile = new JMenu();
        menuItemExit = new JMenuItem();
        menuTools = new JMenu();
        menuItemSettings = new JMenuItem();
        menuItemTest = new JMenuItem();
        menuItemUpload = new JMenuItem();
        menuHelp = new JMenu();
        itemAbout = new JMenuItem();        

        // The tray menu is an AWT PopupMenu, because TrayIcon takes an AWT menu rather than a
        // Swing one.
        popupMenuSystray.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 11));
        popupMenuSystray.setLabel("PopupMenu");
        popupMenuItemOpen.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 11));
        popupMenuSystray.add(popupMenuItemOpen);
        popupMenuSystray.addSeparator();
        popupMenuItemExit.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 11));
        popupMenuSystray.add(popupMenuItemExit);
        
        popupMenuCallContact.setText(POPUP_MENU_CALL_CONTACT_TEXT);
        popupMenuCallContact.addMouseListener(new CallMenuHoverListener(this));
        popupMenuCallContact.addActionListener(new CallMenuActionListener(this));
        popupMenuContacts.add(popupMenuCallContact);
        
        // Placeholder text, replaced from POPUP_MENU_SEND_MESSAGE_TEXT each time showContactPopup
        // opens the menu.
        popupMenuSendMessage.setText("Item");
        popupMenuSendMessage.addMouseListener(new SendMenuHoverListener(this));
        popupMenuSendMessage.addActionListener(new SendMenuActionListener(this));
        popupMenuContacts.add(popupMenuSendMessage);
        popupMenuContacts.add(jSeparator1);
        
        popupMenuRemoveContact.setText(POPUP_MENU_REMOVE_CONTACT_TEXT);
        popupMenuRemoveContact.addMouseListener(new RemoveMenuHoverListener(this));
        popupMenuRemoveContact.addActionListener(new RemoveMenuActionListener(this));
        popupMenuContacts.add(popupMenuRemoveContact);
        
        undockedCameraFrame.setTitle("Undocked Capture Monitor");
        undockedCameraFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        undockedCameraFrame.setName("player");
        // setUndecorated must be called before a frame becomes displayable, so all three frames
        // are configured here before any monitor is placed.
        undockedCameraFrame.setUndecorated(true);
        // A one-cell grid makes the single monitor component fill the frame.
        undockedCameraFrame.getContentPane().setLayout(new GridLayout(1, 0));
        undockedPlayerFrame.setTitle("Undocked Player Monitor");
        undockedPlayerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        undockedPlayerFrame.setName("player");
        undockedPlayerFrame.setUndecorated(true);
        undockedPlayerFrame.getContentPane().setLayout(new GridLayout(1, 0));
        undockedAlbumFrame.setTitle("Undocked Picture Monitor");
        undockedAlbumFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        undockedAlbumFrame.setName("player");
        undockedAlbumFrame.setUndecorated(true);
        undockedAlbumFrame.getContentPane().setLayout(new GridLayout(1, 0));
        // Closing does nothing by default. The window listener calls onWindowClosing, which either
        // hides to the tray or asks to exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("MediaTracker");
        // Zero bounds are a placeholder. pack at the end computes the real size, and the
        // constructor then sets the fixed size.
        setBounds(new Rectangle(0, 0, 0, 0));
        setMinimumSize(new Dimension(805, 582));
        setResizable(false);
        addWindowListener(new MediaWindowListener(this));
        toolBar.setRollover(true);
        toolBar.setMaximumSize(new Dimension(320, 24));
        toolBar.setMinimumSize(new Dimension(100, 24));
        toolBar.setPreferredSize(new Dimension(240, 24));
        buttonLogon.setText("Logon");
        buttonLogon.setToolTipText("Log on Network");
        buttonLogon.setFocusable(false);
        buttonLogon.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonLogon.setMargin(new Insets(2, 2, 2, 2));
        buttonLogon.setMaximumSize(new Dimension(100, 24));
        buttonLogon.setMinimumSize(new Dimension(10, 24));
        buttonLogon.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Item listeners fire on every selection change, including setSelected calls from code.
        // onLogonToggled filters those by checking whether the button is armed.
        buttonLogon.addItemListener(new LogonToggleListener(this));
        toolBar.add(buttonLogon);
        buttonMicrophone.setText("Microphone");
        buttonMicrophone.setToolTipText("Turn ON/OFF microphone");
        buttonMicrophone.setFocusable(false);
        buttonMicrophone.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonMicrophone.setMargin(new Insets(2, 2, 2, 2));
        buttonMicrophone.setMaximumSize(new Dimension(100, 24));
        buttonMicrophone.setMinimumSize(new Dimension(10, 24));
        buttonMicrophone.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonMicrophone.addItemListener(new MicrophoneToggleListener(this));
        toolBar.add(buttonMicrophone);
        buttonPreview.setText("Preview");
        buttonPreview.setToolTipText("Transmitter output preview window");
        buttonPreview.setFocusable(false);
        buttonPreview.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonPreview.setMargin(new Insets(2, 2, 2, 2));
        buttonPreview.setMaximumSize(new Dimension(100, 24));
        buttonPreview.setMinimumSize(new Dimension(10, 24));
        buttonPreview.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonPreview.addItemListener(new PreviewToggleListener(this));
        toolBar.add(buttonPreview);
        buttonMailbox.setText("Mailbox");
        buttonMailbox.setToolTipText("");
        buttonMailbox.setFocusable(false);
        buttonMailbox.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonMailbox.setMargin(new Insets(2, 2, 2, 2));
        buttonMailbox.setMaximumSize(new Dimension(100, 24));
        buttonMailbox.setMinimumSize(new Dimension(10, 24));
        buttonMailbox.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonMailbox.addItemListener(new MailboxToggleListener(this));
        toolBar.add(buttonMailbox);
        buttonUpdate.setToolTipText("");
        // Stays disabled until notifyUpdate reports a new version.
        buttonUpdate.setEnabled(false);
        buttonUpdate.setFocusable(false);
        buttonUpdate.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonUpdate.setMargin(new Insets(2, 2, 2, 2));
        buttonUpdate.setMaximumSize(new Dimension(100, 24));
        buttonUpdate.setMinimumSize(new Dimension(45, 24));
        buttonUpdate.setPreferredSize(new Dimension(45, 23));
        buttonUpdate.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonUpdate.addItemListener(new UpdateToggleListener(this));
        toolBar.add(buttonUpdate);
        tabbedPane.setMinimumSize(new Dimension(802, 527));
        tabbedPane.setPreferredSize(new Dimension(802, 527));
        // Added before the tabs. The first addTab selects the Camera tab and calls onTabChanged
        // while assistant is still null.
        tabbedPane.addChangeListener(new TabChangeListener(this));
        panelCameraControl.setBorder(BorderFactory.createEtchedBorder());
        panelCameraControl.setPreferredSize(new Dimension(127, 480));
        buttonCameraStart.setText("Start");
        // All camera buttons start disabled. panelCameraRefreshComponents enables them from the
        // capture state.
        buttonCameraStart.setEnabled(false);
        buttonCameraStart.setFocusPainted(false);
        buttonCameraStart.setMargin(new Insets(2, 4, 2, 4));
        buttonCameraStart.setMaximumSize(new Dimension(84, 24));
        buttonCameraStart.setMinimumSize(new Dimension(84, 24));
        buttonCameraStart.setPreferredSize(new Dimension(84, 24));
        buttonCameraStart.setRequestFocusEnabled(false);
        buttonCameraStart.addActionListener(new CameraStartListener(this));
        buttonFeedOn.setText("Feed On");
        buttonFeedOn.setEnabled(false);
        buttonFeedOn.setFocusPainted(false);
        buttonFeedOn.setMargin(new Insets(2, 4, 2, 4));
        buttonFeedOn.setMaximumSize(new Dimension(84, 24));
        buttonFeedOn.setMinimumSize(new Dimension(84, 24));
        buttonFeedOn.setPreferredSize(new Dimension(84, 24));
        buttonFeedOn.setRequestFocusEnabled(false);
        buttonFeedOn.addActionListener(new CameraFeedListener(this));
        buttonStillCapture.setText("Still Capture");
        buttonStillCapture.setEnabled(false);
        buttonStillCapture.setFocusPainted(false);
        buttonStillCapture.setMargin(new Insets(2, 4, 2, 4));
        buttonStillCapture.setMaximumSize(new Dimension(84, 24));
        buttonStillCapture.setMinimumSize(new Dimension(84, 24));
        buttonStillCapture.setPreferredSize(new Dimension(84, 24));
        buttonStillCapture.setRequestFocusEnabled(false);
        buttonStillCapture.addActionListener(new StillCaptureListener(this));
        buttonVideoCapture.setText("Video Capture");
        buttonVideoCapture.setEnabled(false);
        buttonVideoCapture.setFocusPainted(false);
        buttonVideoCapture.setMargin(new Insets(2, 4, 2, 4));
        buttonVideoCapture.setMaximumSize(new Dimension(84, 24));
        buttonVideoCapture.setMinimumSize(new Dimension(84, 24));
        buttonVideoCapture.setPreferredSize(new Dimension(84, 24));
        buttonVideoCapture.setRequestFocusEnabled(false);
        labelVideoFormat.setFont(new Font("Tahoma", Font.PLAIN, 9));
        labelVideoFormat.setHorizontalAlignment(SwingConstants.CENTER);
        // Default text only. panelCameraRefreshComponents replaces it with the configured format.
        labelVideoFormat.setText("640 x 480, 30.0 f/s");
        labelVideoFormat.setVerticalAlignment(SwingConstants.BOTTOM);
        labelVideoFormat.setFocusable(false);
        buttonCameraSetup.setText("Configure");
        buttonCameraSetup.setEnabled(false);
        buttonCameraSetup.setFocusPainted(false);
        buttonCameraSetup.setMargin(new Insets(2, 4, 2, 4));
        buttonCameraSetup.setMaximumSize(new Dimension(84, 24));
        buttonCameraSetup.setMinimumSize(new Dimension(84, 24));
        buttonCameraSetup.setPreferredSize(new Dimension(84, 24));
        buttonCameraSetup.setRequestFocusEnabled(false);
        buttonCameraSetup.addActionListener(new CameraSetupListener(this));
        progressBarCamera.setPreferredSize(new Dimension(103, 23));
        buttonCameraUndock.setText("Undock");
        buttonCameraUndock.setEnabled(false);
        buttonCameraUndock.setFocusPainted(false);
        buttonCameraUndock.setMargin(new Insets(2, 4, 2, 4));
        buttonCameraUndock.setMaximumSize(new Dimension(84, 24));
        buttonCameraUndock.setMinimumSize(new Dimension(84, 24));
        buttonCameraUndock.setPreferredSize(new Dimension(84, 24));
        buttonCameraUndock.setRequestFocusEnabled(false);
        buttonCameraUndock.addActionListener(new CameraUndockListener(this));
        // The camera control column: five buttons stacked at the top and the progress bar pushed
        // to the bottom by a stretchable gap.
        GroupLayout panelCameraControlLayout = new GroupLayout(panelCameraControl);
        panelCameraControl.setLayout(panelCameraControlLayout);
        panelCameraControlLayout.setHorizontalGroup(
            panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelCameraControlLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelCameraControlLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(buttonCameraSetup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panelCameraControlLayout.createSequentialGroup()
                            .addGroup(panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(progressBarCamera, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(labelVideoFormat, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))
                            .addContainerGap())
                        .addGroup(GroupLayout.Alignment.TRAILING, panelCameraControlLayout.createSequentialGroup()
                            .addGroup(panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(buttonFeedOn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttonCameraStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttonStillCapture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttonVideoCapture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(buttonCameraUndock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGap(19, 19, 19)))))
        );
        panelCameraControlLayout.setVerticalGroup(
            panelCameraControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelCameraControlLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonCameraStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonFeedOn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonCameraUndock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(buttonStillCapture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonVideoCapture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(labelVideoFormat, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonCameraSetup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 221, Short.MAX_VALUE)
                .addComponent(progressBarCamera, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        panelCameraMonitor.setBorder(BorderFactory.createEtchedBorder());
        panelCameraMonitor.setMinimumSize(new Dimension(0, 0));
        // 644 by 484 fits a 640 by 480 video inside the 2-pixel etched border on each side.
        panelCameraMonitor.setPreferredSize(new Dimension(644, 484));
        panelCameraMonitor.setLayout(new GridLayout(1, 0));
        GroupLayout panelCameraLayout = new GroupLayout(panelCamera);
        panelCamera.setLayout(panelCameraLayout);
        panelCameraLayout.setHorizontalGroup(
            panelCameraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelCameraLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelCameraControl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelCameraMonitor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelCameraLayout.setVerticalGroup(
            panelCameraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelCameraLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelCameraLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(panelCameraControl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
                    .addComponent(panelCameraMonitor, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15))
        );
        // Tabs are added in the order Camera, Player, Album, Contacts. The saved program.tab.index
        // refers to these positions.
        tabbedPane.addTab("Camera", panelCamera);
        panelBrowserPlayer.setBorder(BorderFactory.createEtchedBorder());
        panelBrowserPlayer.setDoubleBuffered(true);
        panelBrowserPlayer.setPreferredSize(new Dimension(249, 480));
        browserPlayer.setDoubleBuffered(true);
        browserPlayer.addTreeSelectionListener(new PlayerTreeSelectionListener(this));
        panelBrowserPlayer.setViewportView(browserPlayer);
        panelPlayerMonitor.setBorder(BorderFactory.createEtchedBorder());
        panelPlayerMonitor.setMinimumSize(new Dimension(0, 0));
        // Default docked player area. placePlayerMonitor resizes it to each video.
        panelPlayerMonitor.setPreferredSize(new Dimension(518, 300));
        panelPlayerMonitor.setLayout(new GridLayout(1, 0));
        panelPlayerControl.setPreferredSize(new Dimension(518, 110));
        buttonPlayerStart.setBorder(new MatteBorder(null));
        buttonPlayerStart.setEnabled(false);
        buttonPlayerStart.setFocusable(false);
        buttonPlayerStart.setPreferredSize(new Dimension(32, 24));
        buttonPlayerStart.addActionListener(new PlayerStartListener(this));
        buttonPlayerPause.setBorder(new MatteBorder(null));
        buttonPlayerPause.setEnabled(false);
        buttonPlayerPause.setFocusable(false);
        buttonPlayerPause.setPreferredSize(new Dimension(32, 24));
        buttonPlayerPause.addActionListener(new PlayerPauseListener(this));
        sliderPlayerTime.setValue(0);
        sliderPlayerTime.setEnabled(false);
        sliderPlayerTime.setFocusable(false);
        sliderPlayerTime.setMinimumSize(new Dimension(200, 24));
        // Every value change fires onPlayerTimeChanged, including resets done in code. Each one
        // can trigger a seek while a progress thread exists.
        sliderPlayerTime.addChangeListener(new PlayerTimeListener(this));
        // Ten steps match the 11 entries of volumeLevel. initializeState sets the same maximum
        // from the array length.
        sliderPlayerVolume.setMaximum(10);
        sliderPlayerVolume.setValue(0);
        sliderPlayerVolume.setEnabled(false);
        sliderPlayerVolume.setFocusable(false);
        sliderPlayerVolume.setMaximumSize(new Dimension(70, 24));
        sliderPlayerVolume.setMinimumSize(new Dimension(70, 24));
        sliderPlayerVolume.setPreferredSize(new Dimension(70, 24));
        sliderPlayerVolume.addChangeListener(new PlayerVolumeListener(this));
        buttonPlayerFeed.setText("Feed On");
        buttonPlayerFeed.setFocusPainted(false);
        buttonPlayerFeed.setFocusable(false);
        buttonPlayerFeed.setMargin(new Insets(2, 10, 2, 10));
        buttonPlayerFeed.setPreferredSize(new Dimension(70, 24));
        buttonPlayerFeed.addActionListener(new PlayerFeedListener(this));
        buttonPlayerUndock.setText("Undock");
        buttonPlayerUndock.setFocusPainted(false);
        buttonPlayerUndock.setFocusable(false);
        buttonPlayerUndock.setMargin(new Insets(2, 10, 2, 10));
        buttonPlayerUndock.setPreferredSize(new Dimension(70, 24));
        buttonPlayerUndock.addActionListener(new PlayerUndockListener(this));
        labelPositionName.setHorizontalAlignment(SwingConstants.RIGHT);
        labelPositionName.setText("Position:");
        labelPositionName.setEnabled(false);
        labelPositionName.setPreferredSize(new Dimension(70, 24));
        labelPositionName.setRequestFocusEnabled(false);
        labelPositionName.setVerifyInputWhenFocusTarget(false);
        labelPositionValue.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelPositionValue.setPreferredSize(new Dimension(50, 24));
        labelDurationName.setHorizontalAlignment(SwingConstants.RIGHT);
        labelDurationName.setText("Duration:");
        labelDurationName.setEnabled(false);
        labelDurationName.setPreferredSize(new Dimension(70, 24));
        labelDurationName.setRequestFocusEnabled(false);
        labelDurationName.setVerifyInputWhenFocusTarget(false);
        labelDurationValue.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelDurationValue.setPreferredSize(new Dimension(50, 24));
        labelFileName.setHorizontalAlignment(SwingConstants.RIGHT);
        labelFileName.setText("File:");
        labelFileName.setEnabled(false);
        labelFileName.setPreferredSize(new Dimension(60, 24));
        labelFileValue.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelFileValue.setPreferredSize(new Dimension(250, 24));
        labelFormatName.setHorizontalAlignment(SwingConstants.RIGHT);
        labelFormatName.setText("Media Info:");
        labelFormatName.setEnabled(false);
        labelFormatName.setMaximumSize(new Dimension(100, 24));
        labelFormatName.setMinimumSize(new Dimension(100, 24));
        labelFormatName.setPreferredSize(new Dimension(60, 24));
        labelFormatValue.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelFormatValue.setPreferredSize(new Dimension(250, 24));
        checkContinuous.setText("Continuous play");
        checkContinuous.setFocusable(false);
        checkContinuous.setPreferredSize(new Dimension(110, 24));
        // A ChangeListener also fires on rollover and press. onContinuousPlayChanged only rereads
        // the selection, so those extra calls change nothing.
        checkContinuous.addChangeListener(new ContinuousPlayListener(this));
        GroupLayout panelPlayerControlLayout = new GroupLayout(panelPlayerControl);
        panelPlayerControl.setLayout(panelPlayerControlLayout);
        panelPlayerControlLayout.setHorizontalGroup(
            panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelPlayerControlLayout.createSequentialGroup()
                .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelPlayerControlLayout.createSequentialGroup()
                        .addComponent(buttonPlayerStart, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonPlayerPause, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sliderPlayerTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sliderPlayerVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(checkContinuous, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelPlayerControlLayout.createSequentialGroup()
                        .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(buttonPlayerUndock, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonPlayerFeed, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelPositionName, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelDurationName, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(labelPositionValue, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelDurationValue, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(panelPlayerControlLayout.createSequentialGroup()
                                .addComponent(labelFileName, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelFileValue, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))
                            .addGroup(panelPlayerControlLayout.createSequentialGroup()
                                .addComponent(labelFormatName, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelFormatValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        panelPlayerControlLayout.setVerticalGroup(
            panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelPlayerControlLayout.createSequentialGroup()
                .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(buttonPlayerStart, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonPlayerPause, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sliderPlayerTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sliderPlayerVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkContinuous, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(buttonPlayerFeed, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelPositionName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelPositionValue, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelFileName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelFileValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelPlayerControlLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(labelFormatName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelDurationValue, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelDurationName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonPlayerUndock, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelFormatValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            )
        );
        // Gives the six info labels one common height.
        panelPlayerControlLayout.linkSize(SwingConstants.VERTICAL, new Component[] {labelDurationName, labelDurationValue, labelFileName, labelFormatName, labelPositionName, labelPositionValue});
        progressBarPlayer.setPreferredSize(new Dimension(100, 24));
        GroupLayout panelPlayerLayout = new GroupLayout(panelPlayer);
        panelPlayer.setLayout(panelPlayerLayout);
        panelPlayerLayout.setHorizontalGroup(
            panelPlayerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelPlayerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelBrowserPlayer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(panelPlayerLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(progressBarPlayer, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelPlayerMonitor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelPlayerControl, GroupLayout.PREFERRED_SIZE, 518, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );
        panelPlayerLayout.setVerticalGroup(
            panelPlayerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelPlayerLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelPlayerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelPlayerLayout.createSequentialGroup()
                        .addComponent(panelBrowserPlayer, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(panelPlayerLayout.createSequentialGroup()
                        .addComponent(panelPlayerMonitor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelPlayerControl, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 43, Short.MAX_VALUE)
                        .addComponent(progressBarPlayer, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)))
            )
        );
        tabbedPane.addTab("Player", panelPlayer);
        panelBrowserAlbum.setBorder(BorderFactory.createEtchedBorder());
        panelBrowserAlbum.setDoubleBuffered(true);
        panelBrowserAlbum.setPreferredSize(new Dimension(249, 480));
        browserAlbum.setDoubleBuffered(true);
        browserAlbum.addTreeSelectionListener(new AlbumTreeSelectionListener(this));
        panelBrowserAlbum.setViewportView(browserAlbum);
        panelAlbumMonitor.setBorder(BorderFactory.createEtchedBorder());
        panelAlbumMonitor.setPreferredSize(new Dimension(518, 411));
        // Resizing the album panel calls onAlbumMonitorResized, which keeps the docked view the
        // panel's inner size.
        panelAlbumMonitor.addComponentListener(new AlbumMonitorResizeListener(this));
        // A one-cell grid, like the undocked frames, so the album view fills the panel.
        panelAlbumMonitor.setLayout(new GridLayout(1, 0));
        panelAlbumControl.setPreferredSize(new Dimension(500, 24));
        buttonAlbumPrev.setBorder(new MatteBorder(null));
        buttonAlbumPrev.setEnabled(false);
        buttonAlbumPrev.setFocusable(false);
        buttonAlbumPrev.setPreferredSize(new Dimension(32, 24));
        buttonAlbumPrev.addActionListener(new AlbumPrevListener(this));
        buttonAlbumNext.setBorder(new MatteBorder(null));
        buttonAlbumNext.setEnabled(false);
        buttonAlbumNext.setFocusable(false);
        buttonAlbumNext.setPreferredSize(new Dimension(32, 24));
        buttonAlbumNext.addActionListener(new AlbumNextListener(this));
        buttonAlbumLeft.setBorder(new MatteBorder(null));
        buttonAlbumLeft.setEnabled(false);
        buttonAlbumLeft.setFocusable(false);
        buttonAlbumLeft.setPreferredSize(new Dimension(32, 24));
        buttonAlbumLeft.addActionListener(new AlbumLeftListener(this));
        buttonAlbumRight.setBorder(new MatteBorder(null));
        buttonAlbumRight.setEnabled(false);
        buttonAlbumRight.setFocusable(false);
        buttonAlbumRight.setPreferredSize(new Dimension(32, 24));
        buttonAlbumRight.addActionListener(new AlbumRightListener(this));
        buttonAlbumBrightnessUp.setBorder(new MatteBorder(null));
        buttonAlbumBrightnessUp.setEnabled(false);
        buttonAlbumBrightnessUp.setFocusable(false);
        buttonAlbumBrightnessUp.setPreferredSize(new Dimension(32, 24));
        buttonAlbumBrightnessUp.addActionListener(new AlbumBrightnessUpListener(this));
        buttonAlbumBrightnessDown.setBorder(new MatteBorder(null));
        buttonAlbumBrightnessDown.setEnabled(false);
        buttonAlbumBrightnessDown.setFocusable(false);
        buttonAlbumBrightnessDown.setPreferredSize(new Dimension(32, 24));
        buttonAlbumBrightnessDown.addActionListener(new AlbumBrightnessDownListener(this));
        buttonAlbumContrastUp.setBorder(new MatteBorder(null));
        buttonAlbumContrastUp.setEnabled(false);
        buttonAlbumContrastUp.setFocusable(false);
        buttonAlbumContrastUp.setPreferredSize(new Dimension(32, 24));
        buttonAlbumContrastUp.addActionListener(new AlbumContrastUpListener(this));
        buttonAlbumContrastDown.setBorder(new MatteBorder(null));
        buttonAlbumContrastDown.setEnabled(false);
        buttonAlbumContrastDown.setFocusable(false);
        buttonAlbumContrastDown.setPreferredSize(new Dimension(32, 24));
        buttonAlbumContrastDown.addActionListener(new AlbumContrastDownListener(this));
        buttonAlbumFeed.setText("Feed On");
        buttonAlbumFeed.setFocusPainted(false);
        buttonAlbumFeed.setFocusable(false);
        buttonAlbumFeed.setMargin(new Insets(2, 10, 2, 10));
        buttonAlbumFeed.setPreferredSize(new Dimension(70, 24));
        buttonAlbumFeed.addActionListener(new AlbumFeedListener(this));
        buttonAlbumUndock.setText("Undock");
        buttonAlbumUndock.setFocusPainted(false);
        buttonAlbumUndock.setFocusable(false);
        buttonAlbumUndock.setMargin(new Insets(2, 10, 2, 10));
        buttonAlbumUndock.setPreferredSize(new Dimension(70, 24));
        buttonAlbumUndock.addActionListener(new AlbumUndockListener(this));
        GroupLayout panelAlbumControlLayout = new GroupLayout(panelAlbumControl);
        panelAlbumControl.setLayout(panelAlbumControlLayout);
        panelAlbumControlLayout.setHorizontalGroup(
            panelAlbumControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addGroup(panelAlbumControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelAlbumControlLayout.createSequentialGroup()
                        .addComponent(buttonAlbumPrev, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonAlbumNext, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonAlbumLeft, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonAlbumRight, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonAlbumBrightnessUp, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(buttonAlbumBrightnessDown, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonAlbumContrastUp, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonAlbumContrastDown, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelAlbumControlLayout.createSequentialGroup()
                        .addComponent(buttonAlbumFeed, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonAlbumUndock, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(184, Short.MAX_VALUE))
        );
        panelAlbumControlLayout.setVerticalGroup(
            panelAlbumControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addGroup(panelAlbumControlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(buttonAlbumPrev, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAlbumNext, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAlbumLeft, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAlbumRight, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(panelAlbumControlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonAlbumFeed, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAlbumUndock, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
            )
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addComponent(buttonAlbumBrightnessUp, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addComponent(buttonAlbumBrightnessDown, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addComponent(buttonAlbumContrastUp, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
            .addGroup(panelAlbumControlLayout.createSequentialGroup()
                .addComponent(buttonAlbumContrastDown, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
        );
        GroupLayout panelAlbumLayout = new GroupLayout(panelAlbum);
        panelAlbum.setLayout(panelAlbumLayout);
        panelAlbumLayout.setHorizontalGroup(
            panelAlbumLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelAlbumLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelBrowserAlbum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelAlbumLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(panelAlbumControl, GroupLayout.PREFERRED_SIZE, 518, GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelAlbumMonitor, GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelAlbumLayout.setVerticalGroup(
            panelAlbumLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelAlbumLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelAlbumLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, panelAlbumLayout.createSequentialGroup()
                        .addComponent(panelAlbumMonitor, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelAlbumControl, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                    .addComponent(panelBrowserAlbum, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE))
                .addContainerGap())
        );
        tabbedPane.addTab("Album", panelAlbum);
        panelContactDetails.setBorder(BorderFactory.createTitledBorder(null, "Contact Details", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        picturePanel.setBorder(BorderFactory.createEtchedBorder());
        picturePanel.setMaximumSize(new Dimension(100, 100));
        picturePanel.setMinimumSize(new Dimension(100, 100));
        picturePanel.setPreferredSize(new Dimension(100, 100));
        // Placeholder text shown in the photo box.
        labelHide1.setText("image");
        labelHide1.setEnabled(false);
        labelHide2.setText("not available");
        labelHide2.setEnabled(false);
        GroupLayout picturePanelLayout = new GroupLayout(picturePanel);
        picturePanel.setLayout(picturePanelLayout);
        picturePanelLayout.setHorizontalGroup(
            picturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(picturePanelLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(picturePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(labelHide2)
                    .addComponent(labelHide1))
                .addContainerGap(17, Short.MAX_VALUE))
        );
        picturePanelLayout.setVerticalGroup(
            picturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(picturePanelLayout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(labelHide1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelHide2)
                .addContainerGap(32, Short.MAX_VALUE))
        );
        lblName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblName.setText("Name:");
        lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEmail.setText("Email:");
        lblCity.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCity.setText("City:");
        lblCountry.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCountry.setText("Country:");
        labelName.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelEmail.setFont(new Font("Tahoma", Font.BOLD, 11));
        // Blue text plus hand-cursor hover handlers make the email label look and act like a link.
        labelEmail.setForeground(new Color(0, 51, 255));
        labelEmail.addMouseListener(new EmailLabelMouseListener(this));
        labelCity.setFont(new Font("Tahoma", Font.BOLD, 11));
        labelCountry.setFont(new Font("Tahoma", Font.BOLD, 11));
        GroupLayout panelContactDetailsLayout = new GroupLayout(panelContactDetails);
        panelContactDetails.setLayout(panelContactDetailsLayout);
        panelContactDetailsLayout.setHorizontalGroup(
            panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelContactDetailsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(picturePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(lblCountry)
                    .addComponent(lblCity)
                    .addComponent(lblEmail)
                    .addComponent(lblName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelName, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelEmail, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelCity, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelCountry, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        panelContactDetailsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {labelCity, labelCountry, labelEmail, labelName});
        panelContactDetailsLayout.setVerticalGroup(
            panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelContactDetailsLayout.createSequentialGroup()
                .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(panelContactDetailsLayout.createSequentialGroup()
                        .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblName)
                            .addComponent(labelName))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblEmail)
                            .addComponent(labelEmail))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblCity)
                            .addComponent(labelCity))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelContactDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblCountry)
                            .addComponent(labelCountry)))
                    .addComponent(picturePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(79, Short.MAX_VALUE))
        );
        panelContactDetailsLayout.linkSize(SwingConstants.VERTICAL, new Component[] {labelCity, labelCountry, labelEmail, labelName, lblCity, lblCountry, lblEmail, lblName});
        panelListContacts.setBorder(BorderFactory.createTitledBorder(null, "Contact List", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        listContacts.setModel(listModel);
        // Single selection, because the buttons and popup actions act on exactly one contact.
        listContacts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The mouse listener opens the popup on right-click, the selection listener fills in the
        // details, and the motion listener hides a popup the pointer has moved away from.
        listContacts.addMouseListener(new ContactListMouseListener(this));
        listContacts.addListSelectionListener(new ContactSelectionListener(this));
        listContacts.addMouseMotionListener(new ContactListMotionListener(this));
        panelListContacts.setViewportView(listContacts);
        buttonContactCall.setText("Make Call");
        buttonContactCall.setToolTipText("Call selected Contact");
        buttonContactCall.setMargin(new Insets(2, 8, 2, 8));
        buttonContactCall.setMaximumSize(new Dimension(80, 24));
        buttonContactCall.setMinimumSize(new Dimension(80, 24));
        buttonContactCall.setPreferredSize(new Dimension(80, 24));
        buttonContactCall.addActionListener(new ContactCallListener(this));
        buttonContactSend.setText("Send Msg");
        buttonContactSend.setToolTipText("Send a message to selected Contact");
        buttonContactSend.setMargin(new Insets(2, 8, 2, 8));
        buttonContactSend.setMaximumSize(new Dimension(80, 24));
        buttonContactSend.setMinimumSize(new Dimension(80, 24));
        buttonContactSend.setPreferredSize(new Dimension(80, 24));
        buttonContactSend.addActionListener(new ContactSendListener(this));
        buttonContactSearch.setText("Search");
        buttonContactSearch.setToolTipText("Search for people on www.peerlink.example network");
        buttonContactSearch.setMargin(new Insets(2, 8, 2, 8));
        buttonContactSearch.setMaximumSize(new Dimension(80, 24));
        buttonContactSearch.setMinimumSize(new Dimension(80, 24));
        buttonContactSearch.setPreferredSize(new Dimension(80, 24));
        buttonContactSearch.addActionListener(new ContactSearchListener(this));
        buttonContactRemove.setText("Remove");
        buttonContactRemove.setToolTipText("Remove selected Contact from Contact List");
        buttonContactRemove.setMargin(new Insets(2, 8, 2, 8));
        buttonContactRemove.setMaximumSize(new Dimension(80, 24));
        buttonContactRemove.setMinimumSize(new Dimension(80, 24));
        buttonContactRemove.setPreferredSize(new Dimension(80, 24));
        buttonContactRemove.addActionListener(new ContactRemoveListener(this));
        GroupLayout panelContactsLayout = new GroupLayout(panelContacts);
        panelContacts.setLayout(panelContactsLayout);
        panelContactsLayout.setHorizontalGroup(
            panelContactsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelContactsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelListContacts, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelContactsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(panelContactDetails, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                    .addComponent(buttonContactCall, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonContactSend, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonContactSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonContactRemove, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Makes these three contact buttons the same width.
        panelContactsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {buttonContactCall, buttonContactRemove, buttonContactSearch});
        panelContactsLayout.setVerticalGroup(
            panelContactsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelContactsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelContactsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(panelListContacts, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
                    .addGroup(panelContactsLayout.createSequentialGroup()
                        .addComponent(panelContactDetails, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(buttonContactCall, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonContactSend, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(36, 36, 36)
                        .addComponent(buttonContactSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonContactRemove, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        tabbedPane.addTab("Contacts", panelContacts);
        panelStatus.setMinimumSize(new Dimension(400, 24));
        panelStatus.setPreferredSize(new Dimension(400, 24));
        labelStatusOnline.setHorizontalAlignment(SwingConstants.CENTER);
        labelStatusOnline.setText("Offline");
        labelStatusOnline.setMaximumSize(new Dimension(100, 24));
        labelStatusOnline.setMinimumSize(new Dimension(30, 11));
        labelStatusOnline.setOpaque(true);
        // Clearing the preferred size lets the label size itself from its current text.
        labelStatusOnline.setPreferredSize(null);

        labelStatusFeed.setHorizontalAlignment(SwingConstants.CENTER);
        labelStatusFeed.setText("No feed");
        labelStatusFeed.setMaximumSize(new Dimension(100, 24));
        labelStatusFeed.setMinimumSize(new Dimension(30, 11));
        labelStatusFeed.setOpaque(true);
        GroupLayout panelStatusLayout = new GroupLayout(panelStatus);
        panelStatus.setLayout(panelStatusLayout);
        panelStatusLayout.setHorizontalGroup(
            panelStatusLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelStatusLayout.createSequentialGroup()
                .addComponent(labelStatusOnline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelStatusFeed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(320, 320, 320))
        );
        panelStatusLayout.setVerticalGroup(
            panelStatusLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(labelStatusOnline, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
            .addComponent(labelStatusFeed, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
        );
        menuFile.setText("File");
        menuItemExit.setText("Exit");
        menuItemExit.addActionListener(new ExitMenuListener(this));
        menuFile.add(menuItemExit);
        menuBar.add(menuFile);
        menuTools.setText("Tools");
        menuItemSettings.setText("Settings");
        menuItemSettings.addActionListener(new SettingsMenuListener(this));
        menuTools.add(menuItemSettings);
        menuItemTest.setText("Network Test");
        menuItemTest.addActionListener(new TestMenuListener(this));
        menuTools.add(menuItemTest);
        menuItemUpload.setText("Image Upload");
        menuItemUpload.addActionListener(new UploadMenuListener(this));
        menuTools.add(menuItemUpload);
        menuBar.add(menuTools);
        menuHelp.setText("Help");
        itemAbout.setText("About");
        itemAbout.addActionListener(new AboutMenuListener(this));
        menuHelp.add(itemAbout);
        menuBar.add(menuHelp);
        setJMenuBar(menuBar);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 105, Short.MAX_VALUE)
                .addComponent(panelStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 805, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(panelStatus, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 531, Short.MAX_VALUE))
        );
        // pack lays out the whole component tree, so the constructor can read component locations
        // afterwards.
        pack();
    }                         

    void onCameraSetup(ActionEvent evt) {                                     
        // Camera setup runs on a thread of its own, not through the command queue.
        new CameraSetupThread(this).start();
    }                                    

    
    
    void onTabChanged(ChangeEvent evt) {                                   
        Component component = tabbedPane.getSelectedComponent();
        if (component == panelCamera) {
            // Creates the capture object the first time the Camera tab is shown. This happens
            // during buildComponents, when the first addTab selects that tab.
            if (captureMedia == null) {
                captureMedia = new CaptureMedia(this);
            }
        }
        // Call tabs, which are ViewerPanel components, are never stored as the tab to restore.
        // Only the index of one of the fixed tabs is saved, and it is written to disk at once.
        if (initialized && !(component instanceof ViewerPanel)) {
            // Saved right away, so the last fixed tab is restored on the next start.
            props.setProperty("program.tab.index", "" + tabbedPane.getSelectedIndex());
            Settings.saveSettings();
        }
        // The null check is needed because the first tab change fires before initializeState
        // creates the worker.
        if (assistant != null) {
            assistant.enqueue(50, null);
        }
    }
    
    
    
    void toggleCamera(ActionEvent evt) {
        if (captureMedia.isVideoRunning()) {
            stopCamera();
        }
        else {
            startCamera();
        }
    }

    
    
    /**
     * Selecting the button opens the logon dialog only when offline; deselecting acts only when
     * online. Only a click arms the button, so the programmatic setSelected in refreshComponents
     * has no effect here, even while online changes under it.
     */
    void onLogonToggled(ItemEvent evt) {
        if (!buttonLogon.getModel().isArmed()) {
            return;
        }
        if (buttonLogon.isSelected()) {
            if (!online) {
                logonDialog = new LogonDialog(this, true);
                logonDialog.setVisible(true);
            }
        }
        else {
            if (online) {
                // Logging off is done by interrupting the status thread, not by calling the
                // messenger here.
                connectionMaintainer.interrupt();
            }
        }
        if (assistant != null) {
            assistant.enqueue(50, null);
        }
    }





    // Start search dialog
    void openSearchDialog(ActionEvent evt) {
        // Created on first use and reused afterwards, so the dialog keeps its state between
        // openings.
        if (searchDialog == null) {
            searchDialog = new DorraRaSearchDialog(this);
        }
        searchDialog.setVisible(true);
    }



    // Initiates a call to the contact selected in Contact List
    void callSelectedContact(java.awt.event.ActionEvent evt) {
        try {
            // Any exception in this block ends in the invalid-account message, for example one
            // from building the sender Contact from accntName.
            Contact recipient = ((ContactPanel) listContacts.getSelectedValue()).getContact();
            Contact sender = new Contact(accntName);
            sender.setName(firstName, lastName);
            // Emails are compared without regard to case, so a different capitalization of the
            // user's own address is still refused.
            if (recipient.getEmail().equalsIgnoreCase(sender.getEmail())) {
                JOptionPane.showMessageDialog(
                    this, "It looks like you're trying to call yourself." + "\n" +
                    "Unfortunately such connections cannot be established." + "\n\n",
                    "Invalid Call", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Placing the call is left to the dialog. This method only picks the recipient and the
            // sender.
            new OutgoingCallDialog(this, recipient, sender);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(
                this, "Invalid account name (email):" + "\n" + accntName + "\n\n",
                "Cannot start call", JOptionPane.ERROR_MESSAGE);
        }
    }



    // Shows popup menu containing actions for selected contact
    void showContactPopup(java.awt.event.MouseEvent evt) {

        Contact contact = null;
        Point point = evt.getPoint();
        Point screenPoint = evt.getLocationOnScreen();
        // The row under the pointer is selected for any button. JList.locationToIndex returns the
        // nearest row, or -1 for an empty list.
        int index = listContacts.locationToIndex(point);
        listContacts.setSelectedIndex(index);
        // Only the right button opens the menu. Any other click closes an open menu.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            int contactIndex = listContacts.getSelectedIndex();
            if (contactIndex < 0) {
                return;
            }
            contact = ((ContactPanel) listModel.elementAt(contactIndex)).getContact();
            // Refills the three item texts with the contact's full name before the menu is shown.
            for (int i=0; i < popupMenuContacts.getComponentCount(); i++) {
                Component comp = popupMenuContacts.getComponent(i);
                if (comp instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) comp;
                    if (item.equals(popupMenuCallContact)) {
                        item.setText(POPUP_MENU_CALL_CONTACT_TEXT.replace("%name%", contact.getFullName()));
                    }
                    else if (item.equals(popupMenuSendMessage)) {
                        item.setText(POPUP_MENU_SEND_MESSAGE_TEXT.replace("%name%", contact.getFullName()));
                    }
                    else if (item.equals(popupMenuRemoveContact)) {
                        item.setText(POPUP_MENU_REMOVE_CONTACT_TEXT.replace("%name%", contact.getFullName()));
                    }
                }
            }
            // The popup is placed at screen coordinates and shown directly, without an invoker
            // component.
            popupMenuContacts.setLocation(
                (int) screenPoint.getX(), (int) screenPoint.getY());
            popupMenuContacts.setVisible(true);
        }
        else {
            popupMenuContacts.setVisible(false);
        }
    }



    // Make a call and hide popup menu
    void callContactAndHide(ActionEvent evt) {                                     
        callSelectedContact(evt);
        popupMenuContacts.setVisible(false);
        resetComponentColors((Component) evt.getSource());
    }                                    



    // Hide popup menu if mouse moves too far
    void hideDistantPopup(MouseEvent evt) {
        if (!popupMenuContacts.isVisible()) {
            return;
        }
        Point mousePoint = evt.getLocationOnScreen();
        Point popupPoint = popupMenuContacts.getLocationOnScreen();
        int mouseX = (int) mousePoint.getX();
        int mouseY = (int) mousePoint.getY();
        int popupX = (int) popupPoint.getX();
        int popupY = (int) popupPoint.getY();
        // Closes the menu when the pointer is more than 30 pixels away from its top-left corner on
        // either axis. With the popup at (500, 300) and the pointer at (535, 310), the x distance
        // of 35 closes it.
        if (Math.abs(mouseX - popupX) > 30|| Math.abs(mouseY - popupY) > 30) {
            popupMenuContacts.setVisible(false);
        }
    }



    // Component has been hovered over. Change background and foreground colors.
    private void highlightComponent(Component comp) {
        // Disabled items are not highlighted, so they do not look clickable.
        if (comp.isEnabled()) {
            comp.setBackground(Settings.GUI_COLOR_SELECTED_BG);
            comp.setForeground(Settings.GUI_COLOR_SELECTED_FG);
        }
    }
    


    // Component has been restored to original state. Change colors to original values.
    private void resetComponentColors(Component comp) {
        // Restores the popup menu's own colors rather than stored originals.
        comp.setBackground(popupMenuContacts.getBackground());
        comp.setForeground(popupMenuContacts.getForeground());
    }



    // Popup menu item has been hovered over by cursor. Change colors.
    void onPopupItemEntered(MouseEvent evt) {                            
        highlightComponent(evt.getComponent());
    }



    // Popup menu item has been moved away from. Change colors back to original.
    void onPopupItemExited(MouseEvent evt) {                            
        resetComponentColors(evt.getComponent());
    }



    // Remove popup item has been hovered over by cursor. Change colors.
    private void onRemoveItemEntered(MouseEvent evt) {                              
        highlightComponent(evt.getComponent());
    }



    // Remove popup item has been moved away from. Change to original colors.
    private void onRemoveItemExited(MouseEvent evt) {                             
        resetComponentColors(evt.getComponent());
    }



    // Remove a contact from list and hide popup
    void removeContactAndHide(ActionEvent evt) {
        confirmRemoveContact(evt);
        popupMenuContacts.setVisible(false);
        resetComponentColors((Component) evt.getSource());
    }



    // Remove a contact from list
    void confirmRemoveContact(java.awt.event.ActionEvent evt) {
        int index = listContacts.getSelectedIndex();
        // A null panel here ends the removal without a dialog.
        ContactPanel panel = (ContactPanel) listModel.getListItem(index);
        if (panel == null) {
            return;
        }
        String name = panel.getContact().getFullName();
        Object[] options = {"Remove", "Cancel"};
        int choice = JOptionPane.showOptionDialog(this,
            "Are you sure you want to remove " + name + " from your Contact List?", 
            "Remove Contact", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
            null, options, options[1]);
        // Only the Remove button, choice 0, deletes. The list is saved to storage right after.
        if (choice == 0) {
            listModel.remove(listContacts.getSelectedIndex());
            listModel.storeContacts();
        }
    }



    // Show details for selected contact
    void onContactSelectionChanged(javax.swing.event.ListSelectionEvent evt) {                                           
        popupMenuContacts.setVisible(false);
        // An empty selection clears the photo and every detail label.
        if (listContacts.isSelectionEmpty()) {
            imagePanel.drawImage(null);
            labelName.setText(null);
            labelEmail.setText(null);
            labelCity.setText(null);
            labelCountry.setText(null);
        }
        else {
            Contact contact = ((ContactPanel) listContacts.getSelectedValue()).getContact();
            // The photo is scaled to the photo panel's current size before it is drawn.
            imagePanel.drawImage(MediaUtils.scaleImage(contact.getPhoto(), imagePanel.getSize()));
            labelName.setText(contact.getFullName());
            labelEmail.setText(contact.getEmail());
            // The City and Country labels show the contact's title and subtitle.
            labelCity.setText(contact.getTitle());
            labelCountry.setText(contact.getSubtitle());
        }
        panelContactsRefreshComponents();
    }



    // Open config dialog
    void openConfigDialog(ActionEvent evt) {
        new DorraRaConfigDialog(this);
    }



    // Closing event is done in a more controlled mode
    void onWindowClosing(WindowEvent evt) {
        // Without a tray icon, closing asks to exit. With one, the window is hidden to the tray
        // instead.
        if (systemTray == null) {
            exit(true);
        }
        else {
            iconize();
        }
    }

    

    void onPreviewToggled(ItemEvent evt) {
        // The preview dialog's visibility simply follows the toggle button.
        transmitterControlDialog.setVisible(buttonPreview.isSelected());
        if (assistant != null) {
            assistant.enqueue(50, null);
        }
    }



    void onCameraFeed(ActionEvent evt) {                               
        setSensitive(false);
        panelCameraDisable();
        // Code 5 switches the camera feed. The camera buttons stay disabled until a refresh, and
        // no progress bar is shown.
        assistant.enqueue(5,
                          new Object[] {captureMedia, transmitterControlDialog});
    }                              



    void onPlayerStartPause(ActionEvent evt) {                                    
        // One button does both: it stops active playback, or it starts the selected file when
        // nothing is playing.
        if (playerMedia.isVideoActive() || playerMedia.isAudioActive()) {
            stopPlayerMedia();
        }
        else {
            String filePath = getSelectedFilePath(browserPlayer);
            // A folder or empty selection gives null, so nothing starts.
            if (filePath != null) {
                startPlayerMedia(filePath, true);
            }
        }
    }                                   



    void onPlayerPause(ActionEvent evt) {                                           
        // Code 9 is queued only while video or audio is active. Otherwise the click does nothing.
        if (playerMedia.isVideoActive() || playerMedia.isAudioActive()) {
            setSensitive(false);
            assistant.enqueue(9,
                              new Object[] {playerMedia});
        }
    }                                          



    void onPlayerTimeChanged(ChangeEvent evt) {
        PlaybackControl progressThread = playerMedia.getProgressThread();
        // Any value change, including resets from code, marks the progress thread as seeking and
        // seeks to the slider value.
        if (progressThread != null) {
            progressThread.setSeeking(true);
            progressThread.seekTo(sliderPlayerTime.getValue());
        }
    }



    void onPlayerVolumeChanged(ChangeEvent evt) {
        try {
            int index = sliderPlayerVolume.getValue();
            // Only an enabled slider stores its index in the preview dialog. Resets done while it
            // is disabled keep the stored level. The gain is applied in both cases, so index 3
            // gives 0.065f.
            if (sliderPlayerVolume.isEnabled()) {
                transmitterControlDialog.setLevelIndex(index);
            }
            transmitterControlDialog.getAudioReceiver().getPlayer().getGainControl().setLevel(volumeLevel[index]);
        }
        catch(Exception e) {}
    }



    void onPlayerTreeSelected(TreeSelectionEvent evt) {                                          
        panelPlayerRefreshComponents();
    }



    void onMicrophoneToggled(ItemEvent evt) {                                      
        // There is no armed check here, so a setSelected from code that changes the state also
        // starts or stops the microphone.
        if (buttonMicrophone.isSelected()) {
            startMicrophone();
        }
        else {
            stopMicrophone();
        }
    }



    // Toggle feed to network
    final void onPlayerFeed(ActionEvent evt) {
        setSensitive(false);
        buttonPlayerFeed.setEnabled(false);
        // Code 10 switches the player feed. The feed button stays disabled until the player tab
        // refreshes.
        assistant.enqueue(10,
                          new Object[] {playerMedia, captureMedia, transmitterControlDialog});
    }



    // Switch player dock
    final void onPlayerUndock(ActionEvent evt) {
        togglePlayerUndock();
    }




    // Switch camera dock
    final void onCameraUndock(ActionEvent evt) {
        toggleCameraUndock();
    }



    // Update file action buttons when selected or deselected
    void onAlbumTreeSelected(javax.swing.event.TreeSelectionEvent evt) {
        panelAlbumRefreshComponents();
    }



    // Previous file in folder
    final void onAlbumPrevious(ActionEvent evt) {
        // The direction is set before navigating with null. The search then steps from the loaded
        // image, and the file selected afterwards is loaded.
        albumBrowserDirection = SEARCH_BACKWARD;
        navigateAlbumMedia(null);
        String filePath = getSelectedFilePath(browserAlbum);
        // If no adjacent file was found, the current selection is loaded again.
        if (filePath != null) {
            startAlbumMedia(filePath);
        }
    }



    // Next file in folder
    final void onAlbumNext(ActionEvent evt) {
        albumBrowserDirection = SEARCH_FORWARD;
        navigateAlbumMedia(null);
        String filePath = getSelectedFilePath(browserAlbum);
        if (filePath != null) {
            startAlbumMedia(filePath);
        }
    }



    final void onAlbumRotateLeft(ActionEvent evt) {
        rotateAlbumMedia(false);
    }



    final void onAlbumRotateRight(ActionEvent evt) {
        rotateAlbumMedia(true);
    }



    final void onAlbumFeed(ActionEvent evt) {
        setSensitive(false);
        buttonAlbumFeed.setEnabled(false);
        // Code 17 switches the album feed, with the same locking as the player feed.
        assistant.enqueue(17,
                          new Object[] {albumMedia, captureMedia, transmitterControlDialog});
    }



    final void onAlbumUndock(ActionEvent evt) {
        toggleAlbumUndock();
    }


    
    final void onBrightnessUp(ActionEvent evt) {
        adjustBrightness(true);
    }
    
    
    
    final void onBrightnessDown(ActionEvent evt) {
        adjustBrightness(false);
    }
    
    
    
    final void onContrastUp(ActionEvent evt) {
        adjustContrast(true);
    }
    
    
    
    final void onContrastDown(ActionEvent evt) {
        adjustContrast(false);
    }
    
    
    
    // Resizes image when container is resized
    void onAlbumMonitorResized(ComponentEvent evt) {
        // Only applies while docked. In fit-window mode the undocked view keeps the size
        // placeAlbumMonitor gave it.
        if (albumMedia != null && !albumMedia.isFitWindow()) {
            Dimension dimension = panelAlbumMonitor.getSize();
            dimension.width -= panelAlbumMonitor.getInsets().left + panelAlbumMonitor.getInsets().right;
            dimension.height -= panelAlbumMonitor.getInsets().top + panelAlbumMonitor.getInsets().bottom;
            albumMedia.getView().setSize(dimension);
        }
    }
    
    
    
    final void openUploadDialog(ActionEvent evt) {
        // Created once and refreshed on each opening, because its content depends on the current
        // album state.
        if (uploadDialog == null) {
            uploadDialog = new DorraRaUploadDialog(this);
        }
        uploadDialog.refreshComponents();
        uploadDialog.setVisible(true);
    }



    void onMailboxToggled(ItemEvent evt) {                                       
        if (buttonMailbox.isSelected()) {
            if (mailDialog == null) {
                mailDialog = new MailboxDialog(this);
            }
            // Shows the next message only when the dialog is not already open. Deselecting the
            // button does nothing here.
            if (!mailDialog.isVisible()) {
                mailDialog.displayNext();
            }
        }
        if (assistant != null) {
            assistant.enqueue(50, null);
        }
    }



    /**
     * Opens a dialog for sending a message to selected contact
     */
    final void sendToSelectedContact(ActionEvent evt) {
        // Expects a selected contact. The Send button is enabled only when a row is selected.
        ContactPanel panel = (ContactPanel) listContacts.getSelectedValue();
        if (sendDialog == null) {
            sendDialog = new MessageDialog(this);
        }
        sendDialog.newMessage(panel.getContact());
    }



    // Send message popup item has been hovered over by cursor. Change colors.
    void onSendItemEntered(MouseEvent evt) {                                     
        highlightComponent(evt.getComponent());
    }                                    



    // Send message popup item has been moved away from. Change to original colors.
    void onSendItemExited(MouseEvent evt) {                                    
        resetComponentColors(evt.getComponent());
    }                                   



    // Send and hide popup menu
    final void sendAndHide(ActionEvent evt) {
        sendToSelectedContact(evt);
        popupMenuContacts.setVisible(false);
        resetComponentColors((Component) evt.getSource());
    }



    // Emulate link clicking
    void onEmailLabelClicked(MouseEvent evt) {
        try {
            // The three-argument URI constructor quotes the address as the scheme-specific part of
            // a mailto URI. A null desktop or an unusable address is silently ignored.
            desktop.mail(new URI("mailto", labelEmail.getText(), null));
        }
        catch(Exception e) {}
    }



    void onEmailLabelHoverIn(MouseEvent evt) {
        labelEmail.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }



    void onEmailLabelHoverOut(MouseEvent evt) {
        labelEmail.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }



    final void onExitAction(ActionEvent evt) {
        // The File menu's Exit skips confirmation, while closing the window without a tray asks
        // first.
        exit(false);
    }



    final void showAboutDialog(ActionEvent evt) {
        new DorraRaAboutDialog(this);
    }



    final void onUndockCameraMenu(ActionEvent evt) {
        toggleCameraUndock();
    }



    final void showTestDialog(ActionEvent evt) {        
        if (testDialog == null) {
            testDialog = new DorraRaTestDialog(this);
        }
        testDialog.setVisible(true);
    }
    
    
    
    void onUpdateToggled(ItemEvent evt) {
        if (buttonUpdate.isSelected()) {
            // Yes is choice 0. It locks the toolbar and queues code 51 with every media object and
            // the status thread.
            Object[] options = {"Yes", "No"};
            int choice = JOptionPane.showOptionDialog(this,
                "Program will now terminate all active connections and close in order to install updates" + "\n" + 
                "Would you like to proceed?", "Download and Install Updates", 
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
            if (choice == 0) {
                setSensitive(false);
                assistant.enqueue(51,
                                  new Object[] {captureMedia, playerMedia, transmitterControlDialog, connectionMaintainer});
            }
            // The toggle is always cleared, so it acts as a push button. The item event this
            // causes finds it deselected and does nothing.
            buttonUpdate.setSelected(false);
        }
    }
    
    
    
    void onContinuousPlayChanged(javax.swing.event.ChangeEvent evt) {                                         
        continuousPlay = checkContinuous.isSelected();
        // Only the in-memory setting changes here. It reaches disk at the next
        // Settings.saveSettings, for example on a tab change or exit.
        props.setProperty("player.continuous.play", "" + continuousPlay);
    }                                        



    // Disable Camera Tab components before launching video capture
    void panelCameraDisable() {
        buttonCameraStart.setEnabled(false);
        buttonCameraSetup.setEnabled(false);
        buttonFeedOn.setEnabled(false);
        buttonCameraUndock.setEnabled(false);
        buttonStillCapture.setEnabled(false);
        buttonVideoCapture.setEnabled(false);
        // Exit is blocked during a camera change. panelCameraRefreshComponents enables it again
        // once capture is no longer busy.
        menuItemExit.setEnabled(false);
        popupMenuItemExit.setEnabled(false);
    }



    // Disable Player Tab components before launching video playback
    void panelPlayerDisable() {
        buttonPlayerStart.setEnabled(false);
        buttonPlayerPause.setEnabled(false);
        sliderPlayerTime.setEnabled(false);
        // Setting a value fires the slider listeners. The time slider may seek to its minimum. The
        // volume slider is disabled first, so its reset sets gain level 0 without changing the
        // stored index.
        sliderPlayerTime.setValue(sliderPlayerTime.getMinimum());
        sliderPlayerVolume.setEnabled(false);
        sliderPlayerVolume.setValue(sliderPlayerVolume.getMinimum());
        buttonPlayerFeed.setEnabled(false);
        buttonPlayerUndock.setEnabled(false);
        labelPositionName.setEnabled(false);
        labelPositionValue.setText(null);
        labelDurationName.setEnabled(false);
        labelDurationValue.setText(null);
        labelFileName.setEnabled(false);
        labelFileValue.setText(null);
        labelFormatName.setEnabled(false);
        labelFormatValue.setText(null);
    }


    
    // Refresh components as needed for camera tab
    void panelCameraRefreshComponents() {

        // For a 640 by 480 format at 30 frames per second, the label reads "640 x 480, 30.0 f/s".
        // With no format it is empty.
        VideoFormat videoFormat = captureMedia.getConfig().videoFormat;
        if (videoFormat != null) {
            Dimension size = videoFormat.getSize();
            labelVideoFormat.setText(size.width + " x " + size.height + ", " + videoFormat.getFrameRate() + " f/s");
        }
        else {
            labelVideoFormat.setText("");
        }

        // While capture is busy, only the format label changes. The buttons stay as
        // panelCameraDisable left them.
        if (captureMedia.isBusy()) {
            return;
        }

        buttonCameraStart.setEnabled(captureMedia.isVideoAvailable());
        buttonCameraStart.setText(captureMedia.isVideoRunning() ? "Stop" : "Start");
        buttonCameraSetup.setEnabled(!captureMedia.isVideoRunning());
        boolean isLive = false;
        if (transmitterControlDialog != null) {
            // The feed button reads Feed Off when the preview dialog reports that the Camera
            // source owns the feed.
            isLive = transmitterControlDialog.isOwnedBy("Camera");
        }
        buttonFeedOn.setEnabled(captureMedia.isVideoRunning());
        buttonFeedOn.setText(isLive ? "Feed Off" : "Feed On");
        buttonCameraUndock.setEnabled(captureMedia.isVideoRunning());
        buttonCameraUndock.setText(cameraUndocked ? "Dock" : "Undock");
        
        // Still and Video Capture are kept hidden and disabled
        buttonStillCapture.setVisible(false);
        buttonStillCapture.setEnabled(false);
        buttonVideoCapture.setVisible(false);
        buttonVideoCapture.setEnabled(false);

        menuItemExit.setEnabled(true);
        popupMenuItemExit.setEnabled(true);
    }



    // Refresh components as needed for player tab
    void panelPlayerRefreshComponents() {
        
        if (playerMedia == null) {
            return;
        }

        // Nothing is changed during loading, so the controls disabled by panelPlayerDisable stay
        // disabled.
        if (playerMedia.isLoading()) {
            return;
        }        

        if (playerMedia.isVideoActive() || playerMedia.isAudioActive()) {
            buttonPlayerStart.setIcon(MediaUtils.loadIcon("images/stop.gif"));
            buttonPlayerStart.setEnabled(true);
            // Paused media shows the resume icon and cannot be undocked. Running media can be
            // undocked only if it has video.
            if (playerMedia.isPaused()) {
                buttonPlayerPause.setIcon(MediaUtils.loadIcon("images/resume.gif"));
                buttonPlayerUndock.setEnabled(false);
            }
            else {
                buttonPlayerPause.setIcon(MediaUtils.loadIcon("images/pause.gif"));
                buttonPlayerUndock.setEnabled(playerMedia.hasVideoFormat());
            }
            buttonPlayerPause.setEnabled(true);
            sliderPlayerTime.setEnabled(true);
            // The volume slider is enabled only for media with an audio track.
            sliderPlayerVolume.setEnabled(playerMedia.hasAudioFormat());
            boolean isLive = false;
            if (transmitterControlDialog != null) {
                isLive = transmitterControlDialog.isOwnedBy("Player");
            }
            buttonPlayerFeed.setEnabled(true);
            buttonPlayerFeed.setText(isLive ? "Feed Off" : "Feed On");
            buttonPlayerUndock.setText(playerUndocked ? "Dock" : "Undock");
        }
        else {
            buttonPlayerStart.setIcon(MediaUtils.loadIcon("images/start.gif"));
            // When idle, Start is enabled only when a file, not a folder, is selected in the
            // player tree.
            buttonPlayerStart.setEnabled(getSelectedFilePath(browserPlayer) != null);
            buttonPlayerPause.setIcon(MediaUtils.loadIcon("images/pause.gif"));
            buttonPlayerPause.setEnabled(false);
            sliderPlayerTime.setValue(sliderPlayerTime.getMinimum());
            sliderPlayerTime.setEnabled(false);
            sliderPlayerVolume.setValue(sliderPlayerVolume.getMinimum());
            sliderPlayerVolume.setEnabled(false);
            buttonPlayerFeed.setEnabled(false);
            buttonPlayerFeed.setText("Feed On");
            buttonPlayerUndock.setEnabled(false);
        }
    }


    
    // Refresh components as needed for album tab
    void panelAlbumRefreshComponents() {

        if (albumMedia == null) {
            return;
        }

        String filePath = getSelectedFilePath(browserAlbum);
        // Prev and Next need a selected file. The image buttons need a loaded image.
        buttonAlbumPrev.setEnabled(filePath != null);
        buttonAlbumNext.setEnabled(filePath != null);
        buttonAlbumLeft.setEnabled(albumMedia.isLoaded());
        buttonAlbumRight.setEnabled(albumMedia.isLoaded());
        buttonAlbumBrightnessUp.setEnabled(albumMedia.isLoaded());
        buttonAlbumBrightnessDown.setEnabled(albumMedia.isLoaded());
        buttonAlbumContrastUp.setEnabled(albumMedia.isLoaded());
        buttonAlbumContrastDown.setEnabled(albumMedia.isLoaded());
        buttonAlbumFeed.setEnabled(albumMedia.isLoaded());
        // The feed text resets to Feed On first and is corrected below only when an image is
        // loaded.
        buttonAlbumFeed.setText("Feed On");
        buttonAlbumUndock.setEnabled(albumMedia.isLoaded());
        if (albumMedia.isLoaded()) {
            boolean isLive = false;
            if (transmitterControlDialog != null) {
                isLive = transmitterControlDialog.isOwnedBy("Album");
            }
            buttonAlbumFeed.setText(isLive ? "Feed Off" : "Feed On");
            buttonAlbumUndock.setText(albumUndocked ? "Dock" : "Undock");
        }
        // Keeps an open upload dialog in step with the album state.
        if (uploadDialog != null && uploadDialog.isVisible()) {
            uploadDialog.refreshComponents();
        }
    }



    // Refresh components as needed for contacts tab
    void panelContactsRefreshComponents() {
        listContacts.repaint();
        buttonContactSearch.setEnabled(online);
        int idx = listContacts.getSelectedIndex();
        ContactPanel selectedItem = (ContactPanel) listModel.getListItem(idx);
        boolean active = selectedItem != null && selectedItem.getContact().isActive();
        boolean busy;
        // With no selection, selectedItem is null. The exception is caught and busy becomes false.
        try {
            busy = selectedItem.getContact().getMediaSource() != null;
        }
        catch(Exception e) {
            busy = false;
        }
        // Calling needs a connection, an active contact and no media source attached to it.
        // Removing is allowed from the popup whenever the contact is not busy, but the Remove
        // button also needs a selection.
        popupMenuCallContact.setEnabled(online && active && !busy);
        popupMenuSendMessage.setEnabled(online);
        popupMenuRemoveContact.setEnabled(!busy);
        buttonContactCall.setEnabled(online && active && !busy);
        buttonContactSend.setEnabled(online && idx >= 0);
        buttonContactRemove.setEnabled(idx >= 0 && !busy);
    }



    // Update GUI according to program status
    void refreshComponents() {
        // setSelected fires the button's item listener whenever the state changes, so this sync
        // runs onLogonToggled. That handler acts only on a click, so the sync itself opens no
        // dialog and interrupts nothing.
        buttonLogon.setSelected(online);
        if (online) {
            buttonLogon.setText("Logoff");
            buttonLogon.setToolTipText("Log Off Network");
        }
        else {
            buttonLogon.setText("Logon");
            buttonLogon.setToolTipText("Log On Network");
        }
        // setSelected fires onMicrophoneToggled whenever it changes the button state.
        buttonMicrophone.setSelected(captureMedia.isAudioRunning());
        if (captureMedia.isAudioRunning()) {
            buttonMicrophone.setToolTipText("Turn Microphone OFF");
        }
        else {
            buttonMicrophone.setToolTipText("Turn Microphone ON");
        }
        if (transmitterControlDialog != null) {
            // Follows the dialog's visibility. Changing it fires onPreviewToggled, which sets the
            // same visibility again.
            buttonPreview.setSelected(transmitterControlDialog.isVisible());
        }
        if (transmitterControlDialog != null && transmitterControlDialog.isVisible()) {
            buttonPreview.setToolTipText("Close Transmitter Output Window");
        }
        else {
            buttonPreview.setToolTipText("Show Transmitter Output Window");
        }
        if (mailDialog != null) {
            buttonMailbox.setSelected(mailDialog.isVisible());
        }
        if (mailBox != null) {
            mailBox.refreshLabel();
        }
        menuItemTest.setEnabled(online);
        menuItemUpload.setEnabled(online);
        // The status strip shows Online or Offline, and the current feed owner or No feed.
        labelStatusOnline.setText(online ? "Online" : "Offline");
        labelStatusOnline.setEnabled(online);
        String source = null;
        if (transmitterControlDialog != null) {
            source = transmitterControlDialog.getCurrentOwner();
        }
        labelStatusFeed.setText(source != null ? "Feed: " + source : "No feed");
        labelStatusFeed.setEnabled(source != null);
        
        // JTabbedPane keeps only the selected tab visible, so only the shown tab is refreshed.
        if (panelCamera.isVisible()) {
            panelCameraRefreshComponents();
        }
        if (panelPlayer.isVisible()) {
            panelPlayerRefreshComponents();
        }
        if (panelAlbum.isVisible()) {
            panelAlbumRefreshComponents();
        }
        if (panelContacts.isVisible()) {
            panelContactsRefreshComponents();
        }
        repaint();
    }



    // Switch online and execute remaining mid-log-on tasks
    void gotOnline(String email) {
        // The names are cleared, so the title shows no name until they are set again.
        accntName = email;
        firstName = null;
        lastName = null;
        online = true;
        // A new status thread is started when none is running. Otherwise the existing one is woken
        // under its own monitor, which notify requires, after its countdown and timer are reset.
        if (connectionMaintainer == null || !connectionMaintainer.isAlive()) {
            connectionMaintainer = new OnlineStatusThread(this);
            connectionMaintainer.start();
        }
        else {
            synchronized (connectionMaintainer) {
                connectionMaintainer.profileCountdown = 0;
                connectionMaintainer.resetInactivityTimer();
                connectionMaintainer.notify();
            }
        }
        assistant.enqueue(50, null);
    }



    // Main method
    public static void main(String[] args) {
        // The constructor does all startup, including the waits on lock, and shows the frame
        // before it returns.
        new DorraRa();
    }
    
    
    
}
