/*
 * Holds the application's constant keys, message codes and GUI values, and two shared Properties
 * stores, settings and contacts, saved as serialized objects in a data directory. The static
 * initializers run top to bottom, and each one needs the results of the ones before it. The first
 * copies the process environment by running the Windows command shell's set command. The second
 * derives the install, data and contacts directories from the code location and the programdata
 * variable. The third loads both stores and fills in missing transmitter defaults. Callers change
 * the live stores through getSettings and getContacts and write them back with saveSettings or
 * saveContacts.
 */
package dorrara;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Properties;

public final class Settings
{
    // general settings
    public static final String GENERAL_COMPANY_NAME = "Northwind Media Ltd.";
    public static final String GENERAL_APPLICATION_NAME = "MediaTracker";
    public static final String GENERAL_APPLICATION_VERSION = "1.01";
    public static final String GENERAL_REGISTRY_KEY_AUTORUN = "HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\RUN";
    public static final String GENERAL_PROPERTIES_FILE_NAME = "mediatracker.properties";
    public static final String GENERAL_CONTACTS_FILE_NAME = "mediatracker.contacts";
    public static final String GENERAL_MAILBOX_FILE_NAME = "mediatracker.mailbox";
    
    // device settings
    public static final String CAPTURE_VIDEO_DEVICE_NAME = "capture.video.device.name";
    public static final String CAPTURE_AUDIO_DEVICE_NAME = "capture.audio.device.name";
    
    // video capture settings
    public static final String CAPTURE_VIDEO_ENCODING = "capture.video.encoding";
    public static final String CAPTURE_VIDEO_WIDTH = "capture.video.size.width";
    public static final String CAPTURE_VIDEO_HEIGHT = "capture.video.size.height";
    public static final String CAPTURE_VIDEO_MAXDATALENGTH = "capture.video.maxdatalength";
    public static final String CAPTURE_VIDEO_FRAMERATE = "capture.video.framerate";
    public static final String CAPTURE_VIDEO_BITSPERPIXEL = "capture.video.bitsperpixel";
    
    // audio capture settings
    public static final String CAPTURE_AUDIO_ENCODING = "capture.audio.encoding";
    public static final String CAPTURE_AUDIO_SAMPLERATE = "capture.audio.samplerate";
    public static final String CAPTURE_AUDIO_SIZEINBITS = "capture.audio.samplesizeinbits";
    public static final String CAPTURE_AUDIO_CHANNELS = "capture.audio.channels";
    public static final String CAPTURE_AUDIO_ENDIAN = "capture.audio.endian";
    public static final String CAPTURE_AUDIO_SIGNED = "capture.audio.signed";
    
    // supported formats)
    public static final String [] PLAYER_SUPPORTED_TYPES = {".avi", ".mpg", ".m2v", ".mp3", ".wmv", ".wav"};
    
    // player settings
    public static final String PLAYER_LAST_OPENED = "player.lastopened";
    public static final String PLAYER_REMOVE_PINK = "player.remove.pink";
    public static final String PLAYER_CONTINUOUS_PLAY = "player.continuous.play";
    
    // supported formats)
    public static final String [] ALBUM_SUPPORTED_TYPES = {".jpeg", ".jpg", ".gif", ".png", ".bmp"};
    
    // image settings
    public static final String ALBUM_IMAGE_MAXDIMENSION = "album.image.maxdimension";
    
    // image album settings
    public static final String ALBUM_LAST_OPENED = "album.lastopened";
    
    // viewer settings
    public static final String VIEWER_SCALE_COUNT = "viewer.scale.count";

    // account settings
    public static final String ACCOUNT_AUTOLOGON = "account.autologon";
    public static final String ACCOUNT_NAME = "account.name";
    public static final String ACCOUNT_PASSWORD = "account.password";
    public static final String ACCOUNT_USER_FIRST_NAME = "account.user.firstname";
    public static final String ACCOUNT_USER_LAST_NAME = "account.user.lastname";
    public static final String ACCOUNT_SESSION_TICKET = "account.session.ticket";
    
    // Applicaiton lookup parameters
    public static final String SYSTEM_LOOKUP_HOME_URL = "http://www.lookup.example";
    public static final String SYSTEM_LOOKUP_OBJECT_DORRARA = "MEDIATRACKER";
    public static final String SYSTEM_LOOKUP_PARAM_VERSION = "VERSION";
    public static final String SYSTEM_LOOKUP_PARAM_SOURCE_URL = "SOURCE";
    public static final String SYSTEM_LOOKUP_PARAM_HOST = "HOST";
    public static final String SYSTEM_LOOKUP_PARAM_PORT = "PORT";
    public static final String SYSTEM_LOOKUP_PARAM_SEED = "SEED";

    // program settings
    public static final String GENERAL_PROGRAM_AUTOSTART = "program.autostart";
    public static final String GENERAL_PROGRAM_SYSTRAY = "program.systray";
    public static final String GENERAL_PROGRAM_LAST_TAB_INDEX = "program.tab.index";
    
    // contact settings
    public static final String CONTACT_FIRST_NAME = "first.name";
    public static final String CONTACT_LAST_NAME = "last.name";
    public static final String CONTACT_EMAIL = "email";
    public static final String CONTACT_IMAGE_PATH = "image.path";
    
    // network'ing settings
    public static final String INBOUND_CALL_PORT = "inbound.call.port";
    public static final String LOCAL_INTERCOM_PORT = "local.intercom.port";
    public static final String TRANSMITTER_BASE_PORT = "transmitter.base.port";
    
    // transmitter encoding and bitrates
    public static final String TRANSMITTER_CAMERA_ENCODING = "transmitter.camera.encoding";
    public static final String TRANSMITTER_CAMERA_BITRATE = "transmitter.camera.bitrate";
    public static final String TRANSMITTER_CAMERA_QUALITY = "transmitter.camera.quality";
    public static final String TRANSMITTER_VIDEO_ENCODING = "transmitter.video.encoding";
    public static final String TRANSMITTER_VIDEO_BITRATE = "transmitter.video.bitrate";
    public static final String TRANSMITTER_VIDEO_QUALITY = "transmitter.video.quality";
    public static final String TRANSMITTER_AUDIO_ENCODING = "transmitter.audio.encoding";
    public static final String TRANSMITTER_VOICE_ENCODING = "transmitter.voice.encoding";
    public static final String TRANSMITTER_IMAGE_QUALITY = "transmitter.image.quality";
    
    // stream names
    public static final String STREAM_CAPTURE_VIDEO = "CAPTURE_VIDEO";
    public static final String STREAM_CAPTURE_AUDIO = "CAPTURE_AUDIO";
    public static final String STREAM_PLAYER_VIDEO = "PLAYER_VIDEO";
    public static final String STREAM_PLAYER_AUDIO = "PLAYER_AUDIO";

    // display feeds
    public static final String FEED_CAMERA = "Camera";
    public static final String FEED_MICROPHONE = "Microphone";
    public static final String FEED_PLAYER = "Player";
    public static final String FEED_ALBUM = "Album";
    
    // directory constants
    public static final String DIRECTORY_CAPTURE_VIDEO = "directory.capture.video";
    public static final String DIRECTORY_CAPTURE_STILL = "directory.capture.still";
    public static final String DIRECTORY_RECORDING = "directory.recording";
    
    /**
     * Intercom codes run from 23101; the communication codes below use the 241xx, 242xx and 251xx
     * ranges, so no two of these int codes share a value.
     */
    public static final int SYSTEM_INTERCOM_START_REQUESTED = 23101;
    public static final int SYSTEM_INTERCOM_START_GRANTED = 23102;
    public static final int SYSTEM_INTERCOM_START_DENIED = 23103;
    public static final int SYSTEM_INTERCOM_WAKEUP = 23104;
    public static final int SYSTEM_INTERCOM_WRITE_FILE = 23105;
    public static final int SYSTEM_INTERCOM_SWITCH_PORT = 23106;
    
    public static final int SYSTEM_COMM_GREETING = 24101;
    public static final int SYSTEM_COMM_IDENTIFY = 24102;
    public static final int SYSTEM_COMM_IDENTITY = 24103;
    public static final int SYSTEM_COMM_GRANTED = 24104;
    public static final int SYSTEM_COMM_DENIED = 24105;
    public static final int SYSTEM_COMM_LOGOFF = 24106;
    public static final int SYSTEM_COMM_TEST_ACCESS = 24107;
    public static final int SYSTEM_COMM_PING = 24108;
    public static final int SYSTEM_COMM_SERVER_ERROR = 24199;
    public static final int SYSTEM_COMM_REQUEST_INFO = 24201;
    public static final int SYSTEM_COMM_DELIVER_INFO = 24202;
    public static final int SYSTEM_COMM_QUERY_CONTACT = 24203;
    public static final int SYSTEM_COMM_CONTACT_ONLINE = 24204;
    public static final int SYSTEM_COMM_CONTACT_OFFLINE = 24205;
    public static final int SYSTEM_COMM_SEARCH = 24206;
    public static final int SYSTEM_COMM_RETURN_DATA = 24207;
    public static final int SYSTEM_COMM_SEARCH_TOO_MANY = 24208;
    public static final int SYSTEM_COMM_UPLOAD_USER_IMAGE = 24209;
    public static final int SYSTEM_COMM_UPLOAD_SUCCESSFUL = 24210;
    public static final int SYSTEM_COMM_DOWNLOAD_USER_IMAGE = 24211;
    public static final int SYSTEM_COMM_NOT_FOUND = 24212;
    public static final int SYSTEM_COMM_REQUEST_POST_NEW = 24213;
    public static final int SYSTEM_COMM_REQUEST_INVALID = 24214;
    public static final int SYSTEM_COMM_REQUEST_TOO_LONG = 24215;
    public static final int SYSTEM_COMM_REQUEST_ACCEPTED = 24216;
    public static final int SYSTEM_COMM_REQUEST_CHECK = 24217;
    public static final int SYSTEM_COMM_REQUEST_RECEIVED = 24218;
    
    public static final int SYSTEM_COMM_INITIATE_CALL = 25101;
    public static final int SYSTEM_COMM_ABORT_CALL = 25102;
    public static final int SYSTEM_COMM_CALL_ACCEPTED = 25103;
    public static final int SYSTEM_COMM_CALL_REJECTED = 25104;
    public static final int SYSTEM_COMM_CALLER_NOT_FOUND = 25105;
    public static final int SYSTEM_COMM_NOTIFY_ON_VOICE_START = 25106;
    public static final int SYSTEM_COMM_NOTIFY_ON_VOICE_STOP = 25107;
    public static final int SYSTEM_COMM_NOTIFY_ON_VIDEO_START = 25108;
    public static final int SYSTEM_COMM_NOTIFY_ON_VIDEO_STOP = 25109;
    public static final int SYSTEM_COMM_NOTIFY_ON_AUDIO_START = 25110;
    public static final int SYSTEM_COMM_NOTIFY_ON_AUDIO_STOP = 25111;
    public static final int SYSTEM_COMM_TRANSMIT_IMAGE = 25112;
    public static final int SYSTEM_COMM_BAD_VOICE_PORT = 25121;
    public static final int SYSTEM_COMM_BAD_VIDEO_PORT = 25122;
    public static final int SYSTEM_COMM_BAD_AUDIO_PORT = 25123;
    
    public static final int REQUEST_TYPE_INFO_MESSAGE = 0x1;
    public static final int REQUEST_TYPE_INTRODUCTION = 0x2;
    
    public static final boolean MODE_DEBUG = true;
    
    // static GUI settings
    public static final java.awt.Dimension GUI_TAB_ICON_SIZE = new java.awt.Dimension(12, 12);
    public static final java.awt.Dimension GUI_CONTACT_ICON_SIZE = new java.awt.Dimension(28, 28);
    public static final java.awt.Color GUI_COLOR_SELECTED_BG = new java.awt.Color(0, 0, 128);
    public static final java.awt.Color GUI_COLOR_SELECTED_FG = new java.awt.Color(255, 255, 255);
    
    public static final String GENERAL_SYMBOL_CRLF = "\r\n";
    
    /**
     * Keys are the environment variable names in lower case, so lookups such as programdata must
     * use lower case whatever case Windows gives the name.
     */
    private static Properties environment = new Properties();

    static
    {
        try 
        {  
            // The set command prints one NAME=value line per environment variable; the loop reads
            // its output until the process closes the stream.
            Process process = Runtime.getRuntime().exec("cmd.exe /c set");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            String st;
            while ((st = br.readLine()) != null)
            {
                // Splitting at the first '=' keeps any later '=' inside the value; for example
                // "A=b=c" gives key "a" and value "b=c".
                int index = st.indexOf('=');
                String key = st.substring(0, index);
                String value = st.substring(index + 1);
                environment.setProperty(key.toLowerCase(), value);
            }
        } 
        catch (Exception ex)
        {
        }
    }

    // system properties
    private static Properties systemProperties = System.getProperties();
    
    /**
     * Path of the jar that holds the code, or null when the code runs from a directory of classes.
     */
    private static String codeLocation;
    private static String installDir;
    private static String dataDir;
    private static String contactsDir;
    
    static
    {
        try
        {
            // Location of the jar or class directory that holds AppLocator. getFile() returns a
            // URL path with %-escapes, which is why it is decoded; for example "%20" becomes a
            // space, while a "+" is a plus in a path and stays one.
            codeLocation = new AppLocator().getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
            codeLocation = URLDecoder.decode(codeLocation.replace("+", "%2B"), "UTF-8");
            File codeFile = new File(codeLocation);
            // A jar is a regular file, so its parent folder becomes the install directory; a class
            // directory is used as the install directory itself, and codeLocation is set to null,
            // which getCodeLocation then returns.
            if (codeFile.isFile())
            {
                installDir = codeFile.getParent();
            }
            else
            {
                codeLocation = null;
                installDir = codeFile.getPath();
            }
            
            // When programdata is present, two fixed folder names are appended to it to form the
            // data directory; otherwise the data files sit in the install directory.
            dataDir = environment.getProperty("programdata");
            if (dataDir != null)
            {
                dataDir = dataDir + File.separator + "Northwind" + File.separator + "MediaTracker";
            }
            else
            {
                dataDir = installDir;
            }
            
            // mkdirs also creates any missing parent folders, including the data directory where
            // the settings and contacts files are written.
            contactsDir = dataDir + File.separator + "contacts";
            File contactsFolder = new File(contactsDir);
            if (!contactsFolder.exists())
            {
                contactsFolder.mkdirs();
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * These field initializers must stay after the blocks above and before the block below,
     * because static code runs in textual order. That way dataDir is set before the load methods
     * use it, and the empty Properties exist before loading replaces them instead of being created
     * afterward and wiping the loaded data.
     */
    private static Properties settings = new Properties();
    private static File settingsFile;
    private static Properties contacts = new Properties();
    private static File contactsFile;
    
    static
    {
        // Loading runs before the defaults are checked, so stored values win. A missing or
        // unreadable file leaves the empty Properties in place, and only the defaults end up in
        // them.
        loadSettings();
        loadContacts();

        boolean changed = false;
        
        // populate default ports
        if (Settings.settings.getProperty(Settings.TRANSMITTER_BASE_PORT) == null)
        {
            int port = 22200;
            Settings.settings.setProperty(Settings.INBOUND_CALL_PORT, "" + port);
            port ++;
            Settings.settings.setProperty(Settings.LOCAL_INTERCOM_PORT, "" + port);
            port ++;
            Settings.settings.setProperty(Settings.TRANSMITTER_BASE_PORT, "" + port);
            changed = true;
        }
        
        // populate default values
        if (Settings.settings.getProperty(Settings.TRANSMITTER_CAMERA_ENCODING) == null)
        {
            // Each default below is written only when its key is missing, and it sets changed, so
            // the file is rewritten once at the end and not after every key.
            Settings.settings.setProperty(Settings.TRANSMITTER_CAMERA_ENCODING, "h263/rtp".toUpperCase());
            changed = true;
        }

        // populate default values
        if (Settings.settings.getProperty(Settings.TRANSMITTER_CAMERA_BITRATE) == null)
        {
            // Like every Properties value, numbers are stored as strings, for example "1000000"
            // for the bitrate and "0.1" for the quality.
            Settings.settings.setProperty(Settings.TRANSMITTER_CAMERA_BITRATE, "1000000");
            changed = true;
        }
        
        // populate default values
        if (Settings.settings.getProperty(Settings.TRANSMITTER_CAMERA_QUALITY) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_CAMERA_QUALITY, "0.1");
            changed = true;
        }
        
        // populate default video encoding
        if (Settings.settings.getProperty(Settings.TRANSMITTER_VIDEO_ENCODING) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_VIDEO_ENCODING, "h263/rtp".toUpperCase());
            changed = true;
        }

        // populate default value
        if (Settings.settings.getProperty(Settings.TRANSMITTER_VIDEO_QUALITY) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_VIDEO_QUALITY, "0.1");
            changed = true;
        }

        // populate default value
        if (Settings.settings.getProperty(Settings.TRANSMITTER_VIDEO_BITRATE) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_VIDEO_BITRATE, "20000");
            changed = true;
        }
        
        // populate default audio format
        if (Settings.settings.getProperty(Settings.TRANSMITTER_AUDIO_ENCODING) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_AUDIO_ENCODING, "dvi/rtp".toUpperCase());
            changed = true;
        }
        
        // populate default audio format
        if (Settings.settings.getProperty(Settings.TRANSMITTER_VOICE_ENCODING) == null)
        {
            Settings.settings.setProperty(Settings.TRANSMITTER_VOICE_ENCODING, "gsm/rtp".toUpperCase());
            changed = true;
        }
        
        // Nothing is written when every key was already present, so a start with a complete
        // settings file leaves the file untouched.
        if (changed)
        {
            saveSettings();
        }
    }
    
    /**
     * Returns the shared object itself, so a caller's changes are visible to every other caller
     * and reach disk only through saveSettings. A later loadSettings replaces the field with a new
     * object, so references obtained earlier stop seeing the stored values.
     */
    static synchronized java.util.Properties getSettings()
    {
        return settings;
    }
    
    static synchronized java.util.Properties getContacts()
    {
        return contacts;
    }
    
    /**
     * Sets settingsFile even when no file exists, because saveSettings later writes to whatever
     * path the most recent load chose.
     */
    static synchronized boolean loadSettings()
    {
        java.io.FileInputStream fis = null;
        boolean result = false;
        try
        {
            settingsFile = new java.io.File(dataDir + File.separator + GENERAL_PROPERTIES_FILE_NAME);
            if (settingsFile.exists())
            {
                fis = new java.io.FileInputStream(settingsFile.getPath());
            }
        }
        catch (Exception ex)
        {
        }
        try
        {
            // When there was no file, fis is null and building the object stream throws; the
            // exception is dropped, settings keeps its current object, and false is returned.
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream(fis);
            // The file holds a Properties object serialized by saveSettings, not the text format
            // of Properties.store, so it must be read back with an object stream; a file holding
            // any other type fails the cast and the method returns false.
            settings = (java.util.Properties) ois.readObject();
            ois.close();
            result = true;
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Runs after either outcome; when fis is null the close throws and the exception is
            // ignored.
            try
            {
                fis.close();
            }
            catch (Exception ex)
            {
            }
            fis = null;
        }
        return result;
    }
    
    /**
     * Follows the same steps as loadSettings, for the contacts store and contactsFile, including
     * leaving contacts unchanged and returning false when the file is absent.
     */
    static synchronized boolean loadContacts()
    {
        java.io.FileInputStream fis = null;
        boolean result = false;
        try
        {
            contactsFile = new java.io.File(dataDir + java.io.File.separator + GENERAL_CONTACTS_FILE_NAME);
            if (contactsFile.exists())
            {
                fis = new java.io.FileInputStream(contactsFile.getPath());
            }
        }
        catch (Exception ex)
        {
        }
        try
        {
            java.io.ObjectInputStream ois = new java.io.ObjectInputStream(fis);
            contacts = (java.util.Properties) ois.readObject();
            ois.close();
            result = true;
        }
        catch (Exception ex)
        {
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (Exception ex)
            {
            }
            fis = null;
        }
        return result;
    }
    
    /**
     * Overwrites the whole file with one serialized Properties object. settingsFile must already
     * have been set by loadSettings, as the static block does. On any error it prints the stack
     * trace and returns false.
     */
    static synchronized boolean saveSettings()
    {
        java.io.FileOutputStream fos = null;
        boolean result = false;
        try
        {
            fos = new java.io.FileOutputStream(settingsFile);
            java.io.ObjectOutput oos = new java.io.ObjectOutputStream(fos);
            oos.writeObject(settings);
            // Closing the object stream flushes its buffered bytes and closes fos as well, so the
            // second close in finally has nothing left to do.
            oos.close();
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Exception ex)
            {
            }
            fos = null;
        }
        return result;
    }
    
    /**
     * Same steps as saveSettings, writing the contacts store to contactsFile.
     */
    static synchronized boolean saveContacts()
    {
        java.io.FileOutputStream fos = null;
        boolean result = false;
        try
        {
            fos = new java.io.FileOutputStream(contactsFile);
            java.io.ObjectOutput oos = new java.io.ObjectOutputStream(fos);
            oos.writeObject(contacts);
            oos.close();
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Exception ex)
            {
            }
            fos = null;
        }
        return result;
    }
    
    /**
     * Null when the code runs from a class directory and not from a jar.
     */
    static String getCodeLocation()
    {
        return codeLocation;
    }
    
    static String getInstallDir()
    {
        return installDir;
    }
    
    static String getDataDir()
    {
        return dataDir;
    }
    
    static String getContactsDir()
    {
        return contactsDir;
    }
}
