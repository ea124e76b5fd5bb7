/*
 * Persists the timetable's settings, every lesson cell and the bell times as flat key-value
 * entries in one private SharedPreferences file named "timetable". Each getter reads its key with
 * a built-in default, so an untouched install reads days 1 to 5, lessons 1 to 6, both modes off
 * and empty cells. Each setter writes through apply, which updates the in-memory values at once
 * and saves to disk in the background. Days are stored as their ISO number through PeriodCursor,
 * each lesson as six keys sharing one prefix, and bell times by position and subgroup alone.
 */
package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, lessons and bell times, kept in one SharedPreferences file.
 */
public class PeriodStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("timetable", Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static PeriodCursor getFirstDay(Context context) {
        // Only a missing key gets the default; a stored number that fromIsoDay does not map, such
        // as 0 or 8, comes back as null.
        return PeriodCursor.fromIsoDay(prefs(context).getInt("first_day", 1));
    }

    public static void setFirstDay(Context context, PeriodCursor day) {
        putInt(context, "first_day", day.getIsoDay());
    }

    public static PeriodCursor getLastDay(Context context) {
        return PeriodCursor.fromIsoDay(prefs(context).getInt("last_day", 5));
    }

    public static void setLastDay(Context context, PeriodCursor day) {
        putInt(context, "last_day", day.getIsoDay());
    }

    public static int getFirstLesson(Context context) {
        return prefs(context).getInt("first_lesson", 1);
    }

    public static void setFirstLesson(Context context, int lesson) {
        putInt(context, "first_lesson", lesson);
    }

    public static int getLastLesson(Context context) {
        return prefs(context).getInt("last_lesson", 6);
    }

    public static void setLastLesson(Context context, int lesson) {
        putInt(context, "last_lesson", lesson);
    }

    /** Half-period mode: two tiles and two pairs of bell times per lesson. */
    public static boolean isHalfPeriodEnabled(Context context) {
        return prefs(context).getBoolean("half_period", false);
    }

    public static void setHalfPeriodEnabled(Context context, boolean on) {
        putBoolean(context, "half_period", on);
    }

    /** Week A/B mode: two pages of lessons, groups 701 and 702. */
    public static boolean isWeekAbEnabled(Context context) {
        return prefs(context).getBoolean("week_ab", false);
    }

    public static void setWeekAbEnabled(Context context, boolean on) {
        putBoolean(context, "week_ab", on);
    }

    /**
     * Builds the prefix shared by a cell's six keys. For example, group 701, MONDAY (ISO 1),
     * position 1 and subgroup 1 give "lesson_701_1_1_1_", and the field name is appended to make
     * "lesson_701_1_1_1_subject". The trailing underscore keeps the field name apart from the
     * subgroup number.
     */
    private static String lessonKey(int group, PeriodCursor day, int position, int subgroup) {
        return "lesson_" + group + "_" + day.getIsoDay() + "_" + position + "_" + subgroup + "_";
    }

    public static Lesson getLesson(Context context, int group, PeriodCursor day, int position,
                                   int subgroup) {
        SharedPreferences p = prefs(context);
        String key = lessonKey(group, day, position, subgroup);
        // Each field falls back to its value in a fresh Lesson, so a cell never written reads back
        // equal to the empty cell.
        Lesson lesson = new Lesson();
        lesson.subject = p.getString(key + "subject", lesson.subject);
        lesson.type = p.getString(key + "type", lesson.type);
        lesson.room = p.getString(key + "room", lesson.room);
        lesson.teacher = p.getString(key + "teacher", lesson.teacher);
        lesson.notes = p.getString(key + "notes", lesson.notes);
        lesson.color = p.getInt(key + "color", lesson.color);
        return lesson;
    }

    public static void setLesson(Context context, int group, PeriodCursor day, int position,
                                 int subgroup, Lesson lesson) {
        String key = lessonKey(group, day, position, subgroup);
        // All six fields go through one editor and one apply, so the in-memory values change
        // together and no reader sees a half-updated cell.
        prefs(context).edit()
                .putString(key + "subject", lesson.subject)
                .putString(key + "type", lesson.type)
                .putString(key + "room", lesson.room)
                .putString(key + "teacher", lesson.teacher)
                .putString(key + "notes", lesson.notes)
                .putInt(key + "color", lesson.color)
                .apply();
    }

    /** The lesson's start time, "HH:mm", or "" when none is set. */
    public static String getStartTime(Context context, int position, int subgroup) {
        // Bell times are keyed by position and subgroup only, for example "start_3_2", so one time
        // is shared by every day and by both week groups.
        return prefs(context).getString("start_" + position + "_" + subgroup, "");
    }

    public static void setStartTime(Context context, int position, int subgroup,
                                          String time) {
        prefs(context).edit().putString("start_" + position + "_" + subgroup, time).apply();
    }

    /** The lesson's end time, "HH:mm", or "" when none is set. */
    public static String getEndTime(Context context, int position, int subgroup) {
        return prefs(context).getString("end_" + position + "_" + subgroup, "");
    }

    public static void setEndTime(Context context, int position, int subgroup,
                                           String time) {
        // Storing "" reads back the same as a time that was never set.
        prefs(context).edit().putString("end_" + position + "_" + subgroup, time).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        putBoolean(context, "rated", rated);
    }
}
