package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewActionListener implements ActionListener
{
	TransmitterPreview owner;

	PreviewActionListener(TransmitterPreview owner)
	{
		this.owner		= owner;
	}

	/**
	 * Passes every action event to the owner through TransmitterPreview.access$400.
	 */
	public void actionPerformed(ActionEvent e)
	{
		TransmitterPreview.access$400(owner, e);
	}
}
