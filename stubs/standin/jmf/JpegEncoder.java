// Stand-in for a JPEG video encoder plug-in, which this JMF lacks (it has only decoders). It
// encodes RGB frames to JPEG with ImageIO; JMF's own JPEG packetizer then makes JPEG/RTP of them.
// Registered as a JMF codec by standin.jmf.Setup. Its quality is set through JpegQualityControl.
package standin.jmf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.ResourceUnavailableException;
import javax.media.format.JPEGFormat;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;

import org.w3c.dom.NodeList;

public class JpegEncoder implements Codec
{
    private static final Format[] INPUT_FORMATS = {
        new RGBFormat(null, Format.NOT_SPECIFIED, Format.byteArray, Format.NOT_SPECIFIED, 24,
                      Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, Format.NOT_SPECIFIED),
        new RGBFormat(null, Format.NOT_SPECIFIED, Format.intArray, Format.NOT_SPECIFIED, 32,
                      Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, Format.NOT_SPECIFIED) };

    private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

    private final JpegQualityControl qualityControl = new JpegQualityControl(this);
    private RGBFormat inputFormat;
    private VideoFormat outputFormat;
    private ImageWriter writer;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private BufferedImage image;

    public String getName()
    {
        return "JPEG Encoder (ImageIO)";
    }

    public Format[] getSupportedInputFormats()
    {
        return INPUT_FORMATS;
    }

    /**
     * JPEG in the input's size, and also cut down to multiples of 8 (the size JPEG/RTP takes)
     * when the input's size is not.
     */
    public Format[] getSupportedOutputFormats(Format input)
    {
        if (input == null)
            return new Format[] { new JPEGFormat() };
        if (!(input instanceof RGBFormat) || !accepts(input))
            return new Format[0];
        VideoFormat in = (VideoFormat) input;
        Dimension size = in.getSize();
        if (size == null)
            return new Format[] { jpegFormat(null, in.getFrameRate(), qualityControl.getQFactor()) };
        // Integer division rounds down: 322x242 gives 320x240, and toImage then copies only the
        // top-left 320x240, dropping two columns and two rows instead of scaling.
        Dimension cut = new Dimension(size.width / 8 * 8, size.height / 8 * 8);
        if (cut.equals(size) || cut.width == 0 || cut.height == 0)
            return new Format[] { jpegFormat(size, in.getFrameRate(), qualityControl.getQFactor()) };
        return new Format[] { jpegFormat(size, in.getFrameRate(), qualityControl.getQFactor()),
                              jpegFormat(cut, in.getFrameRate(), qualityControl.getQFactor()) };
    }

    /**
     * The Q value (1 to 99) goes into the format: JMF's JPEG/RTP packetizer sends it, and the
     * receiver rebuilds the quantization tables from it.
     */
    private static JPEGFormat jpegFormat(Dimension size, float frameRate, int q)
    {
        return new JPEGFormat(size, Format.NOT_SPECIFIED, Format.byteArray, frameRate, q,
                              JPEGFormat.DEC_420);
    }

    private static boolean accepts(Format format)
    {
        for (int i = 0; i < INPUT_FORMATS.length; i++)
            if (format.matches(INPUT_FORMATS[i]))
                return true;
        return false;
    }

    public Format setInputFormat(Format format)
    {
        if (!(format instanceof RGBFormat) || !accepts(format))
            return null;
        inputFormat = (RGBFormat) format;
        return format;
    }

    public Format setOutputFormat(Format format)
    {
        if (!(format instanceof VideoFormat) || !format.matches(new VideoFormat(VideoFormat.JPEG)))
            return null;
        outputFormat = (VideoFormat) format;
        return format;
    }

    public void open() throws ResourceUnavailableException
    {
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext())
            throw new ResourceUnavailableException("no ImageIO JPEG writer");
        writer = (ImageWriter) writers.next();
    }

    public void close()
    {
        if (writer != null)
            writer.dispose();
        writer = null;
        image = null;
    }

    /**
     * Nothing to clear: each frame overwrites every pixel of the reused image and resets the byte
     * buffer before encoding.
     */
    public void reset()
    {
    }

    public Object[] getControls()
    {
        return new Object[] { qualityControl };
    }

    public Object getControl(String type)
    {
        try
        {
            if (Class.forName(type).isInstance(qualityControl))
                return qualityControl;
        }
        catch (ClassNotFoundException e)
        {
        }
        return null;
    }

    public int process(Buffer in, Buffer out)
    {
        out.setTimeStamp(in.getTimeStamp());
        out.setDuration(in.getDuration());
        out.setSequenceNumber(in.getSequenceNumber());
        // Each frame is a whole JPEG picture, so every output is flagged as a key frame.
        out.setFlags(in.getFlags() | Buffer.FLAG_KEY_FRAME);
        out.setHeader(null);
        if (in.isEOM())
        {
            out.setLength(0);
            out.setEOM(true);
            return BUFFER_PROCESSED_OK;
        }
        if (in.isDiscard() || in.getLength() <= 0)
        {
            out.setDiscard(true);
            return BUFFER_PROCESSED_OK;
        }
        RGBFormat format = in.getFormat() instanceof RGBFormat ? (RGBFormat) in.getFormat() : inputFormat;
        Dimension size = outputFormat != null && outputFormat.getSize() != null
            ? outputFormat.getSize() : format.getSize();
        try
        {
            toImage(in, format, size);
            int q = qualityControl.getQFactor();
            byte[] jpeg = encode(q);
            Object data = out.getData();
            byte[] target = data instanceof byte[] && ((byte[]) data).length >= jpeg.length
                ? (byte[]) data : new byte[jpeg.length];
            System.arraycopy(jpeg, 0, target, 0, jpeg.length);
            out.setData(target);
            out.setOffset(0);
            out.setLength(jpeg.length);
            out.setFormat(jpegFormat(size, format.getFrameRate(), q));
            return BUFFER_PROCESSED_OK;
        }
        catch (IOException | RuntimeException e)
        {
            out.setDiscard(true);
            return BUFFER_PROCESSED_FAILED;
        }
    }

    /**
     * Copies the frame (top-left part of the given size) into an opaque TYPE_INT_RGB image: the
     * ImageIO JPEG writer refuses images with alpha.
     */
    private void toImage(Buffer in, RGBFormat format, Dimension size)
    {
        if (image == null || image.getWidth() != size.width || image.getHeight() != size.height)
            image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        int width = format.getSize().width;
        int height = format.getSize().height;
        int pixelStride = format.getPixelStride();
        int lineStride = format.getLineStride();
        boolean flipped = format.getFlipped() == Format.TRUE;
        int[] row = new int[size.width];
        Object data = in.getData();
        int offset = in.getOffset();
        if (data instanceof byte[])
        {
            byte[] pixels = (byte[]) data;
            if (pixelStride == Format.NOT_SPECIFIED)
                pixelStride = 3;
            if (lineStride == Format.NOT_SPECIFIED)
                lineStride = width * pixelStride;
            // Byte masks give 1-based positions within a pixel: the camera's red 3, green 2, blue
            // 1 become offsets 2, 1, 0, so the bytes are read as blue, green, red.
            int r = format.getRedMask() - 1;
            int g = format.getGreenMask() - 1;
            int b = format.getBlueMask() - 1;
            for (int y = 0; y < size.height; y++)
            {
                int line = offset + (flipped ? height - 1 - y : y) * lineStride;
                for (int x = 0; x < size.width; x++)
                {
                    int p = line + x * pixelStride;
                    row[x] = (pixels[p + r] & 0xFF) << 16 | (pixels[p + g] & 0xFF) << 8 | pixels[p + b] & 0xFF;
                }
                image.setRGB(0, y, size.width, 1, row, 0, size.width);
            }
        }
        else
        {
            int[] pixels = (int[]) data;
            if (pixelStride == Format.NOT_SPECIFIED)
                pixelStride = 1;
            if (lineStride == Format.NOT_SPECIFIED)
                lineStride = width * pixelStride;
            int rm = format.getRedMask();
            int gm = format.getGreenMask();
            int bm = format.getBlueMask();
            int rs = Integer.numberOfTrailingZeros(rm);
            int gs = Integer.numberOfTrailingZeros(gm);
            int bs = Integer.numberOfTrailingZeros(bm);
            for (int y = 0; y < size.height; y++)
            {
                int line = offset + (flipped ? height - 1 - y : y) * lineStride;
                for (int x = 0; x < size.width; x++)
                {
                    int p = pixels[line + x * pixelStride];
                    row[x] = ((p & rm) >>> rs & 0xFF) << 16 | ((p & gm) >>> gs & 0xFF) << 8 | (p & bm) >>> bs & 0xFF;
                }
                image.setRGB(0, y, size.width, 1, row, 0, size.width);
            }
        }
    }

    /**
     * Encodes the image with the standard JPEG tables scaled to the quality as RFC 2435 (JPEG/RTP)
     * does, so a receiver that rebuilds the tables from the Q value gets the same ones.
     */
    private byte[] encode(int q) throws IOException
    {
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(JPEG_METADATA);
        NodeList tables = tree.getElementsByTagName("dqtable");
        for (int i = 0; i < tables.getLength(); i++)
        {
            IIOMetadataNode table = (IIOMetadataNode) tables.item(i);
            boolean chroma = !"0".equals(table.getAttribute("qtableId"));
            table.setUserObject(scaled(chroma ? JPEGQTable.K2Chrominance : JPEGQTable.K1Luminance, q));
        }
        metadata.setFromTree(JPEG_METADATA, tree);
        bytes.reset();
        ImageOutputStream stream = new MemoryCacheImageOutputStream(bytes);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(image, null, metadata), null);
        stream.close();
        return bytes.toByteArray();
    }

    private static JPEGQTable scaled(JPEGQTable table, int q)
    {
        // For q 75 the factor is 50, so a table entry of 16 becomes (16*50+50)/100 = 8; for q 10
        // it is 500 and 16 becomes 80.
        int factor = q < 50 ? 5000 / q : 200 - q * 2;
        int[] values = table.getTable();
        for (int i = 0; i < values.length; i++)
            values[i] = Math.max(1, Math.min(255, (values[i] * factor + 50) / 100));
        return new JPEGQTable(values);
    }
}
