package dorrara;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * Used to configure miscellaneous configuration properties
 * including path file names for program object
 */

public final class Settings {

    public static final String GENERAL_COMPANY_NAME                             = "Placeholder Corp.";
    public static final String GENERAL_APPLICATION_NAME                         = "MediaTracker";
    public static final String GENERAL_APPLICATION_VERSION                      = "1.01";
    public static final String GENERAL_REGISTRY_KEY_AUTORUN                     = "HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\RUN";
    public static final String GENERAL_PROPERTIES_FILE_NAME                     = "mediatracker.properties";
    public static final String GENERAL_CONTACTS_FILE_NAME                       = "mediatracker.contacts";
    public static final String GENERAL_MAILBOX_FILE_NAME                        = "mediatracker.mailbox";

    public static final String CAPTURE_VIDEO_DEVICE_NAME                        = "capture.video.device.name";
    public static final String CAPTURE_AUDIO_DEVICE_NAME                        = "capture.audio.device.name";
    public static final String CAPTURE_VIDEO_ENCODING                           = "capture.video.encoding";
    public static final String CAPTURE_VIDEO_WIDTH                              = "capture.video.size.width";
    public static final String CAPTURE_VIDEO_HEIGHT                             = "capture.video.size.height";
    public static final String CAPTURE_VIDEO_MAXDATALENGTH                      = "capture.video.maxdatalength";
    public static final String CAPTURE_VIDEO_FRAMERATE                          = "capture.video.framerate";
    public static final String CAPTURE_VIDEO_BITSPERPIXEL                       = "capture.video.bitsperpixel";
    public static final String CAPTURE_AUDIO_ENCODING                           = "capture.audio.encoding";
    public static final String CAPTURE_AUDIO_SAMPLERATE                         = "capture.audio.samplerate";
    public static final String CAPTURE_AUDIO_SIZEINBITS                         = "capture.audio.samplesizeinbits";
    public static final String CAPTURE_AUDIO_CHANNELS                           = "capture.audio.channels";
    public static final String CAPTURE_AUDIO_ENDIAN                             = "capture.audio.endian";
    public static final String CAPTURE_AUDIO_SIGNED                             = "capture.audio.signed";

    public static final String[] PLAYER_SUPPORTED_TYPES = {".avi", ".mpg", ".m2v", ".mp3", ".wmv", ".wav"};
    public static final String PLAYER_LAST_OPENED                               = "player.lastopened";
    public static final String PLAYER_REMOVE_PINK                               = "player.remove.pink";
    public static final String PLAYER_CONTINUOUS_PLAY                           = "player.continuous.play";

    public static final String[] ALBUM_SUPPORTED_TYPES = {".jpeg", ".jpg", ".gif", ".png", ".bmp"};
    public static final String ALBUM_IMAGE_MAXDIMENSION                         = "album.image.maxdimension";
    public static final String ALBUM_LAST_OPENED                                = "album.lastopened";

    public static final String VIEWER_SCALE_COUNT                               = "viewer.scale.count";

    public static final String ACCOUNT_AUTOLOGON                                = "account.autologon";
    public static final String ACCOUNT_NAME                                     = "account.name";
    public static final String ACCOUNT_PASSWORD                                 = "account.password";
    public static final String ACCOUNT_USER_FIRST_NAME                          = "account.user.firstname";
    public static final String ACCOUNT_USER_LAST_NAME                           = "account.user.lastname";
    public static final String ACCOUNT_SESSION_TICKET                           = "account.session.ticket";

    // for the DorraRa/MediaTracker system
    public static final String SYSTEM_LOOKUP_HOME_URL                           = "http://www.lookup.example";
    public static final String SYSTEM_LOOKUP_OBJECT_DORRARA                  = "MEDIATRACKER";
    public static final String SYSTEM_LOOKUP_PARAM_VERSION                      = "VERSION";
    public static final String SYSTEM_LOOKUP_PARAM_SOURCE_URL                   = "SOURCE";
    public static final String SYSTEM_LOOKUP_PARAM_HOST                         = "HOST";
    public static final String SYSTEM_LOOKUP_PARAM_PORT                         = "PORT";
    public static final String SYSTEM_LOOKUP_PARAM_SEED                         = "SEED";

    // main frame properties
    public static final String GENERAL_PROGRAM_AUTOSTART                        = "program.autostart";
    public static final String GENERAL_PROGRAM_SYSTRAY                          = "program.systray";
    public static final String GENERAL_PROGRAM_LAST_TAB_INDEX                   = "program.tab.index";

    // contact properties
    public static final String CONTACT_FIRST_NAME                               = "first.name";
    public static final String CONTACT_LAST_NAME                                = "last.name";
    public static final String CONTACT_EMAIL                                    = "email";
    public static final String CONTACT_IMAGE_PATH                               = "image.path";

    // intercom properties
    public static final String INBOUND_CALL_PORT                                = "inbound.call.port";
    public static final String LOCAL_INTERCOM_PORT                              = "local.intercom.port";
    public static final String TRANSMITTER_BASE_PORT                            = "transmitter.base.port";
    public static final String TRANSMITTER_CAMERA_ENCODING                      = "transmitter.camera.encoding";
    public static final String TRANSMITTER_CAMERA_BITRATE                       = "transmitter.camera.bitrate";
    public static final String TRANSMITTER_CAMERA_QUALITY                       = "transmitter.camera.quality";
    public static final String TRANSMITTER_VIDEO_ENCODING                       = "transmitter.video.encoding";
    public static final String TRANSMITTER_VIDEO_BITRATE                        = "transmitter.video.bitrate";
    public static final String TRANSMITTER_VIDEO_QUALITY                        = "transmitter.video.quality";
    public static final String TRANSMITTER_AUDIO_ENCODING                       = "transmitter.audio.encoding";
    public static final String TRANSMITTER_VOICE_ENCODING                       = "transmitter.voice.encoding";
    public static final String TRANSMITTER_IMAGE_QUALITY                        = "transmitter.image.quality";

    // stream feed labels
    public static final String STREAM_CAPTURE_VIDEO                             = "CAPTURE_VIDEO";
    public static final String STREAM_CAPTURE_AUDIO                             = "CAPTURE_AUDIO";
    public static final String STREAM_PLAYER_VIDEO                              = "PLAYER_VIDEO";
    public static final String STREAM_PLAYER_AUDIO                              = "PLAYER_AUDIO";

    // intercom feed labels
    public static final String FEED_CAMERA                                      = "Camera";
    public static final String FEED_MICROPHONE                                  = "Microphone";
    public static final String FEED_PLAYER                                      = "Player";
    public static final String FEED_ALBUM                                       = "Album";

    // directory properties
    public static final String DIRECTORY_CAPTURE_VIDEO                          = "directory.capture.video";
    public static final String DIRECTORY_CAPTURE_STILL                          = "directory.capture.still";
    public static final String DIRECTORY_RECORDING                              = "directory.recording";

    // local DorraRa messages
    public static final int SYSTEM_INTERCOM_START_REQUESTED                     = 23101;
    public static final int SYSTEM_INTERCOM_START_GRANTED                       = 23102;
    public static final int SYSTEM_INTERCOM_START_DENIED                        = 23103;
    public static final int SYSTEM_INTERCOM_WAKEUP                              = 23104;
    public static final int SYSTEM_INTERCOM_WRITE_FILE                          = 23105;
    public static final int SYSTEM_INTERCOM_SWITCH_PORT                         = 23106;

    // authentication messages
    public static final int SYSTEM_COMM_GREETING                                = 24101;
    public static final int SYSTEM_COMM_IDENTIFY                                = 24102;
    public static final int SYSTEM_COMM_IDENTITY                                = 24103;
    public static final int SYSTEM_COMM_GRANTED                                 = 24104;
    public static final int SYSTEM_COMM_DENIED                                  = 24105;
    public static final int SYSTEM_COMM_LOGOFF                                  = 24106;
    public static final int SYSTEM_COMM_TEST_ACCESS                             = 24107;
    public static final int SYSTEM_COMM_PING                                    = 24108;
    public static final int SYSTEM_COMM_SERVER_ERROR                            = 24199;

    // client-server messages
    public static final int SYSTEM_COMM_REQUEST_INFO                            = 24201;
    public static final int SYSTEM_COMM_DELIVER_INFO                            = 24202;
    public static final int SYSTEM_COMM_QUERY_CONTACT                           = 24203;
    public static final int SYSTEM_COMM_CONTACT_ONLINE                          = 24204;
    public static final int SYSTEM_COMM_CONTACT_OFFLINE                         = 24205;
    public static final int SYSTEM_COMM_SEARCH                                  = 24206;
    public static final int SYSTEM_COMM_RETURN_DATA                             = 24207;
    public static final int SYSTEM_COMM_SEARCH_TOO_MANY                         = 24208;
    public static final int SYSTEM_COMM_UPLOAD_USER_IMAGE                       = 24209;
    public static final int SYSTEM_COMM_UPLOAD_SUCCESSFUL                       = 24210;
    public static final int SYSTEM_COMM_DOWNLOAD_USER_IMAGE                     = 24211;
    public static final int SYSTEM_COMM_NOT_FOUND                               = 24212;
    public static final int SYSTEM_COMM_REQUEST_POST_NEW                        = 24213;
    public static final int SYSTEM_COMM_REQUEST_INVALID                         = 24214;
    public static final int SYSTEM_COMM_REQUEST_TOO_LONG                        = 24215;
    public static final int SYSTEM_COMM_REQUEST_ACCEPTED                        = 24216;
    public static final int SYSTEM_COMM_REQUEST_CHECK                           = 24217;
    public static final int SYSTEM_COMM_REQUEST_RECEIVED                        = 24218;

    // client-client messages
    public static final int SYSTEM_COMM_INITIATE_CALL                           = 25101;
    public static final int SYSTEM_COMM_ABORT_CALL                              = 25102;
    public static final int SYSTEM_COMM_CALL_ACCEPTED                           = 25103;
    public static final int SYSTEM_COMM_CALL_REJECTED                           = 25104;
    public static final int SYSTEM_COMM_CALLER_NOT_FOUND                        = 25105;
    public static final int SYSTEM_COMM_NOTIFY_ON_VOICE_START                   = 25106;
    public static final int SYSTEM_COMM_NOTIFY_ON_VOICE_STOP                    = 25107;
    public static final int SYSTEM_COMM_NOTIFY_ON_VIDEO_START                   = 25108;
    public static final int SYSTEM_COMM_NOTIFY_ON_VIDEO_STOP                    = 25109;
    public static final int SYSTEM_COMM_NOTIFY_ON_AUDIO_START                   = 25110;
    public static final int SYSTEM_COMM_NOTIFY_ON_AUDIO_STOP                    = 25111;
    public static final int SYSTEM_COMM_TRANSMIT_IMAGE                          = 25112;

    public static final int SYSTEM_COMM_BAD_VOICE_PORT                          = 25121;
    public static final int SYSTEM_COMM_BAD_VIDEO_PORT                          = 25122;
    public static final int SYSTEM_COMM_BAD_AUDIO_PORT                          = 25123;

    // content server request types
    public static final int REQUEST_TYPE_INFO_MESSAGE                           = 1;
    public static final int REQUEST_TYPE_INTRODUCTION                           = 2;

    // user interface elements
    public static final Dimension GUI_TAB_ICON_SIZE                             = new Dimension(12, 12);
    public static final Dimension GUI_CONTACT_ICON_SIZE                         = new Dimension(28, 28);
    public static final Color GUI_COLOR_SELECTED_BG                             = new Color(0, 0, 128);
    public static final Color GUI_COLOR_SELECTED_FG                             = new Color(255, 255, 255);

    // program mode
    public static final boolean MODE_DEBUG                                      = true;

    // symbols
    public static final String GENERAL_SYMBOL_CRLF                              = "\r\n";

    // unique properties
    private static Properties sysProps = new Properties();
    private static Properties javaProps = System.getProperties();
    private static String appJarFile;
    private static String appHomeDir;
    private static String appDataDir;
    private static String imagesDir;

    // <String, String>
    private static Properties props = new Properties();
    private static File propsFile;
    private static Properties contactsProps = new Properties();
    private static File contactsPropsFile;

    static {

        // load environment variables
        try {

            Process process = Runtime.getRuntime().exec("cmd.exe /c set");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                int sep = line.indexOf('=');
                String key = line.substring(0, sep);
                String value = line.substring(sep + 1);
                sysProps.setProperty(key.toLowerCase(), value);
            }

        } catch (Exception e) {
            // ignore
        }

        // get the path to local storage information
        try {

            appJarFile = new Setting().getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
            appJarFile = URLDecoder.decode(appJarFile, "UTF-8");
            File f = new File(appJarFile);

            if (f.isFile()) {
                appHomeDir = f.getParent();
            }
            else {
                appJarFile = null;
                appHomeDir = f.getPath();
            }

            // determine application data directory
            appDataDir = sysProps.getProperty("programdata");

            if (appDataDir != null) {
                appDataDir += File.separator + "Placeholder" + File.separator + Settings.GENERAL_APPLICATION_NAME;
            }
            else {
                appDataDir = appHomeDir;
            }

            // create application images directory if it does not exists
            imagesDir = appDataDir + File.separator + "contacts";
            File imagesFolder = new File(imagesDir);

            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }
        }
        catch (Exception e) {
            // ignor
        }

        // load properties into memory
        loadProperties();
        loadContactsProperties();

        // set default properties
        boolean updated = false;

        if (props.getProperty(Settings.TRANSMITTER_BASE_PORT) == null) {
            int p = 22200;
            props.setProperty(Settings.INBOUND_CALL_PORT, "" + (p));
            props.setProperty(Settings.LOCAL_INTERCOM_PORT, "" + (p + 1));
            props.setProperty(Settings.TRANSMITTER_BASE_PORT, "" + (p + 2));
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_CAMERA_ENCODING) == null) {
            props.setProperty(Settings.TRANSMITTER_CAMERA_ENCODING, "h263/rtp".toUpperCase());
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_CAMERA_BITRATE) == null) {
            props.setProperty(Settings.TRANSMITTER_CAMERA_BITRATE, "1000000");
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_CAMERA_QUALITY) == null) {
            props.setProperty(Settings.TRANSMITTER_CAMERA_QUALITY, "0.1");
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_VIDEO_ENCODING) == null) {
            props.setProperty(Settings.TRANSMITTER_VIDEO_ENCODING, "h263/rtp".toUpperCase());
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_VIDEO_QUALITY) == null) {
            props.setProperty(Settings.TRANSMITTER_VIDEO_QUALITY, "0.1");
            updated = true;
        }

        if (props.getProperty(Settings.TRANSMITTER_VIDEO_BITRATE) == null) {
            props.setProperty(Settings.TRANSMITTER_VIDEO_BITRATE, "20000");
            updated = true;
        }

         if (props.getProperty(Settings.TRANSMITTER_AUDIO_ENCODING) == null) {
             props.setProperty(Settings.TRANSMITTER_AUDIO_ENCODING, "dvi/rtp".toUpperCase());
             updated = true;
         }

         if (props.getProperty(Settings.TRANSMITTER_VOICE_ENCODING) == null) {
             props.setProperty(Settings.TRANSMITTER_VOICE_ENCODING, "gsm/rtp".toUpperCase());
             updated = true;
         }

         // store properties if updated
         if (updated) {
             storeProperties();
         }
    }

    static Properties getSysProperties() {
        return sysProps;
    }

    static Properties getJavaProperties() {
        return javaProps;
    }

    static synchronized Properties getProperties() {
        return props;
    }

    static synchronized Properties getContactsProperties() {
        return contactsProps;
    }

    static synchronized boolean loadProperties() {

        // read streamed properties from file
        FileInputStream fis = null;
        boolean succeeded = false;

        try {
            propsFile = new File(appDataDir + File.separator + Settings.GENERAL_PROPERTIES_FILE_NAME);

            // open file if it exist, otherwise return
            if (propsFile.exists()) {
                fis = new FileInputStream(propsFile.getPath());
            }
        }
        catch (Exception e1) {
            return succeeded;
        }

        // read the serialized object
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            props = (Properties) is.readObject();
            is.close();
            succeeded = true;
        }
        catch (Exception e2) {
            // ignore
        }
        finally {
            try {
                fis.close();
            }
            catch (Exception e3) {
                // ignor
            }
            fis = null;
        }
        return succeeded;
    }

    static synchronized boolean loadContactsProperties() {

        // read streamed properties from file
        FileInputStream fis = null;
        boolean succeeded = false;

        try {
            contactsPropsFile = new File(appDataDir + File.separator + Settings.GENERAL_CONTACTS_FILE_NAME);

            // open file if it exist, otherwise return
            if (contactsPropsFile.exists()) {
                fis = new FileInputStream(contactsPropsFile.getPath());
            }
        }
        catch (Exception e1) {
            return succeeded;
        }

        // read the serialized object
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            contactsProps = (Properties) is.readObject();
            is.close();
            succeeded = true;
        }
        catch (Exception e2) {
            // ignor
        }
        finally {
            try {
                fis.close();
            }
            catch (Exception e3) {
                // ignor
            }
            fis = null;
        }
        return succeeded;
    }


    static synchronized boolean storeProperties() {

        // write streamed file
        FileOutputStream fos = null;
        boolean succeeded = false;

        try {
            fos = new FileOutputStream(Settings.propsFile);
            ObjectOutput os = new ObjectOutputStream(fos);
            os.writeObject(Settings.props);
            os.close();
            succeeded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (Exception e2) {
                // ignor
            }
            fos = null;
        }
        return succeeded;
    }

    static synchronized boolean storeContactsProperties() {

        // write streamed file
        FileOutputStream fos = null;
        boolean succeeded = false;

        try {
            fos = new FileOutputStream(Settings.contactsPropsFile);
            ObjectOutput os = new ObjectOutputStream(fos);
            os.writeObject(Settings.contactsProps);
            os.close();
            succeeded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (Exception e2) {
                // ignor
            }
            fos = null;
        }
        return succeeded;
    }

    static String getAppJarFile() {
        return appJarFile;
    }

    static String getAppHomeDir() {
        return appHomeDir;
    }

    static String getAppDataDir() {
        return appDataDir;
    }

    static String getImagesDir() {
        return imagesDir;
    }
}
