/*
 * Drives MainActivity through Robolectric the way a user would. The FAB's dialog adds notes,
 * picker dialogs set reminders, row taps start an action mode whose menu selects, edits, shares
 * and deletes notes, and the search view filters the list. Results are checked in the
 * NotesRepository database, in the RecyclerView rows after a forced layout, and through the shadow
 * AlarmManager and widget manager. Helpers idle the main looper after each click, because dialogs
 * and list updates are posted there. The action mode is read by reflection from a static adapter
 * field, which is null whenever no action mode is open.
 */
package com.obriria.notes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapter.NotesRecycleAdapter;
import database.NotesRepository;
import object.Note;
import preferences.AppPreferences;
import widget.NotesWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Each test starts with no notes, which the size checks rely on, because Robolectric gives
     * every test a fresh application and fresh app data.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static MainActivity start() {
        // setup() takes the activity through create, start and resume. The idle afterwards runs
        // whatever it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Fills the FAB's dialog; the date and time are picked only when a reminder is given. */
    static void addNote(MainActivity activity, String name, String description, Calendar reminder) {
        activity.findViewById(R.id.btnFab).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the add dialog that the FAB click opened once the looper was idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextNoteName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextNoteDescription)).setText(description);
        // Without a reminder the pickers are never opened, and the note is saved with -1 date and
        // time parts.
        if (reminder != null) {
            pick(dialog, reminder);
        }
        dialog.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(Dialog dialog, Calendar when) {
        dialog.findViewById(R.id.tvSetDate).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes the same 0-based month that Calendar.MONTH gives, so no offset is
        // added.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.tvSetTime).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour comes from HOUR_OF_DAY, so the time is set on the 24-hour clock. Each picker is
        // confirmed with its positive button, as a tap would do.
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<String> rows(MainActivity activity, int viewId) {
        RecyclerView list = activity.findViewById(R.id.recycle_view_notes);
        // A RecyclerView has no size in a test until it is measured and laid out. A tall, fixed
        // 720 by 1600 lets the few rows these tests add all be bound, so child i is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1600);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static View row(MainActivity activity, int position) {
        // Lays the list out first so that getChildAt finds bound rows.
        rows(activity, R.id.tvNoteName);
        return ((RecyclerView) activity.findViewById(R.id.recycle_view_notes)).getChildAt(position);
    }

    private static int iconOf(View row) {
        // getCreatedFromResId tells which resource the row icon was loaded from: ic_accept for a
        // selected row and ic_clip otherwise.
        return shadowOf(((ImageView) row.findViewById(R.id.ivService)).getDrawable()).getCreatedFromResId();
    }

    private static ActionMode actionMode() throws Exception {
        // actionMode is a static field, so get(null) reads it without an instance. null means no
        // action mode is open.
        Field field = NotesRecycleAdapter.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(null);
    }

    private static void action(int itemId) throws Exception {
        ((MenuBuilder) actionMode().getMenu()).performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private static Calendar inDays(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // add rolls the month and year over as needed, e.g. 3 days after the 30th of a 31-day
        // month is the 2nd. Only the hour and minute are then fixed, so the current seconds
        // remain.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    private static String shown(Calendar c) {
        // Rebuilds the list's alarm text: the month gains one, since Calendar.MONTH 0 shows as 1.
        // The hour is not padded and the minute always has two digits, so 9 and 5 show as 9:05.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " - "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
    }

    @Test
    public void addedNoteIsSavedListedAndReminded() {
        MainActivity activity = start();
        Calendar reminder = inDays(3, 9, 5);
        addNote(activity, "Dentist", "Bring the card", reminder);

        List<Note> stored = new NotesRepository(context).getAllNotesFromBd();
        assertEquals(1, stored.size());
        assertEquals("Bring the card", stored.get(0).getDescription());
        assertEquals(List.of("Dentist"), rows(activity, R.id.tvNoteName));
        assertEquals(List.of(shown(reminder)), rows(activity, R.id.tvAlarm));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Compared in whole minutes, because inDays keeps the current seconds and milliseconds,
        // which the saved hour and minute do not carry.
        assertEquals(reminder.getTimeInMillis() / 60000,
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() / 60000);
    }

    @Test
    public void noteWithoutReminderIsSavedWithoutAlarm() {
        MainActivity activity = start();
        addNote(activity, "Milk", "", null);

        Note note = new NotesRepository(context).getAllNotesFromBd().get(0);
        assertEquals(-1, note.getYear());
        assertEquals(-1, note.getMinute());
        // A note without a reminder hides its alarm area with INVISIBLE and leaves the alarm text
        // empty.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.llAlarm).getVisibility());
        assertEquals(List.of(""), rows(activity, R.id.tvAlarm));
        assertEquals(0, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
    }

    @Test
    public void listShowsLatestReminderFirstAndPastOnesInRed() {
        NotesRepository repository = new NotesRepository(context);
        Calendar past = inDays(-2, 8, 30);
        Calendar later = inDays(10, 18, 45);
        // Saved straight into the repository before the activity starts, so the first load shows
        // them. -1 in every date and time part means no reminder. The months are stored 0-based,
        // as Calendar gives them.
        repository.saveNoteInDb(new Note("Plain", "", 1, -1, -1, -1, -1, -1));
        repository.saveNoteInDb(new Note("Past", "", 2, past.get(Calendar.DAY_OF_MONTH), past.get(Calendar.MONTH),
                past.get(Calendar.YEAR), 8, 30));
        repository.saveNoteInDb(new Note("Later", "", 3, later.get(Calendar.DAY_OF_MONTH),
                later.get(Calendar.MONTH), later.get(Calendar.YEAR), 18, 45));
        MainActivity activity = start();

        // The latest reminder comes first, then earlier ones, and notes without a reminder come
        // last. A past reminder is drawn in red and a future one in black.
        assertEquals(List.of("Later", "Past", "Plain"), rows(activity, R.id.tvNoteName));
        assertEquals(List.of(shown(later), shown(past), ""), rows(activity, R.id.tvAlarm));
        assertEquals(context.getColor(R.color.black),
                ((TextView) row(activity, 0).findViewById(R.id.tvAlarm)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.red),
                ((TextView) row(activity, 1).findViewById(R.id.tvAlarm)).getCurrentTextColor());
    }

    @Test
    public void tappingRowsSelectsThemInTheActionBar() throws Exception {
        MainActivity activity = start();
        addNote(activity, "One", "", null);
        addNote(activity, "Two", "", null);

        // Tapping a row starts the action mode, whose title counts the selected notes over the
        // total, 1/2. action_select then brings it to 2/2, so every note here is selected.
        row(activity, 0).performClick();
        assertEquals("1/2", actionMode().getTitle().toString());
        action(R.id.action_select);
        assertEquals("2/2", actionMode().getTitle().toString());
        assertEquals(R.mipmap.ic_accept, iconOf(row(activity, 1)));
        // Finishing clears the static field and unselects the rows, shown by the icon going back
        // to ic_clip.
        actionMode().finish();
        ShadowLooper.idleMainLooper();
        assertEquals(null, actionMode());
        assertEquals(R.mipmap.ic_clip, iconOf(row(activity, 1)));
    }

    @Test
    public void editDialogOpensWithTheNoteAndSavesItWithANewReminder() throws Exception {
        MainActivity activity = start();
        addNote(activity, "Call", "Bank", inDays(1, 10, 0));
        row(activity, 0).performClick();
        action(R.id.action_edit);

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editTextNoteName);
        assertEquals("Call", name.getText().toString());
        // The edit dialog is filled from the note, with the time shown as 10:00 and the minute
        // padded.
        assertEquals("10:00", ((TextView) dialog.findViewById(R.id.tvSetTime)).getText().toString());
        name.setText("Call back");
        Calendar reminder = inDays(5, 16, 20);
        pick(dialog, reminder);
        dialog.findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();

        Note note = new NotesRepository(context).getAllNotesFromBd().get(0);
        assertEquals("Call back", note.getName());
        assertEquals(List.of(shown(reminder)), rows(activity, R.id.tvAlarm));
        List<?> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only one alarm is left, so saving a new reminder replaces the note's old alarm instead
        // of adding a second one.
        assertEquals(1, alarms.size());
        assertEquals(reminder.getTimeInMillis() / 60000, shadowOf((AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs() / 60000);
    }

    @Test
    public void editingTwoNotesAtOnceKeepsEachReminder() throws Exception {
        MainActivity activity = start();
        Calendar first = inDays(1, 8, 15);
        Calendar second = inDays(2, 20, 40);
        addNote(activity, "First", "", first);
        addNote(activity, "Second", "", second);
        row(activity, 0).performClick();
        action(R.id.action_select);
        // With both notes selected, edit opens one dialog per note.
        action(R.id.action_edit);

        // Each edit dialog is listed twice: shown by its builder, then by its fragment.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The third-last and the last shown dialogs are the fragment copies, one per note,
        // skipping each builder's copy. Both are saved unchanged, so each note must keep its own
        // reminder.
        shown.get(shown.size() - 3).findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        shown.get(shown.size() - 1).findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        // Later reminder first: the second note's, then the first's.
        assertEquals(List.of(shown(second), shown(first)), rows(activity, R.id.tvAlarm));
    }

    @Test
    public void shareSendsTheSelectedNotes() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity that accepts text/plain sends is registered, so the package manager has a
        // match for the share intent.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);
        MainActivity activity = start();
        addNote(activity, "Shopping", "Eggs", null);
        addNote(activity, "Trip", "Tickets", null);
        row(activity, 0).performClick();
        action(R.id.action_select);
        action(R.id.action_send);

        // The started intent is a chooser that wraps the ACTION_SEND in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each note is written as its name, a newline, then Description: and its text, with a
        // dashed line between notes. The order of the two notes is not pinned.
        assertTrue(text, text.contains("Shopping\nDescription: Eggs\n-----------------"));
        assertTrue(text, text.contains("Trip\nDescription: Tickets\n"));
        // Sending also ends the action mode.
        assertEquals(null, actionMode());
    }

    @Test
    public void deleteRemovesSelectedRowsAndTheirReminders() throws Exception {
        MainActivity activity = start();
        addNote(activity, "Keep", "", null);
        addNote(activity, "Drop", "", inDays(2, 12, 0));
        // Drop has a reminder, so it is listed above Keep.
        assertEquals(List.of("Drop", "Keep"), rows(activity, R.id.tvNoteName));
        row(activity, 0).performClick();
        action(R.id.action_delete);
        // Delete first asks in a dialog, and only that dialog's button removes the note.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("Keep"), rows(activity, R.id.tvNoteName));
        assertEquals(1, new NotesRepository(context).getAllNotesFromBd().size());
        // Drop's alarm is cancelled along with it, leaving none scheduled.
        assertEquals(0, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
    }

    @Test
    public void searchFiltersByNameAndBackClosesItBeforeTheApp() {
        MainActivity activity = start();
        addNote(activity, "Garden", "", null);
        addNote(activity, "Garage", "", null);
        addNote(activity, "Books", "", null);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Un-iconifying the search view and clicking its search button opens it the way a user
        // would.
        search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();

        search.setQuery("Gar", false);
        ShadowLooper.idleMainLooper();
        // Gar matches Garage and Garden by name but not Books.
        assertEquals(List.of("Garage", "Garden"), rows(activity, R.id.tvNoteName));
        search.setQuery("", false);
        ShadowLooper.idleMainLooper();
        // An empty query brings back all three notes.
        assertEquals(3, rows(activity, R.id.tvNoteName).size());

        // The first back press only closes the search and keeps the activity. Only the second one
        // finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void databaseAddsTheReminderColumnsOnce() {
        new NotesRepository(context).saveNoteInDb(new Note("First", "", 1, 1, 0, 2030, 8, 0));
        // After the first save the stored database version is 4.
        assertEquals(4, new AppPreferences(context).getDbVersion());
        NotesRepository again = new NotesRepository(context);
        again.saveNoteInDb(new Note("Second", "", 2, -1, -1, -1, -1, -1));
        // A second repository opens the same database without redoing the upgrade. The first note
        // keeps its year, and both notes are listed.
        assertEquals(2030, again.getNotesByNameFromBd("First").get(0).getYear());
        assertEquals(2, again.getAllNotesFromBd().size());
    }

    @Test
    public void widgetFollowsAddEditAndDelete() throws Exception {
        // Places one widget of the provider with the widget layout. Its id is used to read the
        // rendered view.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(NotesWidgetProvider.class,
                R.layout.widget_notes);
        MainActivity activity = start();
        addNote(activity, "Plants", "Water", null);
        // The widget shows only the name, not the description.
        assertEquals("Plants", widgetText(widget));

        row(activity, 0).performClick();
        action(R.id.action_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextNoteName)).setText("Plants and herbs");
        dialog.findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Plants and herbs", widgetText(widget));

        row(activity, 0).performClick();
        action(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper();
        // Empty after deleting the only note, because WidgetUpdater trims the joined names.
        assertEquals("", widgetText(widget));
    }

    private String widgetText(int widget) {
        // Robolectric renders the widget's current RemoteViews into a view that can be searched.
        View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget);
        TextView text = view.findViewById(R.id.tvWidgetNotes);
        // Fails here with a clear message if the rendered layout lacks the text view.
        assertNotNull(text);
        return text.getText().toString();
    }
}
