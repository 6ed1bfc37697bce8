package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Contact list of the main window. Its elements are ContactPanel rows, and it is also their
 * renderer. The contacts are kept in the contacts file of Settings: for contact i the keys
 * CONTACT_FIRST_NAME, CONTACT_LAST_NAME, CONTACT_EMAIL and CONTACT_IMAGE_PATH followed by "." + i;
 * the photos are JPEG files in the contacts folder.
 */
class ContactListModel extends DefaultListModel implements ListCellRenderer
{
    /**
     * Replaces the list with the contacts of the contacts file. An entry without a valid email
     * is skipped; a missing photo leaves the contact without one.
     */
    synchronized void loadContacts()
    {
        removeAllElements();
        Properties contacts = Settings.getContacts();
        for (int i = 0; contacts.getProperty(Settings.CONTACT_EMAIL + "." + i) != null; i++)
        {
            try
            {
                Contact contact = new Contact(contacts.getProperty(Settings.CONTACT_EMAIL + "." + i));
                contact.setName(contacts.getProperty(Settings.CONTACT_FIRST_NAME + "." + i),
                                contacts.getProperty(Settings.CONTACT_LAST_NAME + "." + i));
                String imagePath = contacts.getProperty(Settings.CONTACT_IMAGE_PATH + "." + i);
                if (imagePath != null)
                {
                    contact.setPhoto(MediaUtils.readImageFile(imagePath));
                }
                addElement(contact);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Writes the whole list to the contacts file, each photo to "<email>.jpg" in the contacts
     * folder.
     */
    synchronized void storeContacts()
    {
        Properties contacts = Settings.getContacts();
        contacts.clear();
        for (int i = 0; i < getSize(); i++)
        {
            Contact contact = getListItem(i).getContact();
            contacts.setProperty(Settings.CONTACT_EMAIL + "." + i, contact.getEmail());
            if (contact.getFirstName() != null)
            {
                contacts.setProperty(Settings.CONTACT_FIRST_NAME + "." + i, contact.getFirstName());
            }
            if (contact.getLastName() != null)
            {
                contacts.setProperty(Settings.CONTACT_LAST_NAME + "." + i, contact.getLastName());
            }
            BufferedImage photo = contact.getPhoto();
            if (photo != null)
            {
                String imagePath = Settings.getContactsDir() + File.separator + contact.getEmail() + ".jpg";
                if (MediaUtils.writeJpegFile(photo, imagePath))
                {
                    contacts.setProperty(Settings.CONTACT_IMAGE_PATH + "." + i, imagePath);
                }
            }
        }
        Settings.saveContacts();
    }

    /**
     * Returns null for an out-of-range index.
     */
    synchronized ContactPanel getListItem(int index)
    {
        try
        {
            return (ContactPanel) elementAt(index);
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    /**
     * Returns the row of the contact with this email, ignoring case, or null if there is none.
     */
    synchronized ContactPanel getListItem(String email)
    {
        for (int i = 0; i < getSize(); i++)
        {
            ContactPanel item = getListItem(i);
            if (item.getContact().getEmail().equalsIgnoreCase(email))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Whether a contact with the same email, ignoring case, is in the list.
     */
    synchronized boolean exists(Contact contact)
    {
        return getListItem(contact.getEmail()) != null;
    }

    /**
     * A call with a Contact-typed argument picks this overload, which stores a ContactPanel
     * wrapping the contact.
     */
    public synchronized void addElement(Contact contact)
    {
        super.addElement(new ContactPanel(this, contact));
    }

    /**
     * Marks every contact offline. The callers pass whether the program itself is offline; the
     * contacts go offline either way (while online, before the status reply marks some online).
     */
    synchronized void setAllOffline(boolean programOffline)
    {
        for (int i = 0; i < getSize(); i++)
        {
            getListItem(i).setOnline(false);
        }
    }

    /**
     * Contacts whose call is connected, in list order. Holds no lock of the list while it asks
     * each call, since a call thread holds its own lock while it refreshes the list.
     */
    Vector getActiveCalls()
    {
        Vector calls = new Vector();
        Object[] items = toArray();
        for (int i = 0; i < items.length; i++)
        {
            Contact contact = ((ContactPanel) items[i]).getContact();
            ConnectionThread call = contact.getMediaSource();
            if (call != null && call.isConnected())
            {
                calls.addElement(contact);
            }
        }
        return calls;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        ContactPanel row = (ContactPanel) value;
        row.setOpaque(true);
        if (isSelected)
        {
            row.setForeground(Settings.GUI_COLOR_SELECTED_FG);
            row.setBackground(Settings.GUI_COLOR_SELECTED_BG);
        }
        else
        {
            row.setForeground(list.getForeground());
            row.setBackground(list.getBackground());
        }
        return row;
    }
}
