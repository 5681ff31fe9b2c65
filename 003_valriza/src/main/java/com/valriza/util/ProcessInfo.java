/*
 * Holds one process's user, pid, parent pid and name as strings; toString prints them as
 * space-separated key=value pairs.
 */
package com.valriza.util;

final class ProcessInfo {
    public String name;
    public String pid;
    public String ppid;
    public String user;
    final LogService logService;

    ProcessInfo(LogService logService) {
        this.logService = logService;
    }

    @Override
    public final String toString() {
        return "user=" + this.user + " pid=" + this.pid + " ppid=" + this.ppid + " name=" + this.name;
    }
}
