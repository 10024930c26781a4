/*
 * Creates the Notes table with id, name and description, and adds six alarm and date columns in
 * onUpgrade, filling existing rows with -1. NotesDao calls onUpgrade itself on every construction.
 * The version check, together with the version written to preferences afterwards, keeps the ALTER
 * statements to one run. The stored context is used to reach preferences.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import preferences.AppPreferences;

public class NotesDbHelper extends SQLiteOpenHelper {

    private Context context;
    // Create table SQL sentence.
    private String sqlCreateTableNotes = "CREATE TABLE Notes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT )";

    public NotesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates only the three base columns; the other six come from the upgrade step that
        // NotesDao runs right after opening.
        db.execSQL(sqlCreateTableNotes);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when newVersion is not above oldVersion, e.g. NotesDao's call (3, 3). When
        // SQLiteOpenHelper calls this for a raised version, such as (3, 4), newVersion is above
        // oldVersion and nothing happens.
        if (newVersion <= oldVersion) {
            db.execSQL("ALTER TABLE Notes ADD COLUMN id_alarm INTEGER");
            db.execSQL("ALTER TABLE Notes ADD COLUMN day INTEGER");
            db.execSQL("ALTER TABLE Notes ADD COLUMN month INTEGER");
            db.execSQL("ALTER TABLE Notes ADD COLUMN year INTEGER");
            db.execSQL("ALTER TABLE Notes ADD COLUMN hour INTEGER");
            db.execSQL("ALTER TABLE Notes ADD COLUMN minute INTEGER");
            ContentValues values = new ContentValues();
            values.put("id_alarm", -1);
            values.put("day", -1);
            values.put("month", -1);
            values.put("year", -1);
            values.put("hour", -1);
            values.put("minute", -1);
            // A null where clause sets -1 in all six new columns on every existing row.
            db.update("Notes", values, null, null);
            AppPreferences prefs = new AppPreferences(getContext());
            // Storing 4 makes later calls pass newVersion 4, so the ALTER statements are not
            // repeated on a table that already has the columns.
            prefs.putUpgradeDbVersion(4);
        }
    }

    public Context getContext() {
        return context;
    }
}
