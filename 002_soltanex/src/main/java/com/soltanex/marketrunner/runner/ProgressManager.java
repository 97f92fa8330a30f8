/*
 * Reports run progress to a ProgressCallback as a percentage of the time from the first reported
 * date to the expected end. Notifications are throttled to at most one per five seconds of
 * wall-clock time.
 */
package com.soltanex.marketrunner.runner;

import com.soltanex.grid.worker.execution.progress.ProgressCallback;
import com.soltanex.marketData.requests.MarketDataRequest;
import com.google.common.collect.Ordering;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.joda.time.DateTime;

public class ProgressManager {

    private static int DELAY_BETWEEN_NOTIFICATION_IN_SECONDS = 5;
    protected final ProgressCallback progressCallback;

    private final MarketDataRequest marketDataRequest;
    private final DateTime currentDate;

    private double totalDelta = Double.NaN;
    private long lastNotificationDate = -1;

    public ProgressManager(DateTime currentDate, MarketDataRequest marketDataRequest, ProgressCallback progressCallback) {
        this.marketDataRequest = marketDataRequest;
        this.currentDate = currentDate;
        this.progressCallback = progressCallback;
    }

    static DateTime computeExpectedEndDate(DateTime now, MarketDataRequest marketDataRequest) {
        // the expected end is the request's end date, but never later than now
        return Ordering.natural().min(marketDataRequest.getEndDate(), now);
    }

    int computeExpectedPercentage(DateTime currentDate) {
        // delta is the time left to the expected end, which is based on the constructor's date,
        // not the argument. The first call fixes totalDelta, so it reports 0. For example, a first
        // delta of 10 days and 4 days left later gives (int)(100*(1-0.4)) = 60.
        final double delta = computeExpectedEndDate(this.currentDate, marketDataRequest).getMillis() - currentDate.getMillis();
        if (Double.isNaN(totalDelta)) {
            totalDelta = delta;
        }
        return (int) (100 * (1 - delta / totalDelta));
    }

    public void notifyDate(final DateTime date) {
        final long currentTime = getCurrentTime();
        // -1 means nothing has been reported yet, so the first date always reports. After that, at
        // least 5000 ms must pass between reports.
        if (-1 == lastNotificationDate || currentTime >= (lastNotificationDate + DELAY_BETWEEN_NOTIFICATION_IN_SECONDS * 1000)) {
            final int progress = computeExpectedPercentage(date);
            // Runs the callback inside doPrivileged, so under a security manager it is checked
            // against this class's permissions rather than those of its callers.
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                public Void run() {
                    progressCallback.setRatio(progress, 100);
                    return null;
                }
            });
            lastNotificationDate = currentTime;
        }
    }

    /**
     * Non-final and package-private, so a subclass in the same package can replace the clock.
     */
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
