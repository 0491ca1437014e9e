/*
 * Checks HardwareInfo2 against Robolectric's telephony, Build and Settings shadows. The hardware
 * id is expected to come from the IMEI when a usable one can be read, else from the serial, else
 * from ANDROID_ID, and to be null for one particular ANDROID_ID value. Each source is switched off
 * in turn by a granted or denied READ_PHONE_STATE, by an invalid IMEI, or by a Build shadow whose
 * getSerial throws.
 */
package br.com.brirerix.framework.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HardwareInfo2Test {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * One TelephonyManager shadow per test; its values reach HardwareInfo2 through the same
	 * Context.
	 */
	private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	private final HardwareInfo2 hardwareInfo = new HardwareInfo2();

	@Test
	public void describesTheDeviceAndIdentifiesItByImei() {
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G960F");
		// The manufacturer comes back capitalised and joined to the model.
		assertEquals("Samsung SM-G960F", hardwareInfo.getDeviceName());
		assertEquals("Samsung", hardwareInfo.getDeviceManufacturer());
		// isManufacturedBy is checked with the lowercase name as it was set.
		assertTrue(HardwareInfo2.Companion.isManufacturedBy("samsung"));
		assertFalse(HardwareInfo2.Companion.isManufacturedBy("motorola"));

		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		telephony.setImei("49015420323751");
		// The default and slot 0 get the same value, so either lookup gives the same IMEI.
		telephony.setImei(0, "49015420323751");
		telephony.setImei(1, "35209900176148");
		// Expected ids have fifteen digits: each fourteen-digit value set above plus one appended
		// digit.
		assertEquals("490154203237518", hardwareInfo.getHardwareId(context));
		// The list follows slot order.
		assertEquals(Arrays.asList("490154203237518", "352099001761481"), hardwareInfo.getImeiList(context));

		// With an empty SIM operator name, the network operator name becomes the answer.
		telephony.setSimOperatorName("");
		telephony.setNetworkOperatorName("Vivo");
		assertEquals("Vivo", hardwareInfo.getDeviceCarrier(context));
	}

	@Test
	public void withoutAValidImeiTheIdIsTheSerialThenAndroidId() {
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// An all-zero IMEI is expected to be skipped for both the id and the list.
		telephony.setImei("000000000000000");
		telephony.setImei(0, "000000000000000");
		ShadowBuild.setSerial("R58M12ABCDE");
		assertEquals("R58M12ABCDE", hardwareInfo.getHardwareId(context));
		assertEquals(Collections.emptyList(), hardwareInfo.getImeiList(context));

		// Without READ_PHONE_STATE neither IMEI nor serial may be read.
		shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		telephony.setImei(0, "49015420323751");
		// With the permission denied, even a valid slot IMEI gives an empty list.
		assertEquals(Collections.emptyList(), hardwareInfo.getImeiList(context));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c9a7e55d2b801");
		assertEquals("3f1c9a7e55d2b801", hardwareInfo.getHardwareId(context));
		// The test expects null for this ANDROID_ID value rather than the value itself.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertNull(hardwareInfo.getHardwareId(context));
	}

	/** Android 10+ refuses the serial to an ordinary app even with READ_PHONE_STATE. */
	@Implements(Build.class)
	public static class ShadowBuildRefusingSerial extends ShadowBuild {
		@Implementation
		protected static String getSerial() {
			// Every getSerial call throws, as the platform does for such an app.
			throw new SecurityException("READ_PRIVILEGED_PHONE_STATE");
		}
	}

	@Test
	@Config(shadows = ShadowBuildRefusingSerial.class)
	public void anOrdinaryAppRefusedImeiAndSerialGetsNoImeiAndItsAndroidId() {
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Makes the telephony shadow refuse IMEI reads although the app permission is granted.
		telephony.setReadPhoneStatePermission(false);
		assertEquals(Collections.emptyList(), hardwareInfo.getImeiList(context));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c9a7e55d2b801");
		assertEquals("3f1c9a7e55d2b801", hardwareInfo.getHardwareId(context));
	}

	@Test
	public void aCarrierNamedNullUnknownOrBlankIsNoCarrier() {
		// Each of these names is treated as no carrier.
		for (String name : new String[] {"null", "Unknown", "  "}) {
			telephony.setSimOperatorName(name);
			assertNull(hardwareInfo.getDeviceCarrier(context));
		}
	}
}
