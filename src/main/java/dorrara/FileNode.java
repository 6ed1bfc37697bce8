package dorrara;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Node of the file browser trees. The root, built from the filesystem roots, stands for the
 * computer and has no file. Every other node holds one file or folder; a folder lists its
 * contents the first time its children are asked for (or again after forget), sorted with
 * MediaUtils.sortFiles. childFiles and the child nodes are parallel arrays in the same order.
 */
class FileNode implements TreeNode
{
    private File file;
    private FileNode parent;
    File[] childFiles;
    private FileNode[] childNodes;

    // Root node: one child per filesystem root
    FileNode(File[] roots)
    {
        file = null;
        parent = null;
        childFiles = roots == null ? new File[0] : roots;
    }

    FileNode(FileNode parent, File file)
    {
        this.parent = parent;
        this.file = file;
    }

    File getFile()
    {
        return file;
    }

    // A filesystem root, that is, a child of the computer node
    boolean isDirectoryRoot()
    {
        return parent != null && parent.file == null;
    }

    // Files of the children, never null, in the order of getChildAt
    synchronized File[] getChildren()
    {
        listFiles();
        return childFiles;
    }

    // Drops the listing, so the folder is listed anew when its children are next asked for
    synchronized void forget()
    {
        if (file != null)
        {
            childFiles = null;
        }
        childNodes = null;
    }

    private void listFiles()
    {
        if (childFiles == null)
        {
            File[] files = isLeaf() ? null : file.listFiles();
            if (files == null)
            {
                files = new File[0];
            }
            // Sorted by name first: sortFiles orders folders by name but files by extension
            // alone, keeping the order of equal ones, and listFiles has no order of its own here.
            Arrays.sort(files);
            MediaUtils.sortFiles(files);
            childFiles = files;
        }
        if (childNodes == null)
        {
            childNodes = new FileNode[childFiles.length];
            for (int i = 0; i < childFiles.length; i++)
            {
                childNodes[i] = new FileNode(this, childFiles[i]);
            }
        }
    }

    public synchronized TreeNode getChildAt(int childIndex)
    {
        listFiles();
        return childNodes[childIndex];
    }

    public synchronized int getChildCount()
    {
        listFiles();
        return childNodes.length;
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public synchronized int getIndex(TreeNode node)
    {
        listFiles();
        for (int i = 0; i < childNodes.length; i++)
        {
            if (childNodes[i] == node)
            {
                return i;
            }
        }
        return -1;
    }

    public boolean getAllowsChildren()
    {
        return !isLeaf();
    }

    // Only plain files are leaves; folders and the computer node are not
    public boolean isLeaf()
    {
        return file != null && file.isFile();
    }

    public synchronized Enumeration children()
    {
        listFiles();
        return new FileEnumeration(this, childFiles.length);
    }

    public String toString()
    {
        // Text for JTree's type-ahead search; the renderer draws its own
        return file == null ? "" : file.getName().equals("") ? file.getPath() : file.getName();
    }
}
