/*
 * Runs the whole ad flow as one JUnit test and prints each step. The system property is set before
 * any network call, so the app's single request queue, which is built on first use, sends ad
 * network requests to the local server. Ads are then loaded and one is picked. An impression and a
 * click are sent, and the install service watches for the picked package. The test waits until the
 * server holds three reports.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import adnetwork.AdNetworkServer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cache.AdCache;
import events.InstallAppService;
import events.StatsReporter;
import objects.AdObject;
import utils.AdSelector;
import utils.CountryCodes;
import utils.ServiceChecker;

/**
 * The ad network client's example, under Robolectric with the stand-in ad server: loads ads, picks
 * one, reports an impression and a click, watches for its install and prints what the server got.
 * Run: mvn -q test -Dtest=AdNetworkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkExample {

    @Test
    public void run() throws Exception {
        AdNetworkServer server = new AdNetworkServer();
        // This must come before the first request: RequestQueueHolder reads the property only when
        // it builds its queue, and that queue is then kept for the whole process.
        System.setProperty("adnetwork.url", server.url());
        Context context = RuntimeEnvironment.getApplication();
        String country = CountryCodes.getCountryCode(context);

        AdLoader.get(context, country, "dev-1", "productivity", "everyone");
        // Both the list and one icon per ad must be in place, because the next line prints both.
        AdNetworkTest.await(() -> AdCache.adObjects != null
                && AdCache.getBitmapHashMap().size() == AdCache.adObjects.size());
        System.out.println("Ads loaded: " + AdCache.adObjects.size() + ", icons: " + AdCache.getBitmapHashMap().keySet());

        AdObject ad = AdSelector.getAd(context);
        System.out.println("Picked: " + ad.getPackageName());
        StatsReporter reporter = new StatsReporter(context);
        reporter.impression("dev-1", "android", ad.getPackageName(), country, "banner");
        reporter.click("dev-1", "android", ad.getPackageName(), country, "banner");

        // The watcher is started only if none is running. Robolectric builds the service by hand,
        // and startCommand(0, 1) passes no flags and start id 1.
        if (!ServiceChecker.isMyServiceRunning(context, InstallAppService.class)) {
            Intent watch = new Intent(context, InstallAppService.class).putExtra("package_name", ad.getPackageName())
                    .putExtra("country_code", country).putExtra("platform", "android").putExtra("type", "banner");
            Robolectric.buildService(InstallAppService.class, watch).create().startCommand(0, 1);
        }
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.getPackageName();
        // Once the package is in the shadow package manager, moving the main looper on five
        // seconds lets any work the service posted for later run and see the install.
        shadowOf(context.getPackageManager()).installPackage(installed);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Three reports are expected: the impression, the click and the install.
        AdNetworkTest.await(() -> server.statistics().size() == 3);

        System.out.println("The ad network recorded:");
        server.statistics().forEach(report -> System.out.println("  " + report));
        server.stop();
    }
}
