package dorrara;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Shows the album image being transmitted inside the preview's monitor panel. The panel's
 * GridLayout sizes it; the preview resizes the panel to the image first.
 */
class AlbumView extends JPanel
{
	TransmitterPreview owner;

	/**
	 * One fraction digit, cut rather than rounded, for the image size label.
	 */
	NumberFormat numFormat;

	private BufferedImage image;

	AlbumView(TransmitterPreview owner)
	{
		super();

		this.owner		= owner;

		numFormat = NumberFormat.getInstance();
		numFormat.setGroupingUsed(false);
		numFormat.setRoundingMode(RoundingMode.DOWN);
		numFormat.setMinimumFractionDigits(1);
		numFormat.setMaximumFractionDigits(1);
	}

	void setImage(BufferedImage image)
	{
		this.image = image;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, null);
	}
}
