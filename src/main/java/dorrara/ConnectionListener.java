/*
 * Accepts TCP connections on one port and starts a new ConnectionThread for each accepted socket,
 * until stopServer ends the loop.
 */
package dorrara;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ConnectionListener extends Thread
{

    private DorraRa scope;

    private final int port;

    private ServerSocket serverSocket;

    private boolean stopped;

    ConnectionListener(DorraRa dorraRa, int portNumber) throws IOException
    {
        scope = dorraRa;
        port = portNumber;
        // Binding happens here, so a port already in use fails in the constructor with
        // IOException.
        serverSocket = new ServerSocket(port);
        stopped = false;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                if (stopped)
                    return;
                Socket socket = serverSocket.accept();
                new ConnectionThread(scope, socket).start();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Closing the socket makes a blocked accept throw; the loop swallows that, sees stopped and
     * returns.
     */
    void stopServer()
    {
        stopped = true;
        try
        {
            serverSocket.close();
        }
        catch (Exception ex)
        {
        }
    }
}
