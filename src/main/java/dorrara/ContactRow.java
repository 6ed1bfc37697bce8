package dorrara;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One list row showing a contact's email, first name and last name in fixed-width labels.
 */
class ContactRow extends JPanel 
{
    private Contact contact;
    private JLabel label1;
    private JLabel label2;
    private JLabel label3;

    ContactRow(Contact contact)
    {
        super();
        this.contact = contact;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        label1 = new JLabel(contact.getEmail(), SwingConstants.LEFT);
        label2 = new JLabel(contact.getFirstName(), SwingConstants.LEFT);
        label3 = new JLabel(contact.getLastName(), SwingConstants.LEFT);
        label1.setPreferredSize(new java.awt.Dimension(200, 14));
        label2.setPreferredSize(new java.awt.Dimension(77, 14));
        label3.setPreferredSize(new java.awt.Dimension(77, 14));
        // The labels are opaque so the background colour set on them actually paints. Row colours
        // go to the labels, not the panel.
        label1.setOpaque(true);
        label2.setOpaque(true);
        label3.setOpaque(true);
        this.add(label1);
        this.add(label2);
        this.add(label3);
    }

    synchronized Contact getContact()
    {
        return contact;
    }

    @Override
    public Insets getInsets()
    {
        // Negative top and bottom insets pull the row 5 pixels tighter on each side.
        return new Insets(-5, 0, -5, 0);
    }
    
    @Override
    synchronized public void setForeground(Color color)
    {
        // The null checks are needed because JPanel's constructor installs look-and-feel colours
        // through these overrides before the labels exist.
        if (label1 != null)
        {
            label1.setForeground(color);
        }
        if (label2 != null)
        {
            label2.setForeground(color);
        }
        if (label3 != null)
        {
            label3.setForeground(color);
        }
    }

    @Override
    synchronized public void setBackground(Color color)
    {
        if (label1 != null)
        {
            label1.setBackground(color);
        }
        if (label2 != null)
        {
            label2.setBackground(color);
        }
        if (label3 != null)
        {
            label3.setBackground(color);
        }
    }
}
