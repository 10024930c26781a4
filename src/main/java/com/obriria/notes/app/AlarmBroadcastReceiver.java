/*
 * Handles two kinds of broadcast while holding a wake lock: a finished boot re-schedules the
 * alarms of stored notes whose time is still ahead, and any other intent with extras shows a
 * notification built from its title, description and idAlarm. The repository is created anew on
 * every broadcast and is used only by restoreAlarms. Tapping the notification restarts
 * MainActivity as a fresh task.
 */
package com.obriria.notes.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import database.NotesRepository;

import utils.AlarmScheduler;

import utils.WakeLockHolder;

import java.util.ArrayList;
import java.util.Calendar;

import object.Note;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private NotesRepository database;

    @Override
    public void onReceive(Context context, Intent intent) {
        database = new NotesRepository(context);
        // The lock is taken before either branch and released after it, so the device stays awake
        // while alarms are rebuilt or the notification is posted.
        WakeLockHolder wakeLockHolder = new WakeLockHolder(context);
        wakeLockHolder.lockOn();
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            restoreAlarms(context);
        } else {
            if (intent.getExtras() != null) {
                // A missing idAlarm extra falls back to 0, which then serves as both the
                // notification id and the PendingIntent request code.
                showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("description")
                        , intent.getIntExtra("idAlarm", 0));
            }
        }
        wakeLockHolder.lockOff();
    }

    private void restoreAlarms(Context context) {
        ArrayList<Note> notes = database.getAllNotesFromBd();
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        for (Note note : notes) {
            // -1 in any field marks a note saved without a picked date or time, and such a note
            // gets no alarm.
            if (note.getYear() != -1 && note.getMonth() != -1 && note.getDay() != -1
                    && note.getHour() != -1 && note.getMinute() != -1) {
                Calendar noteCalendar = Calendar.getInstance();
                noteCalendar.setTimeInMillis(System.currentTimeMillis());
                // Month is 0-based here, as the DatePicker stores it, so month 0 and day 15 at
                // hour 9 and minute 30 give January 15 at 09:30:00.
                noteCalendar.set(note.getYear(), note.getMonth(), note.getDay()
                        , note.getHour(), note.getMinute(), 0);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(System.currentTimeMillis());
                int comparison = currentCalendar.compareTo(noteCalendar);
                // -1 is current is less, 0 are equal, 1 is current is more
                if (comparison == -1) {
                    // The same idAlarm goes to deleteAlarm and then to createAlarm, so the removal
                    // and the new alarm refer to the same note.
                    alarmScheduler.deleteAlarm(note.getIdAlarm());
                    alarmScheduler.createAlarm(note.getName(), note.getDescription(), note.getIdAlarm()
                            , note.getDay(), note.getMonth(), note.getYear(), note.getHour(), note.getMinute());
                }
            }
        }
    }

    private void showNotification(Context context, String title, String description, int id) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        // Using the alarm id as the request code keeps one PendingIntent per notification;
        // FLAG_UPDATE_CURRENT reuses an existing one with that code and updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, "notify")
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(description)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .build();
        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            // On Android O and later a notification is shown only on an existing channel; the id
            // "notify" must match the one given to the builder, and creating a channel that
            // already exists doesn't add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("notify",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Posting with the alarm id replaces any earlier notification that has the same id.
            notificationManager.notify(id, notification);
        }
    }

}
