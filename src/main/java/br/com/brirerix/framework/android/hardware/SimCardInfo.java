/*
 * Reads SIM details from the telephony services: the serial, operator name and line number of the
 * default SIM, or a list of SimCard records with one entry per active subscription. Calls that
 * expose identifiers first check READ_PHONE_STATE through PermissionUtils and return null or an
 * empty list without it, while the operator name is read without a check.
 */
package br.com.brirerix.framework.android.hardware;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import br.com.brirerix.framework.android.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class SimCardInfo {

	private TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns null when READ_PHONE_STATE has not been granted, or when Android 10+ refuses the
	 * serial to an ordinary app.
	 */
	public String getSerialNumber(Context context) {

		PermissionUtils permissionUtils = new PermissionUtils(context);

		if(!permissionUtils.hasGrantedAllAndroidPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
			return null;
		} else {
			TelephonyManager telephonyManager = this.getTelephonyManager(context);
			try {
				return telephonyManager.getSimSerialNumber();
			} catch (SecurityException e) {
				return null;
			}
		}

	}

	public String getOperatorName(Context context) {
		TelephonyManager telephonyManager = this.getTelephonyManager(context);
		return telephonyManager.getSimOperatorName();
	}

	public String getLine1Number(Context context) {

		PermissionUtils permissionUtils = new PermissionUtils(context);

		if(!permissionUtils.hasGrantedAllAndroidPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
			return null;
		} else {
			TelephonyManager telephonyManager = this.getTelephonyManager(context);
			return telephonyManager.getLine1Number();
		}

	}

	public List<SimCard> getAllAvailable(Context context) {

		List<SimCard> simCards = new ArrayList<>();

		// Up to Lollipop (API 21) a single card is built from the single-SIM getters, each doing
		// its own permission check; without the permission the card still holds the operator name,
		// with null number and serial.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
			simCards.add(new SimCard(getLine1Number(context), getOperatorName(context), getSerialNumber(context)));
		}
		else {
			PermissionUtils permissionUtils = new PermissionUtils(context);

			if (!permissionUtils.hasGrantedAllAndroidPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
				return simCards;
			}

			SubscriptionManager manager = SubscriptionManager.from(context);
			// getActiveSubscriptionInfoList may return null, which is treated the same as having
			// no cards.
			List<SubscriptionInfo> subscriptionInfos = manager.getActiveSubscriptionInfoList();
			if(subscriptionInfos != null){
				for(SubscriptionInfo subscriptionInfo : subscriptionInfos) {
					// An empty carrier name is stored as null, matching the null used for other
					// missing values.
					String carrierName = TextUtils.isEmpty(subscriptionInfo.getCarrierName()) ? null :
							subscriptionInfo.getCarrierName().toString();
					simCards.add(new SimCard(subscriptionInfo.getNumber(), carrierName, subscriptionInfo.getIccId()));
				}
			}
		}

		return simCards;
	}

	/**
	 * Being a non-static inner class, a SimCard can only be created through a SimCardInfo
	 * instance; its fields are set once in the constructor and never changed.
	 */
	public class SimCard {

		private String lineNumber;
		private String carrier;
		private String iccid;

		public SimCard(String lineNumber, String carrier, String iccid) {
			this.lineNumber = lineNumber;
			this.carrier = carrier;
			this.iccid = iccid;
		}

		public String getLineNumber() {
			return lineNumber;
		}

		public String getCarrier() {
			return carrier;
		}

		public String getIccid() {
			return iccid;
		}
	}

}
