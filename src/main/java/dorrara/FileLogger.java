/*
 * Appends timestamped lines to a log file, emptying it first once it has grown past 10000 bytes;
 * open and write errors are swallowed, so logging failures are silent.
 */
package dorrara;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

class FileLogger {

    private RandomAccessFile logFile;
    
    /** Creates a new instance of FileLogger */
    FileLogger(String logFileName) {
        try {
            logFile = new RandomAccessFile(logFileName, "rw");
            if (logFile.length() > 10000) logFile.setLength(0);
            logFile.seek(logFile.length());
        }
        catch (Exception e) {}
    }
    
    void writeLine(String s) {
        try {
            // writeBytes keeps only the low byte of each character.
            logFile.writeBytes((new SimpleDateFormat("dd/MMM HH:mm:ss")).format(new Date()) + "   " + s + "\r\n");
        }
        catch (Exception e) {}
    }
    
}
