/*
 * Saves the whole timetable to a private text file named "timetable.txt", offers that file to
 * other apps through a share chooser, and restores it from a file the user picks. On export,
 * writeBackup runs inside a ProgressTask and writes a header line from buildHeader, then one
 * buildLessonLine record for each group, position, day and subgroup. On import, the picked file is
 * read inside a ProgressTask and the text goes to restoreBackup, which calls restoreHeader and
 * restoreLesson in exactly the same order. Records carry no keys and are matched only by their
 * place, so the write loops and the restore loops must stay in step. Text fields pass through
 * escape on the way out and unescape on the way in.
 */
package app.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.widgets.ProgressTask;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BackupHelper {

    /**
     * Writes the backup file; once it exists, it is shared.
     *
     * @param activity an app activity.
     */
    public static void exportData(final MainActivity activity) {
        new ProgressTask(activity, false) {
            @Override
            protected void perform() {
                // perform only sets succeeded; any exception from writeBackup skips the existence
                // check and lands in the catch as a failure.
                try {
                    writeBackup(activity);

                    String filename = "timetable.txt";
                    // openFileOutput in writeBackup puts the file in getFilesDir, so this path
                    // names the file just written; shareBackup builds the same path.
                    File file = new File(activity.getFilesDir() + "/" +
                            filename);
                    succeeded = file.exists();
                } catch (Exception e) {
                    succeeded = false;
                }
            }
        }.start();
    }

    /**
     * Open Android apps chooser for selecting an appropriate file manager.
     *
     * @param activity an app activity.
     */
    public static void openFilePicker(MainActivity activity) {
        String title = activity.getString(R.string.msg_select_file);

        // A stock android file manager.
        Intent e1 = new Intent(Intent.ACTION_GET_CONTENT);
        e1.setType("*/*");
        e1.addCategory(Intent.CATEGORY_OPENABLE);

        // Samsung MyFiles file manager.
        Intent e2 = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        // The vendor action takes its type through a CONTENT_TYPE extra instead of setType.
        e2.putExtra("CONTENT_TYPE", "*/*");
        e2.addCategory(Intent.CATEGORY_DEFAULT);

        Intent chooser;
        // If an app handles the vendor action, it leads the chooser and the standard picker is
        // added as an extra initial entry; otherwise only the standard picker is offered.
        if (activity.getPackageManager().
                resolveActivity(e2, 0) != null) {
            chooser = Intent.createChooser(e2, title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{e1});
        } else {
            chooser = Intent.createChooser(e1, title);
        }

        try {
            // 39462 is the request code checked in handlePickResult
            activity.startActivityForResult(chooser, 39462);
        } catch (android.content.ActivityNotFoundException exception) {
            // When no activity can take the chooser, the user sees a short centered error toast
            // and no result comes back.
            Toast toast = Toast.makeText(activity, R.string.msg_error,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * MODE_PRIVATE without MODE_APPEND replaces any earlier file. The method then writes the
     * header and 560 lesson lines: 2 groups × 20 positions × 7 days × 2 subgroups.
     */
    private static void writeBackup(Context context) throws IOException {
        String filename = "timetable.txt";
        FileOutputStream bw = context.openFileOutput(filename,
                Context.MODE_PRIVATE);

        bw.write(buildHeader(context).getBytes());

        // The group ids 701 and 702 go unchanged to PeriodStore and must match the ones in
        // restoreBackup.
        final int firstGroup = 701;
        // Position is the outer loop and day the inner one, so for position 0 the lines run Monday
        // subgroup 1, Monday subgroup 2, Tuesday subgroup 1 and so on; each group takes 280 lines.
        for (int i = 0; i < 20; ++i) {
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.MONDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.MONDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.TUESDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.TUESDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.WEDNESDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.WEDNESDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.THURSDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.THURSDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.FRIDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.FRIDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.SATURDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.SATURDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.SUNDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, firstGroup,
                    PeriodCursor.SUNDAY, i, 2).getBytes());
        }

        final int secondGroup = 702;
        // The second group follows the first group's 280 lines, so its first record is at index
        // 281 of the file's lines, counting the header as index 0.
        for (int i = 0; i < 20; ++i) {
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.MONDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.MONDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.TUESDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.TUESDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.WEDNESDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.WEDNESDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.THURSDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.THURSDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.FRIDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.FRIDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.SATURDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.SATURDAY, i, 2).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.SUNDAY, i, 1).getBytes());
            bw.write(buildLessonLine(context, secondGroup,
                    PeriodCursor.SUNDAY, i, 2).getBytes());
        }

        bw.close();
    }

    /**
     * Reads the period settings from PeriodStore; restoreHeader splits the result with limit 6 and
     * parses every field as an int.
     */
    private static String buildHeader(Context context) {
        String line = "";

        // Six "~"-separated fields with no trailing separator, e.g. "1~5~1~6~1~0": first and last
        // ISO day, first and last lesson, then the half-period and week A/B flags as 1 or 0.
        line += PeriodStore.getFirstDay(context).getIsoDay() + "~";
        line += PeriodStore.getLastDay(context).getIsoDay() + "~";

        line += PeriodStore.getFirstLesson(context) + "~";
        line += PeriodStore.getLastLesson(context) + "~";

        // On restore only the value 1 reads as true, so any other number turns the option off.
        line += (PeriodStore.isHalfPeriodEnabled(context) ? 1 : 0) + "~";
        line += (PeriodStore.isWeekAbEnabled(context) ? 1 : 0);

        // The newline ends the record; restoreBackup splits the file on it.
        line += "\n";
        return line;
    }

    /**
     * Returns one newline-terminated record for a single group, day, position and subgroup cell,
     * read from PeriodStore.
     */
    private static String buildLessonLine(Context context, int group,
                                          PeriodCursor day,
                                          int position, int subgroup) {
        Lesson info = PeriodStore.getLesson(context, group, day, position, subgroup);

        String line = "";
        // Eight fields: five text fields, color, then the start and end time. The text fields are
        // escaped, so a "~" or a line break in them keeps its place on restore.
        line += escape(info.subject) + "~";
        line += escape(info.teacher) + "~";
        line += escape(info.type) + "~";
        line += escape(info.room) + "~";
        line += escape(info.notes) + "~";
        // Color is concatenated as a decimal number without escaping, and restoreLesson reads it
        // back with Integer.parseInt.
        line += info.color + "~";

        // Bell times depend only on position and subgroup, so the same values repeat for every
        // day and both groups; on restore the last line for each pair wins.
        line += PeriodStore.getStartTime(context, position, subgroup) + "~";
        line += PeriodStore.getEndTime(context, position, subgroup);

        line += "\n";
        return line;
    }

    /**
     * Import data from a file when it was opened by the selected file manager.
     *
     * @param activity    an app activity.
     * @param requestCode an operation costant value.
     * @param resultCode  a method result.
     * @param res         file data.
     */
    public static void handlePickResult(MainActivity activity,
                                        int requestCode, int resultCode,
                                        final Intent res) {
        // Results with another request code, a result other than RESULT_OK, or no data Uri are
        // ignored without any message.
        if (requestCode == 39462 &&
                resultCode == Activity.RESULT_OK &&
                res != null && res.getData() != null) {
            new ProgressTask(activity, true) {
                @Override
                protected void perform() {
                    try {
                        Uri pathUri = res.getData();

                        // The ContentResolver opens the Uri the picker returns, whatever its
                        // scheme, and not a plain file path.
                        InputStream file = activity.getContentResolver().
                                openInputStream(pathUri);

                        final String enc = "UTF-8";
                        InputStreamReader inputStreamReader =
                                new InputStreamReader(file, enc);

                        // read returns a count of chars, not bytes, and may fill less than the
                        // whole buffer, so only that many chars are appended.
                        char[] buffer = new char[1024];
                        int readBytes;

                        boolean checked = false;

                        StringBuilder sb = new StringBuilder();
                        while ((readBytes = inputStreamReader.
                                read(buffer, 0, buffer.length)) != -1) {
                            sb.append(buffer, 0, readBytes);

                            // The text read so far must contain a "~" after the first chunk. If it
                            // does not, the RuntimeException ends the import as a failure. An
                            // empty file never enters the loop and fails later, when the header is
                            // parsed.
                            if (!checked) {
                                if (sb.toString().contains("~")) {
                                    checked = true;
                                } else {
                                    inputStreamReader.close();
                                    throw new RuntimeException();
                                }
                            }
                        }
                        inputStreamReader.close();

                        // restoreBackup writes into PeriodStore as it goes, so an exception midway
                        // leaves the earlier cells already replaced while succeeded ends false.
                        restoreBackup(activity, sb.toString());

                        succeeded = true;
                    } catch (Exception e) {
                        succeeded = false;
                    }
                }
            }.start();
        }
    }

    /** Writes a backslash as "\\", "~" as "\s" and line breaks as "\n" and "\r". */
    private static String escape(String text) {
        // The backslash is replaced first, so "a~b" becomes "a\sb". Replacing it afterwards would
        // give "a\\sb", which unescape reads back as "a\sb".
        return text.replace("\\", "\\\\").replace("~", "\\s")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Undoes escape; a backslash before any other character stays as it is. */
    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < text.length(); k++) {
            // at is the position of the following char among the escape letters backslash, s, n
            // and r, or -1; the same index picks the decoded char. For the chars a, backslash,
            // backslash, s, the pair at k=1 gives one backslash and the s is copied as is, which
            // yields the original "a\s". A backslash at the very end has no following char and is
            // copied.
            int at = text.charAt(k) == '\\' && k + 1 < text.length()
                    ? "\\snr".indexOf(text.charAt(k + 1)) : -1;
            if (at >= 0) {
                sb.append("\\~\n\r".charAt(at));
                // Skips the escape letter just decoded, so it is not copied again.
                k++;
            } else {
                sb.append(text.charAt(k));
            }
        }
        return sb.toString();
    }

    private static void restoreBackup(Context context, String input) {
        // The pattern also accepts CRLF line ends. Line breaks inside fields were escaped, so each
        // break left in the text ends a record. split drops trailing empty strings.
        String[] lines = input.split("\\r?\\n");

        int i = 0;
        // The header is at index 0, so lesson records start at index 1, and i walks them in the
        // order writeBackup wrote them.
        restoreHeader(context, lines[i++]);

        final int firstGroup = 701;
        // A file with fewer than 561 lines throws ArrayIndexOutOfBoundsException once i passes the
        // end; lines after index 560 are ignored.
        for (int j = 0; j < 20; ++j) {
            restoreLesson(context, firstGroup, PeriodCursor.MONDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.MONDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.TUESDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.TUESDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.WEDNESDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.WEDNESDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.THURSDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.THURSDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.FRIDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.FRIDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.SATURDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.SATURDAY, j,
                    2, lines[i++]);

            restoreLesson(context, firstGroup, PeriodCursor.SUNDAY, j,
                    1, lines[i++]);
            restoreLesson(context, firstGroup, PeriodCursor.SUNDAY, j,
                    2, lines[i++]);
        }

        final int secondGroup = 702;
        for (int j = 0; j < 20; ++j) {
            restoreLesson(context, secondGroup, PeriodCursor.MONDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.MONDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.TUESDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.TUESDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.WEDNESDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.WEDNESDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.THURSDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.THURSDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.FRIDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.FRIDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.SATURDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.SATURDAY, j,
                    2, lines[i++]);

            restoreLesson(context, secondGroup, PeriodCursor.SUNDAY, j,
                    1, lines[i++]);
            restoreLesson(context, secondGroup, PeriodCursor.SUNDAY, j,
                    2, lines[i++]);
        }
    }

    private static void restoreHeader(Context context, String line) {
        // Limit 6 puts any extra "~" into the last field, which then fails parseInt; a line with
        // fewer than six fields throws on the missing index.
        String[] elements = line.split("~", 6);

        // fromIsoDay returns null for numbers outside 1 to 7, and that value is passed on as it
        // is.
        PeriodStore.setFirstDay(context,
                PeriodCursor.fromIsoDay(Integer.parseInt(elements[0])));
        PeriodStore.setLastDay(context,
                PeriodCursor.fromIsoDay(Integer.parseInt(elements[1])));

        PeriodStore.setFirstLesson(context, Integer.parseInt(elements[2]));
        PeriodStore.setLastLesson(context, Integer.parseInt(elements[3]));

        PeriodStore.setHalfPeriodEnabled(context, Integer.parseInt(elements[4]) == 1);
        PeriodStore.setWeekAbEnabled(context, Integer.parseInt(elements[5]) == 1);
    }

    /**
     * Rebuilds one cell from a record made by buildLessonLine; the group, day, position and
     * subgroup come from the caller's place in its loop, not from the line.
     */
    private static void restoreLesson(Context context, int group,
                                      PeriodCursor day,
                                      int position, int subgroup, String line) {
        // With limit 8, extra "~" stays in the end time; color must be a decimal
        // integer.
        String[] elements = line.split("~", 8);

        // A line with fewer than six fields throws on the missing index before anything is stored.
        Lesson info = new Lesson();
        info.subject = unescape(elements[0]);
        info.teacher = unescape(elements[1]);
        info.type = unescape(elements[2]);
        info.room = unescape(elements[3]);
        info.notes = unescape(elements[4]);
        info.color = Integer.parseInt(elements[5]);
        // The lesson is saved before the time fields are read, so a line with six or seven
        // fields throws only after storing it.
        PeriodStore.setLesson(context, group, day, position, subgroup, info);

        PeriodStore.setStartTime(context, position, subgroup, elements[6]);
        PeriodStore.setEndTime(context, position, subgroup, elements[7]);
    }

    /**
     * Call Android intent to save data into other user's app.
     *
     * @param context an app activity.
     */
    public static void shareBackup(Context context) {
        String filename = "timetable.txt";
        File file = new File(context.getFilesDir() + "/" + filename);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app read the content Uri through the FileProvider grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed because context may not be an Activity, and starting an activity from such a
        // Context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Timetable backup");
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is declared and its configured paths cover getFilesDir.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.
                getUriForFile(context, "com.dravevo.timetable", file));
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, "Export"));
    }
}
