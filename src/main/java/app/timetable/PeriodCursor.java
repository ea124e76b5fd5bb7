/*
 * Models the seven weekdays from Monday to Sunday. Each constant supplies its ISO number from 1 to
 * 7, a string resource for its name, and a check against the device calendar for whether it is
 * today. The static helpers map ISO numbers back to constants and step forward or backward through
 * the week, wrapping between Sunday and Monday. BackupHelper stores days in its header through
 * getIsoDay and restores them through fromIsoDay, so the two must stay inverse.
 */
package app.timetable;

import com.dravevo.timetable.R;

import java.util.Calendar;

/**
 * A day entity.
 */
public enum PeriodCursor {

    MONDAY {
        @Override
        public int getIsoDay() {
            return 1;
        }

        @Override
        public boolean isToday() {
            // Calendar numbers weekdays from Sunday = 1 to Saturday = 7, so Monday is 2 here while
            // its ISO number is 1; the current time in the default time zone decides the result.
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 2;
        }

        @Override
        public int getNameRes() {
            return R.string.day_monday;
        }
    },
    TUESDAY {
        @Override
        public int getIsoDay() {
            return 2;
        }

        @Override
        public boolean isToday() {
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 3;
        }

        @Override
        public int getNameRes() {
            return R.string.day_tuesday;
        }
    },
    WEDNESDAY {
        @Override
        public int getIsoDay() {
            return 3;
        }

        @Override
        public boolean isToday() {
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 4;
        }

        @Override
        public int getNameRes() {
            return R.string.day_wednesday;
        }
    },
    THURSDAY {
        @Override
        public int getIsoDay() {
            return 4;
        }

        @Override
        public boolean isToday() {
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 5;
        }

        @Override
        public int getNameRes() {
            return R.string.day_thursday;
        }
    },
    FRIDAY {
        @Override
        public int getIsoDay() {
            return 5;
        }

        @Override
        public boolean isToday() {
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 6;
        }

        @Override
        public int getNameRes() {
            return R.string.day_friday;
        }
    },
    SATURDAY {
        @Override
        public int getIsoDay() {
            return 6;
        }

        @Override
        public boolean isToday() {
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 7;
        }

        @Override
        public int getNameRes() {
            return R.string.day_saturday;
        }
    },
    SUNDAY {
        @Override
        public int getIsoDay() {
            return 7;
        }

        @Override
        public boolean isToday() {
            // Sunday is the only day whose Calendar number, 1, is below its ISO number, 7.
            return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 1;
        }

        @Override
        public int getNameRes() {
            return R.string.day_sunday;
        }
    };

    /**
     * Get an {@link PeriodCursor} instance from the number corresponding to the
     * day of the week counted from Monday.
     *
     * @param  num      A number of the day of week counted from Monday.
     * @return          An {@link PeriodCursor} instance, or null for other numbers.
     */
    public static PeriodCursor fromIsoDay(int num) {
        // Inverse of getIsoDay; any other number, including 0 or 8, gives null rather than an
        // exception.
        switch (num) {
            case 1:
                return MONDAY;
            case 2:
                return TUESDAY;
            case 3:
                return WEDNESDAY;
            case 4:
                return THURSDAY;
            case 5:
                return FRIDAY;
            case 6:
                return SATURDAY;
            case 7:
                return SUNDAY;
        }
        return null;
    }

    /**
     * The difference of two dates.
     *
     * @param  fromDay  The earlier day of two.
     * @param  toDay    The later day of two.
     * @return          The number of days from fromDay to toDay, both included.
     */
    public static int daysBetween(PeriodCursor fromDay, PeriodCursor toDay) {
        // The count starts at 1 because both ends are counted, so the same day gives 1. The walk
        // wraps around the week: SATURDAY to TUESDAY steps through SUNDAY, MONDAY and TUESDAY and
        // returns 4, and TUESDAY to MONDAY returns 7.
        int count = 1;
        while (fromDay != toDay) {
            fromDay = nextDay(fromDay);
            count++;
        }
        return count;
    }

    /**
     * Get the following day.
     *
     * @return An {@link PeriodCursor} instance.
     */
    public static PeriodCursor nextDay(PeriodCursor day) {
        // Switching on a null day throws NullPointerException.
        switch (day) {
            case MONDAY:
                return TUESDAY;
            case TUESDAY:
                return WEDNESDAY;
            case WEDNESDAY:
                return THURSDAY;
            case THURSDAY:
                return FRIDAY;
            case FRIDAY:
                return SATURDAY;
            case SATURDAY:
                return SUNDAY;
            case SUNDAY:
                return MONDAY;
        }
        // No constant reaches this line, since all seven return above; the language still needs a
        // return after the switch.
        return null;
    }

    /**
     * Get the previous day.
     *
     * @return An {@link PeriodCursor} instance.
     */
    public static PeriodCursor previousDay(PeriodCursor day) {
        // Mirror of nextDay, so previousDay(nextDay(d)) is d for every day.
        switch (day) {
            case MONDAY:
                return SUNDAY;
            case TUESDAY:
                return MONDAY;
            case WEDNESDAY:
                return TUESDAY;
            case THURSDAY:
                return WEDNESDAY;
            case FRIDAY:
                return THURSDAY;
            case SATURDAY:
                return FRIDAY;
            case SUNDAY:
                return SATURDAY;
        }
        return null;
    }

    /**
     * These numbers are written into backup headers, so changing one changes how existing backups
     * restore.
     */
    public abstract int getIsoDay();

    public abstract boolean isToday();

    /**
     * Returns the string resource id for the day's name.
     */
    public abstract int getNameRes();
}
