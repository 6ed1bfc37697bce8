/*
 * Finds a reachable server and then talks to it over short-lived sockets. The run method, meant to
 * execute as this thread, downloads a directory page and lets HtmlParser fill the shared
 * LookupParams with candidate hosts, port, version and update source. It then connects to the
 * first host that accepts, records it as lookup.server and builds the signature, retrying every 30
 * seconds when none answers. Each request method afterwards opens its own socket to lookup.server,
 * sends one framed packet, reads one framed reply, maps the reply code to a RequestResult and
 * closes the socket. login stores the user name and session ticket that the later requests send.
 */
package dorrara;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Looks up an available server and exchanges requests with it
 */
class ServerConnection extends Thread {

  /**
   * Owner used to report a newer version, to reach the intercom for update files and to reach the
   * mailbox that fetchRequests fills.
   */
  private DorraRa dorraRa;
  /**
   * Shared settings from Settings; login reads the inbound call port and the stored session ticket
   * here and writes the new ticket back.
   */
  private Properties settings;
  /**
   * Filled by HtmlParser during run with hosts, port, version and source URL; run then sets server
   * and signature, which every request and sendPacket read.
   */
  private LookupParams lookup;
  /**
   * Starts as getLocalHost and is replaced by the address of the socket's local end once a host
   * accepts, if that text can be resolved.
   */
  private InetAddress localAddress;
  /**
   * Set once a server has been chosen in run; it is never reset.
   */
  private boolean finished;
  /**
   * Socket of the latest search, uploadPicture or postRequest, kept so closeSocket can close it
   * while that call is blocked in a read.
   */
  private Socket activeSocket;

  /**
   * Set by login and sent as the first element of every later request.
   */
  private String userName;
  private String password;
  /**
   * Loaded lazily from settings in login, replaced by the ticket the server grants, and sent with
   * every later request.
   */
  private String sessionTicket;

  /**
   * Only prepares an empty LookupParams and the settings; no lookup happens until the thread runs,
   * and the request methods depend on lookup.server and lookup.signature that run sets.
   */
  ServerConnection(DorraRa dorraRa) {
    this.dorraRa = dorraRa;
    lookup = new LookupParams();
    settings = Settings.getSettings();
  }

  /**
   * Boot loop: fetch the directory, try hosts, then either park waiting for update checks or sleep
   * 30 seconds and start over. The method is synchronized so that wait and wait(30000) may be
   * called on this object.
   */
  @Override
  public synchronized void run() {
    Socket socket = null;
    byte buffer[] = new byte[4096];
    //content is kept between attempts
    String content = "";
    while (true) {
      try {

        // Fallback value for getLocalAddress in case no socket connects.
        this.localAddress = InetAddress.getLocalHost();

        URL url = new URL("http://www.directory.example");
        URLConnection connection = url.openConnection();
        BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream());
        int k;
        // Reads the page in 4096-byte chunks until read returns -1, appending each chunk decoded
        // in the default charset.
        while ((k = inStream.read(buffer)) >= 0) {
          content += new String(buffer, 0, k);
        }
        inStream.close();

        // The parser callback writes the candidate hosts, port, version and source URL into
        // lookup; the loop below depends on lookup.hosts being filled.
        new ParserDelegator().parse(new StringReader(content), new HtmlParser(lookup), true);
        int i = 0;
        // Hosts are tried in list order; a connect failure falls into the inner catch and moves to
        // the next index, while the first success breaks out.
        while (i < lookup.hosts.size()) {
          try {
            socket = new Socket((String) lookup.hosts.elementAt(i), lookup.port);

            // server is set only after the connection succeeded, so a null server after the loop
            // means no host accepted.
            lookup.server = (String) lookup.hosts.elementAt(i);
            lookup.createSignature();

            // For a value shaped like slash, address, colon, port, the text is cut at the first
            // colon, the slash becomes a space and trimming leaves only the address text for
            // getByName.
            String localAddressAsString = socket.getLocalSocketAddress().toString();
            int colonIndex = localAddressAsString.indexOf(":");
            if (colonIndex >= 0) localAddressAsString = localAddressAsString.substring(0, colonIndex);
            localAddressAsString = localAddressAsString.replace("/", " ");
            localAddressAsString = localAddressAsString.trim();
            try {
              // A resolution failure is ignored, leaving the earlier getLocalHost value in place.
              this.localAddress = InetAddress.getByName(localAddressAsString);
              System.out.println("MESSENGER: socket local address = " + this.localAddress.getHostAddress());
            } catch (Exception ex) { /*ignore*/ }

            break;
          } catch (Exception exx) {
            //next iteration
          }
          i++;
        }

        if (lookup.server != null) {
          //we are done
          try {
            // The probe socket only proved the host reachable; every request later opens its own
            // connection.
            socket.close();
          } catch (Exception exx) { /*ignore*/ }
          finished = true;
          
          //check for updates        
          while (true) {
            try {
              // A version of 0 or a missing source URL means the page gave no update information,
              // and the check is skipped.
              if (lookup.version != 0 && lookup.sourceUrl != null) {
                try {
                  // The running version is fixed here; for example, a page version of 1.2 is
                  // greater than 1.01, so notifyUpdate receives "1.2", while 1.01 or lower
                  // triggers nothing.
                  float updatedVersion = new Float("1.01");
                  float sourceVersion = lookup.version;
                  if (updatedVersion < sourceVersion) {
                    dorraRa.notifyUpdate("" + sourceVersion);
                  }
                } catch (Exception exx) {/*ignore*/}
              }
              // Blocks until another thread calls notify or notifyAll on this object, then repeats
              // the version check.
              wait();
            } catch (Exception exx) {/*ignore*/}
          } //updates loop        
        } //update process
      } catch (Exception e) {
        // Failures fetching or parsing the page land here, and the loop then retries because
        // lookup.server stays null.
        e.printStackTrace();
      } finally {
        if (socket != null) {
          try {
            socket.close();
          } catch (Exception badEx) {
            /*ignore*/
          }
        }
      }

      // 1000 * 30 ms gives a 30-second pause before the next attempt; wait is used, so a notify on
      // this object ends the pause early.
      if (lookup.server == null) {
        //COULD NOT CONNECT TO ANY SERVER
        try {
          wait(1000 * 30);
        } catch (Exception exx) { /*IGNORE*/ }
        continue;
      }

      break;
    } //boot loop
  }

  /**
   * Returns the getLocalHost value until run has connected, and the socket's local address
   * afterwards.
   */
  InetAddress getLocalAddress() {
    return localAddress;
  }

  boolean isFinished() {
    return finished;
  }

  /**
   * Downloads the file at lookup.sourceUrl into one array sized by the reported content length,
   * advances the bar as bytes arrive, and hands the bytes to the intercom to be written. Returns
   * false on any exception; a length of -1 makes the array allocation throw and so gives false.
   */
  boolean downloadUpdate(JProgressBar bar) {
    try {
      int k, count = 0;
      byte data[] = null;
      URL url = new URL(lookup.sourceUrl);
      URLConnection connection = url.openConnection();
      BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream());
      data = new byte[connection.getContentLength()];
      count = data.length;
      int position = 0;

      bar.setIndeterminate(false);
      bar.setMinimum(0);
      bar.setMaximum(count);

      try {
        // count holds the bytes still expected, so each read asks for at most the remainder; for
        // 10000 bytes, a first read of 4000 leaves position 4000, count 6000 and the bar at 4000,
        // and the loop stops once read returns 0 or -1.
        while ((k = inStream.read(data, position, count)) > 0) {
          position += k;
          count -= k;
          bar.setValue(bar.getValue() + k);
        }
      } catch (EOFException ex) {
        ex.printStackTrace();
      } finally {
        inStream.close();
      }

      //send data for update processing
      Vector toSend = new Vector(2);
      // The intercom message is a serialized two-element Vector: the code location from Settings,
      // then the downloaded bytes.
      toSend.addElement(Settings.getCodeLocation());
      toSend.addElement(data);
      dorraRa.intercom.sendBytes(Settings.SYSTEM_INTERCOM_WRITE_FILE, MediaUtils.serialize(toSend));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Performs a greeting exchange, then sends credentials and the stored session ticket; on a grant
   * the server's payload becomes the new session ticket and is saved to settings. Every failure is
   * returned as a RequestResult with error set, a title and a message, and the socket is closed in
   * all cases.
   */
  RequestResult login(String userName, String password) {
    this.userName = userName;
    this.password = password;

    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      // Every read on this socket times out after 30000 ms, which surfaces as
      // SocketTimeoutException below.
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    // Only a failed constructor leaves socket null; if opening a stream fails instead, the null
    // stream fails later and is reported as an unknown error.
    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      //initial handshake, the reply payload is not used
      sendText(outStream, Settings.SYSTEM_COMM_GREETING, null);
      // Replies are framed as an int code, an int length and that many payload bytes, with no
      // signature field, and the payload is read fully so the frame is consumed.
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte publicServerKey[] = new byte[length];
      inStream.readFully(publicServerKey, 0, length);
      // Any reply other than IDENTIFY ends the login; the return still runs the finally block that
      // closes the socket.
      if (code != Settings.SYSTEM_COMM_IDENTIFY) {
        //communication error
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server refused connection. There might be some problems with the server.\nPlease try again later.\n\n";
        return result;
      }

      //LOGIN
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(password);
      params.addElement(InetAddress.getLocalHost().getHostAddress());
      params.addElement(settings.getProperty("inbound.call.port"));
      // The saved ticket is used only when no ticket is held in memory yet, so after one grant the
      // in-memory value is reused.
      if (sessionTicket == null) sessionTicket = settings.getProperty("account.session.ticket");
      params.addElement(sessionTicket);
      sendPacket(outStream, Settings.SYSTEM_COMM_IDENTITY, MediaUtils.serialize(params));
      //read from server
      code = inStream.readInt();
      length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_GRANTED) {
        // The payload bytes, decoded in the default charset, are the new ticket; saving right away
        // keeps it for the next start.
        sessionTicket = new String(data);
        settings.setProperty("account.session.ticket", sessionTicket);
        Settings.saveSettings();
        result.error = false;
      } else if (code == Settings.SYSTEM_COMM_DENIED) {
        result.error = true;
        result.title = "Access denied";
        // For a denial the server's own text is shown to the user.
        result.content = new String(data);
      } else if (code == Settings.SYSTEM_COMM_SERVER_ERROR) {
        result.error = true;
        result.title = "Server Error";
        result.content = "There was a problem with the server. Please try again later.";
      } else {
        result.error = true;
        result.title = "Access denied";
        result.content = "Access denied";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) { 
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }

    return result;
  }

  /**
   * Sends the user name and ticket with the log-off code and reads no reply; connection and send
   * failures are silent, and the held ticket is left unchanged.
   */
  void logout() {
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      return;
    }

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(sessionTicket);
      //LOGOUT
      sendPacket(outStream, Settings.SYSTEM_COMM_LOGOFF, MediaUtils.serialize(params));
    } catch (Exception e) {
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
       }
    }
  }

  /**
   * Asks for information about the given email address; a DELIVER_INFO reply is deserialized into
   * the result content, and any other code is treated as an unexpected response.
   */
  RequestResult requestInfo(String email) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(sessionTicket);
      params.addElement(email);
      //send INFO REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_REQUEST_INFO, MediaUtils.serialize(params));
      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_DELIVER_INFO) {
        result.error = false;
        result.title = "Info";
        result.content = MediaUtils.deserialize(data);
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response\n";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) { 
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }

    return result;
  }

  /**
   * Sends the caller's Vector unchanged as the third element after the user name and ticket, so
   * the server gets a nested vector; only a CONTACT_ONLINE reply counts as success.
   */
  RequestResult queryContacts(Vector params) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      Vector sendParams = new Vector();
      sendParams.addElement(userName);
      sendParams.addElement(sessionTicket);
      sendParams.addElement(params);
      //send CONTACT QUERY
      sendPacket(outStream, Settings.SYSTEM_COMM_QUERY_CONTACT, MediaUtils.serialize(sendParams));
      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_CONTACT_ONLINE) {
        result.error = false;
        result.title = "Message";
        result.content = MediaUtils.deserialize(data);
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response\n";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) { 
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }

    }

    return result;
  }

  /**
   * Sends the email and raw name bytes as search terms; RETURN_DATA yields the deserialized
   * results and SEARCH_TOO_MANY yields the server's text. The socket is published in activeSocket,
   * so closeSocket can end a long wait, which then surfaces as an unknown error.
   */
  RequestResult search(String email, byte firstNameBytes[], byte lastNameBytes[]) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    activeSocket = socket;

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(sessionTicket);
      params.addElement(email);
      params.addElement(firstNameBytes);
      params.addElement(lastNameBytes);

      //send SEARCH REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_SEARCH, MediaUtils.serialize(params));

      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte payload[] = new byte[length];
      inStream.readFully(payload, 0, length);
      if (code == Settings.SYSTEM_COMM_RETURN_DATA) {
        result.error = false;
        result.title = "Search Results";
        result.content = MediaUtils.deserialize(payload);
      } else if (code == Settings.SYSTEM_COMM_SEARCH_TOO_MANY) {
        result.error = true;
        result.title = "Search Overload";
        result.content = new String(payload);
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response";
      }
    } catch (SocketTimeoutException e) {
      // A search timeout gets its own message describing a busy server, unlike the shorter timeout
      // text in the other requests.
      result.error = true;
      result.title = "Server Timeout";
      result.content = "Server did not respond after expected amount of time.\n" +
          "It might be that the server is too busy at the moment.\n" +
          "Please try again later.\n\n";
    } catch (Exception e) {
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }

    }
    return result;
  }

  /**
   * Sends the JPEG bytes for the current user; the reply payload is read only to consume the
   * frame, and only UPLOAD_SUCCESSFUL counts as success.
   */
  RequestResult uploadPicture(byte jpegData[]) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    activeSocket = socket;

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(sessionTicket);
      params.addElement(jpegData);

      //send UPDATE PICTURE REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_UPLOAD_USER_IMAGE, MediaUtils.serialize(params));

      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte payload[] = new byte[length];
      inStream.readFully(payload, 0, length);
      if (code == Settings.SYSTEM_COMM_UPLOAD_SUCCESSFUL) {
        result.error = false;
        result.title = "Upload Successful";
        result.content = "Image was successfully uploaded to server";
      } else {
        result.error = true;
        result.title = "Upload Failed";
        result.content = "There was an error during data transfer.\n" +
                   " Image did not upload successfully.\n" +
                   " Please try again.\n\n";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) {
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }

    }
    return result;
  }

  /**
   * The parameter names the user whose picture is wanted, while this.userName identifies the
   * requester; on RETURN_DATA the raw payload bytes become the content without deserializing.
   */
  RequestResult downloadPicture(String userName) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      Vector params = new Vector();
      params.addElement(this.userName);
      params.addElement(sessionTicket);
      params.addElement(userName);

      //send DOWNLOAD PICTURE REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_DOWNLOAD_USER_IMAGE, MediaUtils.serialize(params));

      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte payload[] = new byte[length];
      inStream.readFully(payload, 0, length);
      if (code == Settings.SYSTEM_COMM_RETURN_DATA) {
        result.error = false;
        result.title = "Download Successful";
        result.content = payload;
      } else if (code == Settings.SYSTEM_COMM_NOT_FOUND) {
        result.error = true;
        result.title = "Picture not found";
        result.content = "User picture was not found";
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) {
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }

    }
    return result;
  }

  /**
   * Posts a request of the given type for another person; requestType is autoboxed into the
   * Vector, and three reply codes map to accepted, invalid and too long, with anything else
   * reported as unexpected.
   */
  RequestResult postRequest(int requestType, String personEmailAddress, byte requestPayload[]) {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    activeSocket = socket;

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(this.sessionTicket);
      params.addElement(requestType);
      params.addElement(personEmailAddress);
      params.addElement(requestPayload);

      //send POST REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_REQUEST_POST_NEW, MediaUtils.serialize(params));
      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_REQUEST_ACCEPTED) {
        result.error = false;
        result.title = "Request Posted";
        result.content = "Request was posted on server and will be delivered as soon as recipient gets online.\n";
      } else if (code == Settings.SYSTEM_COMM_REQUEST_INVALID) {
        result.error = true;
        result.title = "Invalid Request";
        result.content = "Invalid request type or recipient's email is missing.\n";
      } else if (code == Settings.SYSTEM_COMM_REQUEST_TOO_LONG) {
        result.error = true;
        result.title = "Message Rejected";
        result.content = "Message exceeds the maximum allowed size.\nPlease reduce the size of your message and try again.\n\n";
      } else {
        //communication error
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) {
      e.printStackTrace();
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }

    return result;
  }

  /**
   * Downloads pending requests, hands them to the mailbox and acknowledges on the same socket
   * before it is closed.
   */
  RequestResult fetchRequests() {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      Vector sendParams = new Vector();
      sendParams.addElement(userName);
      sendParams.addElement(sessionTicket);
      //send FETCH REQUESTS REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_REQUEST_CHECK, MediaUtils.serialize(sendParams));
      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_RETURN_DATA) {
        result.error = false;
        result.title = "Requests Downloaded";
        result.content = MediaUtils.deserialize(data);
        //pass received data to mailbox
        if (dorraRa.getMailBox().addMails((Vector) result.content) > 0) {
          //some messages were added to mailbox
          //notify server that posts were read
          sendText(outStream, Settings.SYSTEM_COMM_REQUEST_RECEIVED, null);
        }
      } else if (code == Settings.SYSTEM_COMM_NOT_FOUND) {
        result.error = true;
        result.title = "No requests found";
        result.content = "No requests found";
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response";
      }
    } catch (SocketTimeoutException e) {
      result.error = true;
      result.title = "Communication Error";
      result.content = "Server timed out";
    } catch (Exception e) { 
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }

    return result;
  }

  /**
   * Sends the given port number for the server to test; the connection itself always uses
   * lookup.port, and no reply is read, so the outcome is not reported here.
   */
  void testAccess(int port) {
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      return;
    }

    try {
      Vector params = new Vector();
      params.addElement(userName);
      params.addElement(this.sessionTicket);
      params.addElement(port);
      //send PORT TEST REQUEST
      sendPacket(outStream, Settings.SYSTEM_COMM_TEST_ACCESS, MediaUtils.serialize(params));
    } catch (Exception e) { }
    finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }
  }

  /**
   * The server answers with the same PING code, and its payload is decoded as a String with the
   * default charset. Without a separate timeout catch, a timeout here is reported as an unknown
   * error.
   */
  RequestResult fetchMessages() {
    RequestResult result = new RequestResult();
    Socket socket = null;
    DataInputStream inStream = null;
    DataOutputStream outStream = null;

    //connect
    try {
      socket = new Socket(lookup.server, this.lookup.port);
      socket.setSoTimeout(30000);
      inStream = new DataInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    } catch (Exception e) { }

    if (socket == null) {
      //we do not have connection to server
      result.error = true;
      result.title = "Connection Error";
      result.content = "Cannot not connect to server.\nPlease check you Internet connection and try again.\n\n";
      return result;
    }

    try {
      Vector sendParams = new Vector();
      sendParams.addElement(userName);
      sendParams.addElement(sessionTicket);

      //send FETCH MESSAGES request, the server answers with the same code
      sendPacket(outStream, Settings.SYSTEM_COMM_PING, MediaUtils.serialize(sendParams));
      //read from server
      int code = inStream.readInt();
      int length = inStream.readInt();
      byte data[] = new byte[length];
      inStream.readFully(data, 0, length);
      if (code == Settings.SYSTEM_COMM_PING) {
        result.error = false;
        result.title = "Message";
        result.content = new String(data);
      } else {
        result.error = true;
        result.title = "Communication Error";
        result.content = "Server returned an unexpected response";
      }
    } catch (Exception e) { 
      result.error = true;
      result.title = "Unknown error";
      result.content = "Unknown error";
    } finally {
      try {
        socket.close();
      } catch (Exception exx) {
        //do nothing
      }
    }

    return result;
  }

  /**
   * A null text becomes an empty payload, so the frame still carries a length of 0; the text is
   * encoded with the platform default charset.
   */
  private void sendText(DataOutputStream outStream, int messageCode, String data) {
    if (data == null) data = "";
    sendPacket(outStream, messageCode, data.getBytes());
  }

  /**
   * Writes one frame: a 4-byte big-endian code, the signature bytes with no length prefix, a
   * 4-byte payload length and the payload; with a 5-byte payload this is 13 bytes plus the
   * signature. Write errors are caught here, so the caller only sees a problem when its following
   * read fails.
   */
  private void sendPacket(DataOutputStream outStream, int messageCode, byte data[]) {
    //packet: code, signature, payload length, payload
    synchronized (outStream) {
      try {
        outStream.writeInt(messageCode);
        outStream.write(this.lookup.signature.getBytes());
        outStream.writeInt(data.length);
        outStream.write(data);
        outStream.flush();
      } catch (Exception exx) { /*Ignore*/}
    }
  }

  /**
   * Closing the socket unblocks a read in the method that owns it with an exception; a null
   * activeSocket is absorbed by the catch, and the field is cleared either way.
   */
  void closeSocket() {
    try {
      activeSocket.close();
    } catch (Exception exx) { }
    activeSocket = null;
  }

}
