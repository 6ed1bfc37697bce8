/*
 * Shows one contact as a left-aligned row with a single label carrying the contact's full name and
 * photo icon, greyed out while the contact is inactive. The panel keeps the Contact and the label
 * it built. setLabel, setIcon and setOnline change that same label in place, and setOnline also
 * writes the new state back into the Contact so the object and the display agree. Foreground
 * colour set on the panel is passed on to the label.
 */
package dorrara;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

//**********************************************************************************************
class ContactPanel extends JPanel
//**********************************************************************************************
{
   /**
    * Kept so getContact can hand it back and setOnline can update its active flag.
    */
   private Contact            contact;
   private JLabel             label;
   final ContactListModel     contactListModel;

   //----------------------------------------------------------------------------------
   ContactPanel(ContactListModel listModel, Contact contact)
   //----------------------------------------------------------------------------------
   {
      super();
      contactListModel = listModel;
      this.contact = contact;
      setLayout(new FlowLayout(FlowLayout.LEFT));
      // The photo is requested at the configured list icon size.
      ImageIcon photoIcon = contact.getPhotoIcon(Settings.GUI_CONTACT_ICON_SIZE);
      // replace a missing or placeholder icon with the default contact icon
      if ((photoIcon==null) || photoIcon.equals(MediaUtils.getPlaceholderIcon()))
         photoIcon = MediaUtils.getScaledContactIcon();
      // Name text with the icon to its left; this label is the only child, and every later text,
      // icon or state change goes to it.
      label = new JLabel(contact.getFullName(), photoIcon, JLabel.LEFT);
      // The starting enabled state mirrors the contact's active flag, so an inactive contact is
      // drawn greyed out from the start.
      label.setEnabled(contact.isActive());
      add(label);
   }

   //----------------------------------------------------------------------------------
   Contact getContact()
   //----------------------------------------------------------------------------------
   {
      return contact;
   }

   //----------------------------------------------------------------------------------
   @Override
   public Insets getInsets()
   //----------------------------------------------------------------------------------
   {
      // negative insets shrink the border by 3 on each side
      return new Insets(-3, -3, -3, -3);
   }

   //----------------------------------------------------------------------------------
   @Override
   public synchronized void setForeground(Color c)
   //----------------------------------------------------------------------------------
   {
      // The check matters because super() runs before label is assigned, and Swing's look-and-feel
      // setup may call setForeground during that time.
      if (label != null) label.setForeground(c);
   }

   //----------------------------------------------------------------------------------
   void setLabel(String labelText)
   //----------------------------------------------------------------------------------
   {
      label.setText(labelText);
   }

   //----------------------------------------------------------------------------------
   void setIcon(ImageIcon icon)
   //----------------------------------------------------------------------------------
   {
      label.setIcon(icon);
   }

   //----------------------------------------------------------------------------------
   void setOnline(boolean online)
   //----------------------------------------------------------------------------------
   {
      // The Contact is updated before the label, so the stored state and the greyed or normal look
      // change together.
      contact.setActive(online);
      label.setEnabled(online);
   }
}
