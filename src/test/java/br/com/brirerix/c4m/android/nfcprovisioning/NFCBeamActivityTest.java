/*
 * Checks NFCBeamActivity under Robolectric: a loading state while its background work is held,
 * then the NDEF message it registers for Android Beam, and the result codes it finishes with.
 * beam() takes the registered push callback, asks it for a message and parses the single record's
 * payload as Properties. It then checks the fixed device-admin component, the device locale and
 * time zone, and the enrollment token nested in the admin-extras value. Wi-Fi keys appear only
 * when the ProvisioningData carries them. A subclass that answers getAssets with the system's
 * assets makes the screen finish with RESULT_ERROR_LOAD_PROPERTIES, which MainActivity turns into
 * the generic error snackbar.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NFCBeamActivityTest {

    /**
     * Prefix shared by the provisioning keys in the beamed properties.
     */
    private static final String EXTRA = "android.app.extra.";

    private final BackgroundTasks background = new BackgroundTasks();

    @Before
    public void deviceHasNfc() {
        // Declares the NFC feature before each test, so an adapter exists for the screen and for
        // beam().
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** An NFC screen whose assets lack nfc.properties. */
    public static class NoAssetNFCBeamActivity extends NFCBeamActivity {
        @Override
        public AssetManager getAssets() {
            // The system resources' assets do not hold the app's nfc.properties, so loading that
            // file fails.
            return Resources.getSystem().getAssets();
        }
    }

    private NFCBeamActivity open(String enrollCode, String ssid, String securityType, String password) {
        ProvisioningData opts = new ProvisioningData();
        opts.setEnrollCode(enrollCode);
        opts.setWifiSsid(ssid);
        opts.setWifiSecurityType(securityType);
        opts.setWifiPassword(password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCBeamActivity.class)
                .putExtra(NFCBeamActivity.EXTRAS_PROVISIONING_OPTS, opts);
        // The ProvisioningData rides as the serializable extra that NFCBeamActivity reads; setup()
        // starts its background work, which stays held.
        return Robolectric.buildActivity(NFCBeamActivity.class, intent).setup().get();
    }

    /** Touches a device to the loaded screen: what Android beams. */
    private Properties beam(NFCBeamActivity activity, String enrollCode) throws IOException {
        NfcAdapter.CreateNdefMessageCallback callback = shadowOf(NfcAdapter.getDefaultAdapter(activity)).getNdefPushMessageCallback();
        // The activity itself must be the registered callback.
        assertSame(activity, callback);

        // The NfcEvent argument is passed as null.
        NdefMessage message = callback.createNdefMessage(null);
        assertEquals(1, message.getRecords().length);
        NdefRecord record = message.getRecords()[0];
        assertEquals("application/com.android.managedprovisioning", record.toMimeType());
        Properties beamed = new Properties();
        // The payload is Properties text, so it parses straight back.
        beamed.load(new ByteArrayInputStream(record.getPayload()));
        assertEquals("com.google.android.apps.work.clouddpc/.receivers.CloudDeviceAdminReceiver", beamed.getProperty(EXTRA + "PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME"));
        // Locale and time zone must equal the test JVM's defaults.
        assertEquals(Locale.getDefault().toString(), beamed.getProperty(EXTRA + "PROVISIONING_LOCALE"));
        assertEquals(TimeZone.getDefault().getID(), beamed.getProperty(EXTRA + "PROVISIONING_TIME_ZONE"));
        Properties adminExtras = new Properties();
        // The admin-extras value is itself Properties text, parsed a second time to reach the
        // token.
        adminExtras.load(new StringReader(beamed.getProperty(EXTRA + "PROVISIONING_ADMIN_EXTRAS_BUNDLE")));
        assertEquals(enrollCode, adminExtras.getProperty("com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN"));
        return beamed;
    }

    @Test
    public void theScreenLoadsThenBeamsTheMergedPropertiesAndBackCancels() throws IOException {
        NFCBeamActivity activity = open("ENROLL-1234", "Office", "WPA", "secret");
        TextView label = activity.findViewById(R.id.label_nfc_explanation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wait_progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.nfc_loading), label.getText().toString());
        // Back is ignored while loading, and the screen does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Releasing the held work swaps the progress bar for the devices image and the explanation
        // text.
        background.run();
        assertEquals(View.GONE, activity.findViewById(R.id.wait_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_devices_nfc).getVisibility());
        assertEquals(activity.getString(R.string.nfc_beam_explanation), label.getText().toString());
        Properties beamed = beam(activity, "ENROLL-1234");
        // The SSID is expected wrapped in double quotes; type and password pass unchanged.
        assertEquals("\"Office\"", beamed.getProperty(EXTRA + "PROVISIONING_WIFI_SSID"));
        assertEquals("WPA", beamed.getProperty(EXTRA + "PROVISIONING_WIFI_SECURITY_TYPE"));
        assertEquals("secret", beamed.getProperty(EXTRA + "PROVISIONING_WIFI_PASSWORD"));

        activity.onBackPressed();
        // Once loaded, back finishes the screen with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutWifiTheBeamHoldsNoWifiExtras() throws IOException {
        NFCBeamActivity activity = open("ENROLL-0000", null, null, null);
        background.run();
        Properties beamed = beam(activity, "ENROLL-0000");
        for (String key : new String[] {"SSID", "SECURITY_TYPE", "PASSWORD"}) {
            // The keys are absent, not present with empty values.
            assertFalse(beamed.containsKey(EXTRA + "PROVISIONING_WIFI_" + key));
        }
    }

    @Test
    public void aMissingAssetClosesTheScreenAndTheMainScreenShowsTheGenericError() {
        // A real MainActivity builds the request Intent, so the NFC screen gets exactly what Start
        // sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.run();
        ((TextView) main.findViewById(R.id.text_enroll_code)).setText("ENROLL-1234");
        main.findViewById(R.id.button_start).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();

        // Copying the request keeps its extras and only retargets it to the asset-less subclass.
        Intent withoutAsset = new Intent(request).setClass(main, NoAssetNFCBeamActivity.class);
        NFCBeamActivity nfc = Robolectric.buildActivity(NoAssetNFCBeamActivity.class, withoutAsset).setup().get();
        background.run();
        assertTrue(nfc.isFinishing());
        assertEquals(NFCBeamActivity.RESULT_ERROR_LOAD_PROPERTIES, shadowOf(nfc).getResultCode());

        // Feeding the code back to MainActivity and then idling shows the generic error snackbar.
        shadowOf(main).receiveResult(request, shadowOf(nfc).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.nfc_generic_error), snackbar.getText().toString());
    }
}
