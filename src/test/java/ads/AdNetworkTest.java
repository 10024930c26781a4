/*
 * Checks the ad client against a local ad network server that the class setup starts once and that
 * records every report it receives. Before each test the static AdCache is emptied, so loads from
 * earlier tests cannot satisfy later waits. Network answers arrive on Volley's threads and are
 * delivered through the main looper, so await alternates idling that looper with short sleeps
 * until a condition holds. The tests cover loading, picking, connection-based icon quality, stats
 * reports, the install watcher, small helpers and VideoOptions.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adnetwork.AdNetworkServer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.internal.zzma;
import com.obriria.notes.app.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cache.AdCache;
import events.InstallAppService;
import events.StatsReporter;
import objects.AdObject;
import preferences.AdPreferences;
import utils.AdSelector;
import utils.ColorResources;
import utils.CountryCodes;
import utils.PackageChecker;
import utils.ServiceChecker;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {

    /**
     * Shared by every test. Its recorded statistics build up across tests, so report tests count
     * from a snapshot taken before they send anything.
     */
    private static AdNetworkServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdNetworkServer();
        // Set before any request queue exists, so the queue RequestQueueHolder builds sends ad
        // network requests to this server.
        System.setProperty("adnetwork.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clears the property so later code that reads it finds none set.
        System.clearProperty("adnetwork.url");
    }

    @Before
    public void emptyCache() {
        // Load tests wait on the cache's sizes. A list or icons left over from an earlier test
        // would let those waits pass too early.
        AdCache.adObjects = null;
        AdCache.getBitmapHashMap().clear();
    }

    /** Lets Volley's threads work and its answers reach the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds; if the condition still fails after that,
        // the assert below fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Volley delivers responses on the main looper, and under Robolectric that looper only
            // runs its queued tasks when it is idled.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, Robolectric's package manager reports the package as installed, which is how
        // the ad code sees that an app is already present.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<String> packages(List<AdObject> ads) {
        List<String> names = new ArrayList<>();
        for (AdObject ad : ads) {
            names.add(ad.getPackageName());
        }
        return names;
    }

    @Test
    public void loadKeepsTheAdsOfAppsNotInstalledWithTheirIcons() throws Exception {
        // Chess is installed before the load to show that ads for installed apps are dropped: only
        // weather and recipes remain, in that order, each with its icon.
        install("com.example.chess");
        AdLoader.get(context, "ES", "dev-1", "productivity", "everyone");
        // Two icons means both remaining ads have theirs. The AdPreferences check shows icons are
        // also kept by name outside the in-memory map.
        await(() -> AdCache.getBitmapHashMap().size() == 2);

        assertEquals(List.of("com.example.weather", "com.example.recipes"), packages(AdCache.adObjects));
        assertTrue(AdCache.getBitmapHashMap().containsKey("recipes.png"));
        assertNotNull(new AdPreferences(context).getBitmap("weather.png"));
    }

    @Test
    public void pickingGoesRoundTheAdsOfAppsNotInstalled() {
        AdObject a = new AdObject("u", "android", "ES", "A", "com.example.a", "a.png", "");
        AdObject b = new AdObject("u", "android", "ES", "B", "com.example.b", "b.png", "");
        AdObject c = new AdObject("u", "android", "ES", "C", "com.example.c", "c.png", "");
        // With the list still null, both the list and the pick return null instead of failing.
        assertNull(AdSelector.getAdList(context));
        assertNull(AdSelector.getAd(context));
        AdCache.adObjects = new ArrayList<>(List.of(a, b, c));
        install("com.example.b");

        // b is installed, so it is skipped. The picks go a, c, then back to a, wrapping after the
        // last usable ad.
        assertEquals(a, AdSelector.getAd(context));
        assertEquals(c, AdSelector.getAd(context));
        assertEquals(a, AdSelector.getAd(context));
        // A stored position of 7 lies past the two usable ads. The next pick returns a rather than
        // c, so an out-of-range position starts over at the first ad.
        new AdPreferences(context).saveAdPosition(7);
        assertEquals(a, AdSelector.getAd(context));
        // The list holds only ads for apps not installed, in their cached order.
        assertEquals(List.of(a, c), AdSelector.getAdList(context));
        install("com.example.a");
        install("com.example.c");
        // With every app installed there is nothing to pick, and getAd returns null.
        assertNull(AdSelector.getAd(context));
    }

    @Test
    public void iconQualityFollowsTheConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are: detailed state, network type, subtype, available and state. Wi-Fi
        // uses subtype 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi and LTE count as fast and get the /apps/icon/ path. EDGE and no network get
        // /apps/icon-low/, following ConnectionChecker's rules.
        assertTrue(AdSelector.getUrlAdQuality(context).endsWith("/apps/icon/"));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdSelector.getUrlAdQuality(context).endsWith("/apps/icon/"));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdSelector.getUrlAdQuality(context).endsWith("/apps/icon-low/"));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(AdSelector.getUrlAdQuality(context).endsWith("/apps/icon-low/"));
    }

    @Test
    public void impressionsAndClicksAreReported() throws Exception {
        // A snapshot, because the server's list still holds reports from other tests.
        int before = server.statistics().size();
        new StatsReporter(context).impression("dev-1", "android", "com.example.weather", "ES", "banner");
        new StatsReporter(context).click("dev-1", "android", "com.example.weather", "ES", "banner");
        await(() -> server.statistics().size() == before + 2);

        List<Map<String, String>> reports = server.statistics().subList(before, before + 2);
        // Each report is a form of six fields, with key_code naming its kind. The impression must
        // be the first of the two. For the click, the test only checks that it is present.
        assertEquals(Map.of("key_code", "impression", "id_developer", "dev-1", "platform", "android",
                "package_name", "com.example.weather", "country_code", "ES", "type", "banner"), reports.get(0));
        assertTrue(reports.contains(Map.of("key_code", "click", "id_developer", "dev-1", "platform", "android",
                "package_name", "com.example.weather", "country_code", "ES", "type", "banner")));
    }

    @Test
    public void installIsReportedOnceWhenThePackageAppears() throws Exception {
        int before = server.statistics().size();
        Intent start = new Intent(context, InstallAppService.class).putExtra("package_name", "com.example.recipes")
                .putExtra("country_code", "ES").putExtra("platform", "android").putExtra("type", "banner");
        // Started by hand with no flags and start id 1. The extras name the package to watch and
        // the fields for its report.
        Robolectric.buildService(InstallAppService.class, start).create().startCommand(0, 1);
        // Eleven seconds of main-looper time pass without the package, and then a short real sleep
        // lets any request in flight arrive. No report may appear yet.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(before, server.statistics().size());

        install("com.example.recipes");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After the install and five more seconds of looper time, exactly one new report must
        // arrive.
        await(() -> server.statistics().size() == before + 1);
        // Twenty more seconds and a real sleep give any repeated report time to show up. The
        // assert below allows only the one. Unlike impressions and clicks, the install report has
        // no id_developer field.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(List.of(Map.of("key_code", "install", "platform", "android", "package_name",
                "com.example.recipes", "country_code", "ES", "type", "banner")), server.statistics().subList(before,
                server.statistics().size()));
    }

    @Test
    public void helpersForTheExample() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("x,es");
        // A SIM country of x,es still gives upper-case ES. With the SIM value empty, the default
        // locale's country is used instead, FR for France.
        assertEquals("ES", CountryCodes.getCountryCode(context));
        shadowOf(telephony).setSimCountryIso("");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", CountryCodes.getCountryCode(context));
        // The default locale is restored so that later tests are not affected by France.
        Locale.setDefault(locale);

        assertFalse(ServiceChecker.isMyServiceRunning(context, InstallAppService.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, InstallAppService.class);
        // Registering a RunningServiceInfo with the shadow ActivityManager is enough for the check
        // to see the service as running.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        assertTrue(ServiceChecker.isMyServiceRunning(context, InstallAppService.class));

        // A null package name counts as not installed, while the app's own package counts as
        // installed.
        assertFalse(PackageChecker.appIsInstalled(context, null));
        assertTrue(PackageChecker.appIsInstalled(context, context.getPackageName()));

        AdPreferences preferences = new AdPreferences(context);
        // A 4 by 3 bitmap is stored and read back, and the height of 3 shows that its size
        // survived. An unknown key gives null.
        preferences.putBitmap("icon", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        assertEquals(3, preferences.getBitmap("icon").getHeight());
        assertNull(preferences.getBitmap("missing"));
        assertEquals(0xFFC62828, ColorResources.getColor(context, R.color.red));
    }

    @Test
    public void videoOptionsKeepTheirFlags() {
        // The three flags come back as startMuted, customControlsRequested and
        // clickToExpandRequested, in that order, because VideoOptions copies the fields a, b and
        // c.
        VideoOptions options = new VideoOptions(new zzma(true, false, true));
        assertTrue(options.getStartMuted());
        assertFalse(options.getCustomControlsRequested());
        assertTrue(options.getClickToExpandRequested());
    }
}
