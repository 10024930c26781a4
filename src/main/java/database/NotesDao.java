/*
 * Wraps a writable SQLite handle on the Notes table, turning Note objects into rows and queries
 * into cursors. The constructor opens the database and then runs the helper's upgrade step, so the
 * alarm and date columns exist before any insert or query. Cursors returned here belong to the
 * caller, which must close them.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import object.Note;

import preferences.AppPreferences;

public class NotesDao {

    private SQLiteDatabase bd;

    public NotesDao(NotesDbHelper dbHelper) {
        AppPreferences prefs = new AppPreferences(dbHelper.getContext());
        bd = dbHelper.getWritableDatabase();
        // Old version is fixed at 3 and new is the stored preference, which defaults to 3. So on
        // first use 3 <= 3 adds the columns, the helper stores 4, and from then on 4 <= 3 fails
        // and the step is skipped.
        dbHelper.onUpgrade(bd, 3, prefs.getDbVersion());
    }

    public long save(Note note) {
        ContentValues values = new ContentValues();
        values.put("name", note.getName());
        values.put("description", note.getDescription());
        values.put("id_alarm", note.getIdAlarm());
        values.put("day", note.getDay());
        values.put("month", note.getMonth());
        values.put("year", note.getYear());
        values.put("hour", note.getHour());
        values.put("minute", note.getMinute());
        // Returns the new row id and throws an SQLException when the insert fails.
        return bd.insertOrThrow("Notes", null, values);
    }

    public boolean update(Note note) {
        ContentValues values = new ContentValues();
        values.put("id", note.getId());
        values.put("name", note.getName());
        values.put("description", note.getDescription());
        values.put("id_alarm", note.getIdAlarm());
        values.put("day", note.getDay());
        values.put("month", note.getMonth());
        values.put("year", note.getYear());
        values.put("hour", note.getHour());
        values.put("minute", note.getMinute());
        // Also rewrites id with its own value. True only when at least one row with that id
        // changed, so a note without a stored row gives false.
        return bd.update("Notes", values, "id =" + " " + note.getId(), null) > 0;
    }

    public boolean remove(int idNote) {
        return bd.delete("Notes", "id=" + idNote, null) > 0;
    }

    public Cursor getAll() {
        return bd.query("Notes", new String[]{"id", "name", "description", "id_alarm", "day", "month", "year", "hour", "minute"}, null, null, null, null, null, null);
    }

    public Cursor getByName(String value) {
        // Matches the text anywhere in the name, e.g. "shop" finds "Weekly shopping", with results
        // ordered by name.
        return bd.query("Notes", new String[]{"id", "name", "description", "id_alarm", "day", "month", "year", "hour", "minute"}, "name LIKE ?", new String[]{"%" + value + "%"}, null, null, "name");
    }
}
