/*
 * Builds a device-provisioning payload as one set of Properties and offers it over NFC Beam as a
 * single MIME record. onCreate fills the set from the intent's ProvisioningData and the device
 * locale and time zone. It then starts a background task that merges entries from a bundled asset
 * file into that same set. A volatile loading flag keeps createNdefMessage returning null, and
 * back presses ignored, until onPostExecute clears it on the main thread. onStart registers the
 * activity as the push callback, so the system asks for the message when a peer comes near.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;
import br.com.brirerix.framework.android.AssetsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class NFCBeamActivity extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback {

    public static final String EXTRAS_PROVISIONING_OPTS = "br.com.brirerix.c4m.nfc.EXTRAS_PROVISIONING_OPTS";
    public static final int RESULT_ERROR_DOWNLOAD_CHECKSUM = 100;
    /**
     * Becomes the activity result, through onPostExecute, when the asset file cannot be read.
     */
    public static final int RESULT_ERROR_LOAD_PROPERTIES = 200;

    private static final String TAG = "TAG";
    private static final String ASSET_FILENAME = "nfc.properties";

    private volatile boolean isLoadingInfoForBeam;
    private Properties provisionProperties;
    private ProgressBar progressBar;
    private ImageView nfcImage;
    private TextView nfcExplanationLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenActivity();
        setContentView(R.layout.activity_nfc_beam);

        nfcImage = findById(R.id.image_devices_nfc);
        progressBar = findById(R.id.wait_progress_bar);
        nfcExplanationLabel = findById(R.id.label_nfc_explanation);
        showProgress();

        Intent intent = getIntent();
        ProvisioningData opts = (ProvisioningData) intent.getSerializableExtra(EXTRAS_PROVISIONING_OPTS);
        // On a freshly created activity the field is still null here, so a new empty set is made.
        provisionProperties = provisionProperties != null ? provisionProperties : new Properties();

        // The SSID is sent in double quotes, e.g. MyNet becomes "MyNet". Properties takes no null
        // value, so each Wi-Fi extra goes in only when it was set.
        if (opts.getWifiSsid() != null) {
            provisionProperties.put("android.app.extra.PROVISIONING_WIFI_SSID", "\"" + opts.getWifiSsid() + "\"");
        }
        if (opts.getWifiPassword() != null) {
            provisionProperties.put("android.app.extra.PROVISIONING_WIFI_PASSWORD", opts.getWifiPassword());
        }
        if (opts.getWifiSecurityType() != null) {
            provisionProperties.put("android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE", opts.getWifiSecurityType());
        }
        provisionProperties.put("android.app.extra.PROVISIONING_LOCALE", Locale.getDefault().toString());
        provisionProperties.put("android.app.extra.PROVISIONING_TIME_ZONE", TimeZone.getDefault().getID());

        Properties adminExtrasProperties = new Properties();
        // The enrollment code is nested in its own set, which is later flattened into one string
        // value of the outer set.
        adminExtrasProperties.setProperty("com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN", opts.getEnrollCode());

        StringWriter sWriter = new StringWriter();
        try {
            // store writes escaped key=value lines after a comment line. The outer set then holds
            // that text as a single value, so it is escaped a second time when the outer set is
            // stored.
            adminExtrasProperties.store(sWriter, "admin extras bundle");
            provisionProperties.put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", sWriter.toString());
        }
        catch (IOException e) {
            // If this fails, the admin-bundle key is simply absent and provisioning goes on
            // without it.
            Log.e(TAG, "Unable to build admin extras bundle");
        }

        // Blocks the back button and the beam until the asset task reports back.
        isLoadingInfoForBeam = true;

        // The task receives the very same Properties object, so asset entries land straight in
        // provisionProperties. Because they are put after the values above, an asset key with the
        // same name wins: a PROVISIONING_LOCALE in nfc.properties would replace the device locale.
        LoadPropertiesFromAssetAsyncTask loadPropertiesTask = new LoadPropertiesFromAssetAsyncTask(provisionProperties);
        loadPropertiesTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // A null adapter means the device has no NFC, and no callback is registered.
            nfcAdapter.setNdefPushMessageCallback(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isLoadingInfoForBeam) {
            // Reached only once loading has ended; while loading, the press is silently dropped.
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        NdefMessage message = null;
        // A null message tells the system there is nothing to push, as while the asset entries load.
        if (isLoadingInfoForBeam || provisionProperties == null || provisionProperties.isEmpty()) {
            return message;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        printProvisionPropertiesIfDebug();

        try {
            // The resource string becomes the comment line at the top of the stored bytes.
            provisionProperties.store(stream, getString(R.string.nfc_comment));

            // The whole property set travels as the payload of this one MIME record.
            NdefRecord record = NdefRecord.createMime("application/com.android.managedprovisioning", stream.toByteArray());

            message = new NdefMessage(record);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return message;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        nfcImage.setVisibility(View.GONE);
        nfcExplanationLabel.setText(R.string.nfc_loading);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        nfcImage.setVisibility(View.VISIBLE);
        nfcExplanationLabel.setText(R.string.nfc_beam_explanation);
    }

    private void printProvisionPropertiesIfDebug() {
        if (BuildConfig.DEBUG) {
            for (Map.Entry<Object, Object> property : provisionProperties.entrySet()) {
                Log.d(TAG, property.getKey() + "=" + property.getValue());
            }
        }
    }

    private class LoadPropertiesFromAssetAsyncTask extends AsyncTask<Void, Integer, Integer> {

        final Properties currentValues;

        LoadPropertiesFromAssetAsyncTask(Properties currentProvisioningData) {
            // onCreate always passes a non-null set, so the fallback does not apply on that path.
            this.currentValues = currentProvisioningData != null ? currentProvisioningData : new Properties();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            nfcExplanationLabel.setText(values[0]);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Set again on the worker thread. The field is volatile, so the NFC callback thread
            // sees the change.
            isLoadingInfoForBeam = true;
            // RESULT_OK means success. Any other value becomes the activity result and closes the screen.
            int result = Activity.RESULT_OK;
            final Properties properties;

            try {
                properties = AssetsUtils.loadPropertiesFromAsset(NFCBeamActivity.this, ASSET_FILENAME);
            } catch (IOException e) {
                result = RESULT_ERROR_LOAD_PROPERTIES;
                Log.e(TAG, "Error while reading properties.", e);
                return result;
            }

            // Keys and values are turned into strings and put one by one, replacing any earlier
            // value under the same key.
            for (Map.Entry<Object, Object> propertyEntry : properties.entrySet()) {
                String key = propertyEntry.getKey().toString();
                String value = propertyEntry.getValue().toString();
                currentValues.put(key, value);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread, so the flag is cleared and the UI switched in
            // one step. An error code such as 200 closes the screen with that result.
            isLoadingInfoForBeam = false;
            hideProgress();
            if (result != Activity.RESULT_OK) {
                setResult(result);
                finish();
            }
        }
    }
}
