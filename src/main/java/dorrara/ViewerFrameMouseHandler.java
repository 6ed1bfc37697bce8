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

/**
 * Mouse handler for the undocked frame. A button-1 drag moves the frame and keeps it on screen,
 * snapping to an edge within 50 px. A double click switches container. The wheel rescales the
 * wheel target.
 */
class ViewerFrameMouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {
    
    final ViewerPanel viewer;
    private Point dragOrigin;
    private Component wheelTarget;

    ViewerFrameMouseHandler(ViewerPanel viewer) {
        this.viewer = viewer;
    }
    
    void setWheelTarget(Component wheelTarget) {
        this.wheelTarget = wheelTarget;
    }
    
    /**
     * Returns null, after printing the trace, when the source has no JComponent parent or its
     * top-level ancestor is not a JFrame. Callers then ignore the event, since null never equals
     * the undocked frame.
     */
    private JFrame getFrameFromEvent(MouseEvent e) {
        JFrame frame = null;
        try {
            Component source = (Component)e.getSource();
            JComponent container = (JComponent)source.getParent();
            frame = (JFrame)container.getTopLevelAncestor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return frame;
    }
    
    /**
     * Both bounds are inclusive, so a point exactly at width or height counts as inside.
     */
    private boolean isInsideFrame(Point p) {
        Dimension currentSize = viewer.undockedFrame.getSize();
        return (p.x >= 0 && p.y >= 0 && p.x <= currentSize.width && p.y <= currentSize.height);
    }
    
    @Override 
    public void mousePressed(MouseEvent e) {
        if (getFrameFromEvent(e) != viewer.undockedFrame) return;
        // mouseDragged reads this origin only in a button-1 drag, which such a press starts.
        if (e.getButton() == MouseEvent.BUTTON1) dragOrigin = e.getPoint();
    }

    @Override 
    public void mouseReleased(MouseEvent e) {}
    @Override 
    public void mouseEntered(MouseEvent e) {}
    @Override 
    public void mouseExited(MouseEvent e) {}
    
    @Override 
    public void mouseClicked(MouseEvent e) { 
        // Unlike the other handlers, this has no frame check.
        if (e.getClickCount() == 2) viewer.switchContainer();
    }
        
    @Override 
    public synchronized void mouseDragged(MouseEvent e) {
        if (getFrameFromEvent(e) != viewer.undockedFrame) return;
        if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) return;
        Dimension currentSize = viewer.undockedFrame.getSize();
        Point dragPointer = e.getPoint();
        if (!isInsideFrame(dragPointer)) return;
        Point location = e.getLocationOnScreen();
        // Keeps the grabbed point under the pointer: pressed at (20,10) with the pointer at screen
        // (300,200) puts the frame at (280,190).
        Point newLocation = new Point(location.x - dragOrigin.x, location.y - dragOrigin.y);
        
        //we must correct drag point and location of frame
        //to keep frame inside the screen
        int dx = dragPointer.x - dragOrigin.x;
        int dy = dragPointer.y - dragOrigin.y;
        
        // Snap distance toward an edge, in pixels.
        final int pixelWindow = 50;
        
        // Past the left edge, clamp to 0. Moving left within 50 px of it, snap flush and shift the
        // origin by the gap, e.g. x=30 gives origin.x += 30.
        if (newLocation.x < 0) {
            newLocation.x = 0;
            dragOrigin.x += dx;
        } else if (dx < 0 && newLocation.x > 0 && newLocation.x <= pixelWindow) {
            int x = newLocation.x;
            newLocation.x = 0;
            dragOrigin.x += x;
            dragPointer.x += x;
        }
        
        if (newLocation.y < 0) {
            newLocation.y = 0;
            dragOrigin.y += dy;
        } else if (dy < 0 && newLocation.y > 0 && newLocation.y <= pixelWindow) {
            int y = newLocation.y;
            newLocation.y = 0;
            dragOrigin.y += y;
            dragPointer.y += y;
        }
        
        // Right edge mirrors the left: screen 1920, frame 800 and x=1100 leave a 20 px gap, so x
        // becomes 1120 and origin.x -= 20.
        if (newLocation.x + currentSize.width > viewer.screenSize.width) {
            newLocation.x = viewer.screenSize.width - currentSize.width;
            dragOrigin.x += dx;
        } else if (dx > 0 && newLocation.x + currentSize.width < viewer.screenSize.width && 
                newLocation.x + currentSize.width >= viewer.screenSize.width - pixelWindow) {
            int x = viewer.screenSize.width - (newLocation.x + currentSize.width);
            newLocation.x = viewer.screenSize.width - currentSize.width;
            dragOrigin.x -= x;
            dragPointer.x -= x;
        }
        
        if (newLocation.y + currentSize.height > viewer.screenSize.height) {
            newLocation.y = viewer.screenSize.height - currentSize.height;
            dragOrigin.y += dy;
        } else if (dy > 0 && newLocation.y + currentSize.height < viewer.screenSize.height && 
                newLocation.y + currentSize.height >= viewer.screenSize.height - pixelWindow) {
            int y = viewer.screenSize.height - (newLocation.y + currentSize.height);
            newLocation.y = viewer.screenSize.height - currentSize.height;
            dragOrigin.y -= y;
            dragPointer.y -= y;
        }
        
        // Horizontal and vertical corrections are independent, and the frame is moved once after
        // all four.
        viewer.undockedFrame.setLocation(newLocation);
    }
    
    @Override 
    public void mouseMoved(MouseEvent e) {}
    
    @Override 
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (getFrameFromEvent(e) != viewer.undockedFrame) return;
        if (wheelTarget instanceof AlbumComponent) return;
        if (!isInsideFrame(e.getPoint())) return;
        int nclicks = e.getWheelRotation();
        if (nclicks < 0) {
            if (wheelTarget.getSize().width >= viewer.screenSize.width || 
                wheelTarget.getSize().height >= viewer.screenSize.height) 
                {
                    return;
                } else {
                    viewer.scaleCount++;
                }
        } else if (nclicks > 0) {
            if (viewer.scaleCount <= 0) return;
            viewer.scaleCount--;
        }
        applyScale();
        viewer.props.setProperty("viewer.scale.count", viewer.scaleCount + "");
        Settings.saveSettings();
    } 
    
    /**
     * Size is video resolution plus scaleCount times the increment. scaleCount is lowered until
     * both dimensions are under the screen. If anything was lowered, one step is restored and the
     * size is clamped to the screen instead.
     */
    void applyScale() {
        boolean rolledBack = false;
        while (true) {
            int width = (int)(viewer.videoResolution.width + viewer.scaleCount * viewer.widthIncrement);
            int height = (int)(viewer.videoResolution.height + viewer.scaleCount * viewer.heightIncrement);
            if (width >= viewer.screenSize.width || height >= viewer.screenSize.height) {
                //roll back the increment step
                viewer.scaleCount--;
                rolledBack = true;
                continue;
            }
            if (rolledBack) viewer.scaleCount++;
            width = (int)(viewer.videoResolution.width + viewer.scaleCount * viewer.widthIncrement);
            height = (int)(viewer.videoResolution.height + viewer.scaleCount * viewer.heightIncrement);
            if (width > viewer.screenSize.width) {
                width = viewer.screenSize.width;
                // Integer math keeps the aspect ratio: 640x480 clamped to width 1280 gives height
                // 960.
                height = viewer.videoResolution.height * viewer.screenSize.width / viewer.videoResolution.width;
            }
            if (height > viewer.screenSize.height) {
                height = viewer.screenSize.height;
                width = viewer.videoResolution.width * viewer.screenSize.height / viewer.videoResolution.height;
            }
            Dimension newSize = new Dimension(width, height);
            // After resizing, shift the frame left or up so it stays on screen.
            Point newLocation = viewer.undockedFrame.getLocation();
            if (newLocation.x + newSize.width > viewer.screenSize.width) {
                newLocation.x = viewer.screenSize.width - newSize.width;
            }
            if (newLocation.y + newSize.height > viewer.screenSize.height) {
                newLocation.y = viewer.screenSize.height - newSize.height;
            }
            viewer.undockedFrame.setLocation(newLocation);
            // Content pane, target and frame all get the same size.
            viewer.undockedFrame.getContentPane().setSize(newSize);
            wheelTarget.setSize(newSize);
            viewer.undockedFrame.setSize(newSize);
            break;
       }
    }
}
