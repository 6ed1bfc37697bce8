/*
 * Turns mouse input on an ImageSource's view into window moves, image panning and zoom. Any press
 * looks up the enclosing JFrame when the panel fits its window, and a left press records the start
 * point; a left drag then either moves that frame, keeping it on screen and snapping to nearby
 * edges, or, with Ctrl held or when the panel does not fit its window, pans the image through
 * imageGeometry and recrops the panel to the new view. A double click toggles album undocking and
 * the wheel zooms.
 */
package dorrara;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

class WindowDragListener implements MouseListener, MouseMotionListener,
        MouseWheelListener {

    // distance from a screen edge within which the window snaps to it
    private static final int SNAP_MARGIN = 50;

    private Component component;
    private JFrame frame;
    private Point lastPoint;
    final ImageSource panel;

    WindowDragListener(ImageSource panel) {
        this.panel = panel;
        component = panel.view;
    }

    /**
     * Returns null whenever the panel is not in fit-window mode, which keeps mouseDragged from
     * moving a window; a failed cast on the way up also gives null.
     */
    private JFrame findFrame(MouseEvent me) {
        if (!panel.fitWindow) {
            return null;
        }
        try {
            Component comp = (Component) me.getSource();
            return (JFrame) ((JComponent) comp.getParent())
                    .getTopLevelAncestor();
        } catch (Exception ex) {
            // no frame available
        }
        return null;
    }

    /**
     * Inclusive on all four edges, so a point exactly on the right or bottom border counts as
     * inside.
     */
    private boolean isInside(Point point) {
        Dimension size = panel.view.getSize();
        boolean inside =
                point.x >= 0 && point.y >= 0
                && point.x <= size.width
                && point.y <= size.height;
        return inside;
    }

    @Override
    public void mouseMoved(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Looked up for every press before the button check, so a right press also replaces the
        // stored frame.
        frame = findFrame(me);
        if (me.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        lastPoint = me.getPoint();
        // The hand cursor only shows that panning is possible; mouseReleased restores the default
        // for any button.
        if (!panel.fitWindow) {
            if (panel.imageGeometry.isZoomed()) {
                panel.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            return;
        }
        boolean dragControl =
                (me.getModifiers() & InputEvent.CTRL_MASK) != 0;
        if (dragControl && panel.imageGeometry.isZoomed()) {
            panel.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
            return;
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        panel.view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Fires once the count reaches exactly 2; a third quick click does not toggle again.
        if (me.getClickCount() == 2) {
            panel.dorraRa.toggleAlbumUndock();
        }
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        // lastPoint is set by a left press only, so only a left-button drag moves anything
        if ((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
            return;
        }
        boolean dragControl =
                (me.getModifiers() & InputEvent.CTRL_MASK) != 0;
        // In fit-window mode with no frame found, nothing moves at all.
        if (panel.fitWindow) {
            if (frame == null) {
                return;
            }
            if (dragControl) {
                dragPanel(me);
                return;
            }
            dragWindow(me);
            return;
        }
        if (!panel.fitWindow) {
            dragPanel(me);
            return;
        }
    }

    private void dragPanel(MouseEvent me) {
        //the following lines allow to drag the image if it is zoomed
        Point point = me.getPoint();
        // lastPoint advances to each new point, so every call pans only the motion since the
        // previous event.
        panel.imageGeometry.pan(lastPoint, point);
        panel
                .cropImage(panel.imageGeometry.getViewRect());
        lastPoint = point;
    }

    /**
     * Drags the window when the panel fits the window
     * and the control key isn't pressed.
     *
     * @param me mouse event.
     */
    private void dragWindow(MouseEvent me) {
        Dimension size = frame.getSize();
        Point point = me.getPoint();
        if (!isInside(point)) {
            return;
        }
        // offset is where the frame's corner must go so the pressed point stays under the pointer:
        // the screen position minus the press point inside the component.
        Point sPoint = me.getLocationOnScreen();
        Point offset = new Point(sPoint.x - lastPoint.x,
                sPoint.y - lastPoint.y);
        //the following chunk keeps the window on screen and snaps it to the edges
        int diffX = point.x - lastPoint.x;
        int diffY = point.y - lastPoint.y;
        // Past the left edge the frame is pinned at 0 and lastPoint absorbs this event's motion;
        // moving left within SNAP_MARGIN of the edge snaps to 0, e.g. offset 30 becomes 0 and
        // lastPoint.x grows by 30.
        if (offset.x < 0) {
            offset.x = 0;
            lastPoint.x = lastPoint.x + diffX;
        } else if ((diffX < 0) && (offset.x > 0) && (offset.x <= SNAP_MARGIN)) {
            int sdiff = offset.x;
            offset.x = 0;
            lastPoint.x += sdiff;
            point.x += sdiff;
        }
        if (offset.y < 0) {
            offset.y = 0;
            lastPoint.y = lastPoint.y + diffY;
        } else if ((diffY < 0) && (offset.y > 0) && (offset.y <= SNAP_MARGIN)) {
            int sdiff = offset.y;
            offset.y = 0;
            lastPoint.y += sdiff;
            point.y += sdiff;
        }
        // Same rules for the right edge against the stored screen width: with width 1920 and an
        // 800-wide frame, moving right to offset 1100 leaves a 20-pixel gap, so offset becomes
        // 1120 and lastPoint.x drops by 20.
        if ((offset.x + size.width) > panel.screenSize.width) {
            offset.x = panel.screenSize.width - size.width;
            lastPoint.x = lastPoint.x + diffX;
        } else if ((diffX > 0) &&
                ((offset.x + size.width) < panel.screenSize.width) &&
                ((offset.x + size.width) >= panel.screenSize.width - SNAP_MARGIN)) {
            int sdiff = panel.screenSize.width - (offset.x + size.width);
            offset.x = panel.screenSize.width - size.width;
            lastPoint.x -= sdiff;
            point.x -= sdiff;
        }
        // The bottom edge follows the right-edge rules using the screen height.
        if ((offset.y + size.height) > panel.screenSize.height) {
            offset.y = panel.screenSize.height - size.height;
            lastPoint.y = lastPoint.y + diffY;
        } else if ((diffY > 0) &&
                ((offset.y + size.height) < panel.screenSize.height) &&
                ((offset.y + size.height) >= panel.screenSize.height - SNAP_MARGIN)) {
            int sdiff = panel.screenSize.height - (offset.y + size.height);
            offset.y = panel.screenSize.height - size.height;
            lastPoint.y -= sdiff;
            point.y -= sdiff;
        }
        frame.setLocation(offset);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mwe) {
        // Negative rotation zooms in, positive zooms out, and zero changes nothing.
        int rotation = mwe.getWheelRotation();
        if (rotation < 0) {
            panel.zoomIn();
            return;
        }
        if (rotation > 0) {
            panel.zoomOut();
            return;
        }
    }

}
