/*
 * Looks up several optional classes by name on its own thread, creates one instance of each class
 * found, and then has the owning CaptureDeviceDialog refresh its devices and clear its busy state.
 * A lookup that throws an exception just leaves that class unset. The two dialog calls run after
 * the creation step whether it succeeded or failed, though an error box from a failure must be
 * dismissed first.
 */
package dorrara;

import javax.swing.JOptionPane;

class CaptureDeviceLoader extends Thread
{
    final CaptureDeviceDialog owner;
    CaptureDeviceLoader(CaptureDeviceDialog dialog)
    {
        super();
        owner = dialog;
    }
    public synchronized void run()
    {
        Class directSoundAuto = null;
        Class javaSoundAuto = null;
        Class videoAuto = null;
        Class sunVideoPlusAuto = null;
        try
        {
            directSoundAuto = Class.forName("DirectSoundAuto");
        }
        catch (Exception e)
        {
        }
        try
        {
            javaSoundAuto = Class.forName("JavaSoundAuto");
        }
        catch (Exception e)
        {
        }
        try
        {
            videoAuto = Class.forName("VFWAuto");
        }
        catch (Exception e1)
        {
        }
        // The two SunVideo classes are tried only when VFWAuto was not found, and V4LAuto only
        // when neither VFWAuto nor SunVideoAuto was found.
        if (videoAuto == null)
        {
            try
            {
                videoAuto = Class.forName("SunVideoAuto");
            }
            catch (Exception e1)
            {
            }
            try
            {
                sunVideoPlusAuto = Class.forName("SunVideoPlusAuto");
            }
            catch (Exception e1)
            {
            }
        }
        if (videoAuto == null)
        {
            try
            {
                videoAuto =
                  Class.forName("V4LAuto");
            }
            catch (Exception e)
            {
            }
        }
        // All creations share one try, so a failure in one skips those after it and shows a single
        // error box.
        try
        {
            if (directSoundAuto != null)
            {
                directSoundAuto.newInstance();
            }
            if (javaSoundAuto != null)
            {
                javaSoundAuto.newInstance();
            }
            if (videoAuto != null)
            {
                videoAuto.newInstance();
            }
            if (sunVideoPlusAuto != null)
            {
                sunVideoPlusAuto.newInstance();
            }
        }
        catch (ThreadDeath td)
        {
            // ThreadDeath is rethrown so that stopping the thread is not reported as an
            // initialization error.
            throw td;
        }
        catch (Throwable th)
        {
            JOptionPane.showMessageDialog(owner, "Capture Device Initialization Error!", "Error", JOptionPane.ERROR_MESSAGE);
        }
        owner.refreshDevices();
        owner.clearBusy();
    }
}
