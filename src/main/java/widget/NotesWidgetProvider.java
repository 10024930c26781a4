/*
 * Rebuilds the widget whenever the system asks for an update. The ids passed in are ignored,
 * because WidgetUpdater finds and fills every placed widget itself.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget that lists the notes.
 */
public class NotesWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.refresh(context);
    }
}
