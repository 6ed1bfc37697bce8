package dorrara;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;

public class DorraRaAboutDialog extends JDialog
{

    /**
     * Initializes the dialog
     *
     * @param   parent parent frame
     */
    DorraRaAboutDialog(DorraRa parent) {
        // The true flag makes the dialog modal, so the setVisible call at the end of this
        // constructor blocks the caller until the dialog is disposed.
        super(parent, true);
        // This must be assigned before setVisible, because hyperlink clicks handled while the
        // modal dialog is open read dorraRa.desktop.
        dorraRa = parent;
        initComponents();
        // This replaces the "Version 0.00" placeholder from initComponents and only works after
        // initComponents, since labelVersion is null before that.
        labelVersion.setText("Version " + Settings.GENERAL_APPLICATION_VERSION
        );
        labelCopyright.setText("Copyright © Acme Media Corp., 2008"
        );
        // Centering happens after initComponents has called pack, so the dialog's final size is
        // known when its location is computed.
        setLocation(MediaUtils.centerLocation(parent, this));
        setVisible(true);
    }

    /**
     * Initializes the rootpane to trap ESCAPE key
     *
     * @return  initialized JRootPane object
     */
    protected JRootPane createRootPane() {
        // The JDialog constructor calls this before the constructor body runs, so dorraRa and
        // the components are not yet set here.
        ActionListener actionListener = new AboutDialogEscapeListener(this);

        // Escape is bound on this new root pane because it is the root pane the dialog actually
        // installs and uses.
        JRootPane rootPane = new JRootPane();

        // A modifier mask of 0 matches a plain Escape press with no Shift, Ctrl or Alt held.
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Escape closes the dialog whichever child has
        // focus.
        rootPane.registerKeyboardAction(actionListener, "Escape", escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    }

    /**
     * Closes the dialog
     */
    void close() {
        // dispose releases the window and ends the modal loop, which lets the constructor's
        // setVisible call return.
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        panelCredits = new JEditorPane();
        buttonClose = new JButton();
        labelAppName = new JLabel();
        labelVersion = new JLabel();
        labelCopyright = new JLabel();
        jSeparator1 = new JSeparator();

        // The same effect as close().
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About MediaTracker");
        setResizable(false);
        scrollPane.setBorder(null);
        // The credits text wraps instead of scrolling
        // sideways.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setEnabled(false);
        scrollPane.setFocusable(false);
        panelCredits.setBorder(null);
        // The content type must be set before setText so the markup is parsed and rendered as HTML
        // rather than shown as literal tags.
        panelCredits.setContentType("text/html");
        // JEditorPane only fires hyperlink activation events while it is non-editable, so
        // onHyperlinkActivated depends on this setting.
        panelCredits.setEditable(false);
        panelCredits.setText("<html>\r\n   <head>\r\n      <style type=\"text/css\">\n         p {font-size: 11pt; font-family: tahoma, arial, helvetica}\n      </style>\n   </head>\r\n   <body>\r\n      <p style=\"margin-top:0\">\nAcknowledgments:<br>\n\n<p style=\"margin-top:5\" style=\"margin-left:15\">\n- This product includes JMF software developed by Sun Microsystems\n\n<p style=\"margin-top:5\" style=\"margin-left:15\">\n- This product includes Fobs4JMF plugin developed by Omnividea Multimedia S.L.\n\n<p style=\"margin-top:5\" style=\"margin-left:15\">\n- This product includes GeoLite data created by MaxMind,\n available from <a href=\"http://www.maxmind.com\">http://maxmind.com/</a>\n      </p>\n   </body>\r\n</html>\r\n");
        // Keeping the credits pane out of focus traversal leaves keyboard focus on the Close
        // button.
        panelCredits.setFocusable(false);
        panelCredits.setRequestFocusEnabled(false);
        panelCredits.addHyperlinkListener(new AboutDialogHyperlinkListener(this));
        scrollPane.setViewportView(panelCredits);
        buttonClose.setText("Close");
        buttonClose.addActionListener(new AboutDialogActionListener(this));
        // Style 1 is bold.
        labelAppName.setFont(new Font("Tahoma", 1, 12));
        labelAppName.setHorizontalAlignment(SwingConstants.CENTER);
        labelAppName.setText("MediaTracker");
        labelVersion.setHorizontalAlignment(SwingConstants.CENTER);
        // This text is a placeholder that the constructor overwrites with the real version.
        labelVersion.setText("Version 0.00");
        labelCopyright.setHorizontalAlignment(SwingConstants.CENTER);
        labelCopyright.setText("Copyright");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Each row stretches with the width; the separator and credits pane keep their preferred
        // height.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE).addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE).addComponent(labelVersion, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE).addComponent(labelAppName, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE).addComponent(labelCopyright, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE).addComponent(buttonClose, GroupLayout.Alignment.TRAILING)).addContainerGap()));
        // The separator is fixed at 4 pixels and the credits pane at 129 pixels tall. The final
        // container gap absorbs any extra height, and an unrelated (larger) gap separates the
        // labels from the separator.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(labelAppName).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(labelVersion).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(labelCopyright).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonClose).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // pack sizes the dialog from the preferred sizes set in the layout, giving roughly 354
        // pixels of content width plus container gaps.
        pack();
    }

    /**
     * Handles activated hyperlink
     *
     * @param   evt hyperlink event
     */
    void onHyperlinkActivated(HyperlinkEvent evt) {
        HyperlinkEvent.EventType eventType = evt.getEventType();

        // activated?
        if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // The URL is converted to a URI through its string form. A null URL, a malformed
                // URI or a failed browse all end in the empty catch, and the click then does
                // nothing.
                dorraRa.desktop.browse(new URI(evt.getURL().toString()));
            }
            catch (Exception e) {
                // nop
            }
        }
    }

    /**
     * Handles dialog closure
     *
     * @param   evt click action event
     */
    void onCloseClicked(ActionEvent evt) {
        close();
    }
    /**
     * This is set by the constructor and read only when a hyperlink is opened.
     */
    private DorraRa dorraRa;
    private javax.swing.JButton buttonClose;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel labelAppName;
    private javax.swing.JLabel labelCopyright;
    private javax.swing.JLabel labelVersion;
    private javax.swing.JEditorPane panelCredits;
    private javax.swing.JScrollPane scrollPane;
}
