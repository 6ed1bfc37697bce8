// Stand-in for JMF's Video4Linux camera detector V4LAuto (absent here, and this machine has no
// camera). Constructing it registers the stand-in camera (standin.media.protocol.camera) with JMF's
// CaptureDeviceManager, adds the protocol prefix "standin" its locator needs, and commits both
// to JMF's registry (jmf.properties on the class path).
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.PackageManager;

import standin.media.protocol.camera.DataSource;

public class V4LAuto
{
    static final String PROTOCOL_PREFIX = "standin";

    public V4LAuto()
    {
        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains(PROTOCOL_PREFIX))
        {
            prefixes.addElement(PROTOCOL_PREFIX);
            PackageManager.setProtocolPrefixList(prefixes);
            PackageManager.commitProtocolPrefixList();
        }

        // A new detection replaces the camera registered before.
        Vector devices = CaptureDeviceManager.getDeviceList(null);
        for (int i = 0; i < devices.size(); i++)
        {
            CaptureDeviceInfo info = (CaptureDeviceInfo) devices.elementAt(i);
            if (DataSource.DEVICE_NAME.equals(info.getName()))
                CaptureDeviceManager.removeDevice(info);
        }
        CaptureDeviceManager.addDevice(DataSource.getDeviceInfo());
        try
        {
            CaptureDeviceManager.commit();
        }
        catch (java.io.IOException e)
        {
            System.err.println("V4LAuto: could not commit the capture device: " + e);
        }
    }

    public static void main(String[] args)
    {
        new V4LAuto();
        System.exit(0);
    }
}
