package ext.date.calendar;

import org.joda.time.LocalDate;

/**
 * Calendar days counted back from today.
 */
public final class DateHelper {

    private static final DateHelper INSTANCE = new DateHelper();

    private DateHelper() {
    }

    public static DateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param daysBack 0 for today, 1 for yesterday, ...
     * @return that day in the default time zone
     */
    public LocalDate getDate(int daysBack) {
        // LocalDate.now() reads the default zone at call time, so the same daysBack gives another
        // date after local midnight. A negative daysBack gives a future day.
        return LocalDate.now().minusDays(daysBack);
    }
}
