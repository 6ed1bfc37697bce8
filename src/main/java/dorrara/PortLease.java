/*
 * Records whether one port is leased and whether the receiver or the transmitter holds it,
 * together with the PortManager it belongs to. The two flags are read and written under the
 * instance lock.
 */
package dorrara;

class PortLease {
    
    private boolean leased;
    private boolean byReceiver;
    
    int port;
    
    final PortManager registry;
    
    PortLease(PortManager registry, int port) {
        this.registry = registry;
        this.port = port;
        leased = false;
        byReceiver = false;
    }
    
    synchronized void setLeased(boolean leased) {
        this.leased = leased;
    }
    
    synchronized void setByReceiver(boolean byReceiver) {
        this.byReceiver = byReceiver;
    }
    
    synchronized boolean isLeased() {
        return leased;
    }
    
    synchronized boolean isByReceiver() {
        return byReceiver;
    }
    
    @Override
    public String toString() {
        String s = "port " + port;
        s += leased ? " leased" : " available";
        // The holder is shown only while leased, e.g. "port 5000 leased by RECEIVER"; a free port
        // reads "port 5000 available".
        if (leased) s += byReceiver ? " by RECEIVER" : " by TRANSMITTER";
        return s;
    }
}
