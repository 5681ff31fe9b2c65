/*
 * Takes a one-time snapshot of the installed applications when constructed and looks entries up by
 * process name. The list is not refreshed, so apps installed after construction are not found.
 */
package com.valriza.payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

class PaymentManager$PackagesInfo {
    private final List<ApplicationInfo> applicationList;
    final PaymentManager paymentManager;
    
    PaymentManager$PackagesInfo(final PaymentManager paymentManager,
            final Context context) {
        this.paymentManager = paymentManager;
        final PackageManager packageManager = context
                .getApplicationContext().getPackageManager();
        this.applicationList = packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // The list is sorted by display label, so when several entries share a process name,
        // findByProcessName returns the one whose label sorts first.
        Collections.sort(this.applicationList,
                new ApplicationInfo.DisplayNameComparator(packageManager));
    }
    
    final ApplicationInfo findByProcessName(final String s) {
        // A null name yields null rather than matching an entry whose processName is null.
        if (s == null) {
            return null;
        }
        for (final ApplicationInfo processName : this.applicationList) {
            if (s.equals(processName.processName)) {
                return processName;
            }
        }
        return null;
    }
}
