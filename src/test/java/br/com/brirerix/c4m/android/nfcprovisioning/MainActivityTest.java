/*
 * Drives MainActivity under Robolectric: tests type into the form, tap Start and inspect the
 * Intent it starts, the error on the enroll-code field, what ProvisioningDataConfigurations
 * stored, or the snackbar shown after a result comes back. The BackgroundTasks field holds the
 * screen's loader and AsyncTask work, so a test can look at the screen before that work delivers
 * and then release it with run(). startMainScreen releases it at once, which gives a screen that
 * is already restored and enabled. Saved values outlive a screen within a test, and the restore
 * tests rely on that.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;
import br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs.ProvisioningDataConfigurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Created with each test instance, so the AsyncTask executor is redirected before any screen
     * in the test starts.
     */
    private final BackgroundTasks background = new BackgroundTasks();

    private MainActivity startMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the loader deliver, so the returned screen is enabled and filled from any saved
        // values.
        background.run();
        return activity;
    }

    private EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the values, taps Start and returns what it opened, or null. */
    private Intent start(MainActivity activity, String enrollCode, String ssid, int securityType, String password) {
        field(activity, R.id.text_enroll_code).setText(enrollCode);
        field(activity, R.id.text_wifi_ssid).setText(ssid);
        ((Spinner) activity.findViewById(R.id.spinner_security_type)).setSelection(securityType);
        field(activity, R.id.text_wifi_password).setText(password);
        activity.findViewById(R.id.button_start).performClick();
        // Pops the next started Intent, so each call sees only what this tap opened; null when
        // validation stopped it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private CharSequence snackbarText(Activity activity) {
        // Runs pending main-thread work first, so a snackbar shown after a result is in the view
        // tree before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // No snackbar text view means no snackbar was shown, which is reported as null.
        return text == null ? null : text.getText();
    }

    @Test
    public void startSavesTheValuesAndOpensTheNfcScreenWithThem() {
        Intent nfc = start(startMainScreen(), "ENROLL-1234", "Office", 1, "secret");

        assertEquals(NFCBeamActivity.class.getName(), nfc.getComponent().getClassName());
        ProvisioningData sent = (ProvisioningData) nfc.getSerializableExtra(NFCBeamActivity.EXTRAS_PROVISIONING_OPTS);
        // A separate plain Activity reads the store, showing that the values were saved and not
        // only carried in the Intent.
        ProvisioningData saved = ProvisioningDataConfigurations.loadPreviousData(Robolectric.setupActivity(Activity.class));
        for (ProvisioningData data : new ProvisioningData[] {sent, saved}) {
            assertEquals("ENROLL-1234", data.getEnrollCode());
            assertEquals("Office", data.getWifiSsid());
            // Spinner position 1 is expected to read WPA.
            assertEquals("WPA", data.getWifiSecurityType());
            assertEquals("secret", data.getWifiPassword());
        }
    }

    @Test
    public void anEmptyBlankOrShortEnrollCodeIsRefused() {
        MainActivity activity = startMainScreen();
        String required = activity.getString(R.string.input_enroll_code_required);
        String tooShort = activity.getString(R.string.input_enroll_code_max_length);

        // Pairs of typed code and expected error: empty and all-blank codes give the required
        // message, and seven characters give the length message.
        String[][] cases = {{"", required}, {"   ", required}, {"1234567", tooShort}};
        for (String[] refused : cases) {
            assertNull(start(activity, refused[0], "", 0, ""));
            assertEquals(refused[1], field(activity, R.id.text_enroll_code).getError().toString());
        }
        // No refused attempt saved anything, so loading still gives null.
        assertNull(ProvisioningDataConfigurations.loadPreviousData(activity));
    }

    @Test
    public void eachStartRestoresTheSavedValuesOnceTheLoaderDelivers() {
        ProvisioningData data = new ProvisioningData();
        data.setEnrollCode("ENROLL-5678");
        data.setWifiSsid("Lab");
        data.setWifiSecurityType("WEP");
        data.setWifiPassword("pass1234");
        // Saved before the screen exists so that its loader finds these values.
        ProvisioningDataConfigurations.save(Robolectric.setupActivity(Activity.class), data);

        // Built without background.run(), so the loader has not delivered yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button startButton = activity.findViewById(R.id.button_start);
        // While waiting, Start and the fields are disabled and Start shows the wait label.
        assertFalse(startButton.isEnabled());
        assertFalse(field(activity, R.id.text_enroll_code).isEnabled());
        assertEquals(activity.getString(R.string.button_start_wait), startButton.getText().toString());

        // Releasing the held work delivers the saved values and enables the form.
        background.run();
        assertTrue(startButton.isEnabled());
        assertTrue(field(activity, R.id.text_wifi_password).isEnabled());
        assertEquals(activity.getString(R.string.button_start), startButton.getText().toString());
        assertEquals("ENROLL-5678", field(activity, R.id.text_enroll_code).getText().toString());
        assertEquals("Lab", field(activity, R.id.text_wifi_ssid).getText().toString());
        assertEquals("pass1234", field(activity, R.id.text_wifi_password).getText().toString());
        assertEquals("WEP", ((Spinner) activity.findViewById(R.id.spinner_security_type)).getSelectedItem().toString());
    }

    @Test
    public void withoutWifiNothingOfWifiIsSavedOrSentAndTheCodeIsRestored() {
        // A one-space SSID counts as no Wi-Fi, so spinner position 2 and the password are dropped
        // too.
        Intent nfc = start(startMainScreen(), "ENROLL-0000", " ", 2, "ignored");
        ProvisioningData sent = (ProvisioningData) nfc.getSerializableExtra(NFCBeamActivity.EXTRAS_PROVISIONING_OPTS);
        assertNull(sent.getWifiSsid());
        assertNull(sent.getWifiSecurityType());
        assertNull(sent.getWifiPassword());

        // A fresh screen restores the code the previous Start saved, with empty Wi-Fi fields.
        MainActivity restored = startMainScreen();
        assertEquals("ENROLL-0000", field(restored, R.id.text_enroll_code).getText().toString());
        assertEquals("", field(restored, R.id.text_wifi_ssid).getText().toString());
        assertEquals("NONE", ((Spinner) restored.findViewById(R.id.spinner_security_type)).getSelectedItem().toString());
        assertTrue(restored.findViewById(R.id.button_start).isEnabled());
    }

    @Test
    public void theNfcScreenResultDecidesTheSnackbar() {
        MainActivity activity = startMainScreen();
        // Neither OK nor CANCELED from the NFC screen shows a snackbar.
        for (int silent : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(activity).receiveResult(start(activity, "ENROLL-1234", "", 0, ""), silent, null);
            assertNull(snackbarText(activity));
        }

        // The checksum error result maps to its own message.
        shadowOf(activity).receiveResult(start(activity, "ENROLL-1234", "", 0, ""), NFCBeamActivity.RESULT_ERROR_DOWNLOAD_CHECKSUM, null);
        assertEquals(activity.getString(R.string.nfc_get_checksum_error), snackbarText(activity).toString());
    }
}
