/*
 * Window listener for a MessageDialog that acts only on the closing request; other window events
 * keep WindowAdapter's empty defaults.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MessageDialogCloser extends WindowAdapter
{
	MessageDialog		owner;

	MessageDialogCloser(MessageDialog owner)
	{
		super();

		this.owner			= owner;
	}

	/**
	 * All closing handling is left to owner.onWindowClosing.
	 */
	public void windowClosing(WindowEvent e)
	{
		owner.onWindowClosing(e);
	}
}
