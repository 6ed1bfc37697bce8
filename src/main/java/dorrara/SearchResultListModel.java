/*
 * Holds search results as ContactRow components and also renders them, recolouring each row for
 * selection and returning the row itself as the cell component.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class SearchResultListModel extends DefaultListModel implements ListCellRenderer
{
    private static final Color unselectedBackground = new Color(180, 180, 180);
    /**
     * Replaces the list with one entry per result row, where each row is a Vector of a string
     * passed to the Contact constructor and two UTF-8 byte arrays for the name; rows that fail to
     * cast or decode are skipped, the return is the count loaded, and notifyAll wakes threads
     * waiting on this model.
     */
    synchronized int loadSearchResults(Vector results)
    {
        removeAllElements();
        int loaded = 0;
        for (int i = 0; i < results.size(); i++)
        {
            try
            {
                Vector row = (Vector) results.elementAt(i);
                Contact contact = new Contact((String) row.elementAt(0)); 
                contact.setName(new String((byte[]) row.elementAt(1), "UTF-8"), new String((byte[]) row.elementAt(2), "UTF-8"));
                addElement(contact);
                loaded++;
            }
            catch (Exception ex)
            {
            }
        }
        notifyAll();
        return loaded;
    }
    /**
     * Returns null for an index out of range instead of throwing.
     */
    synchronized ContactRow getListItem(int index)
    {
        try
        {
            return (ContactRow) (elementAt(index));
        }
        catch (Exception ex)
        {
        }
        return null;
    }
    public synchronized void addElement(Contact contact)
    {
        super.addElement(new ContactRow(contact));
    }
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        ContactRow row = (ContactRow) value;
        row.setOpaque(true);
        if (isSelected)
        {
            row.setForeground(Settings.GUI_COLOR_SELECTED_FG);
            row.setBackground(Settings.GUI_COLOR_SELECTED_BG);
        }
        else
        {
            row.setForeground(list.getForeground());
            row.setBackground(unselectedBackground);
        }
        return row;
    }
}
