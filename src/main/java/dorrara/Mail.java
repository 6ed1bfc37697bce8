/*
 * Holds one message as a serializable value object. The constructor fixes every field and decodes
 * the body bytes as UTF-8. After that, only the read flag can change, and its accessors are
 * synchronized so that updates made on one thread are seen on others. belongsTo filters messages
 * by recipient, and getFormattedDate renders the posting time for display.
 */
package dorrara;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Mail implements Serializable
{
   private long      id;
   private int       type;
   private String    recipient;
   private String    sender;
   private String    senderFirstName;
   private String    senderLastName;
   private Date      posted;
   private String    msgText;
   private boolean   read;

   Mail(long id, int type, String recipient, String sender,
        String senderFirstName, String senderLastName, Date posted,
        byte[] msgBytes)
      throws UnsupportedEncodingException
   {
      this.id = id;
      this.type = type;
      this.recipient = recipient;
      this.sender = sender;
      this.senderFirstName = senderFirstName;
      this.senderLastName = senderLastName;
      this.posted = posted;
      // UnsupportedEncodingException is declared, but UTF-8 is a charset every Java platform must
      // support.
      msgText = new String(msgBytes, "UTF-8");
   }

   long getId()
   {
      return id;
   }

   int getType()
   {
      return type;
   }

   String getRecipient()
   {
      return recipient;
   }

   String getSender()
   {
      return sender;
   }

   String getSenderFirstName()
   {
      return senderFirstName;
   }

   String getSenderLastName()
   {
      return senderLastName;
   }

   Date getDate()
   {
      return posted;
   }

   String getFormattedDate()
   {
      // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
      // output is a two-digit day, an abbreviated Canadian-English month name, a four-digit year
      // and 24-hour time.
      return new SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.CANADA).format(posted);
   }

   String getMessage()
   {
      return msgText;
   }

   synchronized void setRead()
   {
      read = true;
   }

   synchronized void setUnread()
   {
      read = false;
   }

   synchronized boolean isRead()
   {
      return read;
   }

   boolean belongsTo(String recip)
   {
      // A null argument matches every message, which lets callers skip filtering.
      if (recip == null) return true;
      // Case is ignored, so a recipient of "ABC" matches "abc".
      if (recipient.equalsIgnoreCase(recip)) return true;
      return false;
   }

   public String toString()
   {
      // The read flag is not part of this dump.
      return "======================================\n" +
         "id          =" + id + "\n" +
         "type        =" + type + "\n" +
         "recipient   =" + recipient + "\n" +
         "sender      =" + sender + "\n" +
         "first name  =" + senderFirstName + "\n" +
         "last name   =" + senderLastName + "\n" +
         "posted      =" + posted + "\n" +
         "msgText     =" + msgText;
   }
}
