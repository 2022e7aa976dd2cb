/*
 * Callback for a daily log access: code, sequence, service and log entries.
 */
package com.epson.epos2.cat;

import java.util.ArrayList;

public interface AccessDailyLogListener {
    void onCatAccessDailyLog(Cat cat, int code, int sequence, int service, ArrayList<DailyLog> dailyLog);
}
