/*
 * Receives RTP media on a set of ports and plays it through a JMF Player. The constructor opens
 * one RTPManager session per port and registers this object for session and receive-stream events.
 * update builds, prefetches and starts a player for the first new stream it sees, working with a
 * MediaStateListener that decides when playback may begin and adjusts level and aspect. cancel
 * tears everything down and can be reached from the constructor's error path, from an event or
 * from outside, so each teardown step is wrapped separately.
 */
package dorrara;

import java.awt.Dimension;
import java.net.InetAddress;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.Player;
import javax.media.control.BufferControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.media.rtp.InvalidSessionAddressException;
import javax.media.rtp.Participant;
import javax.media.rtp.RTPControl;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.SessionListener;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.NewParticipantEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.RemotePayloadChangeEvent;
import javax.media.rtp.event.SessionEvent;
import javax.media.rtp.event.StreamMappedEvent;

class RtpReceiver implements ControllerListener,
         ReceiveStreamListener, SessionListener, Cancellable {

    // true if the sender is local
    private boolean local;
    /**
     * Compared with VideoFormat.class and AudioFormat.class in update to decide when the player
     * starts; for any other class the player is prefetched but not started there.
     */
    private Class formatClass;
    private MediaStateListener syncController;
    /**
     * One session per entry of ports, in the same order.
     */
    private RTPManager rtpManagers[];
    private Vector controls;
    /**
     * Only the control from the last session opened survives the loop in initSessions, so
     * configureBuffer affects that session alone.
     */
    private BufferControl bufferControl;
    private InetAddress localAddress;
    private InetAddress remoteAddress;
    private int ports[];
    private int portCount;
    private PortManager portRegistry;
    private Player player;
    private ReceiveStream receiveStream;
    private DataSource dataSource;
    private Participant participant;
    private String cname;
    private Dimension videoSize;
    /**
     * Set by the first StreamMappedEvent; later ones are dropped at the top of update.
     */
    private boolean mapped;
    /**
     * Set by the first NewReceiveStreamEvent; later ones are dropped at the top of update, so only
     * one player is ever built per receiver.
     */
    private boolean newStreamSeen;
    private boolean started;
    private Object waitLock;

    public RtpReceiver(boolean local, InetAddress remoteAddress,
                     InetAddress localAddress, int[] ports,
                     Class formatClass, MediaStateListener syncController)
                     throws InvalidSessionAddressException {
        this.local = local;
        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
        this.ports = ports;
        this.formatClass = formatClass;
        this.syncController = syncController;
        // portCount is fixed here; an empty ports array opens no session.
        portCount = ports.length;
        portRegistry = PortManager.getInstance();
        player = null;
        started = false;
        mapped = false;
        newStreamSeen = false;
        waitLock = new Object(); // lock to avoid very fast,
                                 // useless cycles when waiting for player state
        initSessions();
    }


    private void initSessions() throws InvalidSessionAddressException {

        try {
            rtpManagers = new RTPManager[portCount];
            controls = new Vector(portCount);

            for (int i = 0; i < portCount; i++) {
            // Open the RTP session.
                rtpManagers[i] = RTPManager.newInstance();
                rtpManagers[i].addSessionListener(this);
                rtpManagers[i].addReceiveStreamListener(this);

                SessionAddress localAddr, remoteAddr;
                // For a multicast group both ends use the group address and port, and a
                // time-to-live of 1 keeps packets on the local segment. Otherwise the session
                // binds to the local address and targets the remote one.
                if (remoteAddress.isMulticastAddress()) {
                    // local and remote @ are the same = multicast @
                    localAddr = new SessionAddress(remoteAddress, ports[i], 1);
                    remoteAddr = new SessionAddress(remoteAddress, ports[i], 1);
                } else {
                    localAddr = new SessionAddress(localAddress, ports[i]);
                    remoteAddr = new SessionAddress(remoteAddress, ports[i]);
                }


        System.out.println("RECEIVER: created local session address:  "
                    + localAddr.getDataHostAddress() + ":" + localAddr.getDataPort());
        System.out.println("RECEIVER: created remote session address: "
                     + remoteAddr.getDataHostAddress() + ":" + remoteAddr.getDataPort());

                // initialize must come before addTarget, and only then is the port marked as taken
                // in the shared PortManager.
                rtpManagers[i].initialize(localAddr);
                rtpManagers[i].addTarget(remoteAddr);

                // Acquired whether or not the sender is local, while cancel releases the port only
                // for a non-local sender.
                portRegistry.acquirePort(ports[i], true);

                bufferControl = (BufferControl)
                                           rtpManagers[i].getControl("javax.media.control.BufferControl");

            }

        } catch (InvalidSessionAddressException e) {
            // An address error tears down the sessions already opened and reaches the caller. Any
            // other exception is only printed and cancelled, so the constructor then returns
            // normally with the receiver already emptied.
            cancel();
            throw e;
         } catch (Exception e) {
            e.printStackTrace();
            cancel();
        }
    }

    // override default buffer settings
    void configureBuffer(int bufferLength) { // milliseconds
        // Buffer length and minimum threshold get the same value, for example 200 ms for both. A
        // session must have been opened and cancel must not have run, since otherwise the control
        // is null.
        bufferControl.setBufferLength(bufferLength);
        bufferControl.setMinimumThreshold(bufferLength);
        bufferControl.setEnabledThreshold(true);
    }

    Player getPlayer() { // returns this Player
        return player;
    }

    Dimension getVideoSize() {
        return videoSize;
    }

    public void update(SessionEvent evt) {
        if (evt instanceof NewParticipantEvent) {
        }
    }

    public void update(ReceiveStreamEvent evt) {

        // Repeats of an already handled StreamMappedEvent or NewReceiveStreamEvent are dropped
        // here, before any field is touched.
        if (evt instanceof StreamMappedEvent && mapped) {
            return;
        }

        if (evt instanceof NewReceiveStreamEvent && newStreamSeen) {
            return;
        }

        // Every other event overwrites receiveStream and participant; cname changes only when a
        // participant is present, otherwise the earlier value stays.
        receiveStream = evt.getReceiveStream();
        participant = evt.getParticipant();
        if (participant != null) {
            cname = participant.getCNAME();
        }

        // Video senders carry the frame size in the CNAME after SIZE=. For example, SIZE=320x240
        // leaves 320x240, with x at index 3, giving width 320 and height 240. A malformed value
        // throws inside the try and is only printed. This runs for any event that passes the
        // guards, not only new streams.
        if (cname != null && (cname.startsWith("PLAYER_VIDEO") ||
                                cname.startsWith("CAPTURE_VIDEO"))) {
            try {
                // set video size
                String size = cname.substring(cname.indexOf("SIZE=") + 5);
                int pos = size.indexOf("x");
                int width = Integer.valueOf(size.substring(0, pos));
                int height = Integer.valueOf(size.substring(pos + 1));
                videoSize = new Dimension(width, height);

                // Blocks the event thread until the listener reports ready, then asks it to adjust
                // the aspect using videoSize.
                waitUntilReady();

                syncController.adjustAspect(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A payload change ends reception entirely; nothing is rebuilt here.
        if (evt instanceof RemotePayloadChangeEvent) {
            cancel();

        // a new stream arrived
        } else if (evt instanceof NewReceiveStreamEvent) {
            newStreamSeen = true;
            System.out.println("RECEIVER (" + (local ? "LOCAL" : "REMOTE")
                                + "): --> update event: NewReceiveStreamEvent");

            try {
                receiveStream = ((NewReceiveStreamEvent) evt).getReceiveStream();

                dataSource = receiveStream.getDataSource();
                // get the RTPControl interface
                RTPControl control = (RTPControl) dataSource.
                                                   getControl("javax.media.rtp.RTPControl");

                // A control already in the list is not added again.
                if (controls.indexOf(control) < 0) {
                    controls.add(control);
                }

                // createRealizedPlayer blocks until the player is realized; prefetch then readies
                // it for playback.
                player = Manager.createRealizedPlayer(dataSource);

                player.prefetch();

                if (formatClass.equals(VideoFormat.class)) {
                // video starts right away, audio only after the wait below
                    player.start();
                }

                // Video is already playing and only waits here; audio waits until ready, lets the
                // listener set the initial level, and only then starts.
                waitUntilReady();

                if (formatClass.equals(AudioFormat.class)) {
                    syncController.setInitLevel(this);
                    player.start();
                }

                // The listener is told about this receiver only after playback has begun. started
                // is set only when every step succeeded, and any exception cancels the whole
                // receiver.
                syncController.update(this);

                started = true;

            } catch (Exception e) {
                e.printStackTrace();
                cancel();
                return;
            }
        } else if (evt instanceof StreamMappedEvent) {
            mapped = true;
            return;
        } else if (evt instanceof ByeEvent) {
            return;
        }
    }

    /**
     * Polls isReady every 300 ms. The timed wait means no notify is ever needed, and interrupts
     * are swallowed, so this returns only once the listener reports ready.
     */
    private void waitUntilReady() {
        while (!syncController.isReady(this)) {
            synchronized (waitLock) {
                try {
                    waitLock.wait(300);
                } catch (Exception e) {}
            }
        }
    }

    public void controllerUpdate(ControllerEvent evt) {
    }

    /**
     * Synchronized, so two calls cannot interleave their teardown. A null player is absorbed by
     * the empty catch, and after the first call portCount is 0, so a repeated call skips the
     * session loop.
     */
    @Override
    public synchronized void cancel() {

        try {
            player.stop();
            player.close();
        } catch (Exception e) {}

        for (int i = 0; i < portCount; i++) {
            try {
                // Ports go back to PortManager only for a non-local sender.
                if (!local) {
                    portRegistry.releasePort(ports[i]);
                }
                // Targets are removed before dispose, with no reason string.
                rtpManagers[i].removeTargets(null);
                rtpManagers[i].dispose();
                rtpManagers[i] = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rtpManagers = null;
        controls = null;
        bufferControl = null;
        player = null;
        receiveStream = null;
        ports = null;
        portCount = 0;
        dataSource = null;
        participant = null;
        cname = null;
    }
}
