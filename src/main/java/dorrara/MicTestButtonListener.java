package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MicTestButtonListener implements ActionListener
{
	TransmitterPreview owner;

	MicTestButtonListener(TransmitterPreview owner)
	{
		this.owner		= owner;
	}

	/**
	 * Passes every action event to the owner's onMicTestClicked.
	 */
	public void actionPerformed(ActionEvent e)
	{
		owner.onMicTestClicked(e);
	}
}
