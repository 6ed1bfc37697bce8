package dorrara;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Only resizing is forwarded, to onAlbumMonitorResized; other component events are ignored.
 */
class AlbumMonitorResizeListener extends ComponentAdapter {

    final DorraRa scope;

    AlbumMonitorResizeListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        scope.onAlbumMonitorResized(e);
    }

}
