/*
 * Thin wrapper over WifiManager that reports and switches the Wi-Fi state and reads the adapter
 * address of the current connection.
 */
package jp.co.lorneto.crossborder.lib;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi handler
 */

public class Wifi {
	private WifiManager	wifi;

	public Wifi( WifiManager wifi_ ) {
		wifi = wifi_;
	}

	/**
	 * Is Wi-Fi enabled?
	 *
	 * @return boolean
	 */
	public boolean isWifiEnabled(){
		return wifi.isWifiEnabled();
	}

	/**
	 * Wi-Fi address
	 *
	 * @return String
	 */
	public String getWifiMacAddress() {
		// Returns null while Wi-Fi is disabled, so callers must handle a missing address.
		if (wifi.isWifiEnabled()) {
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			return wifiinfo.getMacAddress();
		} else {
			return null;
		}
	}

	/**
	 * Wi-Fi on
	 * @return boolean
	 */
	public boolean setWifiEnable(){
		return wifi.setWifiEnabled(true);
	}

	/**
	 * Wi-Fi off
	 * @return boolean
	 */
	public boolean setWifiDisable(){
		return wifi.setWifiEnabled(false);
	}
}
