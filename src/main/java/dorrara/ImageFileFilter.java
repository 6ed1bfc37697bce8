package dorrara;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the upload dialog's file chooser show folders and the picture types the album reads.
 */
class ImageFileFilter extends FileFilter {
    final DorraRaUploadDialog dialog;

    ImageFileFilter( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public boolean accept( File file ) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (int i = 0; i < Settings.ALBUM_SUPPORTED_TYPES.length; i++) {
            if (name.endsWith(Settings.ALBUM_SUPPORTED_TYPES[i])) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return "Picture files";
    }
}
