package app.timetable;

import android.graphics.Color;

/**
 * One lesson cell: five text fields and a background colour. A new Lesson is the empty cell.
 */
public class Lesson {
    public String subject = "";
    public String type = "";
    public String room = "";
    public String teacher = "";
    public String notes = "";
    /**
     * The empty cell's colour, and what getLesson returns for a cell whose colour was never
     * stored.
     */
    public int color = Color.rgb(234, 234, 234);
}
