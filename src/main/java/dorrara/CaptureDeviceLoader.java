package dorrara;

import javax.swing.JOptionPane;

/**
 * Tries to load optional capture-device classes by name and instantiates those found. Then it
 * always refreshes the dialog's device list and clears its busy state.
 */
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
        Class cls1 = null;
        Class cls2 = null;
        Class cls3 = null;
        Class cls4 = null;
        Object obj1 = null;
        Object obj2 = null;
        Object obj3 = null;
        try
        {
            cls1 = Class.forName("DirectSoundAuto");
        }
        catch (Exception e)
        {
        }
        try
        {
            cls2 = Class.forName("JavaSoundAuto");
        }
        catch (Exception e)
        {
        }
        try
        {
            cls3 = Class.forName("VFWAuto");
        }
        catch (Exception e1)
        {
        }
        // SunVideoAuto and SunVideoPlusAuto are tried only when VFWAuto is missing, and V4LAuto
        // only when none of these loaded. Missing classes are skipped silently.
        if (cls3 == null)
        {
            try
            {
                cls3 = Class.forName("SunVideoAuto");
            }
            catch (Exception e1)
            {
            }
            try
            {
                cls4 = Class.forName("SunVideoPlusAuto");
            }
            catch (Exception e1)
            {
            }
        }
        if (cls3 == null)
        {
            try
            {
                cls3 =
                  Class.forName("V4LAuto");
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            if (cls1 != null)
            {
                obj1 = cls1.newInstance();
            }
            if (cls2 != null)
            {
                obj2 = cls2.newInstance();
            }
            if (cls3 != null)
            {
                obj3 = cls3.newInstance();
            }
            // If both loaded, obj3 ends up holding the cls4 instance. The instances are locals and
            // are not kept after run.
            if (cls4 != null)
            {
                obj3 = cls4.newInstance();
            }
        }
        catch (ThreadDeath td)
        {
            // ThreadDeath is rethrown so a stopped thread still ends. Any other failure shows an
            // error, then continues.
            throw td;
        }
        catch (Throwable th)
        {
            JOptionPane.showMessageDialog(owner, "Capture Device Initialization Error!", "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Runs whether or not loading succeeded, so the dialog always leaves its busy state.
        owner.refreshDevices();
        owner.clearBusy();
    }
}
