/*
 * Loads the saved provisioning data off the main thread for a loader manager, reading it through
 * ProvisioningDataConfigurations.loadPreviousData each time loading starts.
 */
package br.com.brirerix.c4m.android.nfcprovisioning.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import br.com.brirerix.c4m.android.nfcprovisioning.models.ProvisioningData;
import br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs.ProvisioningDataConfigurations;

public class ProvisioningDataLoader extends AsyncTaskLoader<ProvisioningData> {

    public ProvisioningDataLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached here, so every start triggers a fresh read of the stored values, and
        // the delivered result may be null.
        forceLoad();
    }

    @Override
    public ProvisioningData loadInBackground() {
        return ProvisioningDataConfigurations.loadPreviousData(getContext());
    }
}
