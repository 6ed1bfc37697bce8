package dorrara;

import java.net.InetAddress;
import java.util.Vector;

import javax.media.Processor;
import javax.media.rtp.InvalidSessionAddressException;

/**
 * Creates the RTP transmitters and receivers and keeps every one it made, so closeAll can cancel
 * whatever is still open at shutdown.
 */
final class ReceiverFactory {

    private static Vector created = new Vector();

    private ReceiverFactory() {
    }

    /**
     * Same as createTransmitter.
     */
    static RtpTransmitter create(Processor processor, InetAddress address,
                                 Class formatClass, String description) {
        return createTransmitter(processor, address, formatClass, description);
    }

    /**
     * Returns null when the processor has no output stream of the given format class; the
     * unused transmitter is cancelled then, so its ports go back to the pool.
     */
    static synchronized RtpTransmitter createTransmitter(Processor processor, InetAddress address,
                                                         Class formatClass, String description) {
        RtpTransmitter transmitter = new RtpTransmitter(processor, address, formatClass, description);
        if (transmitter.getLocalPorts() == null) {
            transmitter.cancel();
            return null;
        }
        created.addElement(transmitter);
        return transmitter;
    }

    static void close(RtpTransmitter transmitter) {
        closeTransmitter(transmitter);
    }

    static void closeTransmitter(RtpTransmitter transmitter) {
        cancel(transmitter);
    }

    /**
     * A null remote address (the preview's own receivers) means the stream comes from this host,
     * so the local address stands in for it.
     */
    static synchronized RtpReceiver createReceiver(boolean local, InetAddress remote,
                                                   InetAddress localAddr, int[] ports,
                                                   Class formatClass, MediaStateListener listener)
                                                   throws InvalidSessionAddressException {
        if (remote == null) remote = localAddr;
        RtpReceiver receiver = new RtpReceiver(local, remote, localAddr, ports, formatClass, listener);
        created.addElement(receiver);
        return receiver;
    }

    static void closeReceiver(RtpReceiver receiver) {
        cancel(receiver);
    }

    static void releaseReceiver(RtpReceiver receiver) {
        cancel(receiver);
    }

    /**
     * Cancels every transmitter and receiver made here and not closed yet.
     */
    static void closeAll() {
        Object[] all;
        synchronized (ReceiverFactory.class) {
            all = created.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            cancel((Cancellable) all[i]);
        }
    }

    /**
     * Null-safe; a failing cancel is printed and never thrown.
     */
    private static void cancel(Cancellable item) {
        if (item == null) return;
        synchronized (ReceiverFactory.class) {
            created.removeElement(item);
        }
        try {
            item.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
