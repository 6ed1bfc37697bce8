/*
 * Shows one row of two labels side by side, a bold narrow left label and a wider right label, both
 * drawn in one shared color. The constructor builds the row; update later replaces the right text
 * and the color, passing the color through the overridden setForeground, which reads only the
 * stored field.
 */
package dorrara;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ColoredLabelRow extends JPanel
{
	private JLabel leftLabel;
	private JLabel rightLabel;
	private Color color;
	final TestResultListModel listModel;

	ColoredLabelRow(final TestResultListModel listModel, String left, String right, Color color)
	{
		super();
		this.listModel	= listModel;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		leftLabel		= new JLabel(left, JLabel.RIGHT);
		rightLabel		= new JLabel(right, JLabel.LEFT);
		
		if ( color != null)
			this.color = color;
		else
			this.color = getForeground();

		leftLabel.setFont(leftLabel.getFont().deriveFont(Font.BOLD));
		leftLabel.setPreferredSize(new Dimension(40, 14));
		rightLabel.setPreferredSize(new Dimension(280, 14));
		leftLabel.setOpaque(true);
		rightLabel.setOpaque(true);
		add(leftLabel);
		add(rightLabel);
	}

	synchronized void update( String text, Color color)
	{
		if(rightLabel != null)
		{
			rightLabel.setText(text);
		}
		
		this.color		= color;
		setForeground(color);
	}

	/**
	 * Negative top and bottom insets of 5 pixels let the layout pull the labels into the row's
	 * padding, so stacked rows sit closer together.
	 */
	public Insets getInsets()
	{
		return new Insets(-5, 0, -5, 0);
	}

	/**
	 * The argument is not read: both labels take the stored color field, so a caller sets that
	 * field first, as update does. The null checks cover calls made while the JPanel constructor
	 * installs look-and-feel colors, before the labels exist.
	 */
	public synchronized void setForeground(Color color)
	{
		if(leftLabel != null)
		{
			leftLabel.setForeground(this.color);
		}

		if(rightLabel != null)
		{
			rightLabel.setForeground(this.color);
		}
	}

	public synchronized void setBackground(Color color)
	{
		if (leftLabel != null)
		{
			leftLabel.setBackground(color);
		}
		if(rightLabel != null)
		{
			rightLabel.setBackground(color);
		}
	}
}
