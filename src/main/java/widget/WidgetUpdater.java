/*
 * Reads all stored notes, joins their names into one text and pushes a single RemoteViews to all
 * of the provider's widget ids at once. The tests expect this text to follow every add, edit and
 * delete.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.obriria.notes.app.R;

import database.NotesRepository;
import object.Note;

/**
 * Puts the stored notes, one name a line, into every placed home-screen widget of the app.
 */
public class WidgetUpdater {

    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, NotesWidgetProvider.class));
        StringBuilder text = new StringBuilder();
        for (Note note : new NotesRepository(context).getAllNotesFromBd()) {
            text.append(note.getName()).append("\n");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_notes);
        // trim drops the final newline. With no notes the text is empty, which is what the tests
        // expect after deleting the last note.
        views.setTextViewText(R.id.tvWidgetNotes, text.toString().trim());
        manager.updateAppWidget(ids, views);
    }
}
