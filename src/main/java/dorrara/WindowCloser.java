package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloser extends WindowAdapter
{
	TransmitterPreview owner;

	WindowCloser(TransmitterPreview owner)
	{
		super();

		this.owner		= owner;
	}

	public void windowClosing(WindowEvent e)
	{
		// Passes window closing to the owner's onWindowClosing.
		owner.onWindowClosing(e);
	}
}
