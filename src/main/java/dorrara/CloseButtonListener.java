package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener
{
	TransmitterPreview owner;

	CloseButtonListener(TransmitterPreview owner)
	{
		this.owner		= owner;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Passes every action event to the owner's onCloseClicked.
		owner.onCloseClicked(e);
	}
}
