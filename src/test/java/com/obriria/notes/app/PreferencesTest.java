/*
 * Drives the settings screen and its effects on the main screen under Robolectric. Three tests
 * reach PreferencesActivity through MainActivity's toolbar info action. They act on its list,
 * buttons and dialogs, then check stored preferences, started intents and MainActivity's views.
 * The other two tests watch only the ad banner. Premium ownership is set solely through
 * BillingService.setOwned, and the banner is judged by its visibility and text.
 */
package com.obriria.notes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import billing.ActivityHelper;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * SharedPreferences are looked up by name per process, so reading them through the application
     * context sees what the activities stored under the same name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // BillingService keeps owned products in a static set that nothing else clears, so a test
        // that marks premium owned could leave the next test's app paid without this reset.
        BillingService.setOwned("premium", false);
    }

    /**
     * Goes through the real menu path: the info action must start PreferencesActivity, and that
     * intent is taken, and removed, from the shadow's queue of started activities and checked.
     */
    private PreferencesActivity openPreferences(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so one is built from the intent;
        // idling the main looper then runs work the activity posted while being created.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return preferences;
    }

    /**
     * Reduces the banner to one string: its text when VISIBLE, otherwise "gone", so INVISIBLE and
     * GONE both read as "gone". With BannerView, a loaded ad reads "Ad: " plus its placement id,
     * and a destroyed one reads as empty text.
     */
    private static String banner(Activity activity) {
        TextView banner = activity.findViewById(R.id.appNextBanner);
        return banner.getVisibility() == View.VISIBLE ? banner.getText().toString() : "gone";
    }

    @Test
    public void pickedColourShowsOnTheMainScreenAfterBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        PreferencesActivity preferences = openPreferences(controller.get());
        // Main is paused before the pick and resumed after back, as the back stack would do, and
        // the same instance is kept, so the colour must reach it without onCreate running again.
        controller.pause();
        // Position 2 of the colour list is expected to be red, and the preferences toolbar must
        // change at once, before leaving the screen.
        shadowOf((ListView) preferences.findViewById(R.id.listColors)).performItemClick(2);
        int red = context.getColor(R.color.red);
        assertEquals(red, ((ColorDrawable) preferences.findViewById(R.id.toolbar).getBackground()).getColor());
        preferences.onBackPressed();
        controller.resume();

        MainActivity main = controller.get();
        // The stored value is the list index (2), not the colour; both the toolbar and the
        // floating button's gradient background must show red.
        assertEquals(2, new AppPreferences(context).getColor());
        assertEquals(red, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        GradientDrawable fab = (GradientDrawable) main.findViewById(R.id.btnFab).getBackground();
        assertEquals(red, fab.getColor().getDefaultColor());
    }

    @Test
    public void ratingOpensTheStorePageAndRecordsTheVote() {
        PreferencesActivity preferences = openPreferences(NotesTest.start());
        preferences.findViewById(R.id.btnVote).performClick();
        ShadowLooper.idleMainLooper();
        // With no app registered for market: links, rating is expected to open the https store
        // page and to set "vote" in the preferences file named after the package (mode 0 is
        // private).
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obriria.notes.app",
                shadowOf(preferences).getNextStartedActivity().getDataString());
        assertTrue(context.getSharedPreferences(context.getPackageName(), 0).getBoolean("vote", false));

        // A VIEW filter for the market scheme lets such intents resolve in the shadow package
        // manager; the default category is needed because implicit activity intents only match
        // filters that declare it.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        preferences.findViewById(R.id.btnVote).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.gappshot.ads.R.id.llRate).performClick();
        // getNextStartedActivity removes what it returns, so this sees the second pass's intent,
        // from the ads library's rate view, rather than the earlier https one.
        assertEquals("market://details?id=com.obriria.notes.app",
                shadowOf(preferences).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseGoesToTheStoreAndLeavesTheAppUnpaid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesActivity preferences = openPreferences(controller.get());
        preferences.findViewById(R.id.btnPremium).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase).performClick();
        ShadowLooper.idleMainLooper();

        // Nothing handles the purchase action, so no result arrives, and the test feeds results to
        // the helper itself.
        Intent buy = shadowOf(preferences).getNextStartedActivityForResult().intent;
        assertEquals(BillingService.ACTION_PURCHASE, buy.getAction());
        ActivityHelper helper = new ActivityHelper(preferences);
        // A fresh helper on the same activity is expected to decline request code 7 and claim
        // 1001, both with RESULT_OK and null data; claiming must still leave the app unpaid, since
        // nothing is owned.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(1001, Activity.RESULT_OK, null));
        assertFalse(new AppPreferences(context).isProductPurchase());
        // Running the main looper 3 seconds ahead fires delayed tasks due within that time, after
        // which the banner must show the ad for its placement.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Ad: YOUR_APPNEXT_PLACEMENT_ID", banner(controller.get()));
    }

    @Test
    public void ownedPremiumHidesTheBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Ad: YOUR_APPNEXT_PLACEMENT_ID", banner(controller.get()));
        // setOwned changes no view by itself, so main is paused, resumed and given 3 seconds of
        // looper time before the purchase flag and the hidden banner are checked.
        BillingService.setOwned("premium", true);
        controller.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(new AppPreferences(context).isProductPurchase());
        assertEquals("gone", banner(controller.get()));

        // A newly started activity, with premium still owned, is expected to keep the banner
        // visible but empty.
        assertEquals("", banner(NotesTest.start()));
    }

    @Test
    public void backAndDestroyReleaseTheBanner() {
        MainActivity main = NotesTest.start();
        // Back is expected to finish main and leave the banner with empty text, as
        // BannerView.destroy sets it; a second activity destroyed through its controller must end
        // the same way.
        main.onBackPressed();
        assertEquals("", banner(main));
        assertTrue(main.isFinishing());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.destroy();
        assertEquals("", banner(controller.get()));
    }
}
