/*
 * Collects an enrollment code and optional Wi-Fi settings, saves them, and hands them to
 * NFCBeamActivity to be beamed. On start the form is disabled while a ProvisioningDataLoader reads
 * any previously saved ProvisioningData. onLoadFinished fills the fields from that data and
 * re-enables the form, whether or not data was found. The start button validates the code, saves
 * the built data through ProvisioningDataConfigurations and launches NFCBeamActivity for a result.
 * Error result codes from that activity are shown in a snackbar.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brirerix.c4m.android.nfcprovisioning.loaders.ProvisioningDataLoader;
import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;
import br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs.ProvisioningDataConfigurations;

import com.google.android.material.snackbar.Snackbar;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ProvisioningData> {

	private static final String TAG                    = "NFC_APP";
	private static final int    NFC_ACTIVITY_RESULT    = 1;
	/**
	 * Id of the only loader; onCreateLoader and onLoadFinished both compare against it.
	 */
	private static final int    LOADER_PROVISIONING_VALUES = 1;

	private ArrayAdapter<CharSequence> securityTypeAdapter;
	private Snackbar snackbar;

	private Button		startButton;
	private TextView	enrollCodeTextView;
	private TextView	wifiSsidTextView;
	private TextView	wifiPasswordTextView;
	private Spinner		securityTypeSpinner;

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setFullScreenActivity ();
		setContentView (R.layout.activity_main);

		enrollCodeTextView		= findById (R.id.text_enroll_code);
		wifiSsidTextView		= findById (R.id.text_wifi_ssid);
		wifiPasswordTextView	= findById (R.id.text_wifi_password);
		startButton 				= findById (R.id.button_start);
		// A single snackbar is created with empty text and indefinite length, then reused for
		// every error in onActivityResult; it stays visible until the next start click dismisses
		// it.
		snackbar					= Snackbar.make (startButton.getRootView (), "", Snackbar.LENGTH_INDEFINITE);

		// The spinner must exist before onStart, because changeUiElementsState enables and
		// disables it too.
		initializeSecurityTypeSpinner ();
	}

	@Override protected void onStart () {
		super.onStart ();
		// The form stays disabled until onLoadFinished runs, so nothing the user types is
		// overwritten when stored values arrive.
		changeUiElementsState (false);

		LoaderManager loaderManager = getLoaderManager ();
		// initLoader reuses an existing loader with this id, for example on returning from
		// NFCBeamActivity, and delivers its last result to onLoadFinished again.
		loaderManager.initLoader (LOADER_PROVISIONING_VALUES, null, this);
	}

	private void changeUiElementsState (boolean enabled) {
		startButton.setEnabled (enabled);
		enrollCodeTextView.setEnabled (enabled);
		wifiPasswordTextView.setEnabled (enabled);
		wifiSsidTextView.setEnabled (enabled);
		securityTypeSpinner.setEnabled (enabled);

		if (enabled) {
			startButton.setText (R.string.button_start);
		}
		else {
			startButton.setText (R.string.button_start_wait);
		}
	}

	private void initializeSecurityTypeSpinner () {
		securityTypeSpinner = findById (R.id.spinner_security_type);
		securityTypeAdapter = ArrayAdapter.createFromResource (this, R.array.wifi_security_type_arrays, android.R.layout.simple_spinner_item);
		securityTypeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		securityTypeSpinner.setAdapter (securityTypeAdapter);
	}

	/**
	 * Clears the previous field error and snackbar first. Whitespace-only input counts as empty;
	 * otherwise the untrimmed length must reach 8, so "abc1234" (7 characters) is rejected while
	 * "abcd1234" goes on.
	 */
	public void onStartClick (View view) {
		enrollCodeTextView.setError (null);
		if (snackbar.isShownOrQueued ()) {
			snackbar.dismiss ();
		}

		String enrollCode = enrollCodeTextView.getText ().toString ();
		if (TextUtils.isEmpty (enrollCode.trim ())) {
			enrollCodeTextView.setError (getString (R.string.input_enroll_code_required));
		}
		else if (enrollCode.length () < 8) {
			enrollCodeTextView.setError (getString (R.string.input_enroll_code_max_length));
		}
		else {
			ProvisioningData provisioningData = new ProvisioningData ();

			setWifiSettings (provisioningData);
			provisioningData.setEnrollCode (enrollCode);
			// Saved before launching, so the next loader run refills the form even if beaming
			// fails.
			ProvisioningDataConfigurations.save (this, provisioningData);

			Intent nfcIntent = new Intent (this, NFCBeamActivity.class);
			nfcIntent.putExtra (NFCBeamActivity.EXTRAS_PROVISIONING_OPTS, provisioningData);
			startActivityForResult (nfcIntent, NFC_ACTIVITY_RESULT);
		}
	}

	/**
	 * A blank SSID leaves all Wi-Fi fields of the data unset. The security type is the spinner's
	 * display text, and an empty password is left out; NFCBeamActivity then adds only the Wi-Fi
	 * fields that are non-null.
	 */
	private void setWifiSettings (ProvisioningData provisioningData) {
		String wifiSsid       = wifiSsidTextView.getText ().toString ();
		if (TextUtils.isEmpty (wifiSsid.trim ())) {
			return;
		}

		String wifiSecurityType = securityTypeSpinner.getSelectedItem ().toString ();
		String wifiPassword     = wifiPasswordTextView.getText ().toString ();

		provisioningData.setWifiSsid (wifiSsid);
		provisioningData.setWifiSecurityType (wifiSecurityType);

		if (!TextUtils.isEmpty (wifiPassword)) {
			provisioningData.setWifiPassword (wifiPassword);
		}
	}

	/**
	 * Returns null for any id other than LOADER_PROVISIONING_VALUES.
	 */
	@Override public Loader<ProvisioningData> onCreateLoader (int loaderId, Bundle bundle) {
		switch (loaderId) {
			case LOADER_PROVISIONING_VALUES:
				return new ProvisioningDataLoader (getApplicationContext ());
			default:
				return null;
		}
	}

	/**
	 * The finally block re-enables the form on every exit path, including a foreign loader id or
	 * no stored data.
	 */
	@Override public void onLoadFinished (Loader<ProvisioningData> loader, ProvisioningData storedProvisioningData) {
		try {
			if (loader.getId () != LOADER_PROVISIONING_VALUES) {
				return;
			}

			if (storedProvisioningData == null) {
				return;
			}

			Log.d (TAG, "Previous stored provisioning data found, applying...");
			enrollCodeTextView.setText (storedProvisioningData.getEnrollCode ());
			wifiSsidTextView.setText (storedProvisioningData.getWifiSsid ());
			wifiPasswordTextView.setText (storedProvisioningData.getWifiPassword ());
			selectPreviousSavedWifiSecurityType (storedProvisioningData.getWifiSecurityType ());
		}
		finally {
			changeUiElementsState (true);
		}
	}

	/**
	 * Matches the saved text against each adapter entry. With no match, such as a null value, the
	 * current selection is kept.
	 */
	private void selectPreviousSavedWifiSecurityType (String previousSecurityType) {
		for (int i = 0; i < securityTypeAdapter.getCount (); i++) {
			if (TextUtils.equals (previousSecurityType, securityTypeAdapter.getItem (i))) {
				securityTypeSpinner.setSelection (i);
				return;
			}
		}
	}

	/**
	 * RESULT_OK and RESULT_CANCELED, which back sends, show nothing. Code 100 maps to the checksum
	 * message; any other code, such as 200 when the properties asset fails to load, shows the
	 * generic error.
	 */
	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode != NFC_ACTIVITY_RESULT) {
			super.onActivityResult (requestCode, resultCode, data);
			return;
		}

		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		int message;
		switch (resultCode) {
			case NFCBeamActivity.RESULT_ERROR_DOWNLOAD_CHECKSUM:
				message = R.string.nfc_get_checksum_error;
				break;
			default:
				message = R.string.nfc_generic_error;
		}

		snackbar.setText (message);
		snackbar.show ();
	}

	@Override public void onLoaderReset (Loader<ProvisioningData> loader) {
		// No action
	}
}
