package dorrara;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * Video capture source placed in front of the processor. It passes the capture source's stream
 * on as its own single stream and hands every frame read to its CaptureControl, which
 * getControls lists after the capture source's controls.
 */
class BufferStreamSource extends PushBufferDataSource implements CaptureDevice, PushBufferStream,
        BufferTransferHandler {

    private PushBufferDataSource source;
    private PushBufferStream stream;
    private BufferTransferHandler transferHandler;
    private CaptureControl captureControl;

    /** Creates a new instance of BufferStreamSource */
    BufferStreamSource(PushBufferDataSource source) {
        this.source = source;
        stream = source.getStreams()[0];
        captureControl = new CaptureControl((VideoFormat) stream.getFormat());
    }

    public CaptureDeviceInfo getCaptureDeviceInfo() {
        return ((CaptureDevice) source).getCaptureDeviceInfo();
    }

    public FormatControl[] getFormatControls() {
        return ((CaptureDevice) source).getFormatControls();
    }

    public String getContentType() {
        return source.getContentType();
    }

    public void connect() throws IOException {
        source.connect();
    }

    public void disconnect() {
        source.disconnect();
    }

    public void start() throws IOException {
        source.start();
    }

    public void stop() throws IOException {
        source.stop();
    }

    public Time getDuration() {
        return source.getDuration();
    }

    public PushBufferStream[] getStreams() {
        return new PushBufferStream[] {this};
    }

    /**
     * The controls of the capture source and of its stream, then the capture control.
     */
    public Object[] getControls() {
        Object[] sourceControls = source.getControls();
        Object[] streamControls = stream.getControls();
        Object[] controls = new Object[sourceControls.length + streamControls.length + 1];
        System.arraycopy(sourceControls, 0, controls, 0, sourceControls.length);
        System.arraycopy(streamControls, 0, controls, sourceControls.length, streamControls.length);
        controls[controls.length - 1] = captureControl;
        return controls;
    }

    public Object getControl(String type) {
        try {
            Class cls = Class.forName(type);
            Object[] controls = getControls();
            for (int i = 0; i < controls.length; i++) {
                if (cls.isInstance(controls[i]))
                    return controls[i];
            }
        }
        catch (ClassNotFoundException e) {
        }
        return null;
    }

    public Format getFormat() {
        return stream.getFormat();
    }

    public ContentDescriptor getContentDescriptor() {
        return stream.getContentDescriptor();
    }

    public long getContentLength() {
        return stream.getContentLength();
    }

    public boolean endOfStream() {
        return stream.endOfStream();
    }

    /**
     * Reads a frame from the capture stream and shows it on the monitor.
     */
    public void read(Buffer buffer) throws IOException {
        stream.read(buffer);
        captureControl.showFrame(buffer);
    }

    public void setTransferHandler(BufferTransferHandler transferHandler) {
        this.transferHandler = transferHandler;
        stream.setTransferHandler(transferHandler == null ? null : this);
    }

    /**
     * Called by the capture stream when a frame is ready: the reader is told to read it here.
     */
    public void transferData(PushBufferStream pushStream) {
        BufferTransferHandler handler = transferHandler;
        if (handler != null)
            handler.transferData(this);
    }

}
