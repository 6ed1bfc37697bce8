/*
 * Lets the user move, zoom and re-dock an undocked media frame with the mouse. attach must run
 * first: it picks the frame by the kind of content (camera capture, media player or image source)
 * and derives zoom steps from the component's preferred size. A left press records the grab point,
 * and later drags keep that point under the pointer, clamped to the screen and snapped to nearby
 * edges. The wheel changes zoomLevel and applyZoom resizes the frame; a double click toggles
 * docking. Events from other frames are ignored.
 */
package dorrara;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

class UndockedFrameMouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {

        UndockedFrameMouseHandler(DorraRa dorrara) {
                scope = dorrara;
        }

        final void attach(Component component, Object content) {
                this.component = component;
                this.content = content;
                if(content instanceof CaptureMedia)
                        frame = scope.undockedCameraFrame;
                else
                if(content instanceof MediaPlayerManager)
                        frame = scope.undockedPlayerFrame;
                else
                if(content instanceof ImageSource)
                        frame = scope.undockedAlbumFrame;
                preferredSize = component.getPreferredSize();
                // Each zoom level adds a fifth of the preferred size: 320x240 gives steps of 64
                // and 48, so level 2 is 448x336.
                horizontalStep = preferredSize.width / 5F;
                verticalStep = preferredSize.height / 5F;
        }

        final Dimension getPreferredSize() {
                return preferredSize;
        }

        private JFrame getFrameOf(MouseEvent e) {
            try {

                // The frame is the top-level ancestor of the event source's parent; a source whose
                // parent is not a JComponent, or whose ancestor is not a JFrame, yields null after
                // the stack trace is printed.
                return (JFrame)((JComponent)((Component)e.getSource()).getParent()).getTopLevelAncestor();

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private boolean isInside(Point point) {
                if(frame == null)
                        return false;
                Dimension dimension = frame.getSize();
                return point.x >= 0 && point.y >= 0 && point.x <= dimension.width && point.y <= dimension.height;
        }

        public void mousePressed(MouseEvent e) {
                if(frame != getFrameOf(e))
                        return;
                // A left press stores its point, in the source component's coordinates, as the
                // grab offset that mouseDragged subtracts from the screen position.
                if(e.getButton() == MouseEvent.BUTTON1)
                        dragOffset = e.getPoint();
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2)
                        if(content instanceof CaptureMedia)
                                scope.toggleCameraUndock();
                        else
                        if(content instanceof MediaPlayerManager)
                                scope.togglePlayerUndock();
                        else
                        if(content instanceof ImageSource)
                                scope.toggleAlbumUndock();
        }

        public synchronized void mouseDragged(MouseEvent e) {
            if(frame != getFrameOf(e)) {
                return;
            }
            // only a left-button drag moves the frame: a left press set dragOffset
            if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                return;
            }

            Dimension dimension = frame.getSize();
            Point point = e.getPoint();
            if(!isInside(point)) {
                return;
            }

            Point screenPoint = e.getLocationOnScreen();
            // The new top-left is the pointer's screen position minus the grab offset; horizDrag
            // and verticDrag measure how far the pointer has moved from the grab point inside the
            // component.
            Point location = new Point((screenPoint.x - dragOffset.x), (screenPoint.y - dragOffset.y));
            int horizDrag = point.x - dragOffset.x;
            int verticDrag = point.y - dragOffset.y;

            // keep the frame on screen and snap it to edges closer than 50 pixels
            if (location.x < 0) {
                // Past the left edge, the frame is pinned to 0 and the grab offset moves to the
                // pointer's current spot, so the overshoot is absorbed instead of building up.
                location.x = 0;
                dragOffset.x += horizDrag;
            } else if (horizDrag < 0 && location.x > 0 && location.x <= 50) {
                // Moving left within 50 pixels of the edge snaps to 0 and adds the gap to the grab
                // offset, so the next drag event computes the same snapped position. Example:
                // location.x 30 becomes 0 and dragOffset.x grows by 30.
                int gap = location.x;
                location.x = 0;
                dragOffset.x += gap;
                point.x += gap;
            }

            if (location.y < 0) {
                location.y = 0;
                dragOffset.y += verticDrag;
            } else if (verticDrag < 0 && location.y > 0 && location.y <= 50) {
                int gap = location.y;
                location.y = 0;
                dragOffset.y += gap;
                point.y += gap;
            }

            if (location.x + dimension.width > scope.screenSize.width) {
                location.x = scope.screenSize.width - dimension.width;
                dragOffset.x += horizDrag;
            } else if (horizDrag > 0 && location.x + dimension.width < scope.screenSize.width && location.x + dimension.width >= scope.screenSize.width - 50) {
                // The right-edge snap mirrors the left one: with a 1280-pixel screen and a
                // 400-pixel frame at x 850, the gap is 30, x becomes 880 and the grab offset
                // shrinks by 30.
                int gap = scope.screenSize.width - (location.x + dimension.width);
                location.x = scope.screenSize.width - dimension.width;
                dragOffset.x -= gap;
                point.x -= gap;
            }

            if (location.y + dimension.height > scope.screenSize.height) {
                location.y = scope.screenSize.height - dimension.height;
                dragOffset.y += verticDrag;
            } else if (verticDrag > 0 && location.y + dimension.height < scope.screenSize.height && location.y + dimension.height >= scope.screenSize.height - 50) {
                int gap = scope.screenSize.height - (location.y + dimension.height);
                location.y = scope.screenSize.height - dimension.height;
                dragOffset.y -= gap;
                point.y -= gap;
            }

            frame.setLocation(location);
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
                if(frame != getFrameOf(e))
                        return;
                if(!isInside(e.getPoint()))
                        return;
                int rotation = e.getWheelRotation();
                // Negative rotation zooms in unless the component already spans the screen's width
                // or height; positive rotation zooms out, but never below level 0.
                if(rotation < 0) {
                   if(component.getSize().width >= scope.screenSize.width || component.getSize().height >= scope.screenSize.height)
                        return;
                   zoomLevel++;
                } else
                        if(rotation > 0) {
                                if(zoomLevel <= 0)
                                        return;
                                zoomLevel--;
                        }
                applyZoom();
        }

        void applyZoom() {
                boolean lowered = false;
                // step the zoom level down until the frame fits on screen
                for(; (int)(preferredSize.width + zoomLevel * horizontalStep) >= scope.screenSize.width || (int)(preferredSize.height + zoomLevel * verticalStep) >= scope.screenSize.height; zoomLevel--)
                        lowered = true;

                // The loop stops at the first level that fits, so stepping back up lands on the
                // smallest level that overflows, and the clamping below cuts it to the screen with
                // the preferred aspect ratio. Example: 320x240 with steps 64 and 48 on a 1280x800
                // screen at level 12 gives 1088x816; the loop drops to 11, this line restores 12,
                // and the height clamp yields 1066x800.
                if(lowered)
                        zoomLevel++;
                int width = (int)(preferredSize.width + zoomLevel * horizontalStep);
                int height = (int)(preferredSize.height + zoomLevel * verticalStep);
                if(width > scope.screenSize.width) {
                        width = scope.screenSize.width;
                        height = (preferredSize.height * scope.screenSize.width) / preferredSize.width;
                }
                if(height > scope.screenSize.height) {
                        height = scope.screenSize.height;
                        width = (preferredSize.width * scope.screenSize.height) / preferredSize.height;
                }
                Dimension dimension = new Dimension(width, height);
                Point point = frame.getLocation();
                // Shifts the frame left or up just enough for the new size to stay on screen; the
                // content pane, component and frame then all get the same size.
                if(point.x + dimension.width > scope.screenSize.width)
                        point.x = scope.screenSize.width - dimension.width;
                if(point.y + dimension.height > scope.screenSize.height)
                        point.y = scope.screenSize.height - dimension.height;
                frame.setLocation(point);
                frame.getContentPane().setSize(dimension);
                component.setSize(dimension);
                frame.setSize(dimension);
        }

        final DorraRa scope;
        private JFrame frame;
        private Component component;
        private Object content;
        private Dimension preferredSize;
        private float horizontalStep;
        private float verticalStep;
        /**
         * Level 0 is the preferred size; the field starts at 0 and the wheel handler never lowers
         * it below 0.
         */
        private int zoomLevel;
        private Point dragOffset;
}
