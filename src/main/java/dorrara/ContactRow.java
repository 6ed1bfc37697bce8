/*
 * Shows one contact as a row of three fixed-width labels (email, first name, last name), built
 * once from the Contact passed to the constructor; colors set on the row are passed on to those
 * labels.
 */
package dorrara;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ContactRow extends JPanel 
{
    private Contact contact;
    private JLabel labelEmail;
    private JLabel labelFirstName;
    private JLabel labelLastName;

    ContactRow(Contact contact)
    {
        super();
        this.contact = contact;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        labelEmail = new JLabel(contact.getEmail(), SwingConstants.LEFT);
        labelFirstName = new JLabel(contact.getFirstName(), SwingConstants.LEFT);
        labelLastName = new JLabel(contact.getLastName(), SwingConstants.LEFT);
        // Preferred widths of 200, 77 and 77 pixels keep the columns lined up when several rows
        // are stacked under a left-aligned FlowLayout.
        labelEmail.setPreferredSize(new java.awt.Dimension(200, 14));
        labelFirstName.setPreferredSize(new java.awt.Dimension(77, 14));
        labelLastName.setPreferredSize(new java.awt.Dimension(77, 14));
        // Labels are transparent by default, so without this the color set through setBackground
        // would not be painted.
        labelEmail.setOpaque(true);
        labelFirstName.setOpaque(true);
        labelLastName.setOpaque(true);
        this.add(labelEmail);
        this.add(labelFirstName);
        this.add(labelLastName);
    }

    synchronized Contact getContact()
    {
        return contact;
    }

    @Override
    public Insets getInsets()
    {
        // Negative top and bottom insets of 5 pull the labels toward the row's edges, so stacked
        // rows sit closer together.
        return new Insets(-5, 0, -5, 0);
    }
    
    @Override
    synchronized public void setForeground(Color color)
    {
        // The null checks matter because the JPanel constructor can call this override during
        // look-and-feel setup, before any label exists; the panel's own color is never changed.
        if (labelEmail != null)
        {
            labelEmail.setForeground(color);
        }
        if (labelFirstName != null)
        {
            labelFirstName.setForeground(color);
        }
        if (labelLastName != null)
        {
            labelLastName.setForeground(color);
        }
    }

    @Override
    synchronized public void setBackground(Color color)
    {
        if (labelEmail != null)
        {
            labelEmail.setBackground(color);
        }
        if (labelFirstName != null)
        {
            labelFirstName.setBackground(color);
        }
        if (labelLastName != null)
        {
            labelLastName.setBackground(color);
        }
    }
}
