/*
 * Keeps received mail in a Vector that is saved by Java serialization to a mailbox file in the
 * data directory, and shows the current account's unread count on a bound toggle button. The
 * constructor loads the file. addMails turns positional entry vectors into Mail objects, then
 * refreshes the label and rewrites the whole file when at least one was added. countUnread and
 * nextUnread filter by scope.getAccountName() on each call, so a change of account changes their
 * results without a reload.
 */
package dorrara;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.swing.JToggleButton;

/* package-private */ class MailStore {
    private DorraRa scope;
    /**
     * loadMails replaces this Vector wholesale with the deserialized one.
     */
    private Vector mails;
    private JToggleButton toggleButton;
    private String baseText;
    private String mailboxPath;


    /* package-private */ MailStore( DorraRa scope ) {
        this.scope = scope;
        this.mails = new Vector();
        this.mailboxPath = new File( Settings.getDataDir(), "mediatracker.mailbox" ).getPath();
        // toggleButton is still null here, so the refreshLabel inside loadMails has no effect
        // until bindButton is called.
        loadMails();
    }


    /* package-private */ synchronized int addMails( Vector entries ) {
        // A Mail constructor failure skips only that entry, and the entry is not counted.
        int stored = 0;
        for ( int i = 0; i < entries.size(); i++ ) {
            // Each entry is positional: id, type, recipient, sender, sender first name, sender
            // last name, posted date, message bytes. These casts sit outside the try, so a wrong
            // type aborts the rest of the batch.
            Vector entry = (Vector) entries.elementAt( i );
            long id = ( (Long) entry.elementAt( 0 ) ).longValue();
            int type = ( (Integer) entry.elementAt( 1 ) ).intValue();
            String recipient = (String) entry.elementAt( 2 );
            String sender = (String) entry.elementAt( 3 );
            String senderFirstName = (String) entry.elementAt( 4 );
            String senderLastName = (String) entry.elementAt( 5 );
            Date posted = (Date) entry.elementAt( 6 );
            byte[] messageBytes = (byte[]) entry.elementAt( 7 );
            try {
                Mail mail = new Mail( id, type, recipient, sender, senderFirstName, senderLastName, posted, messageBytes );
                mails.add( mail );
                ++stored;
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
                System.err.println( ex.getMessage() );
            }
        }
        // With 3 entries where one Mail constructor throws, for example, 2 are stored, and the
        // label is refreshed and the file saved once; with none stored, the file is left
        // untouched.
        if ( stored > 0 ) {
            refreshLabel();
            saveMails();
        }
        return stored;
    }


    /* package-private */ synchronized Mail nextUnread() {
        try {
            for ( int i = 0; i < mails.size(); i++ ) {
                Mail mail = (Mail) mails.elementAt( i );
                // Only the first unread match for the account, in list order, is marked read and
                // returned; the read state reaches the file only on a later saveMails.
                if ( mail.belongsTo( scope.getAccountName() ) && !mail.isRead() ) {
                    mail.setRead();
                    refreshLabel();
                    return mail;
                }
            }
            return null;
        }
        catch ( Exception ex ) {
            // Any exception, such as an element that is not a Mail, yields null just as when no
            // unread mail is found.
            return null;
        }
    }


    /* package-private */ synchronized int countUnread() {
        int unread = 0;
        for ( int i = 0; i < mails.size(); i++ ) {
            Mail mail = (Mail) mails.elementAt( i );
            if ( mail.belongsTo( scope.getAccountName() ) && !mail.isRead() )
                ++unread;
        }
        return unread;
    }


    private void loadMails() {
        FileInputStream fileInput = null;
        try {
            try {
                fileInput = new FileInputStream( mailboxPath );
                ObjectInputStream objInput = new ObjectInputStream( fileInput );
                // An absent file keeps the empty Vector from the constructor, and any other read
                // failure prints its trace and keeps it as well.
                mails = (Vector) objInput.readObject();
                refreshLabel();
            }
            catch ( FileNotFoundException ignoreFnf ) {
                ;
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
        finally {
            try {
                // fileInput is still null when opening failed, and the exception raised here is
                // swallowed.
                fileInput.close();
            }
            catch ( Exception ignoreClose ) {
                ;
            }
        }
    }


    /* package-private */ void saveMails() {
        FileOutputStream fileOutput = null;
        try {
            try {
                fileOutput = new FileOutputStream( mailboxPath );
                ObjectOutputStream objOutput = new ObjectOutputStream( fileOutput );
                // The whole list is rewritten each time, not only the entries that are new.
                objOutput.writeObject( mails );
            }
            catch ( Exception ex ) {
                System.err.println( ex.getMessage() );
            }
        }
        finally {
            try {
                fileOutput.close();
            }
            catch ( Exception ignoreClose ) {
                ;
            }
        }
    }


    /* package-private */ void bindButton( JToggleButton button ) {
        this.toggleButton = button;
        // The text is captured once here, so the count suffix is never appended on top of an
        // earlier one.
        baseText = button.getText();
    }


    /* package-private */ void refreshLabel() {
        if ( toggleButton == null )
            return;
        int unread = countUnread();
        // With a base text of Mail, 3 unread gives "Mail [3]" and 0 unread gives plain "Mail".
        toggleButton.setText( baseText + ( unread == 0 ? "" : " [" + unread + "]" ) );
    }

}
