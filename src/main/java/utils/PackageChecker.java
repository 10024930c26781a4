/*
 * Decides whether a package is installed by listing all installed packages and comparing their
 * names. A null context or name, an empty list or any exception gives false.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker {

    public static boolean appIsInstalled(Context context, String packageName) {

        boolean isInstalled = false;

        if (context != null && packageName != null) {

            try {

                PackageManager manager = context.getPackageManager();
                // Flags 0 request basic PackageInfo; on Android 11 and later the list is limited
                // by package visibility, so an app outside it reads as not installed.
                List<PackageInfo> pkgInfoList = manager.getInstalledPackages(0);

                if (pkgInfoList != null && pkgInfoList.size() > 0) {

                    int index = 0;

                    // Linear search that stops at the first matching package name.
                    while (index < pkgInfoList.size() && !isInstalled) {
                        PackageInfo pkgInfo = pkgInfoList.get(index);

                        if (packageName.equals(pkgInfo.packageName)) {
                            isInstalled = true;
                        } else {
                            index++;
                        }
                    }
                }

            } catch (Throwable e) {
                // Error
            }
        }

        return isInstalled;
    }
}
