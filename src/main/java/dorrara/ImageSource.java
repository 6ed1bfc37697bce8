/*
 * Loads an image and keeps it at three sizes while handling display, cropping, zoom, rotation and
 * tone changes, and it also serves as a quality setting. originalImage holds the full-resolution
 * pixels that every edit rewrites; scaledImage is bounded by maxDimension or holds the current
 * crop; displayImage is fitted to maxSize and shown by the ImagePanel. After each change the
 * AlbumTransmitter is told to refresh. An image must be loaded before zoom, crop or tone methods
 * run, because they read originalImage and imageGeometry.
 */
package dorrara;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.media.control.QualityControl;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class ImageSource implements QualityControl
{
	DorraRa dorraRa;
	private Canvas canvas;
	private MediaTracker mediaTracker;
	private int maxDimension;
	boolean dimensionChanged;
	private String fileName;
	private int imageType;	// one of BufferedImage.TYPE_*
	BufferedImage originalImage;
	BufferedImage scaledImage;
	private BufferedImage displayImage;
	ViewportLayout imageGeometry;
	Dimension screenSize;
	Dimension maxSize;
	ImagePanel view;
	float quality;
	private Properties settings;
	private boolean loaded;
	boolean fitWindow;
	private AlbumTransmitter refresher;
	private WindowDragListener mouseController;

	public ImageSource( DorraRa dorraRa, Dimension maxSize)
	{
		this.dorraRa		= dorraRa;
		this.maxSize		= maxSize;
		screenSize			= dorraRa.toolkit.getScreenSize();
		canvas				= new Canvas();
		mediaTracker		= new MediaTracker( canvas);
		settings			= Settings.getSettings();

		// A missing or non-numeric setting makes valueOf throw, and that selects the default.
		try
		{
			maxDimension	= Integer.valueOf( settings.getProperty( "album.image.maxdimension")).intValue();
		}
		catch(Exception e)
		{
			maxDimension	= 800;	// default value
		}

		view				= new ImagePanel( this);
		mouseController		= new WindowDragListener( this);
		view.addMouseListener( mouseController);
		view.addMouseMotionListener( mouseController);
		view.addMouseWheelListener( mouseController);
		refresher			= new AlbumTransmitter( this);
		refresher.start();

		try
		{
			quality			= Float.valueOf( settings.getProperty( "transmitter.image.quality")).floatValue();
		}
		catch(Exception e)
		{
			quality			= 0.5f;	// default value
		}
	}

	synchronized boolean loadImage( String fileName)
	{
		try
		{
			// The limit is read again on each load so that a changed setting takes effect;
			// dimensionChanged records that it moved.
			int newMaxDimension = Integer.valueOf( settings.getProperty( "album.image.maxdimension")).intValue();

			if ( newMaxDimension != maxDimension)
			{
				maxDimension		= newMaxDimension;
				dimensionChanged	= true;
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			String upperCaseName	= fileName.toUpperCase();

			// JPEGs are loaded through the toolkit, with MediaTracker blocking until decoding
			// finishes, and then copied into an opaque RGB buffer. Other formats go through
			// ImageIO, whose null result for an unknown format fails at the transparency check and
			// makes the method return false.
			if( upperCaseName.endsWith( ".JPG") || upperCaseName.endsWith( ".JPEG"))
			{
				Image img			= dorraRa.toolkit.getImage( fileName);
				mediaTracker.addImage( img, 0);

				try
				{
					mediaTracker.waitForID(0);
				}
				catch(InterruptedException ex)
				{
					return false;
				}

				mediaTracker.removeImage( img);
				originalImage		= new BufferedImage( img.getWidth( canvas), img.getHeight( canvas), BufferedImage.TYPE_INT_RGB);
				Graphics g			= originalImage.createGraphics();
				g.drawImage( img, 0, 0, null);
				g.dispose();
			}
			else
			{
				originalImage		= ImageIO.read( new File( fileName));				
			}

			// imageType fixes the pixel layout of every buffer that scaleImage, rotateImage and
			// the tone filters create afterwards.
			imageType				= (originalImage.getTransparency() == Transparency.OPAQUE) ?
											BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			scaledImage				= scaleImage( originalImage, new Dimension( maxDimension,  maxDimension));

			// If 'fit to window' is active, scale the image to the maxDimension
			// only once to have the highest quality result.
			if( fitWindow)
				maxSize				= new Dimension( maxDimension,  maxDimension);

			displayImage			= scaleImage( originalImage, maxSize);
			view.showImage( displayImage);
			// Compute the initial view geometry
			imageGeometry			= new ViewportLayout(
										new Dimension( originalImage.getWidth(), originalImage.getHeight()),
										maxSize);

			// The file name and the last-opened setting are recorded only after the image is shown
			// and published, and the settings are saved on every successful load.
			refresher.refresh();
			this.fileName			= fileName;
			settings.setProperty( "album.lastopened", fileName);
			// update in-memory settings before saving
			Settings.saveSettings();
			loaded					= true;
			return true;
		}
		catch( OutOfMemoryError ex)
		{
			JOptionPane.showMessageDialog( dorraRa,
				"System has run out of memory.\nApplication must exit.\n",
				"Fatal Error",
				JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	void cropImage( Rectangle r)
	{
		// r is in original-image pixels. The crop replaces scaledImage, so after zooming that
		// field holds the visible region rather than the whole picture.
		scaledImage		= originalImage.getSubimage( r.x, r.y, r.width, r.height);
		displayImage	= scaleImage( scaledImage, maxSize);
		view.showImage( displayImage);
		refresher.refresh();
	}

	final void zoomIn()
	{
		// imageGeometry is null until an image has been loaded or rotated, so zooming before that
		// fails.
		imageGeometry.zoomIn();
		cropImage( imageGeometry.getViewRect());
	}

	final void zoomOut()
	{
		imageGeometry.zoomOut();
		cropImage( imageGeometry.getViewRect());
	}

	synchronized void rotate( boolean clockwise)
	{
		// Rotate the original image
		originalImage		= rotateImage( originalImage, clockwise);
		// Rezise the image to the maximum area.
		scaledImage			= scaleImage( originalImage, new Dimension( maxDimension,  maxDimension));
		// Compute the new view geometry
		imageGeometry		= new ViewportLayout(
								new Dimension( originalImage.getWidth(), originalImage.getHeight()),
								maxSize);
		// In fit-window mode the display is bounded by maxDimension and the frame is resized to
		// the result; otherwise maxSize is the bound. Rebuilding imageGeometry above discards any
		// zoom.
		Dimension displaySize	= fitWindow ? new Dimension( maxDimension,  maxDimension) : maxSize;
		// Display the image
		displayImage		= scaleImage( originalImage, displaySize);

		// If 'fit to window' is active, resize and locateon screen
		if( fitWindow)
		{
			JFrame frame	= (JFrame) ((JComponent) view.getParent()).getTopLevelAncestor();
			frame.setSize( new Dimension( displayImage.getWidth(), displayImage.getHeight()));
			Point pos		= frame.getLocation();

			// prevent that the image is moved out of the screen.
			if( pos.x < 0)
			{
				pos.x		= 0;
			}

			if( pos.y < 0)
			{
				pos.y		= 0;
			}

			// Example: on a 1280-wide screen, a frame at x 900 with a 600-wide image reaches 1500
			// > 1280, so x becomes 680. These right and bottom clamps run last, so they win when
			// the image is larger than the screen.
			if( pos.x + displayImage.getWidth() > screenSize.width)
			{
				pos.x		= screenSize.width - displayImage.getWidth();
			}

			if( pos.y + displayImage.getHeight() > screenSize.height)
			{
				pos.y		= screenSize.height - displayImage.getHeight();
			}

			frame.setLocation( pos);
		}

		view.showImage( displayImage);
		refresher.refresh();
	}

	private BufferedImage rotateImage( BufferedImage img, boolean clockwise)
	{
		int swidth			= img.getWidth();
		int sheight			= img.getHeight();
		int dwidth			= img.getHeight();
		int dheight			= img.getWidth();
		// Example: a 400x300 source gives a 300x400 destination and ramps of -50 and 50, so the
		// translated source is centred on the point the rotation turns about.
		int xramp			= (dwidth / 2) - (swidth / 2);
		int yramp			= (dheight / 2) - (sheight / 2);
		int degrees			= (clockwise) ? 90 : 270;
		BufferedImage rotated	= img;

		try
		{
			// If allocating the destination runs out of memory, rotated still refers to the
			// source, and the image comes back unrotated.
			rotated			= new BufferedImage( dwidth, dheight, imageType);
			Graphics2D g	= rotated.createGraphics();
			g.rotate( Math.toRadians( degrees), dwidth / 2, dheight / 2);
			g.translate( xramp, yramp);
			g.drawImage( img, 0, 0, swidth, sheight, null);
			g.dispose();
		}
		catch(OutOfMemoryError e)
		{
			// ignore, return original image
		}

		return rotated;
	}

	BufferedImage scaleImage( BufferedImage sourceImage, Dimension bounds)
	{
		BufferedImage res	= sourceImage;
		int sourceWidth		= sourceImage.getWidth();
		int sourceHeight	= sourceImage.getHeight();
		// The ratio is not limited to 1, but a ratio above 1 makes the targets larger than the
		// source, so the loop does not run and the source itself is returned.
		double ratio		= Math.min( (double) bounds.width / sourceWidth, (double) bounds.height / sourceHeight);
		int targetWidth		= (int) (sourceWidth * ratio);
		int targetHeight	= (int) (sourceHeight * ratio);
		int width			= sourceWidth;
		int height			= sourceHeight;

		// Each pass halves a side, clamped at its target, so bilinear filtering never shrinks by
		// more than half at once. Example: 3200x2400 into 800x800 gives ratio 0.25 and target
		// 800x600, with passes at 1600x1200 and then 800x600.
		while((width > targetWidth) || (height > targetHeight))
		{
			if(width > targetWidth)
			{
				width		= width / 2;

				if(width < targetWidth)
				{
					width	= targetWidth;
				}
			}

			if(height > targetHeight)
			{
				height		= height / 2;

				if(height < targetHeight)
				{
					height	= targetHeight;
				}
			}

			try
			{
				BufferedImage scaledBI = new BufferedImage( width, height, imageType);
				Graphics2D g = scaledBI.createGraphics();
				g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage( res, 0, 0, width, height, null);
				g.dispose();
				res = scaledBI;
			}
			catch(OutOfMemoryError e)
			{
				// On out-of-memory the last completed step is returned, which may still be larger
				// than the bounds.
				break;	// Ignore
			}
		}

		return res;
	}

	Dimension getMaxDimension()
	{
		return new Dimension( maxDimension,  maxDimension);
	}

	String getFileName()
	{
		return fileName;
	}

	boolean isFitWindow()
	{
		return fitWindow;
	}

	void setFitWindow( boolean b)
	{
		fitWindow		= b;
	}

	boolean isLoaded()
	{
		return loaded;
	}

	AlbumTransmitter getRefresher()
	{
		return refresher;
	}

	BufferedImage getScaledImage()
	{
		return scaledImage;
	}

	Component getView()
	{
		return view;
	}

	/* package */ synchronized void brighten(boolean bright)
	{
		float contrast = 0;
		// Each call adds or subtracts 10 on every color component of originalImage, clipped by
		// RescaleOp, so repeated calls build up; on any failure originalImage is left unchanged.
		float offset = bright ? 10.0f : -10.0f;
		try
		{
			RescaleOp filterRescale = new RescaleOp( 1.0f + contrast, offset, null);
			BufferedImage correctedImage = new BufferedImage(originalImage.getWidth(), originalImage.getHeight(), imageType);
			filterRescale.filter( originalImage, correctedImage);
			originalImage = correctedImage;
			cropImage( imageGeometry.getViewRect());
		}
		catch( OutOfMemoryError e) { }
		catch( Exception e) { }
	}

	/* package */ synchronized void adjustContrast(boolean increase)
	{
		// Scales each component by 1.1 or 0.9; two increases give 1.21 times the starting value
		// before clipping.
		float contrast = increase ? 1.1f : 0.9f;
		float offset = 0;
		try
		{
			RescaleOp filterRescale = new RescaleOp( contrast, offset, null);
			BufferedImage correctedImage = new BufferedImage(originalImage.getWidth(), originalImage.getHeight(), imageType);
			filterRescale.filter( originalImage, correctedImage);
			originalImage = correctedImage;
			cropImage( imageGeometry.getViewRect());
		}
		catch( OutOfMemoryError e) { }
		catch( Exception e) { }
	}

	public float getQuality()
	{
		return quality;
	}

	/**
	 * The value is stored without clamping and returned as given.
	 */
	public float setQuality( float quality)
	{
		this.quality	= quality;
		return this.quality;
	}

	public Component getControlComponent()
	{
		return null;
	}

	public float getPreferredQuality()
	{
		return 1f;
	}

	public boolean isTemporalSpatialTradeoffSupported()
	{
		return false;
	}
}
