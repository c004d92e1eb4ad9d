// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// keeps the device it is given and shuts down; the configuration holds only the Wi-Fi manager.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration {
    final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }
}
