/*
 * Dispatches the service's broadcasts. The collect-log action starts a new collector thread for
 * each broadcast, the log-task action calls access$1000, and any other action is ignored.
 */
package com.valriza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogServiceReceiver extends BroadcastReceiver {
    final LogService logService;

    LogServiceReceiver(LogService logService) {
        this.logService = logService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means a null action does not throw.
        if (LogService.collectLogAction.equals(action)) {
            new LogCollectorThread(this.logService).start();
        } else if (LogService.logTaskAction.equals(action)) {
            LogService.access$1000(this.logService);
        }
    }
}
