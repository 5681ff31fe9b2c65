/*
 * Orders log files so that the one named Log.log comes first. The rest follow by the date encoded
 * in their names, oldest first.
 */
package com.valriza.util;

import java.io.File;
import java.text.ParseException;
import java.util.Comparator;

final class LogFileComparator implements Comparator {
    final LogService logService;

    LogFileComparator(LogService logService) {
        this.logService = logService;
    }

    private int compareByTimestamp(File file, File file2) {
        // Two Log.log files compare equal, and Log.log against any other file gives -1, so it
        // sorts ahead.
        if ("Log.log".equals(file.getName())) {
            return "Log.log".equals(file2.getName()) ? 0 : -1;
        }
        if ("Log.log".equals(file2.getName())) {
            return 1;
        }
        String firstDate = LogService.getDateFromFileName(file.getName());
        String secondDate = LogService.getDateFromFileName(file2.getName());
        try {
            return this.logService.fileDateFormat.parse(firstDate).compareTo(this.logService.fileDateFormat.parse(secondDate));
        } catch (ParseException e) {
            // When either date cannot be parsed, the two files compare equal, which leaves their
            // relative order to the sort.
            return 0;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        return compareByTimestamp((File) first, (File) second);
    }
}
