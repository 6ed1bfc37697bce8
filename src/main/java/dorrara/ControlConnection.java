package dorrara;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Reads the service's frames for an IntercomClient. The start request is sent once on this
 * connection's own socket, because the client switches its output only after this reader started.
 */
class ControlConnection extends Thread {

    private IntercomClient client;
    private Socket socket;

    ControlConnection(IntercomClient client, Socket socket) {
        this.client = client;
        this.socket = socket;
    }

    /**
     * Runs until the socket ends. A grant or a denial notifies the client's lock, and so does an end
     * of stream that came before any grant, so a thread waiting for the start is always released.
     */
    @Override
    public void run() {
        boolean granted = false;
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            output.writeInt(Settings.SYSTEM_INTERCOM_START_REQUESTED);
            output.writeInt(0);
            output.flush();
            while (true) {
                int code = input.readInt();
                int length = input.readInt();
                byte data[] = new byte[length];
                input.readFully(data, 0, length);
                switch (code) {
                    case Settings.SYSTEM_INTERCOM_START_GRANTED:
                        granted = true;
                        synchronized (client.lock) {
                            client.connected = true;
                            client.lock.notifyAll();
                        }
                        break;
                    case Settings.SYSTEM_INTERCOM_START_DENIED:
                        // connected stays false, so the waiting start gives up
                        synchronized (client.lock) {
                            client.lock.notifyAll();
                        }
                        break;
                    case Settings.SYSTEM_INTERCOM_WAKEUP:
                        client.scope.wakeUp();
                        break;
                    case Settings.SYSTEM_INTERCOM_SWITCH_PORT:
                        client.reconnect();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // end of stream or closed socket
        }
        if (!granted) {
            synchronized (client.lock) {
                client.lock.notifyAll();
            }
        }
    }

    void close() {
        try {
            socket.close();
        } catch (Exception ex) {
            // ignore close failures
        }
    }

}
