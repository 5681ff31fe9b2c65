/*
 * Hands saved offline log files to the service one at a time, as message 12 carrying the File.
 * After each post it blocks until another thread notifies the shared lock, so only one file is
 * handed over per wakeup.
 */
package com.valriza;

import java.io.File;

final class OfflineLogPoster implements Runnable {

    final ServiceMessageHandler service;

    OfflineLogPoster(ServiceMessageHandler valriZaService, File[] files) {
        this.service = valriZaService;
        this.offlineFiles = files;
    }

    private final File[] offlineFiles;

    @Override
    public final void run() {
        int i = 0;
        while (i < this.offlineFiles.length) {
            synchronized (this.service.service.lock) {
                File logFile = this.offlineFiles[i];
                LogTag.debug("post offline log file: " + logFile);
                this.service.service.postMessage(12, 0, logFile);
                // wait until the posting of this file is signalled as done
                try {
                    // wait releases the lock while blocked. An interrupt is only logged, and the
                    // loop then goes on to the next file.
                    this.service.service.lock.wait();
                } catch (InterruptedException e) {
                    LogTag.error("Thread is interrupted.");
                }
                i++;
            }
        }
    }
}
