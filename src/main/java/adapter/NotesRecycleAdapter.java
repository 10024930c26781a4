/*
 * Lists the stored notes in a RecyclerView and lets the user tap rows to select them. The
 * selection is then acted on from a contextual action bar that can select all, edit, share or
 * delete. refreshData reloads every note from NotesRepository, sorts it and notifies the adapter,
 * while getFilter swaps in the notes whose names match a query. The activity, the note list, the
 * action mode and the current adapter sit in static fields, which the nested dialog fragments read
 * and write. The edit dialog opens date and time pickers that write back into it, then saves the
 * note, reschedules its alarm and refreshes the widget. The delete dialog removes the alarm and
 * the row of each selected note.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obriria.notes.app.R;

import database.NotesRepository;
import preferences.AppPreferences;
import utils.AlarmScheduler;
import utils.FabResources;
import widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import object.Note;

/**
 * The adapter backs the list with the static notes list, binds each Note into a NoteViewHolder and
 * keeps each note's selection flag on the Note object itself.
 */
public class NotesRecycleAdapter extends RecyclerView.Adapter<NotesRecycleAdapter.NoteViewHolder> implements Filterable {

    /**
     * These are static so the nested static dialog fragments can reach the list and the action
     * mode. Only the most recently constructed adapter is tracked, in currentAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppCompatActivity activity;
    /**
     * This list is reassigned rather than edited in place: by the constructor, by refreshData and
     * by the filter's publishResults. Row positions always index whichever list was assigned last.
     */
    private static ArrayList<Note> notes;
    /**
     * This field is null while no contextual bar is showing. A row tap tests it before starting a
     * bar, and onDestroyActionMode sets it back to null.
     */
    private static ActionMode actionMode;
    @SuppressLint("StaticFieldLeak")
    private static NotesRecycleAdapter currentAdapter;

    /**
     * The constructor registers this adapter as currentAdapter and starts with an empty list, so
     * refreshData's guard passes. The list stays empty, and getItemCount returns 0, until the
     * posted reload runs.
     */
    public NotesRecycleAdapter(AppCompatActivity context) {
        NotesRecycleAdapter.activity = context;
        actionMode = null;
        currentAdapter = this;
        notes = new ArrayList<>();
        // refreshData only posts the reload, so the rows appear after the constructor has
        // returned.
        refreshData();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_adapter_notes, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, final int position) {
        // The position indexes the current list, which may be a filter result rather than every
        // note.
        final Note note = notes.get(position);

        // The row icon mirrors the selection flag: a clip when the note is unselected, a tick when
        // it is selected.
        if (!note.isSelected()) {
            holder.icon.setImageDrawable(FabResources.getDrawable(activity, R.mipmap.ic_clip));
        } else {
            holder.icon.setImageDrawable(FabResources.getDrawable(activity, R.mipmap.ic_accept));
        }
        // A note whose five alarm fields are all -1 has no alarm. Its alarm row is shrunk to 0 by
        // 0 and hidden so it takes no space. Otherwise the row gets full width and a 15 pixel
        // bottom margin.
        if (note.getHour() == -1 && note.getMinute() == -1 && note.getDay() == -1 && note.getMonth() == -1
                && note.getYear() == -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.bottomMargin = 0;
            holder.alarmLayout.setLayoutParams(params);
            holder.alarmLayout.setVisibility(View.INVISIBLE);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 15;
            holder.alarmLayout.setLayoutParams(params);
            holder.alarmLayout.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(note.getName());
        holder.descriptionView.setText(note.getDescription());

        // The alarm moment is built from the note's fields with seconds and milliseconds zeroed
        // and is compared with the current time. A past alarm is painted red and a future one
        // black. A note without an alarm still goes through this step, but its label is set empty
        // below.
        Calendar alarmDate = Calendar.getInstance();
        alarmDate.set(Calendar.YEAR, note.getYear());
        alarmDate.set(Calendar.MONTH, note.getMonth());
        alarmDate.set(Calendar.DAY_OF_MONTH, note.getDay());
        alarmDate.set(Calendar.HOUR_OF_DAY, note.getHour());
        alarmDate.set(Calendar.MINUTE, note.getMinute());
        alarmDate.set(Calendar.SECOND, 0);
        alarmDate.set(Calendar.MILLISECOND, 0);

        Calendar nowDate = Calendar.getInstance();

        if (alarmDate.getTimeInMillis() < nowDate.getTimeInMillis()) {
            holder.alarmView.setTextColor(FabResources.getColor(activity, R.color.red));
        } else {
            holder.alarmView.setTextColor(FabResources.getColor(activity, R.color.black));
        }
        // The label is shown only when all five fields are set. Month is stored zero-based and
        // printed plus one, and a minute under 10 gets a leading zero, so hour 9 and minute 5
        // print as 9:05. The hour is never padded.
        if ((note.getHour() != -1 && note.getMinute() != -1) &&
                (note.getDay() != -1 && note.getMonth() != -1 && note.getYear() != -1)) {
            if (note.getMinute() >= 10) {
                String alarm = note.getDay() + "/" + (note.getMonth() + 1) + "/" + note.getYear() + " - " + note.getHour() + ":" + note.getMinute();
                holder.alarmView.setText(alarm);
            } else {
                String alarm = note.getDay() + "/" + (note.getMonth() + 1) + "/" + note.getYear() + " - " + note.getHour() + ":0" + note.getMinute();
                holder.alarmView.setText(alarm);
            }
        } else {
            holder.alarmView.setText("");
        }
        // Each tap flips the note's selection flag. notifyDataSetChanged then rebinds every row so
        // the icons follow.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (note.isSelected()) {
                        note.setSelected(false);
                    } else {
                        note.setSelected(true);
                    }
                    notifyDataSetChanged();
                    // The contextual action bar starts only on the first tap. Its title is the
                    // selected count over the total, e.g. 1/5, updated on every tap.
                    if (actionMode == null) {
                        // Starts a CAB
                        actionMode = activity.startSupportActionMode(new ActionModeCallback());
                    }
                    String itemsSelected = countSelected() + "/" + getItemCount();
                    actionMode.setTitle(itemsSelected);
                }
            }
        });
    }

    /**
     * This ends the contextual bar if one is showing, which through onDestroyActionMode also
     * clears every selection.
     */
    public void actionModeFinish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * One edit dialog is opened for each selected note, each given its note as the parcelable
     * argument "note". With several notes selected, several dialogs are shown at once.
     */
    private void editSelectedNotes() {
        Note note;
        for (int i = 0; i < getItemCount(); i++) {
            note = notes.get(i);
            if (note != null && note.isSelected()) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("note", note);
                AlertDialogEditNote alertDialogEditNote = new AlertDialogEditNote();
                alertDialogEditNote.setArguments(arguments);
                alertDialogEditNote.show(activity.getFragmentManager(), "");
            }
        }
    }

    /**
     * The shared text starts with a newline. When more than one note is selected, each entry ends
     * with a newline and a dashed separator. A single entry has neither, so the text ends right
     * after the description.
     */
    private void shareSelectedNotes() {
        StringBuilder stringBuilder = new StringBuilder();
        Note note;
        stringBuilder.append("\n");
        for (int i = 0; i < getItemCount(); i++) {
            note = notes.get(i);
            if (note != null && note.isSelected()) {
                String description = activity.getString(R.string.note_description);
                if (countSelected() > 1) {
                    stringBuilder.append(note.getName()).append("\n").
                            append(description).append(": ").append(note.getDescription()).append("\n");
                    stringBuilder.append("-----------------").append("\n");
                } else {
                    stringBuilder.append(note.getName()).append("\n").
                            append(description).append(": ").append(note.getDescription());
                }
            }
        }
        // The chooser is launched only when some activity can handle a plain-text send. Any
        // throwable from building or starting it is caught and ignored, so a failed share does
        // nothing.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setType("text/plain");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.lv_title));
            sendIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_app)));
            }
        } catch (Throwable exception) {
        }
    }

    @Override
    public int getItemCount() {
        // Null is guarded here, so the loops that bound themselves by this count see 0 instead of
        // failing.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Filter getFilter() {
        // In Android's Filter, performFiltering runs on a worker thread and publishResults on the
        // UI thread. The constraint must be non-null because toString is called on it. The name
        // matches go straight to the repository and are not sorted by the comparator used in
        // refreshData.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Note> noteList = new NotesRepository(activity).getNotesByNameFromBd(constraint.toString());
                FilterResults filterResults = new FilterResults();
                filterResults.values = noteList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces notes outright. The next refreshData puts the full,
                // sorted list back.
                notes = (ArrayList<Note>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * This method is static so the dialog fragments can call it without an adapter reference. The
     * reload is posted through a new Handler, which needs a Looper on the calling thread, and it
     * is skipped until an adapter has been constructed.
     */
    public static void refreshData() {
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if (notes != null && currentAdapter != null) {
                    notes = new NotesRepository(activity).getAllNotesFromBd();
                    // The comparator compares rhs against lhs, so the sort is descending and later
                    // alarms come first. Seconds and milliseconds are zeroed so that two notes set
                    // for the same minute compare equal.
                    Collections.sort(notes, new Comparator<Note>() {
                        @Override
                        public int compare(Note lhs, Note rhs) {
                            Calendar lhsDate = Calendar.getInstance();
                            lhsDate.set(Calendar.YEAR, lhs.getYear());
                            lhsDate.set(Calendar.MONTH, lhs.getMonth());
                            lhsDate.set(Calendar.DAY_OF_MONTH, lhs.getDay());
                            lhsDate.set(Calendar.HOUR_OF_DAY, lhs.getHour());
                            lhsDate.set(Calendar.MINUTE, lhs.getMinute());
                            lhsDate.set(Calendar.SECOND, 0);
                            lhsDate.set(Calendar.MILLISECOND, 0);
                            Calendar rhsDate = Calendar.getInstance();
                            rhsDate.set(Calendar.YEAR, rhs.getYear());
                            rhsDate.set(Calendar.MONTH, rhs.getMonth());
                            rhsDate.set(Calendar.DAY_OF_MONTH, rhs.getDay());
                            rhsDate.set(Calendar.HOUR_OF_DAY, rhs.getHour());
                            rhsDate.set(Calendar.MINUTE, rhs.getMinute());
                            rhsDate.set(Calendar.SECOND, 0);
                            rhsDate.set(Calendar.MILLISECOND, 0);
                            return rhsDate.compareTo(lhsDate);
                        }
                    });
                    // The adapter is notified through currentAdapter because this static runnable
                    // has no adapter of its own.
                    currentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The same flag is set on every note in the current list, then all rows are rebound.
     */
    private void setAllSelected(final boolean status) {
        for (int i = 0; i < this.getItemCount(); i++) {
            if (status) {
                notes.get(i).setSelected(true);
            } else {
                notes.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The loop stops at the first selected note, so an empty list or a list with nothing selected
     * returns false.
     */
    private boolean hasSelection() {
        int i = 0;
        boolean status = false;
        while (i < this.getItemCount() && !status) {
            if (notes.get(i).isSelected()) {
                status = true;
            }
            i++;
        }
        return status;
    }

    /**
     * The count runs over the current list only, so after filtering it counts selected notes among
     * the matches. This feeds the selected-over-total title.
     */
    private int countSelected() {
        int selected = 0;
        for (int i = 0; i < this.getItemCount(); i++) {
            if (notes.get(i).isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // The contextual menu is inflated once, when the bar is created.
            actionMode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            // status goes back to the framework as true only for the four handled items. The
            // fallback branch returns false.
            boolean status = false;
            int itemId = item.getItemId();
            // Without a selection only "select all" stays usable
            if (!hasSelection() && itemId != R.id.action_select) {
                actionMode.finish();
            } else {
                switch (itemId) {
                    case R.id.action_select:
                        // Select all keeps the bar open and updates its title, for example to 5/5.
                        setAllSelected(true);
                        actionMode.setTitle(countSelected() + "/" + getItemCount());
                        status = true;
                        break;
                    case R.id.action_edit:
                        // Edit keeps the bar open. The edit dialog's onDismiss or its save button
                        // finishes the bar.
                        editSelectedNotes();
                        status = true;
                        break;
                    case R.id.action_send:
                        // Share closes the bar straight after launching the chooser, which clears
                        // the selection.
                        shareSelectedNotes();
                        actionMode.finish();
                        status = true;
                        break;
                    case R.id.action_delete:
                        (new AlertDialogDeleteNote()).show(activity.getFragmentManager(), "");
                        status = true;
                        break;
                    default:
                        // Any other item clears the selection and closes the bar.
                        setAllSelected(false);
                        actionMode.finish();
                        break;
                }
            }
            return status;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Closing the bar by any route clears every selection. Setting the static field back
            // to null makes the next row tap start a fresh bar.
            setAllSelected(false);
            actionMode.finish();
            NotesRecycleAdapter.actionMode = null;
        }
    }

    /**
     * Writes the chosen date into the picked fields and the date label of the edit dialog that
     * opened it, its target fragment. Nothing is saved until Edit is pressed.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Each of year, month and day that arrives as -1, meaning not set, is replaced by today's
         * value, so a note without an alarm opens the picker on today.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle argument = getArguments();
            int year, month, day;
            Calendar calendar = Calendar.getInstance();
            year = argument.getInt("year");
            month = argument.getInt("month");
            day = argument.getInt("day");
            if (year == -1) {
                year = calendar.get(Calendar.YEAR);
            }
            if (month == -1) {
                month = calendar.get(Calendar.MONTH);
            }
            if (day == -1) {
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            AlertDialogEditNote editNote = (AlertDialogEditNote) getTargetFragment();
            editNote.pickedYear = year;
            editNote.pickedMonth = month;
            editNote.pickedDay = day;
            // The month from the picker is zero-based and is shown plus one, matching the list
            // rows.
            String date = day + "/" + (month + 1) + "/" + year;
            editNote.dateView.setText(date);
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * An unset hour or minute, -1, is replaced by the current time's value.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle argument = getArguments();
            int hour, minute;
            Calendar calendar = Calendar.getInstance();
            hour = argument.getInt("hour");
            minute = argument.getInt("minute");
            if (hour == -1) {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }
            if (minute == -1) {
                minute = calendar.get(Calendar.MINUTE);
            }
            // The picker uses the 24-hour clock only when the device is set to the 24-hour format.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Writes the chosen time into the picked fields and the time label of the edit dialog that
         * opened it, its target fragment.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            AlertDialogEditNote editNote = (AlertDialogEditNote) getTargetFragment();
            editNote.pickedHour = hourOfDay;
            editNote.pickedMinute = minute;
            // A minute under 10 gets a leading zero, so 14 and 7 show as 14:07.
            if (minute < 10) {
                String hourMinute = hourOfDay + ":0" + minute;
                editNote.timeView.setText(hourMinute);
            } else {
                String hourMinute = hourOfDay + ":" + minute;
                editNote.timeView.setText(hourMinute);
            }
        }
    }

    /**
     * Edits the single note passed as the parcelable argument "note". Date and time choices are
     * staged in the picked fields and are written only by the edit button.
     */
    public static class AlertDialogEditNote extends DialogFragment {
        private Note note;
        private AppPreferences settings;
        private EditText nameEditText, descriptionEditText;
        private InputMethodManager inputMethodManager;
        private TextView timeView, dateView;
        /**
         * This dialog's own date and time, written by the pickers it opens. -1 means "not set" for
         * each field. They are seeded when the dialog opens and reset to -1 on save or dismiss.
         */
        private int pickedDay = -1, pickedMonth = -1, pickedYear = -1, pickedHour = -1, pickedMinute = -1;

        /**
         * Every dismissal finishes the contextual bar, which clears the selection, then resets the
         * staged date and time and hides the keyboard.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (actionMode != null) {
                actionMode.finish();
            }
            resetPickedDateTime();
            hideKeyboard();
            getDialog().dismiss();
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity's content view serves only as the parent for layout parameters. The
            // layout is not attached to it.
            ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_edit_note, viewGroup, false);
            note = getArguments().getParcelable("note");
            settings = new AppPreferences(getActivity());
            this.setCancelable(true);
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            nameEditText = view.findViewById(R.id.editTextNoteName);
            nameEditText.setText(note.getName());
            descriptionEditText = view.findViewById(R.id.editTextNoteDescription);
            descriptionEditText.setText(note.getDescription());

            // The picked fields are seeded from the note, so saving without opening a picker keeps
            // the note's existing date and time.
            pickedDay = note.getDay();
            pickedMonth = note.getMonth();
            pickedYear = note.getYear();
            pickedHour = note.getHour();
            pickedMinute = note.getMinute();

            dateView = view.findViewById(R.id.tvSetDate);
            // The date label shows the stored date with the month plus one, or the placeholder
            // string when any date field is -1.
            if (pickedDay != -1 && pickedMonth != -1 && pickedYear != -1) {
                String date = pickedDay + "/" + (pickedMonth + 1) + "/" + pickedYear;
                dateView.setText(date);
            } else {
                dateView.setText(getResources().getString(R.string.set_date));
            }
            timeView = view.findViewById(R.id.tvSetTime);
            // The time label follows the same padding rule as the list rows. It shows the
            // placeholder when either the hour or the minute is unset.
            if (pickedMinute != -1 && pickedHour != -1) {
                if (note.getMinute() < 10) {
                    String hourMinute = note.getHour() + ":0" + note.getMinute();
                    timeView.setText(hourMinute);
                } else {
                    String hourMinute = note.getHour() + ":" + note.getMinute();
                    timeView.setText(hourMinute);
                }
            } else {
                timeView.setText(getResources().getString(R.string.set_time));
            }
            Button button = view.findViewById(R.id.btnEdit);
            button.setBackgroundColor(FabResources.getColorResource(getActivity(), settings.getColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving copies the text fields and the staged date and time into the note and
                    // updates its row in the repository.
                    String newName = nameEditText.getText().toString();
                    String newDescription = descriptionEditText.getText().toString();
                    note.setName(newName);
                    note.setDescription(newDescription);
                    note.setHour(pickedHour);
                    note.setMinute(pickedMinute);
                    note.setDay(pickedDay);
                    note.setMonth(pickedMonth);
                    note.setYear(pickedYear);
                    (new NotesRepository(getActivity())).updateNoteInDb(note);
                    // The alarm is rebuilt only when a year and an hour are staged. The alarm
                    // under the note's alarm id is deleted and then created again with the new
                    // values.
                    if (pickedYear != -1 && pickedHour != -1) {
                        AlarmScheduler alarmScheduler = new AlarmScheduler(getActivity());
                        alarmScheduler.deleteAlarm(note.getIdAlarm());
                        alarmScheduler.createAlarm(note.getName(), note.getDescription(),
                                note.getIdAlarm(), pickedDay, pickedMonth, pickedYear,
                                pickedHour, pickedMinute);
                    }
                    // The staged values are cleared before the list reloads. refreshData re-reads
                    // the repository, so the list shows the saved fields.
                    resetPickedDateTime();
                    refreshData();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    WidgetUpdater.refresh(getActivity());
                    hideKeyboard();
                    getDialog().dismiss();
                }
            });
            dateView = view.findViewById(R.id.tvSetDate);
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // The picker is given this dialog as its target fragment, which lets onDateSet
                    // write the choice back here. The arguments carry the note's stored date, not
                    // the staged one.
                    DatePickerFragment datePickerFragment = new DatePickerFragment();
                    final Bundle argument = new Bundle();
                    argument.putInt("year", note.getYear());
                    argument.putInt("month", note.getMonth());
                    argument.putInt("day", note.getDay());
                    datePickerFragment.setArguments(argument);
                    datePickerFragment.setTargetFragment(AlertDialogEditNote.this, 0);
                    datePickerFragment.show(getFragmentManager(), "");
                }
            });
            timeView = view.findViewById(R.id.tvSetTime);
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // This follows the same target pattern as the date picker, seeded with the
                    // note's stored hour and minute.
                    TimePickerFragment timePickerFragment = new TimePickerFragment();
                    final Bundle argument = new Bundle();
                    argument.putInt("hour", note.getHour());
                    argument.putInt("minute", note.getMinute());
                    timePickerFragment.setArguments(argument);
                    timePickerFragment.setTargetFragment(AlertDialogEditNote.this, 0);
                    timePickerFragment.show(getFragmentManager(), "");
                }
            });
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setView(view);
            dialog.create();
            AlertDialog alert;
            // show() is tried first. If it throws, a dialog from create() that has not been shown
            // is returned to the fragment instead.
            try {
                alert = dialog.show();
            } catch (Throwable exception) {
                alert = dialog.create();
            }
            return alert;
        }

        /**
         * Both edit fields are asked to hide the keyboard, so it closes whichever of them held
         * focus.
         */
        private void hideKeyboard() {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
        }

        /**
         * The fields go back to -1, the "not set" value that the pickers and the save button test.
         */
        private void resetPickedDateTime() {
            pickedDay = -1;
            pickedMonth = -1;
            pickedYear = -1;
            pickedHour = -1;
            pickedMinute = -1;
        }
    }

    /**
     * Asks the user to confirm deleting every selected note. This dialog reads the selection only
     * through the static state.
     */
    public static class AlertDialogDeleteNote extends DialogFragment {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (actionMode != null) {
                actionMode.finish();
                getDialog().dismiss();
            }
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_delete_note, viewGroup, false);
            final AppPreferences settings = new AppPreferences(getActivity());
            this.setCancelable(true);
            Button button = view.findViewById(R.id.btnDelete);
            button.setBackgroundColor(FabResources.getColorResource(getActivity(), settings.getColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deletion runs first, while the notes still carry their selection flags.
                    // Finishing the bar after that clears the flags.
                    deleteSelectedNotes();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    getDialog().dismiss();
                }
            });
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setView(view);
            AlertDialog alert;
            try {
                alert = dialog.show();
            } catch (Throwable exception) {
                alert = dialog.create();
            }
            return alert;
        }
    }

    /**
     * Holds the row's views, found once per inflated row so that binding does not search the
     * layout again.
     */
    static class NoteViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView, descriptionView, alarmView;
        LinearLayout alarmLayout;

        NoteViewHolder(final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivService);
            nameView = itemView.findViewById(R.id.tvNoteName);
            descriptionView = itemView.findViewById(R.id.tvNoteDescription);
            alarmView = itemView.findViewById(R.id.tvAlarm);
            alarmLayout = itemView.findViewById(R.id.llAlarm);
        }
    }

    /**
     * For each selected note in the current list, the alarm with its alarm id is cancelled and its
     * row is deleted by id. The widget is then refreshed. Because refreshData only posts the
     * reload, the immediate notify rebinds the rows from the old list until the posted reload
     * replaces it.
     */
    private static void deleteSelectedNotes() {
        if (activity != null && notes != null) {
            Note note;
            for (int i = 0; i < notes.size(); i++) {
                note = notes.get(i);
                if (note.isSelected()) {
                    new AlarmScheduler(activity).deleteAlarm(note.getIdAlarm());
                    (new NotesRepository(activity)).deleteNote(note.getId());
                }
            }
            WidgetUpdater.refresh(activity);
            refreshData();
            currentAdapter.notifyDataSetChanged();
        }
    }
}
