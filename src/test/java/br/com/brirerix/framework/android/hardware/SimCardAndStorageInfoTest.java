/*
 * Checks SimCardInfo and StorageInfo against Robolectric shadows. SIM data is set on both
 * TelephonyManager and SubscriptionManager. Only the operator name is readable before
 * READ_PHONE_STATE is granted; after the grant, serial, line number and one SimCard per active
 * subscription appear. Storage sizes are block counts registered with ShadowStatFs multiplied by
 * its block size, and SD-card sizes depend on the external storage state.
 */
package br.com.brirerix.framework.android.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimCardAndStorageInfoTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final SimCardInfo simCardInfo = new SimCardInfo();

	@Test
	public void simCardsComeFromTheActiveSubscriptionsOnlyWithPermission() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimOperatorName("Claro");
		telephony.setSimSerialNumber("8955050000000000001");
		telephony.setLine1Number("+5511999990000");
		// Two subscriptions, the second with an empty carrier name.
		shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("+5511999990000").setCarrierName("Claro").setIccId("8955050000000000001").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("+5511988880000").setCarrierName("").setIccId("8955110000000000002").buildSubscriptionInfo());

		assertEquals("Claro", simCardInfo.getOperatorName(context));
		assertNull(simCardInfo.getSerialNumber(context));
		assertNull(simCardInfo.getLine1Number(context));
		// Without the permission, no SimCard is listed.
		assertTrue(simCardInfo.getAllAvailable(context).isEmpty());

		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("8955050000000000001", simCardInfo.getSerialNumber(context));
		assertEquals("+5511999990000", simCardInfo.getLine1Number(context));
		List<SimCardInfo.SimCard> simCards = simCardInfo.getAllAvailable(context);
		assertEquals(2, simCards.size());
		// The first SimCard matches subscription 1.
		assertEquals("+5511999990000", simCards.get(0).getLineNumber());
		assertEquals("Claro", simCards.get(0).getCarrier());
		assertEquals("8955050000000000001", simCards.get(0).getIccid());
		// An empty carrier name is reported as null.
		assertNull(simCards.get(1).getCarrier());

		// Android 10+ refuses the SIM serial to an ordinary app even with READ_PHONE_STATE.
		telephony.setReadPhoneStatePermission(false);
		assertNull(simCardInfo.getSerialNumber(context));
	}

	@Test
	public void storageComesFromStatFsAndAnUnmountedSdCardHasNone() {
		// The arguments are the path, total blocks, free blocks and available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
		StorageInfo storageInfo = new StorageInfo();

		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, storageInfo.getTotalInternalStorage());
		// Available space uses the available count, 300, not the free count, 400, giving 300 ×
		// BLOCK_SIZE bytes.
		assertEquals(300L * ShadowStatFs.BLOCK_SIZE, storageInfo.getAvaliableInternalStorage());
		// SD-card sizes are read only while external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, storageInfo.getTotalSdCardStorage());
		assertEquals(800L * ShadowStatFs.BLOCK_SIZE, storageInfo.getAvailableSdCardStorage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// When unmounted, both SD-card sizes are 0 even though stats are registered.
		assertEquals(0, storageInfo.getTotalSdCardStorage());
		assertEquals(0, storageInfo.getAvailableSdCardStorage());
	}
}
