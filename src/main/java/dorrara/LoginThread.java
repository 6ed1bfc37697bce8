/*
 * Runs the server login off the calling thread and stores the outcome in the owning LogonDialog's
 * connected flag. It shows the error only for an interactive logon that was not cancelled, then
 * always notifies the dialog.
 */
package dorrara;

import javax.swing.JOptionPane;

class LoginThread extends Thread
{
	final LogonDialog owner;

	LoginThread( LogonDialog owner)
	{
		super();

		this.owner		= owner;
	}

	public synchronized void run()
	{
		RequestResult result = owner.dorraRa.getServerMessenger().login( owner.accntName, owner.password);

		if(result.error)
		{
			owner.connected = false;

			if( owner.interactive && !owner.cancelled)
			{
				JOptionPane.showMessageDialog(owner, (String ) result.content, result.title, JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			// result is data, not error
			owner.connected = true;
		}

		owner.onLogonFinished();
	}
}
