/*
 * A modal dialog that checks a user-chosen range of local ports for outside reachability and lists
 * the results. Each time it is shown, the range fields are prefilled from the "inbound.call.port"
 * setting. onToggleTest either validates the range, switches the owner into test mode and starts a
 * PortScanThread, or stops the running scan by interrupting that thread and closing the server
 * messenger's socket. The shared working flag drives updateControls and blocks closing while a
 * scan runs. Listener objects created in initComponents receive this dialog and feed Swing events
 * to the on* handlers.
 */
package dorrara;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class DorraRaTestDialog extends javax.swing.JDialog {

    /**
     * The owner window: it is the modal parent, supplies the online check and the server
     * messenger, and is switched in and out of test mode.
     */
    DorraRa dorraRa;
    Properties props;
    /**
     * The current range. onToggleTest guarantees 1024..65535 with portFrom <= portTo before
     * starting a scan, but setVisible may overwrite both from settings without that check.
     */
    private int portFrom, portTo;
    /**
     * Serves as both the list's data model (set in initComponents) and its cell renderer (set in
     * the constructor).
     */
    TestResultListModel listModel;
    private PortScanThread scanThread;
    /**
     * True from a successful start in onToggleTest until the matching stop, and false at any other
     * time. Close, window closing, the range fields and the Start/Stop label all depend on it.
     */
    boolean working;

    public DorraRaTestDialog(DorraRa dorraRa) {
        super(dorraRa, true);
        this.dorraRa = dorraRa;
        // Must exist before initComponents, which passes it to testResultList.setModel; JList
        // rejects a null model with IllegalArgumentException.
        listModel = new TestResultListModel(this);
        initComponents();
        // Only possible after initComponents, because the list is created there.
        testResultList.setCellRenderer(listModel);
        props = Settings.getSettings();
        working = false;
        // Centring uses the dialog's size, which the pack() at the end of initComponents has
        // already fixed.
        setLocation(MediaUtils.centerLocation(dorraRa, this));
    }

    @Override
    public void setVisible(boolean visible) {
        // Update range so users doesn't have to
        try {
            // Runs on every show and also on every hide, because hideDialog calls this method. A
            // missing or non-numeric setting makes Integer.valueOf throw; the exception is
            // swallowed and both ports keep their earlier values. Example: inbound.call.port=5000
            // gives a range of 5000..5040.
            portFrom = Integer.valueOf(props.getProperty("inbound.call.port"));
            portTo = portFrom + 40;
        } catch(Exception ignored) {
        }
        // portFrom is still 0 only if no setting was ever parsed and no scan was ever started, and
        // in that case the fields are left as they are. Otherwise the fields may show the range of
        // an earlier scan.
        if (portFrom > 0) {
            textFieldFrom.setText("" + portFrom);
            textFieldTo.setText("" + portTo);
        }
        super.setVisible(visible);
    }

    /**
     * The shared exit path for the offline error, Close and window closing. It takes the owner out
     * of test mode and gives focus back to it.
     */
    private void hideDialog() {
        setVisible(false);
        if (dorraRa != null) {
            dorraRa.setTestMode(false);
            dorraRa.requestFocus();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        portRangePanel = new javax.swing.JPanel();
        scrollPaneMemo = new javax.swing.JScrollPane();
        memoPane = new javax.swing.JEditorPane();
        labelFrom = new javax.swing.JLabel();
        labelTo = new javax.swing.JLabel();
        textFieldFrom = new javax.swing.JTextField();
        textFieldTo = new javax.swing.JTextField();
        scrollPaneResults = new javax.swing.JScrollPane();
        testResultList = new javax.swing.JList<>();
        buttonStart = new javax.swing.JButton();
        buttonClose = new javax.swing.JButton();
        // These UIManager defaults apply to the whole application. They are set before the
        // JProgressBar is built so that its UI picks them up when it is installed.
        UIManager.put("ProgressBar.background", new java.awt.Color(230,230,230));
        UIManager.put("ProgressBar.foreground", new java.awt.Color(150,150,150));
        UIManager.put("ProgressBar.selectionBackground", getForeground());
        UIManager.put("ProgressBar.selectionForeground", new java.awt.Color(230,230,230));
        progressBarTest = new javax.swing.JProgressBar();
        progressBarTest.setString("Testing ...");
        progressBarTest.setStringPainted(true);
        // The progress bar stays hidden and indeterminate; updateControls shows it only while
        // working is true.
        progressBarTest.setIndeterminate(true);
        progressBarTest.setVisible(false);

        // Closing the window does nothing by default, so the only reaction to a close request
        // comes from the window listener, and onWindowClosing ignores it while a scan runs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Accessibility Test");
        setResizable(false);
        addWindowListener(new TestDialogWindowListener(this));

        portRangePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Port Range", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));

        scrollPaneMemo.setBorder(null);

        memoPane.setContentType("text/html");
        memoPane.setEditable(false);
        memoPane.setText("<html>\n  <head>\n      <style type=\"text/css\">\n         p {font-size: 11pt; font-family: tahoma, arial, helvetica}\n      </style>\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      <b>Note:</b> \nUsing this accessibility test you can check whether or not your local network is configured properly and computer is accessible from the Internet.\n If it passes this test then you should be able to receive incoming video and audio streams. The test will check access to the local ports specified below.\n<br><br>It is recommended that you stop camera, microphone and any media files you might be playing before you start the test.\n    </p>\n  </body>\n</html>\n");
        memoPane.setAutoscrolls(false);
        memoPane.setFocusable(false);
        memoPane.setRequestFocusEnabled(false);
        scrollPaneMemo.setViewportView(memoPane);

        labelFrom.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelFrom.setText("From:");

        labelTo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelTo.setText("To:");

        textFieldFrom.setFont(new java.awt.Font("Tahoma", 1, 11));
        textFieldFrom.setForeground(new java.awt.Color(0, 51, 204));
        textFieldFrom.setMinimumSize(new java.awt.Dimension(100, 20));
        textFieldFrom.setPreferredSize(new java.awt.Dimension(300, 20));
        textFieldFrom.addActionListener(new TestDialogActionListener(this));

        textFieldTo.setFont(new java.awt.Font("Tahoma", 1, 11));
        textFieldTo.setForeground(new java.awt.Color(0, 51, 204));
        textFieldTo.setMinimumSize(new java.awt.Dimension(100, 20));
        textFieldTo.setPreferredSize(new java.awt.Dimension(300, 20));

        GroupLayout portRangePanelLayout = new GroupLayout(portRangePanel);
        portRangePanel.setLayout(portRangePanelLayout);
        portRangePanelLayout.setHorizontalGroup(
            portRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(portRangePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPaneMemo, GroupLayout.PREFERRED_SIZE, 343, GroupLayout.PREFERRED_SIZE))
            .addGroup(portRangePanelLayout.createSequentialGroup()
                .addGap(49, 49, 49)
                .addComponent(labelFrom)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textFieldFrom, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addGap(43, 43, 43)
                .addComponent(labelTo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textFieldTo, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
        );
        // Keeps the From and To fields the same width.
        portRangePanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {textFieldFrom, textFieldTo});
        portRangePanelLayout.setVerticalGroup(
            portRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(portRangePanelLayout.createSequentialGroup()
                .addComponent(scrollPaneMemo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(portRangePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelTo)
                    .addComponent(labelFrom)
                    .addComponent(textFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        scrollPaneResults.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Test Results", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        scrollPaneResults.setMinimumSize(new java.awt.Dimension(391, 154));
        scrollPaneResults.setPreferredSize(new java.awt.Dimension(391, 154));

        testResultList.setModel(listModel);
        // At most one result row can be selected.
        testResultList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        testResultList.addMouseListener(new TestDialogMouseListener(this));
        testResultList.addListSelectionListener(new TestDialogSelectionListener(this));
        scrollPaneResults.setViewportView(testResultList);

        buttonStart.setText("Start");
        buttonStart.setFocusPainted(false);
        buttonStart.setFocusable(false);
        buttonStart.addActionListener(new TestDialogToggleListener(this));

        buttonClose.setText("Close");
        buttonClose.setFocusPainted(false);
        buttonClose.setFocusable(false);
        buttonClose.setMaximumSize(new java.awt.Dimension(67, 23));
        buttonClose.setMinimumSize(new java.awt.Dimension(67, 23));
        buttonClose.setPreferredSize(new java.awt.Dimension(67, 23));
        buttonClose.addActionListener(new TestDialogButtonListener(this));

        progressBarTest.setFocusable(false);
        progressBarTest.setPreferredSize(new Dimension(100, 23));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneResults, 0, 0, Short.MAX_VALUE)
                    .addComponent(portRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(progressBarTest, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 125, Short.MAX_VALUE)
                        .addComponent(buttonStart)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Keeps Start/Stop and Close the same width, so the button does not resize when its label
        // changes.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {buttonClose, buttonStart});
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(portRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneResults, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(progressBarTest, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(buttonClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(buttonStart)))
                .addContainerGap(85, Short.MAX_VALUE))
        );

        // Fixes the dialog size; the constructor's centring call depends on it.
        pack();
    }

    /**
     * Acts as start or stop depending on working. On start, an offline owner gets an error and the
     * dialog is closed.
     */
    void onToggleTest(ActionEvent e) {
        if (!working) {
            if (!dorraRa.isOnline()) {
                JOptionPane.showMessageDialog(this, "You are offline. "
                    + "Accessibility Test cannot be performed.\n",
                    "Error", JOptionPane.ERROR_MESSAGE);
                hideDialog();
                return;
            }
            boolean err = false;
            try {
                // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException,
                // which sets err. When one value parses and the other fails, the parsed value
                // still overwrites its field.
                portFrom = Integer.valueOf(textFieldFrom.getText().trim());
                portTo = Integer.valueOf(textFieldTo.getText().trim());
                if (portFrom < 1024 || portFrom > 65535) {
                    err = true;
                }
                if (portTo < 1024 || portTo > 65535) {
                    err = true;
                }
            } catch (Exception ex) {
                err = true;
            }
            // An invalid range returns without touching working or the controls, so the dialog
            // stays in its idle state.
            if (err) {
                JOptionPane.showMessageDialog(this, "Port values have to be integer "
                    + "numbers between 1024 and 65535",
                    "Invalid Port", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A reversed range is swapped and written back to the fields. For example, From 5040
            // and To 5000 become 5000..5040.
            if (portFrom > portTo) {
                int tmp = portFrom;
                portFrom = portTo;
                portTo = tmp;
                textFieldFrom.setText("" + portFrom);
                textFieldTo.setText("" + portTo);
            }
            // The owner enters test mode before the scan thread starts. hideDialog is where it
            // leaves test mode again.
            dorraRa.setTestMode(true);
            scanThread = new PortScanThread(this, portFrom, portTo);
            scanThread.start();
            working = true;
        } else {
            if (scanThread != null) {
                // Stopping both interrupts the local scan thread and closes the server messenger's
                // open socket, so the pending test request ends.
                scanThread.interrupt();
                dorraRa.getServerMessenger().closeSocket();
            }
            // Reset even when no thread existed, so a stop always returns the dialog to idle.
            scanThread = null;
            working = false;
        }
        // Reached only after a start or stop; the early returns above skip it.
        updateControls();
    }

    /**
     * Ignored while a scan runs; updateControls also disables the Close button then.
     */
    final void onCloseClicked(ActionEvent e) {
        if (!working) {
            hideDialog();
        }
    }

    void onWindowClosing(WindowEvent e) {
        if (!working) {
            hideDialog();
        }
    }

    /**
     * updateControls reads only working, so a new selection just re-applies the current state.
     */
    void onResultSelected(ListSelectionEvent e) {
        updateControls();
    }

    /**
     * Repaints the list so that listModel, acting as the renderer, can redraw rows after mouse
     * activity.
     */
    void onResultMouse(MouseEvent e) {
        testResultList.repaint();
    }

    // Intentionally does nothing
    final void onUnusedAction(ActionEvent e) {
    }

    /**
     * Sets every control that depends on working in one place. Call it after each change to
     * working.
     */
    final void updateControls() {
        textFieldFrom.setEnabled(!working);
        textFieldTo.setEnabled(!working);
        progressBarTest.setVisible(working);
        buttonStart.setText(working ? "Stop" : "Start");
        buttonClose.setEnabled(!working);
    }

    private javax.swing.JButton buttonClose;
    private javax.swing.JButton buttonStart;
    private javax.swing.JLabel labelFrom;
    private javax.swing.JLabel labelTo;
    private javax.swing.JEditorPane memoPane;
    private javax.swing.JPanel portRangePanel;
    private javax.swing.JProgressBar progressBarTest;
    private javax.swing.JScrollPane scrollPaneMemo;
    private javax.swing.JScrollPane scrollPaneResults;
    /**
     * Package-visible and raw-typed, unlike the other components, which are private.
     */
    javax.swing.JList testResultList;
    private javax.swing.JTextField textFieldFrom;
    private javax.swing.JTextField textFieldTo;
}
