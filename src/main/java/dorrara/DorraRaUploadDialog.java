/*
 * Shows a non-modal, always-on-top dialog where a picture is chosen from disk or taken from the
 * album view, cropped to a centered square, scaled to the preview panel and handed to a worker
 * thread started in the constructor. Listener objects receive this dialog and call back into it:
 * startAcquire and onUploadClicked post numeric commands to the worker, while loadImage,
 * acquireFromAlbum and refreshComponents prepare the picture and update the controls. The fields
 * working and uploadImage are the shared state, and refreshComponents must be called after either
 * changes so the buttons and progress bar match it.
 */
package dorrara;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DorraRaUploadDialog extends javax.swing.JDialog {

    DorraRa dorraRa;
    private ImageFileFilter fileFilter;
    FileChooserDialog fileChooserDialog;
    /**
     * Used only by the JPEG branch of loadImage to block until the toolkit has decoded an image;
     * every load uses tracker ID 0 and removes its image afterwards.
     */
    private MediaTracker mediaTracker;
    ImageOverlayPanel imagePanel;
    /**
     * Started once in the constructor and kept for the dialog's lifetime; hiding the dialog does
     * not stop it. Work is posted with setCommand, and a running job is stopped with interrupt
     * from onUploadClicked.
     */
    private UploadWorker worker;
    /**
     * Square, panel-sized picture waiting to be uploaded; null until one is loaded or acquired.
     * refreshComponents enables Upload only when its shorter side is at least 100 pixels.
     */
    BufferedImage uploadImage;
    /**
     * True while the worker is busy. It blocks closing, turns Upload into Cancel and shows the
     * progress bar, but the controls change only once refreshComponents runs.
     */
    boolean working;
    boolean chooserActive;

    /** Creates the picture upload dialog for the given DorraRa window. */
    public DorraRaUploadDialog(DorraRa parent) {
        // Non-modal, so the main window stays usable while the dialog is open.
        super(parent, false);
        dorraRa = parent;
        working = false;
        // Must run first: it creates panelPicture, which the ImageOverlayPanel below wraps, and
        // packs the dialog so its size is known when centering at the end.
        initComponents();
        fileFilter = new ImageFileFilter(this);
        fileChooserDialog = new FileChooserDialog(this);
        fileChooserDialog.setSize(600, 400);
        fileChooserDialog.setTitle("Select picture file to upload");
        // The chooser accepts files only and filters them through ImageFileFilter, which also
        // receives this dialog.
        fileChooserDialog.getFileChooser().setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        fileChooserDialog.getFileChooser().setApproveButtonText("Select");
        fileChooserDialog.getFileChooser().setFileFilter(fileFilter);
        chooserActive = false;
        // MediaTracker needs a Component to track against; a Canvas that is never displayed serves
        // for that.
        mediaTracker = new MediaTracker(new Canvas());
        imagePanel = new ImageOverlayPanel(panelPicture);
        
        // The worker gets a reference to this dialog and is running before the dialog is ever made
        // visible.
        worker = new UploadWorker(this);
        worker.start();

        // Centering depends on the size that pack() computed in initComponents.
        this.setLocation(MediaUtils.centerLocation(parent, this));
    }

    /**
     * Returns null if reading throws or finds no image. Otherwise the picture is cropped to a
     * square and scaled to the current size of panelPicture.
     */
    BufferedImage loadImage(String fileName) {

        // The extension check ignores case, so PHOTO.JPG and photo.jpeg both take the toolkit
        // path; every other name goes to ImageIO.
        String fileNameLC = fileName.toLowerCase();
        BufferedImage bufferedImage = null;
        try {
            if (fileNameLC.endsWith(".jpg") || fileNameLC.endsWith(".jpeg")) {
                // JPEG files are loaded through the toolkit and drawn into an RGB image
                Image image = dorraRa.toolkit.getImage(fileName);
                // waitForID blocks the calling thread until the image has loaded or failed.
                // Removing it afterwards stops the shared tracker from holding earlier images
                // under ID 0.
                mediaTracker.addImage(image, 0);
                mediaTracker.waitForID(0);
                mediaTracker.removeImage(image);
                // If loading failed, getWidth and getHeight return -1, so this constructor throws
                // IllegalArgumentException and the catch below returns null.
                bufferedImage = new BufferedImage(
                        image.getWidth(null),
                        image.getHeight(null),
                        BufferedImage.TYPE_INT_RGB);
                Graphics g = bufferedImage.createGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            } else {
                bufferedImage = javax.imageio.ImageIO.read(new File(fileName));
            }
        } catch (Exception e) {
            // Any failure, including an InterruptedException from waitForID, yields null instead
            // of propagating.
            return null;
        }
        // ImageIO.read returns null for a file that no reader takes
        if (bufferedImage == null) {
            return null;
        }
        // crop and scale
        return MediaUtils.scaleImage(this.cropToSquare(bufferedImage), panelPicture.getSize());
    }

    /**
     * Keeps the centered square whose side is the shorter dimension. A 300x200 image gives
     * getSubimage(50, 0, 200, 200), a 200x300 image gives getSubimage(0, 50, 200, 200), and a
     * square image is returned as it is. getSubimage shares pixel data with its source and does
     * not copy it.
     */
    private BufferedImage cropToSquare(BufferedImage image) {
        BufferedImage bufferedImage = image;
        int width = image.getWidth();
        int height = image.getHeight();
        // crop to square
        if (width > height) {
            bufferedImage = image.getSubimage((width - height) / 2, 0, height, height);
        } else if (width < height) {
            bufferedImage = image.getSubimage(0, (height - width) / 2, width, width);
        }
        return bufferedImage;
    }

    /**
     * Hides rather than disposes, so the worker, the loaded picture and all components survive
     * until the dialog is next shown; focus then returns to the main window.
     */
    private void hideDialog() {
        this.setVisible(false);
        if (dorraRa != null) {
            dorraRa.requestFocus();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        scrollPaneMemo = new javax.swing.JScrollPane();
        memoPane = new javax.swing.JEditorPane();
        panelPicture = new javax.swing.JPanel();
        buttonPickFile = new javax.swing.JButton();
        buttonAcquire = new javax.swing.JButton();
        buttonUpload = new javax.swing.JButton();
        buttonClose = new javax.swing.JButton();
        // UIManager defaults are global, so these colors apply to every progress bar created
        // afterwards in the application. They are set before progressBar is constructed so that
        // its UI picks them up.
        UIManager.put("ProgressBar.background", new Color(230,230,230));
        UIManager.put("ProgressBar.foreground", new Color(150,150,150));
        UIManager.put("ProgressBar.selectionBackground", getForeground());
        UIManager.put("ProgressBar.selectionForeground", new Color(230,230,230));
        progressBar = new javax.swing.JProgressBar();
        progressBar.setString("Please wait ...");
        progressBar.setStringPainted(true);
        // Indeterminate with a fixed string because no progress value is reported; the bar stays
        // hidden until refreshComponents shows it while working.
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);

        // Title-bar closing does nothing by default and is left to the window listener added
        // below; onWindowClosing hides the dialog only when no job is running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Picture Upload");
        setAlwaysOnTop(true);
        setResizable(false);
        addWindowListener(new UploadDialogWindowListener(this));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Picture Upload", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        jPanel1.setPreferredSize(new java.awt.Dimension(374, 280));

        scrollPaneMemo.setBorder(null);

        memoPane.setContentType("text/html");
        memoPane.setEditable(false);
        // The 100 x 100 minimum stated here matches the size check in refreshComponents.
        memoPane.setText("<html>\n  <head>\n      <style type=\"text/css\">\n         p {font-size: 11pt; font-family: tahoma, arial, helvetica}\n      </style>\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      <b>Note:</b> \nAll pictures on server are stored in square format.\n If your image is not of square format it will be trimmed to meet requirements.<br>\nMinimum size is 100 x 100 pixel. Please do not upload abusive images.\n    </p>\n  </body>\n</html>\n");
        memoPane.setAutoscrolls(false);
        memoPane.setFocusable(false);
        memoPane.setRequestFocusEnabled(false);
        scrollPaneMemo.setViewportView(memoPane);

        panelPicture.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panelPicture.setMaximumSize(new java.awt.Dimension(190, 190));
        panelPicture.setMinimumSize(new java.awt.Dimension(190, 190));
        // Fixed 190x190 preview; its actual size at load time is the target size for every scaled
        // picture.
        panelPicture.setPreferredSize(new java.awt.Dimension(190, 190));

        javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(panelPicture);
        panelPicture.setLayout(panelLayout);
        // A 186-pixel gap inside the 190-pixel panel leaves room for the etched border on each
        // side.
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 186, Short.MAX_VALUE)
        );
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 186, Short.MAX_VALUE)
        );

        buttonPickFile.setText("Pick File");
        buttonPickFile.setToolTipText("Load picture file from disk");
        buttonPickFile.setFocusPainted(false);
        buttonPickFile.setFocusable(false);
        buttonPickFile.setMargin(new java.awt.Insets(2, 8, 2, 8));
        buttonPickFile.setMaximumSize(new java.awt.Dimension(67, 23));
        buttonPickFile.setMinimumSize(new java.awt.Dimension(67, 23));
        buttonPickFile.setPreferredSize(new java.awt.Dimension(67, 23));
        buttonPickFile.setRequestFocusEnabled(false);
        buttonPickFile.addActionListener(new PickFileListener(this));

        buttonAcquire.setText("Acquire");
        buttonAcquire.setToolTipText("Acquire image from Album viewer");
        buttonAcquire.setFocusPainted(false);
        buttonAcquire.setFocusable(false);
        buttonAcquire.setMargin(new java.awt.Insets(2, 8, 2, 8));
        buttonAcquire.setRequestFocusEnabled(false);
        buttonAcquire.addActionListener(new AcquireFromAlbumListener(this));

        buttonUpload.setText("Upload");
        buttonUpload.setToolTipText("Upload image to server");
        buttonUpload.setFocusPainted(false);
        buttonUpload.setFocusable(false);
        buttonUpload.setRequestFocusEnabled(false);
        buttonUpload.addActionListener(new UploadActionListener(this));

        buttonClose.setText("Close");
        buttonClose.setToolTipText("Close window");
        buttonClose.setFocusPainted(false);
        buttonClose.setFocusable(false);
        buttonClose.setMaximumSize(new java.awt.Dimension(67, 23));
        buttonClose.setMinimumSize(new java.awt.Dimension(67, 23));
        buttonClose.setPreferredSize(new java.awt.Dimension(67, 23));
        buttonClose.setRequestFocusEnabled(false);
        buttonClose.addActionListener(new UploadCloseListener(this));

        progressBar.setFocusable(false);
        progressBar.setMaximumSize(new java.awt.Dimension(130, 23));
        progressBar.setMinimumSize(new java.awt.Dimension(130, 23));
        progressBar.setPreferredSize(new java.awt.Dimension(130, 23));
        progressBar.setRequestFocusEnabled(false);
        
        javax.swing.GroupLayout jPanelLayout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanelLayout);
        jPanelLayout.setHorizontalGroup(
            jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(scrollPaneMemo, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelLayout.createSequentialGroup()
                        .addComponent(panelPicture, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(jPanelLayout.createSequentialGroup()
                                .addComponent(buttonPickFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonAcquire))
                            .addGroup(jPanelLayout.createSequentialGroup()
                                .addComponent(buttonUpload)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonClose, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(20, 20, 20))
        );
        // linkSize gives all four buttons the width of the widest one.
        jPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {buttonAcquire, buttonClose, buttonPickFile, buttonUpload});
        jPanelLayout.setVerticalGroup(
            jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLayout.createSequentialGroup()
                .addComponent(scrollPaneMemo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(panelPicture, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelLayout.createSequentialGroup()
                        .addGroup(jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelLayout.createSequentialGroup()
                                .addComponent(buttonPickFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(buttonUpload)
                                    .addComponent(buttonClose, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addComponent(buttonAcquire))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Buttons and progress bar share one height, so the bar lines up with the button rows.
        jPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {buttonAcquire, buttonClose, buttonPickFile, buttonUpload, progressBar});

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 374, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 280, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog from the 374x280 panel plus container gaps; the constructor's centering
        // relies on this size.
        pack();
    }

    /**
     * Returns as soon as command 1 is posted, so the event thread is not blocked; the work runs on
     * the worker thread.
     */
    void startAcquire(ActionEvent evt) {
        worker.setCommand(1);
    }

    /**
     * Requires the album to hold a current image. refreshComponents enables Acquire only when
     * isLoaded() is true.
     */
    final void acquireFromAlbum(ActionEvent evt) {
        // The album image goes through the same crop and scale as a file, so both sources end up
        // square and scaled to the panel's current size.
        uploadImage = MediaUtils.scaleImage(this.cropToSquare(dorraRa.getAlbumMedia().getScaledImage()), panelPicture.getSize());
        imagePanel.drawImage(uploadImage);
        // Refreshing here lets the Upload button see the new uploadImage.
        refreshComponents();
    }

    /**
     * Same rule as the Close button: while working the request is ignored, so the dialog cannot be
     * hidden during a job.
     */
    void onWindowClosing(WindowEvent evt) {
        if (!working) {
            hideDialog();
        }
    }

    final void onCloseClicked(ActionEvent evt) {
        if ( !working )
          hideDialog();
    }

    final void onUploadClicked(ActionEvent evt) {
        if (!working) {

            // Checked on every click. When offline, an error is shown and the dialog is hidden
            // without posting anything to the worker.
            if (!dorraRa.isOnline()) {
                JOptionPane.showMessageDialog(this, "You are offline. Picture cannot be uploaded.\n", "Error", JOptionPane.ERROR_MESSAGE);
                hideDialog();
            } else {

                // Posts command 2 and returns; the label stays Upload until working is set and
                // refreshComponents runs.
                worker.setCommand(2);

            }

        } else {
            // While working this button acts as Cancel. Closing the server socket as well as
            // interrupting the worker matters because a thread blocked in plain socket I/O is not
            // woken by an interrupt alone.
            worker.interrupt();
            dorraRa.getServerMessenger().closeSocket();
        }

    }

    void refreshComponents() {
        progressBar.setVisible(working);
        buttonPickFile.setEnabled(!working);
        // Acquire also needs the album to have a loaded image, which acquireFromAlbum relies on.
        buttonAcquire.setEnabled(!working && dorraRa.getAlbumMedia().isLoaded());
        // This test ignores working, so during a job the button stays enabled and serves as
        // Cancel. A picture whose shorter side is under 100, for example 80x120, keeps it
        // disabled.
        buttonUpload.setEnabled(uploadImage != null &&
                        Math.min(uploadImage.getWidth(), uploadImage.getHeight()) >= 100);
        buttonUpload.setText(working ? "Cancel" : "Upload");
        buttonClose.setEnabled(!working);
    }
    
    // Variables declaration
    private javax.swing.JButton buttonAcquire;
    private javax.swing.JButton buttonClose;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton buttonPickFile;
    private javax.swing.JButton buttonUpload;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JEditorPane memoPane;
    private javax.swing.JPanel panelPicture;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JScrollPane scrollPaneMemo;
    // End of variables declaration
}
