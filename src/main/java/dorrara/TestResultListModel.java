/*
 * Holds test result rows in a Swing list model and also acts as the renderer that paints them.
 * addElement wraps a message, value and color in a ColoredLabelRow, appends it and makes the
 * dialog's list select and show the newest row. The renderer hands back the row itself, changing
 * only its background for selection.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Acts as both list model and cell renderer. Each ColoredLabelRow is itself the component that gets
 * painted.
 */
class TestResultListModel extends DefaultListModel implements ListCellRenderer {

    private final Color BG_COLOR_SEL = new Color(160, 160, 160);
    private final Color BG_COLOR = new Color(180, 180, 180);
    
    final Color COLOR_OK = new Color(0, 128, 0);
    final Color COLOR_WNG = new Color(255, 255, 0);
    final Color COLOR_ERR = new Color(255, 0, 0);

    final DorraRaTestDialog testDialog;
    
    
    TestResultListModel(DorraRaTestDialog dialog) {
        super();
        testDialog = dialog;
    }

    /**
     * Selecting and scrolling to getSize() - 1 keeps the newest row highlighted and in view;
     * testDialog.testResultList must already exist.
     */
    public synchronized ColoredLabelRow addElement(String msgText, String val, Color color) {
        ColoredLabelRow entry = new ColoredLabelRow(this, msgText, val, color);
        super.addElement(entry);
        testDialog.testResultList.setSelectedIndex(getSize() - 1);
        testDialog.testResultList.ensureIndexIsVisible(getSize() - 1);
        testDialog.testResultList.repaint();
        return entry;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Every element must be a ColoredLabelRow, otherwise this cast throws ClassCastException.
        ColoredLabelRow entry = (ColoredLabelRow) value;
        // Opaque so that the chosen background is actually painted.
        entry.setOpaque(true);
        if (isSelected) {
            // A null foreground makes the row inherit its parent's foreground color.
            entry.setForeground(null);
            entry.setBackground(BG_COLOR_SEL);
        } else {
            entry.setForeground(null);
            entry.setBackground(BG_COLOR);
        }

        return entry;
    }
}
