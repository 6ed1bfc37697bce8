/*
 * Renders FileNode tree cells with a display name, a system icon and colors that mark selection
 * and, optionally, names containing non-ASCII characters. The constructor captures the file system
 * view and the local host name once. Each render picks the text, reuses the label from
 * DefaultTreeCellRenderer, adds a cached icon and then sets the colors.
 */
package dorrara;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;

class FileTreeCellRenderer extends DefaultTreeCellRenderer
{
	private FileSystemView fileSystemView;
	private Map iconCache;
	private String computerName;
	private Color defaultBackground;
	private Color defaultForeground;
	private boolean doAsciiCheck;

	FileTreeCellRenderer( Color defaultBG, Color defaultFG, boolean enableAsciiCheck)
	{
		super();

		defaultBackground	= defaultBG;
		defaultForeground	= defaultFG;
		doAsciiCheck		= enableAsciiCheck;
		fileSystemView		= FileSystemView.getFileSystemView();
		iconCache			= new HashMap();
		// show the host name of the computer
		String name			= "";

		// If the host name cannot be resolved, the label becomes "Computer ()".
		try
		{
			name			= InetAddress.getLocalHost().getHostName().toUpperCase();
		}
		catch( UnknownHostException uhex)
		{
			// ignore
		}

		computerName		= "Computer (" + name + ")";
	}

	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus)
	{
		FileNode node			= (FileNode) value;
		File file				= node.getFile();
		Icon icon				= null;
		String text				= null;

		// A node without a file is the top computer node; directory roots use the system display
		// name and every other file uses its plain name.
		if(file == null)
		{
			text				= computerName;
		}
		else
		{
			if(node.isDirectoryRoot())
			{
				if(text == null)
				{
					text		= fileSystemView.getSystemDisplayName(file);
				}
	
				// drives without a display name are shown by their path
				if(text.equals(""))
				{
					// Example: a root with path C:\ and no display name is shown as (C:), since
					// every backslash is removed.
					String path	= file.toString();
					path		= path.replace("\\", "");
					text		= "(" + path + ")";
				}
			}
			else
			{
				text			= file.getName();
			}
		}

		JLabel component		= (JLabel) super.getTreeCellRendererComponent( tree, text, selected, expanded, leaf, row, hasFocus);
		// Opaque is required for the background colors set below to be painted.
		component.setOpaque(true);

		if(file == null)
		{
			if(text.equals(computerName))
			{
				icon			= UIManager.getIcon("FileView.computerIcon");
				component.setIcon(icon);
			}
		}
		else
		{
			// The cache is keyed by the displayed text rather than the file, so each node showing
			// the same text gets the icon found first; a failed lookup caches nothing and is
			// retried on the next render.
			icon				= (Icon) iconCache.get(text);
	
			if(icon == null)
			{
				try
				{
					icon		= fileSystemView.getSystemIcon(file);
					iconCache.put(text, icon);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			component.setIcon(icon);
		}

		// Non-ASCII names get a red foreground over the usual background, whether the cell is
		// selected or not.
		if(selected)
		{
			// Check for non-ASCII characters in file (or directory) name
			if( doAsciiCheck && MediaUtils.isNonAscii(text))
			{
				component.setBackground(Settings.GUI_COLOR_SELECTED_BG);
				component.setForeground(Color.red);
			}
			else
			{
				component.setBackground(Settings.GUI_COLOR_SELECTED_BG);
				component.setForeground(Settings.GUI_COLOR_SELECTED_FG);
			}
		}
		else
		{
			if( doAsciiCheck && MediaUtils.isNonAscii(text))
			{
				component.setBackground(defaultBackground);
				component.setForeground(Color.red);
			}
			else
			{
				component.setBackground(defaultBackground);
				component.setForeground(defaultForeground);
			}
		}

		return component;
	}
}
