/*
 * Sends selected streams of a JMF Processor's push-buffer output over RTP, with one RTPManager and
 * SendStream for each stream whose format is an instance of the given format class. Ports come
 * from the shared PortManager pool and are recorded in sessionAddresses or remoteSessionAddresses
 * so cancel can return them. The constructor builds the sessions and a local preview target, and
 * leaseLocalPorts and leaseRemotePorts add further targets. startStreams begins sending, and
 * cancel releases ports, closes streams and disposes managers, after which the object is not
 * usable.
 */
package dorrara;

import java.net.InetAddress;
import java.util.Vector;

import javax.media.Codec;
import javax.media.Control;
import javax.media.Format;
import javax.media.Owned;
import javax.media.Processor;
import javax.media.control.BitRateControl;
import javax.media.control.QualityControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.InvalidSessionAddressException;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.rtcp.SourceDescription;

/**
 * RTP transmitter object for sending data provided by a Processor.
 */
class RtpTransmitter implements Cancellable {

    private Class formatClass;
    private SourceDescription sourceDescription;
    private Processor processor;
    private InetAddress address;
    /**
     * One port per selected stream, overwritten by each leaseLocalPorts call, so it holds only the
     * latest local ports while earlier ones stay in sessionAddresses.
     */
    private int[] localPorts;
    /**
     * Every locally bound address: each stream's own session address and each local target, all
     * returned to the pool by cancel.
     */
    private Vector sessionAddresses;
    private Vector remoteSessionAddresses;
    private PortManager portPool;
    private PushBufferDataSource dataSource;
    private PushBufferStream[] streams, selectedStreams;
    /**
     * streamIndices[j] is the position in streams of the j-th selected stream, which
     * createSendStream needs.
     */
    private int[] streamIndices;
    private RTPManager[] managers;
    private SendStream[] sendStreams;
    /**
     * Number of selected streams; 0 when nothing matches or setup failed before counting, which
     * makes every per-stream loop do nothing.
     */
    private int streamCount;
    private boolean started;

    /**
     * Creates a new instance of RtpTransmitter.
     * @param processor JMF Processor instance.
     * @param address Host address for the local media source.
     * @param formatClass Class of the desired data streams.
     * @param description Description text for the media streams.
     * 
     */
    RtpTransmitter(Processor processor, InetAddress address, Class formatClass, String description) {
        // reset runs before the fields are assigned because it clears processor; reversing the
        // order would leave processor null.
        reset();
        this.processor = processor;
        this.address = address;
        this.formatClass = formatClass;
        portPool = PortManager.getInstance();
        sessionAddresses = new Vector();
        remoteSessionAddresses = new Vector();
        // One CNAME source description carrying the caller's text, attached to every send stream.
        sourceDescription = new SourceDescription(SourceDescription.SOURCE_DESC_CNAME, description, 1, false);
        initStreams();
    }
    
    private void reset() {
        processor = null;
        streams = null;
        selectedStreams = null;
        streamIndices = null;
        managers = null;
        sendStreams = null;
        started = false;
    }
    
    private void initStreams() {

        try {
            
            // The cast requires a push-buffer output; any other kind throws, is printed below and
            // leaves streamCount at 0.
            dataSource = (PushBufferDataSource) processor.getDataOutput();
            streams = dataSource.getStreams();
            // Two passes: the first counts matching streams to size the arrays, the second fills
            // them. With streams [audio, video, video] and VideoFormat.class, count is 2 and
            // streamIndices becomes {1, 2}.
            int count = 0;
            for (int i=0; i < streams.length; i++) {
                if (formatClass.isInstance(streams[i].getFormat())) count++;
            }
            selectedStreams = new PushBufferStream[count];
            streamIndices = new int[count];
            int j = 0;
            for (int i=0; i < streams.length; i++) {
                if (formatClass.isInstance(streams[i].getFormat())) {
                    selectedStreams[j] = streams[i];
                    streamIndices[j] = i;
                    j++;
                }
            }
            streamCount = selectedStreams.length;
            // No matching stream means no managers, send streams or port arrays are created.
            if (streamCount == 0) return;
        
            managers = new RTPManager[streamCount];
            sendStreams = new SendStream[streamCount];
            localPorts = new int[streamCount];

            for (int i=0; i < streamCount; i++) {

                // Each stream takes two pool ports: one for the manager's own session and one for
                // the local preview target it sends to.
                SessionAddress session = new SessionAddress(address, portPool.acquireFreePort(false));
                // keep session addresses for later
                sessionAddresses.addElement(session);
                // create addresses (loopback and local)
                localPorts[i] = portPool.acquireFreePort(false);
                SessionAddress localSession = new SessionAddress(address, localPorts[i]);
                sessionAddresses.addElement(localSession);
                managers[i] = RTPManager.newInstance();
                System.out.println("TRNSMITTER: --------------------------------> created local session address:   " + session.getDataHostAddress() + ":" + session.getDataPort());
                System.out.println("TRNSMITTER: --------------------------------> created preview session address: " + localSession.getDataHostAddress() + ":" + localSession.getDataPort());
                managers[i].initialize(session);
                // initially add local address
                managers[i].addTarget(localSession);
                // createSendStream takes the index within the whole data source, hence
                // streamIndices[i] rather than i.
                sendStreams[i] = managers[i].createSendStream(dataSource, streamIndices[i]);
                sendStreams[i].setSourceDescription(new SourceDescription[] { sourceDescription });
                
            }

        }
        catch (InvalidSessionAddressException e) {
            System.err.println(e.getMessage());
            System.err.println(portPool.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Leases local ports for receiving the broadcast stream.
     * @return Port numbers.
     */
    synchronized int[] leaseLocalPorts() {
        // Adds one more local target per stream on fresh ports. On any error it returns null, but
        // targets already added stay in place and their addresses stay recorded for cancel.
        try {
            for (int i=0; i < streamCount; i++) {
                localPorts[i] = portPool.acquireFreePort(false);
                SessionAddress localSession = new SessionAddress(address, localPorts[i]);
                sessionAddresses.addElement(localSession);
                managers[i].addTarget(localSession);
            }
            // Returns the field itself, so the array a caller holds changes on the next lease.
            return localPorts;
        }
        catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Leases a set of ports for receiving a stream from a remote host
     * and sets the ports as available streaming targets.
     * @param remoteHost Address of the host that acquires the stream.
     * @param dataSourceId Client instance string.
     * @return Port numbers of the set of ports for receiving the stream.
     */
    synchronized int[] leaseRemotePorts(InetAddress remoteHost, String dataSourceId) {
        // Takes one pool port per stream for the remote host and adds it as a target of that
        // stream's manager; port i in the result belongs to stream i.
        try {
            int[] ports = new int[streamCount];
            for (int i=0; i < streamCount; i++) {
                ports[i] = portPool.acquireFreePort(false);
                SessionAddress remoteSession = new SessionAddress(remoteHost, ports[i]);
                System.out.println("=============================> TRANSMITTER leased new port: " + remoteSession.getDataAddress().getHostAddress() + ":" + remoteSession.getDataPort());
                remoteSessionAddresses.addElement(remoteSession);
                managers[i].addTarget(remoteSession);
            }
            return ports;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes all remote receiver ports established by leaseRemotePorts.
     */
    synchronized void releaseRemotePorts() {
        // removeElementAt(i--) keeps the index on the next element, so the loop drains the whole
        // vector; an exception for one address is swallowed and the loop moves on.
        for (int i=0; i < remoteSessionAddresses.size(); i++) {
            try {
                SessionAddress remoteSession = (SessionAddress) remoteSessionAddresses.elementAt(i);
                System.out.println("---------------------------------------> TRANSMITTER returning PORT: " + remoteSession.getDataPort());
                portPool.releasePort(remoteSession.getDataPort());
                remoteSessionAddresses.removeElementAt(i--);
                for (int j=0; j < streamCount; j++) {
                    managers[j].removeTarget(remoteSession, null);
                }
            }
            catch (Exception e) {}
        }
    }

    /** 
     * Starts the streaming.
     */
    void startStreams() {
        // started is set only when every send stream starts without throwing; a failure ends the
        // loop silently and leaves later streams unstarted.
        try {
            for (int i = 0; i < streamCount; i++) {
                sendStreams[i].start();
            }   
            started = true;
        }
        catch (Exception e) {}
    }

    /**
     * Returns the local port numbers.
     * @return The port numbers of the local receivers.
     */
    int[] getLocalPorts() {
        return localPorts;
    }

    /**
     * Returns the quality control instance for the JPEG encoder, if available.
     * Used to change the JPEG encoder properties.
     * @return The quality control object.
     */
    QualityControl getQualityControl() {
        // Scans the processor controls for a QualityControl owned by a codec that lists a JPEG
        // output among the formats it reports for a null input. The break leaves only the inner
        // loop, so when several match the last one wins. Returns null when none matches or on
        // error.
        QualityControl qc = null;
        try {
            Control[] controls = processor.getControls();
            Format jpegOutputFormat = new VideoFormat(VideoFormat.JPEG);
            for (int i=0; i < controls.length; i++) {
                if (controls[i] instanceof QualityControl && controls[i] instanceof Owned) {
                    Object owner = ((Owned) controls[i]).getOwner();
                    if (owner instanceof Codec) {
                        Codec codec = (Codec) owner;
                        Format[] formats = codec.getSupportedOutputFormats(null);
                        for (int j=0; j < formats.length; j++) {
                            if (formats[j].matches(jpegOutputFormat)) {
                                qc = (QualityControl) controls[i];
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.err.println(e);
        }
        return qc;
    }
    
    /**
     * Returns the bit rate control instance for the h263 encoder, if available.
     * Used to change the h263 encoder properties.
     * @return The bit rate control object.
     */
    BitRateControl getBitRateControl() {
        // Same search as getQualityControl, but for a BitRateControl whose owning codec can output
        // H.263 for RTP.
        BitRateControl brc = null;
        try {
            Control[] controls = processor.getControls();
            Format h263OutputFormat = new VideoFormat(VideoFormat.H263_RTP);
            for (int i=0; i < controls.length; i++) {
                if (controls[i] instanceof BitRateControl && controls[i] instanceof Owned) {
                    Object owner = ((Owned) controls[i]).getOwner();
                    if (owner instanceof Codec) {
                        Codec codec = (Codec) owner;
                        Format[] formats = codec.getSupportedOutputFormats(null);
                        for (int j=0; j < formats.length; j++) {
                            if (formats[j].matches(h263OutputFormat)) {
                                brc = (BitRateControl) controls[i];
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.err.println(e);
        }
        return brc;
    }
    
    
    /**
     * Stops and closes the session. Releases all associated resources.
     * This object should be discarded then.
     */
    @Override
    public synchronized void cancel() {
        
        // release all ports
        for (int i=0; i < sessionAddresses.size(); i++) {
            // Removing with i-- keeps the loop on index 0, so every recorded local address,
            // session and preview alike, is returned to the pool.
            SessionAddress s = (SessionAddress) sessionAddresses.elementAt(i);
            System.out.println("---------------------------------------> TRANSMITTER returning PORT: " + s.getDataPort());
            portPool.releasePort(s.getDataPort());
            sessionAddresses.removeElementAt(i--);
        }

        // Remote ports still leased are returned the same way, so releaseRemotePorts need not be
        // called first.
        for (int i=0; i < remoteSessionAddresses.size(); i++) {
            SessionAddress s = (SessionAddress) remoteSessionAddresses.elementAt(i);
            System.out.println("---------------------------------------> TRANSMITTER returning PORT: " + s.getDataPort());
            portPool.releasePort(s.getDataPort());
            remoteSessionAddresses.removeElementAt(i--);
        }
        
        // stop and close streams
        for (int i=0; i < streamCount; i++) {
            // Each teardown step has its own try, so one failing stream or manager does not stop
            // the rest.
            try { sendStreams[i].close(); } catch (Exception e) {}
            try { managers[i].removeTargets(null); } catch (Exception e) {}
            try { managers[i].dispose(); } catch (Exception e) {}
        }
        
        // reset drops the processor and the stream and manager arrays, so the instance should not
        // be used again.
        reset();
        
    }

}
