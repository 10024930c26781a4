/*
 * Background service that waits for one app to become installed and reports that install once.
 * onStartCommand copies the target package, country, platform and ad type from the intent extras
 * into AdPreferences. checkTask reads them back every 5 seconds, sends an install statistic
 * through StatsReporter when the package appears, and then stops the service. A separate timer set
 * in onCreate stops the polling and the service after 300000 ms, which is five minutes, whether or
 * not an install was seen. Because the target is kept in preferences, a sticky restart with a null
 * intent keeps polling for the last stored package.
 */
package events;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import preferences.AdPreferences;
import utils.PackageChecker;

public class InstallAppService extends Service {

    private AdPreferences preferences;

    private Handler handler;
    /**
     * Shared by the timeout runnable and checkTask; once it is true, checkTask stops rescheduling
     * itself.
     */
    private boolean installed;

    public InstallAppService() {

    }

    @Override
    public void onCreate() {
        try {

            installed = false;

            handler = new Handler();
            preferences = new AdPreferences(this);

            // Stop checking for the install after a while
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        installed = true;
                        if (handler != null && checkTask != null) {
                            handler.removeCallbacks(checkTask);
                        }
                        stopSelf();
                    } catch (Throwable throwable) {
                        // Error
                    }
                }
            }, 300000L);

            // The first check runs 5000 ms after creation; onStartCommand runs on the main thread
            // before then, so the extras are already stored.
            handler.postDelayed(checkTask, 5000L);

        } catch (Throwable throwable) {
            // Error
        }

    }

    /**
     * As a field initializer this runs during construction, so checkTask is already set when
     * onCreate posts it.
     */
    private Runnable checkTask = new Runnable() {
        public void run() {
            try {
                // When no package name has been stored, appIsInstalled returns false and polling
                // simply continues until the timeout.
                if (PackageChecker.appIsInstalled(getApplicationContext(), preferences.getPackageNameService())) {
                    new StatsReporter(InstallAppService.this)
                            .sendInstall(preferences.getPlatformService(),
                                    preferences.getPackageNameService(), preferences.getCountryCodeService(),
                                    preferences.getAdTypeService());
                    installed = true;
                }

                // Each check reschedules the next one 5000 ms later until an install is seen or
                // the timeout sets installed.
                if (!installed) {
                    if (handler != null) {
                        handler.postDelayed(checkTask, 5000L);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(checkTask);
                    }
                    stopSelf();
                }
            } catch (Throwable throwable) {
                // Error
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getExtras() != null) {
                // An absent extra makes getString return null, and that null overwrites the value
                // previously stored.
                preferences.setPackageNameService(intent.getExtras().getString("package_name"));
                preferences.setCountryCodeService(intent.getExtras().getString("country_code"));
                preferences.setPlatformService(intent.getExtras().getString("platform"));
                preferences.setAdTypeService(intent.getExtras().getString("type"));
            }
        } catch (Throwable throwable) {
            // Error
        }

        // START_STICKY lets the system recreate the service after it is killed, passing a null
        // intent, which is why the intent is null-checked above.
        return START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

}
