/*
 * Checks PeriodCursor's day arithmetic: daysBetween counts both ends and wraps past Sunday, and
 * ISO numbers and next/previous day round-trip for every day.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PeriodCursorTest {

    @Test
    public void daysBetweenCountsBothEndsAndWrapsPastSunday() {
        assertEquals(1, PeriodCursor.daysBetween(PeriodCursor.MONDAY, PeriodCursor.MONDAY));
        assertEquals(5, PeriodCursor.daysBetween(PeriodCursor.MONDAY, PeriodCursor.FRIDAY));
        // Saturday, Sunday, Monday and Tuesday make four days, counted inclusively across the end
        // of the week.
        assertEquals(4, PeriodCursor.daysBetween(PeriodCursor.SATURDAY, PeriodCursor.TUESDAY));
        assertEquals(7, PeriodCursor.daysBetween(PeriodCursor.TUESDAY, PeriodCursor.MONDAY));
    }

    @Test
    public void isoDaysRoundTripAndOthersGiveNull() {
        for (PeriodCursor day : PeriodCursor.values()) {
            assertEquals(day, PeriodCursor.fromIsoDay(day.getIsoDay()));
            assertEquals(day, PeriodCursor.previousDay(PeriodCursor.nextDay(day)));
        }
        assertNull(PeriodCursor.fromIsoDay(0));
        assertNull(PeriodCursor.fromIsoDay(8));
    }
}
