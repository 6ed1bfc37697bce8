package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PreviewStateListener implements ChangeListener
{
	TransmitterPreview owner;

	PreviewStateListener(TransmitterPreview owner)
	{
		this.owner		= owner;
	}

	public void stateChanged( ChangeEvent e)
	{
		// Passes every change event to the owner through TransmitterPreview.access$200.
		TransmitterPreview.access$200(owner, e);
	}
}
