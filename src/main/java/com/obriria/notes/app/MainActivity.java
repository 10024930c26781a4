/*
 * Shows the notes list in a RecyclerView and adds notes through a dialog opened from a floating
 * button. The date and time picker fragments write their results into static selection fields and
 * into static TextViews that the dialog registers. When the user saves, the dialog stores a Note,
 * schedules an alarm if both a date and a time were picked, and then refreshes the adapter and the
 * widget. The selection fields use -1 to mean not picked and are reset on create and on every
 * dialog dismissal. Search text filters the adapter, and a banner ad is shown only while the
 * purchase flag is false.
 */
package com.obriria.notes.app;

import adapter.NotesRecycleAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import billing.ActivityHelper;

import com.appnext.banners.BannerView;
import com.gappshot.ads.AdsManager;

import preferences.AppPreferences;

import utils.FabResources;

import utils.AlarmScheduler;

import database.NotesRepository;

import widget.WidgetUpdater;

import java.lang.reflect.Field;
import java.util.Calendar;

import object.Note;

public class MainActivity extends AppCompatActivity{

    /**
     * Shared by the static nested fragments, which have no other way to reach the dialog. Month
     * holds the DatePicker's 0-based value, and -1 in any field means that part was not chosen.
     */
    private static int selectedDay;
    private static int selectedMonth;
    private static int selectedYear;
    private static int selectedHour;
    private static int selectedMinute;
    /**
     * Static so the nested fragments and the search listener can reach it. onCreate resets it and
     * then assigns it before any of them can run.
     */
    @SuppressLint("StaticFieldLeak")
    private static NotesRecycleAdapter notesAdapter;
    @SuppressLint("StaticFieldLeak")
    private static TextView timeTextView;
    @SuppressLint("StaticFieldLeak")
    private static TextView dateTextView;
    private SearchView searchView;
    /**
     * Becomes true when the search icon is clicked and decides whether Back only closes the search
     * or leaves the activity.
     */
    private boolean searchActive;
    /**
     * Stays null when the product is purchased, which is why every use checks for null.
     */
    private BannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final AppPreferences appPreferences = new AppPreferences(this);
        // The helper is built only for what its constructor does; the instance isn't kept.
        new ActivityHelper(this);
        // Clears static state left by an earlier instance of the activity before the list and the
        // selection are set up again.
        notesAdapter = null;
        resetSelection();
        searchActive = false;
        setupToolbar();
        if (!appPreferences.isProductPurchase()) {
            bannerView = findViewById(R.id.appNextBanner);
            AdsManager.showAppNextBannerAd(MainActivity.this, "YOUR_APPNEXT_PLACEMENT_ID", bannerView);
        }
        RecyclerView recyclerView = findViewById(R.id.recycle_view_notes);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        notesAdapter = new NotesRecycleAdapter(this);
        recyclerView.setAdapter(notesAdapter);
        // Runs after the adapter exists, because the button's click handler calls into
        // notesAdapter.
        setupFab();
    }

    private void setupFab() {
        ImageView fab = findViewById(R.id.btnFab);
        // The stored colour picks the button's background drawable, and onResume applies it again
        // after settings change.
        int fabShape = FabResources.getFabShapeDrawable(new AppPreferences(this).getColor());
        fab.setBackgroundResource(fabShape);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling the adapter before the dialog opens leaves it in its normal state while
                // a note is being added.
                notesAdapter.actionModeFinish();
                DialogFragment newFragment = new AlertDialogAddNote();
                newFragment.show(getFragmentManager(), "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AppPreferences appPreferences = new AppPreferences(this);
        // When the product is not yet purchased, the flag is checked again 2000 ms later on the
        // main thread, so a purchase recorded in that time hides the banner without waiting for
        // the next resume.
        if (!appPreferences.isProductPurchase()) {
            new ActivityHelper(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appPreferences.isProductPurchase() && bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }, 2000);
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(FabResources.getColorResource(MainActivity.this,
                    appPreferences.getColor()));
        }
        // Applies the toolbar and button colours again so that a colour chosen on the preferences
        // screen shows up when the user returns.
        setupToolbar();
        setupFab();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(FabResources.getColorResource(MainActivity.this
                    , new AppPreferences(this).getColor()) );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Add items to action bar
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchActive = true;
                    }
                }
        );
        if (searchView != null) {
            try { //change icon search
                // Reaches the SearchView's private field "mSearchButton" to swap its icon. If the
                // field is missing, the default icon stays.
                Field searchField = SearchView.class.getDeclaredField("mSearchButton");
                searchField.setAccessible(true);
                ImageView searchButton = (ImageView) searchField.get(searchView);
                searchButton.setImageResource(R.mipmap.ic_search);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves a submit to SearchView's default handling; filtering
                    // happens only as the text changes.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returns true only when an adapter exists to act on the text. Empty text
                    // reloads the full list through refreshData instead of filtering with an empty
                    // string.
                    boolean result = false;
                    if (notesAdapter != null) {
                        result = true;
                        if (!newText.isEmpty()) {
                            notesAdapter.getFilter().filter(newText);
                        } else {
                            NotesRecycleAdapter.refreshData();
                        }
                    }
                    return result;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_info:
                openPreferences();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openPreferences() {
        try {
            Intent intent = new Intent(this, PreferencesActivity.class);
            // The resolve check keeps startActivity from running when no activity matches, and the
            // catch leaves the user on the list if launching fails.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Throwable t ){

        }
    }

    @Override
    protected void onDestroy() {
        try {
            AppPreferences appPreferences = new AppPreferences(this);
            if (!appPreferences.isProductPurchase()) AdsManager.onDestroyAppNextBannerAd();
        } catch (Throwable t){
            // A banner that fails to release doesn't keep the activity from being destroyed below.
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While search is open, Back collapses it and clears the query instead of leaving. The
        // empty query reaches onQueryTextChange, which reloads the unfiltered list.
        if (searchActive) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", false);
            searchActive = false;
        } else {
            AppPreferences appPreferences = new AppPreferences(this);
            if (!appPreferences.isProductPurchase()) {
                // Releases the banner before finishing, but only when one was set up, that is,
                // when the product is not purchased.
                AdsManager.onDestroyAppNextBannerAd();
            }
            finish();
        }
    }

    /**
     * -1 is the marker that the save handler and restoreAlarms test for.
     */
    private static void resetSelection() {
        selectedDay = -1;
        selectedMonth = -1;
        selectedYear = -1;
        selectedHour = -1;
        selectedMinute = -1;
    }

    /**
     * Declared static so the framework can recreate the fragment without an enclosing activity
     * instance.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stores the raw 0-based month and adds 1 only for display; day 5 and month 2 of year
            // y show as "5/3/y".
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
            String selectedDate = day + "/" + (month + 1) + "/" + year;
            dateTextView.setText(selectedDate);
        }

    }

    public static class  TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute
                    , DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The minute is padded to two digits and the hour is not: hour 7 and minute 5 show
            // "7:05", and hour 14 and minute 30 show "14:30".
            selectedHour = hourOfDay;
            selectedMinute = minute;
            if (minute < 10) {
                String selectedTime = hourOfDay + ":0" + minute;
                timeTextView.setText(selectedTime);
            } else {
                String selectedTime = hourOfDay + ":" + minute;
                timeTextView.setText(selectedTime);
            }
        }
    }

    public static class AlertDialogAddNote extends DialogFragment {

        private EditText noteNameEditText;
        private EditText noteDescriptionEditText;
        private InputMethodManager inputMethodManager;
        private AppPreferences settings;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Resetting here clears any picks once the dialog closes, whether by Add, Cancel or a
            // tap outside, so the next dialog starts with nothing selected.
            resetSelection();
            hideKeyboard();
            dismiss();
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_add_note, null);
            inputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            settings = new AppPreferences(getActivity());
            noteNameEditText = view.findViewById(R.id.editTextNoteName);
            noteDescriptionEditText = view.findViewById(R.id.editTextNoteDescription);
            final Button btn_add = view.findViewById(R.id.btnAdd);
            btn_add.setBackgroundColor(FabResources.getColorResource(getActivity()
                    , settings.getColor()));
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = noteNameEditText.getText().toString();
                    String description = noteDescriptionEditText.getText().toString();
                    // The low 32 bits of the current time in milliseconds, so the value may be
                    // negative. Notes added in different milliseconds get different ids, and the
                    // receiver and restoreAlarms later read this id back.
                    int idAlarm = (int) System.currentTimeMillis();
                    NotesRepository notesRepository = new NotesRepository(getActivity());
                    // The note is saved even with nothing picked; its date and time fields then
                    // keep -1.
                    notesRepository.saveNoteInDb(new Note(name, description, idAlarm, selectedDay
                            , selectedMonth, selectedYear, selectedHour, selectedMinute));
                    // The date picker sets year, month and day together, and the time picker sets
                    // hour and minute together, so testing one field from each group is enough. A
                    // date without a time, or a time without a date, gives no alarm. No check
                    // against the current time is made here.
                    if (selectedYear != -1 && selectedHour != -1) { //-1 means not changed selection
                        AlarmScheduler alarmScheduler = new AlarmScheduler(getActivity());
                        alarmScheduler.createAlarm(name, description, idAlarm, selectedDay, selectedMonth
                                , selectedYear, selectedHour, selectedMinute);
                    }
                    // Reloads the list and the home-screen widget so the new note appears in both
                    // before the dialog closes.
                    NotesRecycleAdapter.refreshData();
                    WidgetUpdater.refresh(getActivity());
                    // Dismissing also runs onDismiss, which resets the selection and hides the
                    // keyboard.
                    dismiss();
                }
            });
            // Registers this dialog's date view as the target that DatePickerFragment.onDateSet
            // writes into.
            dateTextView = view.findViewById(R.id.tvSetDate);
            dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard so it doesn't cover the picker dialog that opens on top.
                    hideKeyboard();
                    new DatePickerFragment().show(getFragmentManager(), "");
                }
            });

            // Registers this dialog's time view as the target that TimePickerFragment.onTimeSet
            // writes into.
            timeTextView = view.findViewById(R.id.tvSetTime);
            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    new TimePickerFragment().show(getFragmentManager(), "");
                }
            });

            final Button btn_cancel = view.findViewById(R.id.btnCancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(view);
            alert.create();
            return alert.show();
        }

        /**
         * Hides the keyboard for both text fields, since either of them may hold focus. It relies
         * on onCreateDialog having set the manager and the fields first.
         */
        private void hideKeyboard() {
            inputMethodManager.hideSoftInputFromWindow(noteNameEditText.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(noteDescriptionEditText.getWindowToken(), 0);
        }

    }
}
