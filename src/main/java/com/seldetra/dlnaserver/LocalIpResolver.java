/*
 * Runnable for DynamicDnsUpdater that stores the Wi-Fi IP address, or an empty string when there
 * is none, and then calls sendUpdate() even if the lookup throws.
 */
package com.seldetra.dlnaserver;

final class LocalIpResolver implements Runnable {
	
	final DynamicDnsUpdater updater;

	LocalIpResolver(DynamicDnsUpdater updater) {
		this.updater = updater;
	}

	public final void run() {
		try {
			if (DlnaUtils.getWifiIpAddress(updater.context) != null)
				updater.ipAddress = DlnaUtils.getWifiIpAddress(updater.context).getHostAddress();
			else
				updater.ipAddress = "";
		} catch (Exception ex) {
			updater.logError("Error getting local IP: "+ex.getMessage(), "");
		}
		updater.sendUpdate();
	}
	
}
