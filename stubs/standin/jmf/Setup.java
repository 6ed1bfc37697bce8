// Stand-in host setup, run once: it installs into JMF's registry (the jmf.properties found on the
// class path; an empty one gets the full registry written) what this machine lacks: the JPEG
// encoder plug-in standin.jmf.JpegEncoder, the sound renderer standin.jmf.SoundRenderer, the
// protocol prefix "standin" (ahead of JMF's own, for the paced microphone
// standin.media.protocol.javasound) and, by running the camera detector V4LAuto, the stand-in
// camera.
//   java -cp <jmf.jar>:<these classes>:<folder with jmf.properties> standin.jmf.Setup
package standin.jmf;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.PackageManager;
import javax.media.PlugInManager;

public class Setup
{
    public static void main(String[] args) throws Exception
    {
        // JMF only reports a missing registry file, and then keeps nothing.
        if (ClassLoader.getSystemResource("jmf.properties") == null)
        {
            System.err.println("Setup: no jmf.properties on the class path; put an empty one in a class-path folder");
            System.exit(1);
        }
        JpegEncoder encoder = new JpegEncoder();
        String name = JpegEncoder.class.getName();
        PlugInManager.removePlugIn(name, PlugInManager.CODEC);
        PlugInManager.addPlugIn(name, encoder.getSupportedInputFormats(),
                                encoder.getSupportedOutputFormats(null), PlugInManager.CODEC);
        // The sound renderer goes ahead of JMF's own Java Sound renderer.
        String renderer = SoundRenderer.class.getName();
        PlugInManager.removePlugIn(renderer, PlugInManager.RENDERER);
        PlugInManager.addPlugIn(renderer, new SoundRenderer().getSupportedInputFormats(), null,
                                PlugInManager.RENDERER);
        Vector renderers = PlugInManager.getPlugInList(null, null, PlugInManager.RENDERER);
        renderers.remove(renderer);
        renderers.insertElementAt(renderer, 0);
        PlugInManager.setPlugInList(renderers, PlugInManager.RENDERER);
        PlugInManager.commit();

        // The camera detector adds the protocol prefix and the camera, and commits them.
        Class.forName("V4LAuto").getConstructor().newInstance();
        // "standin" goes first, so the microphone's "javasound" locator finds the paced capture.
        Vector prefixes = PackageManager.getProtocolPrefixList();
        prefixes.remove("standin");
        prefixes.insertElementAt("standin", 0);
        PackageManager.setProtocolPrefixList(prefixes);
        PackageManager.commitProtocolPrefixList();

        System.out.println("protocol prefixes: " + PackageManager.getProtocolPrefixList());
        Vector devices = CaptureDeviceManager.getDeviceList(null);
        for (int i = 0; i < devices.size(); i++)
            System.out.println("capture device: " + ((CaptureDeviceInfo) devices.elementAt(i)).getName());
        System.out.println("codec: " + name);
        System.exit(0);
    }
}
