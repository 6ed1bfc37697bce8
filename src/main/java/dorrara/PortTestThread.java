package dorrara;

import java.io.DataInputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

class PortTestThread extends Thread {

  /**
   * Listens once on the port and reports one status to the scan thread.
   */
  PortTestThread(DorraRaTestDialog testDialog, PortScanThread portscanthread, int i) {
    dialog = testDialog;
    resultHandler = portscanthread;
    port = i;
  }

  public void run() {
    try {
      serverSocket = new ServerSocket(port);
      // If no connection arrives within 10 s, status 2 is reported.
      serverSocket.setSoTimeout(10000);
      Socket socket = serverSocket.accept();
      DataInputStream datainputstream = new DataInputStream(socket.getInputStream());
      // Status 1 only when the first int read equals 24108. Any other value, or a read failure,
      // reports 0.
      if(datainputstream.readInt() == 24108) {
        resultHandler.reportStatus(1);
      } else {
        resultHandler.reportStatus(0);
      }
      socket.close();
    }
    catch(BindException bindexception) {
      // Status 3 means the port could not be bound.
      resultHandler.reportStatus(3);
    }
    catch(SocketTimeoutException sockettimeoutexception) {
        resultHandler.reportStatus(2);
    }
    catch(Exception exception1) {
      resultHandler.reportStatus(0);
    }
    finally {
      try {
        serverSocket.close();
      }
      catch(Exception exception2) { }
    }
  }

  private PortScanThread resultHandler;
  private ServerSocket serverSocket;
  private int port;
  final DorraRaTestDialog dialog;
}
