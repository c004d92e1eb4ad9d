/*
 * Serializable, mutable settings record for every kind of server the app runs, including the
 * dynamic DNS updater. DynamicDnsUpdater reads the update fields, while serviceAll reads running,
 * the Wi-Fi trigger fields, the auto-start flags and uniqueId to decide which configs to start or
 * stop. Each constructor first sets defaults and then overwrites the subset its arguments cover,
 * so every field ends up assigned under either constructor.
 */
package com.seldetra.dlnaserver;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServerConfig implements Serializable {
    /**
     * serviceAll skips configs with this set when auto-starting and picks configs with it set when
     * stopping Wi-Fi-triggered workers.
     */
    public boolean running;
    public String uniqueId;
    public String name;
    public String type;
    public boolean wifiTrigger;
    /**
     * serviceAll compares this with both the SSID and the BSSID of the connected network, so
     * either one may be stored.
     */
    public String wifiNetwork;
    /**
     * Defaults to 2000; only the general constructor takes it from an argument.
     */
    public int interval;
    public int ipMode;
    public boolean logMessages;
    public boolean notifyOnUpdate;
    public boolean verbose;
    public boolean retryOnFail;
    /**
     * The general constructor stores the caller's list itself in place of the new default list.
     */
    public ArrayList<SharedRoot> options;
    public boolean autoStartBoot;
    public boolean active;
    public boolean autoStartNetwork;
    public String username;
    public String password;
    public String hostname;
    public String updateUrl;
    public int retries;
    /**
     * Makes DynamicDnsUpdater.start() use LocalIpResolver instead of PublicIpResolver.
     */
    public boolean useLocalIp;
    public boolean reconnectOnChange;
    /**
     * logEnabled gates every updater broadcast, while silent suppresses only update messages and
     * never errors.
     */
    public boolean logEnabled;
    public boolean silent;
    /**
     * When false, DynamicDnsUpdater tries HTTPS first and falls back to a plain connection.
     */
    public boolean plainHttp;

    /**
     * General server constructor: the dynamic DNS fields keep their defaults (empty credentials,
     * hostname and URL, ipMode 0, retries 5, local IP off), logEnabled stays true, silent,
     * reconnectOnChange and plainHttp stay false, and active comes from enabled.
     */
    public ServerConfig(String anUniqueId, String aName, String aType, boolean anUseWifi, String aWifiNetwork, int anInterval, boolean aLogMessages, boolean aNotifyOnUpdate, boolean verboseTerminal, ArrayList<SharedRoot> newOptions, boolean autoStartBoot, boolean enabled, boolean aRetryOnFail, boolean aAutoStartNetwork) {
        running = false;
        uniqueId = "";
        name = "";
        type = "";
        wifiTrigger = false;
        wifiNetwork = "";
        this.autoStartBoot = false;
        active = false;
        autoStartNetwork = false;
        interval = 2000;
        logMessages = true;
        notifyOnUpdate = false;
        verbose = false;
        retryOnFail = true;
        options = new ArrayList<SharedRoot>();
        username = "";
        password = "";
        hostname = "";
        updateUrl = "";
        ipMode = 0;
        retries = 5;
        useLocalIp = false;
        reconnectOnChange = false;
        logEnabled = true;
        silent = false;
        plainHttp = false;

        // The arguments overwrite the defaults just set, so a null argument is stored as null.
        uniqueId = anUniqueId;
        name = aName;
        type = aType;
        wifiNetwork = aWifiNetwork;
        wifiTrigger = anUseWifi;
        interval = anInterval;
        logMessages = aLogMessages;
        notifyOnUpdate = aNotifyOnUpdate;
        verbose = verboseTerminal;
        options = newOptions;
        this.autoStartBoot = autoStartBoot;
        active = enabled;
        retryOnFail = aRetryOnFail;
        this.autoStartNetwork = aAutoStartNetwork;
    }
    
    /**
     * Dynamic DNS constructor: interval, the message and notify flags, options and active keep
     * their defaults, and the update settings come from the arguments.
     */
    public ServerConfig(String anUniqueId, String aName, String aType, boolean anUseWifi, String aWifiNetwork, String newHostname, String newUpdateUrl, int anIpMode, String newUsername, String newPassword, int newRetries, boolean aUseLocalIp, boolean aLogEnabled, boolean aSilent, boolean autoStartBoot, boolean aReconnectOnChange, boolean newPlainHttp, boolean aAutoStartNetwork) { // dydns

        running = false;
        uniqueId = "";
        name = "";
        type = "";
        wifiTrigger = false;
        wifiNetwork = "";
        this.autoStartBoot = false;
        active = false;
        autoStartNetwork = false;
        interval = 2000;
        logMessages = true;
        notifyOnUpdate = false;
        verbose = false;
        retryOnFail = true;
        options = new ArrayList<SharedRoot>();
        username = "";
        password = "";
        hostname = "";
        updateUrl = "";
        ipMode = 0;
        retries = 5;
        useLocalIp = false;

        // reconnectOnChange, logEnabled, silent and plainHttp get no default above and are set
        // only from the arguments below.
        uniqueId = anUniqueId;
        name = aName;
        type = aType;
        wifiNetwork = aWifiNetwork;
        wifiTrigger = anUseWifi;
        hostname = newHostname;
        updateUrl = newUpdateUrl;
        ipMode = anIpMode;
        username = newUsername;
        password = newPassword;
        retries = newRetries;
        useLocalIp = aUseLocalIp;
        logEnabled = aLogEnabled;
        silent = aSilent;
        this.autoStartBoot = autoStartBoot;
        reconnectOnChange = aReconnectOnChange;
        plainHttp = newPlainHttp;
        autoStartNetwork = aAutoStartNetwork;
    }
}
