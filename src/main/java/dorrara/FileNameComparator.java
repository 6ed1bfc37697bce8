/*
 * Orders files for listing: directories come before files and sort by name ignoring case, while
 * files sort only by extension ignoring case, so two files with the same extension compare equal.
 */
package dorrara;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator
{
    public int compareFiles(File file1, File file2)
    {
        try
        {
            if (file1.isDirectory() && !file2.isDirectory())
                return -1;
            else if (!file1.isDirectory() && file2.isDirectory())
                return 1;
            
            String fileName1 = file1.getName();
            String fileName2 = file2.getName();
            if (file1.isDirectory() && file2.isDirectory())
                return (fileName1.compareToIgnoreCase(fileName2));

            // The extension runs from the last dot and keeps it, and a name without a dot gets ""
            // so it sorts first; e.g. "b.doc" comes before "a.TXT".
            String extension1 = "";
            String extension2 = "";
            int pos1 = fileName1.lastIndexOf(".");
            int pos2 = fileName2.lastIndexOf(".");
            if (pos1 >= 0) extension1 = fileName1.substring(pos1);
            if (pos2 >= 0) extension2 = fileName2.substring(pos2);
            return (extension1.compareToIgnoreCase(extension2));
        }
        catch (Exception ex)
        {
        }
        return 0;
    }

    public int compare(Object o1, Object o2)
    {
        return compareFiles((File) o1, (File) o2);
    }
}
