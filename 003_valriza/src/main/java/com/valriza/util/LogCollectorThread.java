/*
 * Performs one log collection in the background. While holding the service's semaphore, it calls
 * the service steps in a fixed order and collects for one second between startCollecting and
 * finishCollecting.
 */
package com.valriza.util;

import android.util.Log;

import java.util.List;

final class LogCollectorThread extends Thread {
    final LogService logService;

    public LogCollectorThread(LogService logService) {
        super("LogCollectorThread");
        this.logService = logService;
        Log.d("LogService", "LogCollectorThread is create");
    }

    @Override
    public final void run() {
        try {
            // The shared semaphore makes concurrent collector threads wait, so collections do not
            // overlap.
            this.logService.collectorSemaphore.acquire();
            try {
                LogService.access$100(this.logService);
                List processList = this.logService.getProcessList();
                List resultList = LogService.access$300(this.logService, processList);
                LogService.access$400(this.logService, resultList);
                this.logService.startCollecting();
                Thread.sleep(1000L);
                this.logService.finishCollecting();
            } finally {
                // The semaphore is released in finally, so a failed step does not block later
                // collections.
                this.logService.collectorSemaphore.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an interrupt while waiting for the semaphore, is passed to
            // recordError as a stack-trace string.
            this.logService.recordError(Log.getStackTraceString(e));
        }
    }
}
