package dorrara;

/**
 * Opens the camera's capture device dialog off the event thread, started by
 * DorraRa.onCameraSetup for the "Configure" button. The dialog is modal and shows itself in
 * its constructor, so the window is refreshed once it has closed.
 */
class CameraSetupThread extends Thread {

    final DorraRa scope;

    CameraSetupThread(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void run() {
        new CaptureDeviceDialog(scope.getCaptureMedia().getConfig(), scope);
        if (scope.assistant != null) {
            scope.assistant.enqueue(50, null);
        }
    }

}
