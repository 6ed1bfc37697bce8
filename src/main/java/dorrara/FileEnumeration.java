package dorrara;

import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the first count entries of node.childFiles in order. count is fixed at construction.
 */
class FileEnumeration implements Enumeration 
{ 
    final FileNode node;
    final int count;
    int index;

    FileEnumeration(FileNode node, int count)
    {
        this.node = node;
        this.count = count;
        this.index = 0;
    }

    public boolean hasMoreElements()
    {
        return index < count;
    }

    public File nextElement() 
    {
        if (index < count)
        {
            return node.childFiles[index ++];
        }
        throw new NoSuchElementException("Vector Enumeration");
    }
}
