/*
 * Listens on one port for up to 10 seconds and reports to the scan thread what happens. The port
 * is open when the first int read from a connection equals the ping value. It is unknown for any
 * other value or error, in use when binding fails and unreachable when nothing connects in time.
 */
package dorrara;

import java.io.DataInputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

class PortTestThread extends Thread {

  PortTestThread(DorraRaTestDialog testDialog, PortScanThread scanThread, int portToTest) {
    dialog = testDialog;
    resultHandler = scanThread;
    port = portToTest;
  }

  public void run() {
    try {
      serverSocket = new ServerSocket(port);
      serverSocket.setSoTimeout(10000);
      Socket socket = serverSocket.accept();
      DataInputStream input = new DataInputStream(socket.getInputStream());
      if(input.readInt() == Settings.SYSTEM_COMM_PING) {
        resultHandler.reportStatus(resultHandler.PORT_OPEN);
      } else {
        resultHandler.reportStatus(resultHandler.PORT_UNKNOWN);
      }
      socket.close();
    }
    catch(BindException bindexception) {
      resultHandler.reportStatus(resultHandler.PORT_IN_USE);
    }
    catch(SocketTimeoutException sockettimeoutexception) {
        resultHandler.reportStatus(resultHandler.PORT_UNREACHABLE);
    }
    catch(Exception exception1) {
      resultHandler.reportStatus(resultHandler.PORT_UNKNOWN);
    }
    finally {
      try {
        // If binding failed, the server socket was never created, and the resulting close error is
        // swallowed here.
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
