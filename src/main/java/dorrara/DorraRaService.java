package dorrara;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

/**
 * DorraRaService is a listener application that communicates
 * with DorraRa through a local port
 */

class DorraRaService implements Runnable {

    private Properties props = Settings.getSettings();
    private int port = Integer.valueOf(props.getProperty(Settings.LOCAL_INTERCOM_PORT)).intValue();
    private ServerSocket serverSocket;
    private ServiceListener activeListener = null;
    private boolean connected;
    private Object lock = new Object();

    DorraRaService() throws Exception {

        // check if instance already running
        try {
            serverSocket = new ServerSocket(port, 3,
                    InetAddress.getByName("localhost"));
        }
        catch (Exception e) {
            System.exit(0);
        }
    }

    public static void main(String s[]) throws Exception {
        new DorraRaService().run();
    }

    public void run() {

        // wait and accept connections
        while (true) {
            try {

                // wait while switchPort replaces the server socket
                synchronized (lock) {
                }

                // accept a connection and serve it in its own listener thread
                Socket cs = serverSocket.accept();
                new ServiceListener(cs).start();
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    boolean switchPort() {

        // create a new port socket
        ServerSocket tempSocket;
        int newPort;

        // load agent configuration
        try {
            Settings.loadSettings();
            props = Settings.getSettings();

            // check if port has been changed
            newPort = Integer.valueOf(props.getProperty(Settings.LOCAL_INTERCOM_PORT)).intValue();
            if (newPort == port) {
                return true;
            }
            tempSocket = new ServerSocket(newPort, 3,
                    InetAddress.getByName("localhost"));
        }
        catch (Exception e) {
            return false;
        }

        // notify the running client of the port switch
        if (activeListener != null) {
            activeListener.sendMessage(Settings.SYSTEM_INTERCOM_SWITCH_PORT);
        }

        // replace the socket
        synchronized (lock) {

            // terminate the current socket
            try {
                serverSocket.close();
            }
            catch (Exception e) {
                // ignore
            }

            // eligible for gc
            serverSocket = tempSocket;
            port = newPort;

            // the client moves to the new port: its old connection no longer holds the start
            activeListener = null;
            connected = false;
        }
        return true;
    }

    public static void stop() {
        System.exit(0);
    }

    private byte[] serializeObject(Object o) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput s = new ObjectOutputStream(bos);
            s.writeObject(o);
            s.close();
            return (bos.toByteArray());
        }
        catch (Exception e) {
            return null;
        }
    }

    private Object deserializeObject(byte[] b) {

        try {
            ObjectInputStream oi = new ObjectInputStream(
                    new ByteArrayInputStream(b)) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals("java.util.Vector")
                            && !name.equals("[Ljava.lang.Object;")
                            && !name.equals("[B")
                            && !name.equals("java.lang.String")) {
                        throw new InvalidClassException(name, "Unexpected class in payload");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object o = oi.readObject();
            oi.close();
            return (o);
        }
        catch (Exception e) {
            return (null);
        }
    }

    /**
     * ServiceListener receives messages from DorraRa
     *
     */

    private class ServiceListener extends Thread {

        private Socket socket;
        private DataInputStream is;
        private DataOutputStream os;

        ServiceListener(Socket socket) throws IOException {

            this.socket = socket;

            // create IO streams
            is = new DataInputStream(socket.getInputStream());
            os = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void run() {

            int messageId = 0;
            int payloadLength;
            byte[] payload;

            try {

                // intercom socket timeout
                socket.setSoTimeout(0);

                // read messages
                while (true) {

                    // read message order and payload length
                    messageId = is.readInt();
                    payloadLength = is.readInt();

                    payload = new byte[payloadLength];
                    is.readFully(payload, 0, payloadLength);

                    // process messages
                    switch (messageId) {

                        case Settings.SYSTEM_INTERCOM_START_REQUESTED:

                            // check if running
                            synchronized (lock) {

                                if (!connected) {
                                    sendMessage(Settings.SYSTEM_INTERCOM_START_GRANTED);
                                    activeListener = this;
                                    connected = true;
                                }

                                else {
                                    sendMessage(Settings.SYSTEM_INTERCOM_START_DENIED);
                                    // wake up existing client
                                    activeListener.sendMessage(Settings.SYSTEM_INTERCOM_WAKEUP);
                                    // terminate the thread
                                    throw new Exception("Start denied");
                                }

                            }

                            break;

                        case Settings.SYSTEM_INTERCOM_WRITE_FILE:
                            FileOutputStream fos = null;

                            try {

                                // deserialize payload object
                                Vector v = (Vector) deserializeObject(payload);
                                String filePath = (String) v.elementAt(0);
                                byte[] data = (byte[]) v.elementAt(1);

                                // only the started program writes, and only inside its install folder
                                File f = new File(filePath);
                                String folder = new File(Settings.getInstallDir()).getCanonicalPath() + File.separator;
                                if (activeListener != this || !f.getCanonicalPath().startsWith(folder)) {
                                    throw new IOException("Write refused: " + filePath);
                                }

                                // open file for output
                                fos = new FileOutputStream(f);

                                // write data to file
                                fos.write(data);
                            }

                            catch (Exception e) {
                                // ignore, assume corrupt or refused
                                // print stack for debugging
                                e.printStackTrace();
                            }

                            finally {
                                // close file output stream
                                if (fos != null) {
                                    fos.close();
                                }
                            }

                            break;

                        case Settings.SYSTEM_INTERCOM_SWITCH_PORT:
                            switchPort();
                            break;

                        default:
                            // unknown message
                    }
                }

            } catch (Exception e) {
                // socket read time out or stream exception
            } finally {

                // socket timeout or stream exception
                try {
                    socket.close();
                }
                catch (Exception e) {
                    // ignor
                }

                // no more active connections
                if (activeListener == this) {
                    synchronized (lock) {
                        activeListener = null;
                        connected = false;
                    }
                }
            }
        }

        private void sendMessage(int category) {

            try {
                os.writeInt(category);
                os.writeInt(0);
                os.flush();
            } catch (Exception e) {
                // ignor
            }
        }
    }

}
// end of class DorraRaService
