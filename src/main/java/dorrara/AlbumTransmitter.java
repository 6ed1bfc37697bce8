package dorrara;

import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Sends the album's current image. refresh() has its worker thread encode the scaled image as
 * JPEG at the source's quality; the bytes go to the attached transmitter preview and, as frame
 * 25112, to every call added as a target. stop() drops the preview and the targets but the
 * worker keeps encoding, so a later attach() finds the current image.
 */
class AlbumTransmitter implements Runnable
{
	final ImageSource source;
	private TransmitterPreview preview;
	private Vector targets;
	private byte[] imageBytes;
	private boolean pending;

	AlbumTransmitter( ImageSource source)
	{
		this.source		= source;
		targets			= new Vector();
	}

	/**
	 * Starts the worker thread, which ends with the program.
	 */
	void start()
	{
		Thread worker	= new Thread( this, "AlbumTransmitter");
		worker.setDaemon( true);
		worker.start();
	}

	/**
	 * Asks the worker to encode the current image again. Requests made while it encodes are
	 * served by one more encoding.
	 */
	synchronized void refresh()
	{
		pending			= true;
		notifyAll();
	}

	public void run()
	{
		while( true)
		{
			synchronized( this)
			{
				while( !pending)
				{
					try
					{
						wait();
					}
					catch( InterruptedException e)
					{
						return;
					}
				}
				pending		= false;
			}

			BufferedImage image	= source.getScaledImage();

			if( image == null)
				continue;

			// A zoomed view is cropped from the original image, so it is bounded here as a
			// loaded image is.
			byte[] bytes	= MediaUtils.encodeJpeg( source.scaleImage( image, source.getMaxDimension()), getQuality());

			if( bytes == null)
				continue;

			TransmitterPreview view;

			synchronized( this)
			{
				imageBytes	= bytes;
				view		= preview;
			}

			if( view != null)
				view.update( bytes, true);

			transmit();
		}
	}

	/**
	 * Shows the album feed on the preview and sends it to the calls already in progress.
	 */
	void attach( TransmitterPreview preview)
	{
		Vector calls	= source.dorraRa.getListModel().getActiveCalls();
		byte[] bytes;

		synchronized( this)
		{
			this.preview	= preview;

			for( int i = 0; i < calls.size(); i++)
			{
				ConnectionThread target	= ( (Contact) calls.elementAt( i)).getMediaSource();

				if( target != null)
					addTarget( target);
			}

			bytes			= imageBytes;
		}

		if( bytes != null)
		{
			preview.update( bytes, true);
			transmit();
		}
	}

	synchronized void addTarget( ConnectionThread target)
	{
		if( !targets.contains( target))
			targets.addElement( target);
	}

	/**
	 * Sends the current image to every target.
	 */
	void transmit()
	{
		byte[] bytes;
		Object[] list;

		synchronized( this)
		{
			bytes			= imageBytes;
			list			= targets.toArray();
		}

		if( bytes == null)
			return;

		for( int i = 0; i < list.length; i++)
			( (ConnectionThread) list[ i]).sendBytes( bytes);
	}

	/**
	 * Ends the feed: no preview and no targets any more.
	 */
	synchronized void stop()
	{
		preview			= null;
		targets.removeAllElements();
	}

	float getQuality()
	{
		return source.getQuality();
	}

	/**
	 * Sets the source's quality and encodes the image again at it.
	 */
	void setQuality( float quality)
	{
		source.setQuality( quality);
		refresh();
	}
}
