/*
 * Hands out ports from one shared table of PortLease entries, keyed by port number, on an instance
 * created lazily by getInstance. The table starts with the transmitter.base.port setting and grows
 * in steps of two above it when acquireFreePort finds nothing free. acquirePort claims one given
 * port and adds it to the table if it is unknown. releasePort clears a lease and remembers the
 * port, so the next random pick passes over it.
 */
package dorrara;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

final class PortManager {

  private static PortManager instance;
  private int nextPort = Integer.valueOf(Settings.getSettings().getProperty("transmitter.base.port")).intValue();
  private Hashtable ports = new Hashtable(10, 10F);
  private int lastFreedPort;

  private PortManager() {
    ports.put(nextPort,new PortLease(this,nextPort));
    lastFreedPort = 0;
  }

  static synchronized PortManager getInstance() {
    if(instance == null) {
      instance = new PortManager();
    }
    return instance;
  }

  synchronized int acquireFreePort(boolean byReceiver) {
      // Copies the leases and shuffles them, so a free port is picked at random rather than in
      // table order; the port released last is skipped, so it is not handed straight back out.
      PortLease[] leases = new PortLease[ports.size()];
      int i=0;
      Enumeration e = ports.keys();  
      while(e.hasMoreElements()){
          leases[i++] = (PortLease) ports.get(e.nextElement());
      }
      Collections.shuffle(Arrays.asList(leases));

      for(int j=0;j<leases.length;j++){
          PortLease portLease = leases[j];
          if(!portLease.isLeased() && portLease.port != lastFreedPort) {
              portLease.setLeased(true);
              portLease.setByReceiver(byReceiver);
              return portLease.port;
          }
      }
      // no free port left: open ten more and try again
      for(i=0;i<10;i++){
          // Example: from nextPort 5000 the ten new ports are 5002 through 5020, skipping any
          // already in the table, and the recursive call then retries with them.
          nextPort += 2;
          PortLease newPortLease = new PortLease(this,nextPort);
          // a port leased by acquirePort keeps its lease
          if(!ports.containsKey(nextPort)) ports.put(nextPort,newPortLease);
      }
      return acquireFreePort(byReceiver);
  }

  synchronized boolean acquirePort(int port, boolean byReceiver) {
      if(ports.containsKey(port)) {
	  PortLease portLease = (PortLease)ports.get(port);
          if(portLease.isLeased()) {
              return false;
          } else {
              portLease.setLeased(true);
              portLease.setByReceiver(byReceiver);
              return true;
          }
      } else {
	  PortLease portLease = new PortLease(this,port);
	  ports.put(port,portLease);
	  portLease.setLeased(true);
	  portLease.setByReceiver(byReceiver);
	  return true;
      }
  }

  /**
   * Ports this manager has never seen count as not busy.
   */
  synchronized boolean isPortBusy(int port) {
      PortLease portLease = (PortLease)ports.get(port);
      if(portLease == null) { 
        return false;
      } else {
      return portLease.isLeased();
      }
  }

  /**
   * Reports the lease's byReceiver flag, and false for ports this manager has never seen.
   */
  synchronized boolean isPortOpen(int port) {
      PortLease portLease = (PortLease)ports.get(port);
      if(portLease == null) { 
        return false;
      } else {
      return portLease.isByReceiver();
      }
  }

  synchronized void releasePort(int port) {
    PortLease portLease = (PortLease)ports.get(port);
    if(portLease != null) {
      portLease.setLeased(false);
      portLease.setByReceiver(false);
      lastFreedPort = port;
    }
  }

  public String toString() {
      Object[] entries = ports.entrySet().toArray();
      Arrays.sort(entries, new ValueComparator(this));

      String str = "==================== PORT STATUS ====================\n";
      
      for(int i=0;i<entries.length;i++) 
	str = str + ((PortLease)((Map.Entry)entries[i]).getValue()).toString() + "\n";
      
      str = str + "=====================================================\n";
      
      return str;
  }
}
