/*
 * A plain bean of four nullable Strings with no validation or defaults; MainActivityTest expects
 * the copy sent to NFCBeamActivity to match the copy reloaded from ProvisioningDataConfigurations,
 * and all three Wi-Fi fields to stay null when the SSID is blank.
 */
package br.com.brirerix.c4m.android.nfcprovisioning.models;

import java.io.Serializable;

/**
 * The values entered on the main screen. Serializable, because it travels to NFCBeamActivity as an
 * Intent extra.
 */
public class ProvisioningData implements Serializable {

	private String enrollCode;
	private String wifiSsid;
	private String wifiPassword;
	/**
	 * Spinner label text, WPA or WEP in the tests.
	 */
	private String wifiSecurityType;

	public String getEnrollCode () {
		return enrollCode;
	}

	public void setEnrollCode (String enrollCode) {
		this.enrollCode = enrollCode;
	}

	public String getWifiSsid () {
		return wifiSsid;
	}

	public void setWifiSsid (String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiPassword () {
		return wifiPassword;
	}

	public void setWifiPassword (String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getWifiSecurityType () {
		return wifiSecurityType;
	}

	public void setWifiSecurityType (String wifiSecurityType) {
		this.wifiSecurityType = wifiSecurityType;
	}
}
