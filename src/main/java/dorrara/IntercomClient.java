/*
 * Holds a TCP connection to a local intercom port read from settings and writes length-prefixed
 * frames on it, while a ControlConnection thread is started on the same socket. The thread's own
 * run only parks until close, which sets the closed flag, closes the socket and interrupts it.
 * reconnect moves to a new port when the setting has changed, and sendBytes serializes writers on
 * the output stream.
 */
package dorrara;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

class IntercomClient extends Thread {

    DorraRa scope;
    private Properties settings;
    private int port;
    Object lock;
    private Socket socket;
    private DataOutputStream output;
    private ControlConnection reader;
    boolean connected;
    private boolean closed;

    IntercomClient(DorraRa scope) throws IOException {
        this.scope = scope;
        settings = Settings.getSettings();
        port = Integer.valueOf(settings.getProperty(
                "local.intercom.port"));
        lock = scope.getLock();
        connected = false;
        closed = false;
        // Connecting here means a refused connection throws IOException out of the constructor; a
        // missing or non-numeric port setting has already failed in Integer.valueOf above.
        socket = new Socket("127.0.0.1", port);
        output = new DataOutputStream(socket.getOutputStream());
        reader = new ControlConnection(this, socket);
        reader.start();
    }

    @Override
    public synchronized void run() {
        // wait releases this thread's monitor; the loop ends only after close sets closed and its
        // interrupt breaks the wait.
        while (!closed) {
            try {
                wait();
            } catch (Exception ex) {
                // keep waiting until closed
            }
        }
    }

    boolean isConnected() {
        return connected;
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (Exception ex) {
            // ignore close failures
        }
        interrupt();
    }

    final boolean reconnect() {
        int newPort;
        Socket newSocket;
        DataOutputStream newOutput;
        ControlConnection newReader;
        try {
            newPort = Integer.valueOf(settings.getProperty(
                    "local.intercom.port"));
            // An unchanged port keeps the current connection and counts as success, without
            // testing it.
            if (newPort == port) {
                return true;
            }
            // The new socket, stream and reader are all built before the old reader is closed, so
            // a failure here leaves the old connection in use and returns false.
            newSocket = new Socket(InetAddress.getByName("localhost"), newPort);
            newOutput = new DataOutputStream(newSocket.getOutputStream());
            newReader = new ControlConnection(this, newSocket);
            reader.close();
            reader = newReader;
            reader.start();
            socket = newSocket;
            output = newOutput;
            port = newPort;
            return true;
        } catch (Exception ex) {
            // reconnection failed
        }
        return false;
    }

    void sendMessage(int code, String message) {
        if (message == null) {
            // A null message goes out as a frame with length zero.
            message = "";
        }
        sendBytes(code, message.getBytes());
    }

    /**
     * Each frame is a 4-byte message code, a 4-byte length, then the data, written big-endian by
     * DataOutputStream. Locking output keeps frames from different threads from interleaving.
     */
    void sendBytes(int code, byte data[]) {
        synchronized (output) {
            try {
                output.writeInt(code);
                output.writeInt(data.length);
                output.write(data);
                output.flush();
            } catch (Exception ex) {
                // ignore write failures
            }
        }
    }

}
