package billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import preferences.AppPreferences;

/**
 * Connects to the store's billing service for the premium product, which removes the ads.
 */
public class ActivityHelper {

    private static final String PRODUCT_ID = "premium";
    private static final int REQUEST_PURCHASE = 1001;

    private Activity activity;
    private BillingService billingService;

    /**
     * Records whether the store says the premium product is owned.
     */
    public ActivityHelper(Activity activity) {
        this.activity = activity;
        billingService = new BillingService(activity);
        new AppPreferences(activity).setPurchase(billingService.isOwned(PRODUCT_ID));
    }

    public void productPurchase() {
        activity.startActivityForResult(billingService.getBuyIntent(PRODUCT_ID), REQUEST_PURCHASE);
    }

    /**
     * A completed purchase is recorded only once the store itself reports the product owned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && billingService.isOwned(PRODUCT_ID)) {
            new AppPreferences(activity).setPurchase(true);
        }
        return true;
    }

    public void onDestroy() {
        billingService.disconnect();
    }
}
