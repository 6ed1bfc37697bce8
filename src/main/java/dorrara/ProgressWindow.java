package dorrara;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Modeless window that shows the update download. It shows itself at once, so the thread that
 * creates it goes on and fills the bar.
 */
class ProgressWindow extends JDialog
{
    private JProgressBar progressBar;

    ProgressWindow(DorraRa dorraRa)
    {
        super(dorraRa, false);

        progressBar = new JProgressBar();
        progressBar.setString("Downloading update ...");
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(300, 23));

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("MediaTracker Update");
        setResizable(false);
        ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(progressBar, BorderLayout.CENTER);
        pack();
        setLocation(MediaUtils.centerLocation(dorraRa, this));
        setVisible(true);
    }

    JProgressBar getProgressBar()
    {
        return progressBar;
    }
}
