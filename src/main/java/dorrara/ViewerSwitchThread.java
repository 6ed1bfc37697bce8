/*
 * Runs a loop that carries out view changes for one ViewerPanel, one at a time. Other threads call
 * requestAction to set the pending action and wake the loop. With no request it wakes every second
 * and refreshes the video info label. Action 1 moves the video component and action 2 the album
 * component, either into the panel or into the undocked frame, depending on the panel's undocked
 * flag.
 */
package dorrara;

import java.awt.Dimension;

class ViewerSwitchThread extends Thread {

    final ViewerPanel viewer;
    
    private int pendingAction; //0 - actualize info, 1 - video, 2 - album

    ViewerSwitchThread(ViewerPanel viewer) {
        this.viewer = viewer;
    }
    
    @Override
    public synchronized void run() {
        while (true) {
            try {
                // Waiting releases the monitor, so requestAction can only store its action while
                // the loop sits here; if several requests arrive in that time, only the last one
                // stored is carried out.
                wait(1000L);
            } catch (InterruptedException e) {
                // An interrupt ends the loop; one raised while an action runs is seen at the next
                // wait.
                break;
            }
            try {
                switch (pendingAction) {
                    case 0:
                        // Until a receiver, a resolution and a frame rate control all exist, the
                        // refresh is skipped.
                        if (viewer.videoReceiver == null || viewer.videoResolution == null || viewer.videoFrameRateControl == null) break;
                        // A 640x480 stream gives "[640x480, <formatted rate> f/s]".
                        viewer.videoInfo = "[" + viewer.videoResolution.getSize().width + "x" + viewer.videoResolution.getSize().height + ", " + viewer.floatFormat.format(viewer.videoFrameRateControl.getFrameRate()) + " f/s]";
                        viewer.labelVideoInfo.setText(viewer.videoInfo);
                        break;
                    case 1:
                        switchToVideo();
                        break;
                    case 2:
                        switchToAlbum();
                        break;
                    default:
                        //do nothing
                }
                // The reset is skipped if the action throws, so the same action is tried again on
                // the next cycle.
                pendingAction = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    final synchronized void requestAction(int pendingAction) {
        this.pendingAction = pendingAction;
        notify();
    }
    
    private void switchToVideo() {
        // The component stays hidden while it is moved between containers and is shown again at
        // the end.
        viewer.visualComponent.setVisible(false);
        //associating undocked listener with the visual component
        viewer.undockedListener.setWheelTarget(viewer.visualComponent);
        if (viewer.undocked) {
            viewer.panelViewer.removeAll();
            viewer.panelViewer.repaint();
            // Only the first undocking places the frame 30 px up and to the left of the panel;
            // later switches keep wherever the frame was moved.
            if (!viewer.undockedActive) {
                viewer.undockedFrame.setLocation(viewer.panelViewer.getLocationOnScreen().x - 30, viewer.panelViewer.getLocationOnScreen().y - 30);
            }
            viewer.undockedActive = true;
            viewer.undockedListener.applyScale();
            viewer.pause(50);
            viewer.undockedFrame.add(viewer.visualComponent);
        } else {
            viewer.dorraRa.getTabbedPane().setSelectedComponent(viewer);
            viewer.undockedFrame.getContentPane().removeAll();
            // The panel size minus its insets gives the video area, e.g. 660x500 with 10 px insets
            // on every side gives 640x480.
            Dimension size = viewer.panelViewer.getSize();
            size.width -= viewer.insetsLeft + viewer.insetsRight;
            size.height -= viewer.insetsTop + viewer.insetsBottom;
            viewer.fitVisualComponent(size);
            viewer.panelViewer.add(viewer.visualComponent);
            viewer.visualComponent.setLocation(viewer.insetsLeft, viewer.insetsTop);
        }
        // The frame is shown in undocked mode and hidden in docked mode.
        viewer.undockedFrame.setVisible(viewer.undocked);
        viewer.visualComponent.setVisible(true);
        viewer.updateLabels();
    }
    
    private void switchToAlbum() {
        viewer.albumComponent.setVisible(false);
        viewer.undockedListener.setWheelTarget(viewer.albumComponent);
        if (viewer.undocked) {
            viewer.panelViewer.removeAll();
            viewer.panelViewer.repaint();
            if (!viewer.undockedActive) {
                viewer.undockedFrame.setLocation(viewer.panelViewer.getLocationOnScreen().x - 30, viewer.panelViewer.getLocationOnScreen().y - 30);
            }
            viewer.undockedActive = true;
            viewer.undockedFrame.add(viewer.albumComponent);
        } else {
            viewer.dorraRa.getTabbedPane().setSelectedComponent(viewer);
            viewer.undockedFrame.getContentPane().removeAll();
            viewer.panelViewer.add(viewer.albumComponent);
            viewer.albumComponent.setLocation(viewer.insetsLeft, viewer.insetsTop);
        }
        viewer.undockedFrame.setVisible(viewer.undocked);
        viewer.receiveImage(null);
        viewer.updateLabels();
    }
    

}
