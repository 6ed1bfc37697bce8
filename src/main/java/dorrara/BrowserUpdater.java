package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Serves one file browser tree. A folder is listed when it is about to expand and listed anew at
 * the next expansion once collapsed. A double-click on a file plays it in the player tree and
 * shows it in the album tree.
 */
class BrowserUpdater extends MouseAdapter implements TreeWillExpandListener, TreeExpansionListener {

    final DorraRa scope;

    BrowserUpdater(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        JTree tree = (JTree) e.getSource();
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        FileNode node = (FileNode) path.getLastPathComponent();
        // Folders expand on a double-click by themselves; only files are opened here.
        if (node.getFile() == null || !node.isLeaf()) {
            return;
        }
        if (tree == scope.browserPlayer) {
            scope.startPlayerMedia(node.getFile().getPath(), true);
        }
        else if (tree == scope.browserAlbum) {
            scope.startAlbumMedia(node.getFile().getPath());
        }
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent e) {
        ((FileNode) e.getPath().getLastPathComponent()).getChildCount();
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent e) {
    }

    @Override
    public void treeExpanded(TreeExpansionEvent e) {
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent e) {
        FileNode node = (FileNode) e.getPath().getLastPathComponent();
        node.forget();
        ((DefaultTreeModel) ((JTree) e.getSource()).getModel()).nodeStructureChanged(node);
    }

}
