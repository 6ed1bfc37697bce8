package dorrara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QualitySliderListener implements ChangeListener
{
	TransmitterPreview owner;

	QualitySliderListener(TransmitterPreview owner)
	{
		this.owner		= owner;
	}

	public void stateChanged( ChangeEvent e)
	{
		// Passes every change event to the owner's onQualityChanged.
		owner.onQualityChanged(e);
	}
}
