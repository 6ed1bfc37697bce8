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
		// Passes every change event to the owner's onQualityChanged.
		owner.onQualityChanged(e);
	}
}
