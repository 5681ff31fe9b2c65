/*
 * Redirects at startup by asking the package manager for launcher activities, taking the first one
 * from this app's own package, starting it by explicit component and finishing itself.
 */
package com.valriza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class ValriZaSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Look up this package's launcher activity and hand over to it
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        Intent intentToResolve = new Intent();
        intentToResolve.setAction(Intent.ACTION_MAIN);
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
        // The query returns launcher activities from every installed package, so the loop filters
        // them by this package's name.
        List<ResolveInfo> resolvedInfos = packageManager.queryIntentActivities(intentToResolve, PackageManager.GET_INTENT_FILTERS);
        String packageSplashClassname = null;
        for (ResolveInfo resolvedInfo : resolvedInfos) {
            // If this package declares several launcher entries, the first in the returned order
            // wins.
            if(resolvedInfo.activityInfo.packageName.equals(packageName)) {
                packageSplashClassname = resolvedInfo.activityInfo.name;
                break;
            }
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, packageSplashClassname));
        startActivity(intent);
        // Finishing drops this activity from the back stack, so Back from the started activity
        // does not return here.
        finish();
    }

}
