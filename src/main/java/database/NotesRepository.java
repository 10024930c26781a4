/*
 * Gives the app a Note-level API over the notes database. The constructor builds a helper for the
 * database named "Notes" at the version stored in preferences and hands it to a NotesDao. Each
 * method forwards to the DAO and turns its result into a boolean or a list of Note. Reads go
 * through cursorToNotes, which copies each row into a Note and closes the cursor.
 */
package database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import object.Note;

import preferences.AppPreferences;

public class NotesRepository {

    private NotesDao notesDao;

    public NotesRepository(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        // The version is 3 until the upgrade step stores 4. On the next run SQLiteOpenHelper sees
        // 3 on disk, calls onUpgrade(3, 4), and the helper's check skips it.
        NotesDbHelper notesDbHelper = new NotesDbHelper(context, "Notes", null, prefs.getDbVersion());
        this.notesDao = new NotesDao(notesDbHelper);
    }

    public boolean saveNoteInDb(Note note) {
        // The DAO returns the new row id, and -1 is treated as a failed insert.
        return notesDao.save(note) != -1;
    }

    public boolean updateNoteInDb(Note note) {
        return notesDao.update(note);
    }

    public boolean deleteNote(int idNote) {
        return notesDao.remove(idNote);
    }

    public ArrayList<Note> getAllNotesFromBd() {
        return cursorToNotes(notesDao.getAll());
    }

    public ArrayList<Note> getNotesByNameFromBd(String name) {
        return cursorToNotes(notesDao.getByName(name));
    }

    private ArrayList<Note> cursorToNotes(Cursor cursor) {
        ArrayList<Note> notes = new ArrayList<>();
        // An empty cursor yields an empty list, and the cursor is still closed below.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name on every row. This relies on the DAO's
                    // projection listing all nine columns.
                    int idNote = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    int idAlarm = cursor.getInt(cursor.getColumnIndex("id_alarm"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int month = cursor.getInt(cursor.getColumnIndex("month"));
                    int year = cursor.getInt(cursor.getColumnIndex("year"));
                    int hour = cursor.getInt(cursor.getColumnIndex("hour"));
                    int minute = cursor.getInt(cursor.getColumnIndex("minute"));
                    Note note = new Note(idNote, name, description, idAlarm, day, month, year, hour, minute);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        }
        // Closed here after every row has been copied into a Note, so callers get only the list.
        cursor.close();
        return notes;
    }
}
