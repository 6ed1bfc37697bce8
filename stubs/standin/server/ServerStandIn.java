// Stand-in for the messaging server and directory page, which cannot be had on this machine.
// It serves the directory page as the HTTP proxy the program is pointed at
// (-Dhttp.proxyHost/-Dhttp.proxyPort) and the messaging server of PROTOCOL.md sections 1 and 2.
package standin.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Usage, from the repository root (the file runs as a single-file program, or compiled):
 *   java stubs/standin/server/ServerStandIn.java [key=value ...]
 *   java -cp CLASSES standin.server.ServerStandIn [key=value ...]
 *
 *   http=8480        port of the directory page / HTTP proxy
 *   port=24100       port of the messaging server (announced as PORT)
 *   host=127.0.0.1   address(es) announced as HOST, comma-separated, tried by the client in order
 *   bind=            address both ports listen on (default: all local addresses)
 *   accounts=FILE    accounts file (default stubs/standin/server/accounts.txt)
 *   seed=TEXT        SEED announced on the page; requests must carry its signature
 *   version=1.01     VERSION announced on the page (a higher one offers the update)
 *   update=FILE      file served at SOURCE (http://<page host>/update); no SOURCE without it
 *   length=no        serve the update without a Content-Length header
 *   max=20           more search results than this answer 24208
 *
 * Notices for polls: GET http://<page host>/notice?text=...[&to=email] through the proxy queues
 * the text for every logged-on client (or for the one account), handed out once by its next poll.
 */
public class ServerStandIn {

  // request codes (client -> server)
  static final int GREETING = 24101;
  static final int IDENTITY = 24103;
  static final int LOGOFF = 24106;
  static final int PORT_TEST = 24107;
  static final int POLL = 24108;
  static final int PROFILE = 24201;
  static final int ONLINE_STATUS = 24203;
  static final int SEARCH = 24206;
  static final int UPLOAD_PICTURE = 24209;
  static final int DOWNLOAD_PICTURE = 24211;
  static final int POST = 24213;
  static final int FETCH_MAIL = 24217;
  static final int RECEIVED = 24218;
  // reply codes (server -> client)
  static final int IDENTIFY = 24102;
  static final int GRANTED = 24104;
  static final int DENIED = 24105;
  static final int PROFILE_REPLY = 24202;
  static final int ONLINE_STATUS_REPLY = 24204;
  static final int RESULT = 24207;
  static final int SEARCH_TOO_MANY = 24208;
  static final int UPLOAD_SUCCESSFUL = 24210;
  static final int NOT_FOUND = 24212;
  static final int INVALID = 24214;
  static final int TOO_LONG = 24215;
  static final int ACCEPTED = 24216;
  static final int SERVER_ERROR = 24199;

  static final int SIGNATURE_LENGTH = 44;
  static final int MAX_FRAME = 16 * 1024 * 1024;
  static final int MAX_BODY = 4096;
  /** A user counts as online while a request (the client polls every 10 s) came this recently. */
  static final long ONLINE_MILLIS = 30 * 1000;
  /** A ticket with no request for this long is dropped; the client then logs on again. */
  static final long SESSION_MILLIS = 5 * 60 * 1000;
  static final long PORT_TEST_MILLIS = 8 * 1000;
  static final Pattern EMAIL = Pattern.compile(".+@.+\\.[a-z]+");

  final Map<String, Account> accounts = new LinkedHashMap<>();
  final Map<String, Session> sessionsByTicket = new HashMap<>();
  final Map<String, Session> sessionsByAccount = new HashMap<>();
  final SecureRandom random = new SecureRandom();
  long nextMailId = System.currentTimeMillis();

  int httpPort = 8480;
  int messagingPort = 24100;
  String[] hosts = { "127.0.0.1" };
  InetAddress bindAddress;
  File accountsFile = new File("stubs/standin/server/accounts.txt");
  String seed = "stand-in-seed";
  String version = "1.01";
  File updateFile;
  boolean updateLength = true;
  int maxResults = 20;
  byte[] signature;

  public static void main(String[] args) throws Exception {
    ServerStandIn server = new ServerStandIn();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      String key = eq < 0 ? arg : arg.substring(0, eq);
      String value = eq < 0 ? "" : arg.substring(eq + 1);
      switch (key) {
        case "http": server.httpPort = Integer.parseInt(value); break;
        case "port": server.messagingPort = Integer.parseInt(value); break;
        case "host": server.hosts = value.split(","); break;
        case "bind": server.bindAddress = value.isEmpty() ? null : InetAddress.getByName(value); break;
        case "accounts": server.accountsFile = new File(value); break;
        case "seed": server.seed = value; break;
        case "version": server.version = value; break;
        case "update": server.updateFile = value.isEmpty() ? null : new File(value); break;
        case "length": server.updateLength = !value.equals("no"); break;
        case "max": server.maxResults = Integer.parseInt(value); break;
        default:
          System.err.println("unknown argument: " + arg);
          System.err.println("usage: standin.server.ServerStandIn [http=8480] [port=24100] [host=127.0.0.1[,...]]"
              + " [bind=ADDR] [accounts=FILE] [seed=TEXT] [version=1.01] [update=FILE] [length=no] [max=20]");
          System.exit(2);
      }
    }
    server.start();
  }

  void start() throws Exception {
    loadAccounts();
    signature = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)))
        .getBytes(StandardCharsets.US_ASCII);
    if (updateFile != null && !updateFile.isFile()) {
      throw new IOException("update file not found: " + updateFile);
    }
    ServerSocket messaging = new ServerSocket(messagingPort, 50, bindAddress);
    ServerSocket directory = new ServerSocket(httpPort, 50, bindAddress);
    log("accounts " + accounts.size() + " from " + accountsFile + "; directory/proxy on port " + httpPort
        + ", messaging on port " + messagingPort + ", HOST " + String.join(",", hosts) + ", VERSION " + version
        + (updateFile == null ? "" : ", update " + updateFile));
    Thread directoryThread = new Thread(() -> acceptLoop(directory, true), "directory");
    directoryThread.start();
    acceptLoop(messaging, false);
  }

  void acceptLoop(ServerSocket serverSocket, boolean http) {
    while (true) {
      try {
        Socket socket = serverSocket.accept();
        new Thread(() -> {
          if (http) {
            serveHttp(socket);
          } else {
            serveMessaging(socket);
          }
        }).start();
      } catch (IOException e) {
        log("accept failed: " + e);
      }
    }
  }

  void loadAccounts() throws IOException {
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8))) {
      String line;
      int number = 0;
      while ((line = reader.readLine()) != null) {
        number++;
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        String[] f = line.split("\\|", -1);
        if (f.length != 6 || !EMAIL.matcher(f[0].trim()).matches()) {
          log("accounts line " + number + " skipped (want email|password|first|last|city|country)");
          continue;
        }
        Account account = new Account(f[0].trim(), f[1], f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim());
        accounts.put(Account.key(account.email), account);
      }
    }
  }

  // ---------------------------------------------------------------- directory page / HTTP proxy

  void serveHttp(Socket socket) {
    String remote = socket.getInetAddress().getHostAddress();
    try (Socket s = socket) {
      s.setSoTimeout(30000);
      java.io.InputStream in = s.getInputStream();
      String requestLine = readHttpLine(in);
      if (requestLine == null) return;
      String hostHeader = null;
      String line;
      while ((line = readHttpLine(in)) != null && !line.isEmpty()) {
        if (line.regionMatches(true, 0, "Host:", 0, 5)) hostHeader = line.substring(5).trim();
      }
      String[] parts = requestLine.split(" ");
      String method = parts[0];
      String target = parts.length > 1 ? parts[1] : "/";
      String host = hostHeader;
      String path = target;
      // An absolute-form target, as a client sends to a proxy, supplies the host and path here;
      // the host is only written into the SOURCE address on the page and is never connected to,
      // unlike an ordinary HTTP proxy.
      if (target.regionMatches(true, 0, "http://", 0, 7)) {
        int slash = target.indexOf('/', 7);
        host = slash < 0 ? target.substring(7) : target.substring(7, slash);
        path = slash < 0 ? "/" : target.substring(slash);
      }
      if (host == null || host.isEmpty()) host = "localhost";
      String query = "";
      int q = path.indexOf('?');
      if (q >= 0) {
        query = path.substring(q + 1);
        path = path.substring(0, q);
      }
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      boolean head = method.equals("HEAD");
      // Methods other than GET and HEAD, CONNECT among them, get a 501 here, where a general HTTP
      // proxy would forward them or open a tunnel.
      if (!method.equals("GET") && !head) {
        httpReply(out, 501, "text/plain", "This stand-in answers GET only.\n".getBytes(StandardCharsets.US_ASCII), head);
        log("HTTP " + remote + " " + requestLine + " -> 501");
      } else if (path.equals("/update") && updateFile != null) {
        byte[] data = readFile(updateFile);
        if (updateLength) {
          httpReply(out, 200, "application/octet-stream", data, head);
        } else {
          out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          if (!head) out.write(data);
          out.flush();
        }
        log("HTTP " + remote + " " + requestLine + " -> update file " + updateFile + " (" + data.length + " bytes)");
      } else if (path.equals("/notice")) {
        Map<String, String> params = parseQuery(query);
        String text = params.get("text");
        int queued = text == null || text.isEmpty() ? 0 : queueNotice(text, params.get("to"));
        httpReply(out, 200, "text/plain",
            ("notice queued for " + queued + " session(s)\n").getBytes(StandardCharsets.US_ASCII), head);
        log("HTTP " + remote + " " + requestLine + " -> notice queued for " + queued + " session(s)");
      } else {
        // Any other GET or HEAD gets the directory page built here, whatever host or path it
        // names; an ordinary HTTP proxy would pass the request on to that host and relay its
        // reply.
        httpReply(out, 200, "text/html", page(host).getBytes(StandardCharsets.UTF_8), head);
        log("HTTP " + remote + " " + requestLine + " -> directory page");
      }
    } catch (IOException e) {
      log("HTTP " + remote + " failed: " + e);
    }
  }

  String page(String host) {
    StringBuilder b = new StringBuilder();
    b.append("<html><head><title>Directory</title></head><body>\n");
    b.append("<object class=\"MEDIATRACKER\">\n");
    b.append(param("VERSION", version));
    if (updateFile != null) b.append(param("SOURCE", "http://" + host + "/update"));
    for (String h : hosts) {
      b.append(param("HOST", h.trim()));
    }
    b.append(param("PORT", "" + messagingPort));
    b.append(param("SEED", seed));
    b.append("</object>\n</body></html>\n");
    return b.toString();
  }

  static String param(String name, String value) {
    String v = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    return "<param name=\"" + name + "\" value=\"" + v + "\">\n";
  }

  static void httpReply(DataOutputStream out, int status, String type, byte[] body, boolean head)
      throws IOException {
    String reason = status == 200 ? "OK" : "Not Implemented";
    String headers = "HTTP/1.1 " + status + " " + reason + "\r\n"
        + "Content-Type: " + type + "\r\n"
        + "Content-Length: " + body.length + "\r\n"
        + "Connection: close\r\n\r\n";
    out.write(headers.getBytes(StandardCharsets.US_ASCII));
    if (!head) out.write(body);
    out.flush();
  }

  static String readHttpLine(java.io.InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0 && c != '\n') {
      if (c != '\r') line.write(c);
      if (line.size() > 8192) throw new IOException("header line too long");
    }
    if (c < 0 && line.size() == 0) return null;
    return line.toString(StandardCharsets.ISO_8859_1);
  }

  static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<>();
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) continue;
      params.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return params;
  }

  static byte[] readFile(File file) throws IOException {
    try (FileInputStream in = new FileInputStream(file)) {
      return in.readAllBytes();
    }
  }

  synchronized int queueNotice(String text, String to) {
    int queued = 0;
    for (Session session : sessionsByAccount.values()) {
      if (to == null || session.account == accounts.get(Account.key(to))) {
        session.notices.add(text);
        queued++;
      }
    }
    return queued;
  }

  // ---------------------------------------------------------------- messaging server

  /** One account as read from the accounts file, with the picture its owner uploaded. */
  static class Account {

    final String email;
    final String password;
    final String firstName;
    final String lastName;
    final String city;
    final String country;

    /** JPEG bytes of the last upload, null until one arrives. */
    byte[] picture;

    /** Mail waiting for this account: Vectors in the layout the 24217 reply carries. */
    final List<Vector<Object>> mailQueue = new ArrayList<>();

    Account(String email, String password, String firstName, String lastName, String city, String country) {
      this.email = email;
      this.password = password;
      this.firstName = firstName;
      this.lastName = lastName;
      this.city = city;
      this.country = country;
    }

    /** The key accounts and sessions are filed under: e-mail addresses compare ignoring case. */
    static String key(String email) {
      return email == null ? null : email.trim().toLowerCase();
    }
  }

  /** One logged-on client: its ticket and the addresses it logged on with. */
  static class Session {

    final Account account;
    final String ticket;
    /** The address the logon came from, as this server sees it. */
    final String publicIp;
    /** The LAN address and inbound call port the client sent with its logon (the port may be null). */
    final String lanIp;
    final String inboundPort;
    /** Time of the logon or of the last request on this ticket; online while it is recent. */
    volatile long lastSeen;
    /** Server notices not yet handed out by a poll. */
    final List<String> notices = new ArrayList<>();

    Session(Account account, String ticket, String publicIp, String lanIp, String inboundPort) {
      this.account = account;
      this.ticket = ticket;
      this.publicIp = publicIp;
      this.lanIp = lanIp;
      this.inboundPort = inboundPort;
      this.lastSeen = System.currentTimeMillis();
    }
  }

  /** One request frame as read: its code and payload. */
  static class Frame {
    int code;
    byte[] payload;
  }

  void serveMessaging(Socket socket) {
    String remote = socket.getInetAddress().getHostAddress();
    try (Socket s = socket) {
      s.setSoTimeout(30000);
      DataInputStream in = new DataInputStream(s.getInputStream());
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      Frame frame = readFrame(in, remote, true);
      if (frame == null) return;
      switch (frame.code) {
        case GREETING: logon(in, out, remote); break;
        case LOGOFF: logoff(frame, remote); break;
        case PORT_TEST: portTest(frame, remote); break;
        case POLL: poll(frame, out, remote); break;
        case PROFILE: profile(frame, out, remote); break;
        case ONLINE_STATUS: onlineStatus(frame, out, remote); break;
        case SEARCH: search(frame, out, remote); break;
        case UPLOAD_PICTURE: uploadPicture(frame, out, remote); break;
        case DOWNLOAD_PICTURE: downloadPicture(frame, out, remote); break;
        case POST: post(frame, out, remote); break;
        case FETCH_MAIL: fetchMail(frame, in, out, remote); break;
        default:
          log(remote + " unknown request " + frame.code + ", dropped");
      }
    } catch (SocketTimeoutException e) {
      log(remote + " timed out");
    } catch (Exception e) {
      log(remote + " failed: " + e);
    }
  }

  /**
   * Reads code, signature, length and payload; null when the peer closed before a code (the
   * client's probe) or the signature does not match (the connection is then dropped).
   */
  Frame readFrame(DataInputStream in, String remote, boolean first) throws IOException {
    Frame frame = new Frame();
    try {
      frame.code = in.readInt();
    } catch (EOFException e) {
      if (first) log(remote + " probe (closed without a request)");
      return null;
    }
    byte[] sig = new byte[SIGNATURE_LENGTH];
    in.readFully(sig);
    if (!MessageDigest.isEqual(sig, signature)) {
      log(remote + " request " + frame.code + " with a wrong signature, dropped");
      return null;
    }
    int length = in.readInt();
    if (length < 0 || length > MAX_FRAME) {
      log(remote + " request " + frame.code + " with length " + length + ", dropped");
      return null;
    }
    frame.payload = new byte[length];
    in.readFully(frame.payload);
    return frame;
  }

  static void writeFrame(DataOutputStream out, int code, byte[] payload) throws IOException {
    out.writeInt(code);
    out.writeInt(payload.length);
    out.write(payload);
    out.flush();
  }

  static void writeText(DataOutputStream out, int code, String text) throws IOException {
    writeFrame(out, code, text.getBytes(StandardCharsets.UTF_8));
  }

  static byte[] serialize(Object object) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(object);
    }
    return bytes.toByteArray();
  }

  /** Decodes a payload; only the JDK types the protocol uses may appear in it. */
  static Vector<?> vector(Frame frame) throws IOException {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(frame.payload))) {
      in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "java.util.Vector;java.util.Date;java.lang.String;java.lang.Integer;java.lang.Long;"
          + "java.lang.Number;java.lang.Object;maxdepth=10;!*"));
      return (Vector<?>) in.readObject();
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new IOException("payload is not a Vector: " + e);
    }
  }

  static Object element(Vector<?> v, int index) {
    return index < v.size() ? v.elementAt(index) : null;
  }

  static String text(Object bytes) {
    return bytes instanceof byte[] ? new String((byte[]) bytes, StandardCharsets.UTF_8) : "";
  }

  static byte[] utf8(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  boolean online(Session session) {
    return System.currentTimeMillis() - session.lastSeen <= ONLINE_MILLIS;
  }

  /** The session a request's [user, ticket] names, or null; a hit counts as activity. */
  synchronized Session session(Vector<?> v) {
    Object user = element(v, 0);
    Object ticket = element(v, 1);
    if (!(user instanceof String) || !(ticket instanceof String)) return null;
    Session session = sessionsByTicket.get(ticket);
    if (session == null || !session.account.email.equalsIgnoreCase(((String) user).trim())) return null;
    if (System.currentTimeMillis() - session.lastSeen > SESSION_MILLIS) {
      sessionsByTicket.remove(session.ticket);
      sessionsByAccount.remove(Account.key(session.account.email));
      return null;
    }
    session.lastSeen = System.currentTimeMillis();
    return session;
  }

  void noSession(DataOutputStream out, String remote, String request, Vector<?> v) throws IOException {
    writeText(out, DENIED, "You are not logged on. Please log on again.");
    log(remote + " " + request + " " + element(v, 0) + ": no valid session -> 24105");
  }

  void logon(DataInputStream in, DataOutputStream out, String remote) throws IOException {
    writeFrame(out, IDENTIFY, new byte[0]);
    Frame frame = readFrame(in, remote, false);
    if (frame == null) return;
    if (frame.code != IDENTITY) {
      log(remote + " logon: expected 24103, got " + frame.code + ", dropped");
      return;
    }
    Vector<?> v;
    try {
      v = vector(frame);
    } catch (IOException e) {
      writeText(out, SERVER_ERROR, "Bad logon request");
      log(remote + " logon: " + e.getMessage() + " -> 24199");
      return;
    }
    Object user = element(v, 0);
    Object password = element(v, 1);
    Object lanIp = element(v, 2);
    Object inboundPort = element(v, 3);
    Object previous = element(v, 4);
    Session session = null;
    synchronized (this) {
      Account account = user instanceof String ? accounts.get(Account.key((String) user)) : null;
      if (account != null && account.password.equals(password)) {
        Session old = sessionsByAccount.remove(Account.key(account.email));
        if (old != null) sessionsByTicket.remove(old.ticket);
        // a client that logs on again with its live ticket keeps it
        String ticket = old != null && old.ticket.equals(previous) ? old.ticket : newTicket();
        session = new Session(account, ticket, remote, lanIp instanceof String ? (String) lanIp : null,
            inboundPort instanceof String ? (String) inboundPort : null);
        if (old != null) session.notices.addAll(old.notices);
        sessionsByTicket.put(ticket, session);
        sessionsByAccount.put(Account.key(account.email), session);
      }
    }
    if (session == null) {
      writeText(out, DENIED, "Unknown e-mail address or wrong password.");
      log(remote + " logon " + user + " -> 24105 denied");
      return;
    }
    writeFrame(out, GRANTED, session.ticket.getBytes(StandardCharsets.US_ASCII));
    log(remote + " logon " + user + " (lan " + session.lanIp + ", inbound port " + session.inboundPort
        + ") -> 24104 ticket " + session.ticket);
  }

  String newTicket() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    StringBuilder b = new StringBuilder();
    for (byte x : bytes) {
      b.append(String.format("%02x", x & 0xff));
    }
    return b.toString();
  }

  void logoff(Frame frame, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session != null) {
      synchronized (this) {
        sessionsByTicket.remove(session.ticket);
        sessionsByAccount.remove(Account.key(session.account.email), session);
      }
    }
    log(remote + " logoff " + element(v, 0) + (session == null ? ": no valid session" : ": session ended"));
  }

  void poll(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "poll", v);
      return;
    }
    String text;
    synchronized (this) {
      text = String.join("\n\n", session.notices);
      session.notices.clear();
    }
    writeText(out, POLL, text);
    log(remote + " poll " + element(v, 0) + " -> 24108" + (text.isEmpty() ? "" : " notice: " + text));
  }

  void profile(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "profile", v);
      return;
    }
    Object email = element(v, 2);
    Account account = email instanceof String ? accounts.get(Account.key((String) email)) : null;
    if (account == null) {
      writeText(out, NOT_FOUND, "No such account");
      log(remote + " profile " + email + " -> 24212 not found");
      return;
    }
    Vector<Object> reply = new Vector<>();
    reply.addElement(utf8(account.firstName));
    reply.addElement(utf8(account.lastName));
    reply.addElement(remote);
    writeFrame(out, PROFILE_REPLY, serialize(reply));
    log(remote + " profile " + email + " -> 24202 " + account.firstName + " " + account.lastName + ", " + remote);
  }

  void onlineStatus(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "online status", v);
      return;
    }
    Vector<Object> reply = new Vector<>();
    Object emails = element(v, 2);
    int asked = 0;
    if (emails instanceof Vector) {
      synchronized (this) {
        for (Object email : (Vector<?>) emails) {
          asked++;
          if (!(email instanceof String)) continue;
          Session contact = sessionsByAccount.get(Account.key((String) email));
          if (contact == null || !online(contact)) continue;
          Vector<String> entry = new Vector<>();
          entry.addElement((String) email);
          entry.addElement(contact.publicIp);
          entry.addElement(contact.lanIp);
          entry.addElement(contact.inboundPort);
          entry.addElement(contact.account.city);
          entry.addElement(contact.account.country);
          reply.addElement(entry);
        }
      }
    }
    writeFrame(out, ONLINE_STATUS_REPLY, serialize(reply));
    StringBuilder names = new StringBuilder();
    for (Object entry : reply) {
      names.append(' ').append(((Vector<?>) entry).elementAt(0));
    }
    log(remote + " online status " + element(v, 0) + ": " + asked + " asked -> 24204 online:" + names);
  }

  void search(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "search", v);
      return;
    }
    String email = element(v, 2) instanceof String ? ((String) element(v, 2)).trim().toLowerCase() : "";
    String first = text(element(v, 3)).trim().toLowerCase();
    String last = text(element(v, 4)).trim().toLowerCase();
    List<Account> found = new ArrayList<>();
    synchronized (this) {
      for (Account account : accounts.values()) {
        if (account.email.toLowerCase().contains(email)
            && account.firstName.toLowerCase().contains(first)
            && account.lastName.toLowerCase().contains(last)) {
          found.add(account);
        }
      }
    }
    // the server answers in e-mail order
    found.sort((a, b) -> Account.key(a.email).compareTo(Account.key(b.email)));
    String query = "email '" + email + "' first '" + first + "' last '" + last + "'";
    if (found.size() > maxResults) {
      writeText(out, SEARCH_TOO_MANY, "Your search found " + found.size() + " people, more than " + maxResults
          + " can be shown.\nPlease narrow it down and search again.");
      log(remote + " search " + element(v, 0) + " " + query + " -> 24208 too many (" + found.size() + ")");
      return;
    }
    Vector<Object> reply = new Vector<>();
    for (Account account : found) {
      Vector<Object> entry = new Vector<>();
      entry.addElement(account.email);
      entry.addElement(utf8(account.firstName));
      entry.addElement(utf8(account.lastName));
      reply.addElement(entry);
    }
    writeFrame(out, RESULT, serialize(reply));
    log(remote + " search " + element(v, 0) + " " + query + " -> 24207 " + found.size() + " found");
  }

  void uploadPicture(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "upload picture", v);
      return;
    }
    Object jpeg = element(v, 2);
    if (!(jpeg instanceof byte[]) || ((byte[]) jpeg).length == 0) {
      writeText(out, INVALID, "No picture");
      log(remote + " upload picture " + element(v, 0) + ": no data -> 24214");
      return;
    }
    synchronized (this) {
      session.account.picture = (byte[]) jpeg;
    }
    writeFrame(out, UPLOAD_SUCCESSFUL, new byte[0]);
    log(remote + " upload picture " + element(v, 0) + ": " + ((byte[]) jpeg).length + " bytes -> 24210");
  }

  void downloadPicture(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "download picture", v);
      return;
    }
    Object email = element(v, 2);
    byte[] picture = null;
    synchronized (this) {
      Account account = email instanceof String ? accounts.get(Account.key((String) email)) : null;
      if (account != null) picture = account.picture;
    }
    if (picture == null) {
      writeText(out, NOT_FOUND, "No picture");
      log(remote + " download picture " + email + " -> 24212 not found");
      return;
    }
    writeFrame(out, RESULT, picture);
    log(remote + " download picture " + email + " -> 24207 " + picture.length + " bytes");
  }

  void post(Frame frame, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "post", v);
      return;
    }
    Object type = element(v, 2);
    Object to = element(v, 3);
    Object body = element(v, 4);
    Account sender = session.account;
    String what = "post " + element(v, 0) + " type " + type + " to " + to;
    Account recipient = to instanceof String ? accounts.get(Account.key((String) to)) : null;
    if (!(type instanceof Integer) || recipient == null
        || ((Integer) type == 1 && !(body instanceof byte[])) || ((Integer) type != 1 && (Integer) type != 2)) {
      writeText(out, INVALID, "Invalid request");
      log(remote + " " + what + " -> 24214 invalid");
      return;
    }
    byte[] text;
    if ((Integer) type == 1) {
      text = (byte[]) body;
    } else {
      text = utf8(sender.firstName + " " + sender.lastName + " (" + sender.email
          + ") would like to add you to the contact list.");
    }
    if (text.length > MAX_BODY) {
      writeText(out, TOO_LONG, "Message too long");
      log(remote + " " + what + ": " + text.length + " bytes -> 24215 too long");
      return;
    }
    long id;
    synchronized (this) {
      id = nextMailId++;
      Vector<Object> mail = new Vector<>();
      mail.addElement(Long.valueOf(id));
      mail.addElement(type);
      mail.addElement(recipient.email);
      mail.addElement(sender.email);
      mail.addElement(sender.firstName);
      mail.addElement(sender.lastName);
      mail.addElement(new Date());
      mail.addElement(text);
      recipient.mailQueue.add(mail);
    }
    writeFrame(out, ACCEPTED, new byte[0]);
    log(remote + " " + what + " -> 24216 queued as mail " + id);
  }

  void fetchMail(Frame frame, DataInputStream in, DataOutputStream out, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    if (session == null) {
      noSession(out, remote, "fetch mail", v);
      return;
    }
    Vector<Vector<Object>> mails;
    synchronized (this) {
      mails = new Vector<>(session.account.mailQueue);
    }
    if (mails.isEmpty()) {
      writeText(out, NOT_FOUND, "No mail");
      log(remote + " fetch mail " + element(v, 0) + " -> 24212 no mail");
      return;
    }
    writeFrame(out, RESULT, serialize(mails));
    Frame ack;
    try {
      ack = readFrame(in, remote, false);
    } catch (IOException e) {
      ack = null;
    }
    if (ack != null && ack.code == RECEIVED) {
      synchronized (this) {
        session.account.mailQueue.removeAll(mails);
      }
      log(remote + " fetch mail " + element(v, 0) + " -> 24207 " + mails.size() + " mail(s), 24218 received: deleted");
    } else {
      log(remote + " fetch mail " + element(v, 0) + " -> 24207 " + mails.size() + " mail(s), no 24218: kept");
    }
  }

  void portTest(Frame frame, String remote) throws IOException {
    Vector<?> v = vector(frame);
    Session session = session(v);
    Object port = element(v, 2);
    if (session == null || !(port instanceof Integer)) {
      log(remote + " port test " + element(v, 0) + " port " + port + ": "
          + (session == null ? "no valid session" : "no port") + ", ignored");
      return;
    }
    log(remote + " port test " + element(v, 0) + " port " + port + ": connecting back");
    new Thread(() -> connectBack(remote, (Integer) port)).start();
  }

  void connectBack(String address, int port) {
    long deadline = System.currentTimeMillis() + PORT_TEST_MILLIS;
    Exception last = null;
    while (System.currentTimeMillis() < deadline) {
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(address, port), 1000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(POLL);
        out.flush();
        log("port test " + address + ":" + port + " reached, wrote 24108");
        return;
      } catch (IOException e) {
        last = e;
      }
      try {
        Thread.sleep(250);
      } catch (InterruptedException e) {
        return;
      }
    }
    log("port test " + address + ":" + port + " unreachable (" + last + ")");
  }

  static synchronized void log(String line) {
    System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
  }
}
