/*
 * Keeps the core's configuration in volatile fields that are set at start-up and can be read from
 * any thread. Only the host has logic: getHost prefers a host entry from a properties file in the
 * app's files directory over the built-in host. It also strips trailing slashes so that request
 * paths can be appended directly.
 */
package core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The core's settings. The server is the inner host unless the conf file (a Properties file named
 * by confFileName in the app's files dir) has a "host" entry, which then replaces it.
 */
public class AppSettings {
    public static final String KEY_HOST = "host";

    /**
     * Volatile gives each field visibility on its own; a reader may see some setters' values
     * before others.
     */
    private volatile String innerHost;
    private volatile int devType;
    private volatile String appID;
    private volatile String appKey;
    private volatile String provider;
    private volatile String contentTag;
    private volatile boolean showTips;
    private volatile String confFileName;

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public void setConfFileName(String confFileName) {
        this.confFileName = confFileName;
    }

    public int getDevType() {
        return devType;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getContentTag() {
        return contentTag;
    }

    /**
     * The server base URL, without a trailing '/': the conf file's host when it names one, else the
     * inner host. The file is read on every call, so a changed file takes effect at once.
     */
    public String getHost(Context context) {
        String host = innerHost;
        String name = confFileName;
        // With no context or no conf file name, the inner host is used unchanged apart from slash
        // trimming.
        if (context != null && !TextUtils.isEmpty(name)) {
            File conf = new File(context.getFilesDir(), name);
            // A missing file, or a directory with that name, leaves the inner host in place.
            if (conf.isFile()) {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(conf)) {
                    props.load(in);
                } catch (IOException e) {
                    // An unreadable file counts as one with no host entry.
                    props.clear();
                }
                String confHost = props.getProperty(KEY_HOST);
                // An entry of only spaces is ignored and the inner host stays; any other entry is
                // trimmed before use.
                if (confHost != null && !confHost.trim().isEmpty()) {
                    host = confHost.trim();
                }
            }
        }
        // Removes every trailing slash, not only one, so a host ending in two slashes loses both;
        // a null inner host with no conf entry returns null.
        while (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
