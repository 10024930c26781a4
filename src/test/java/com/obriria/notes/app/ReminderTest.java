/*
 * Checks reminders in two steps without waiting for real alarms. The first test schedules one
 * through AlarmScheduler, takes the intent wrapped in the recorded PendingIntent and hands it
 * straight to a new AlarmBroadcastReceiver, then inspects the posted notification. The second
 * saves three notes, sends the boot broadcast and checks which alarms get scheduled.
 */
package com.obriria.notes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import database.NotesRepository;
import object.Note;
import utils.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void firedReminderPostsANotificationThatOpensTheApp() {
        // The test expects the 42 passed here to come back as the notification id.
        new AlarmScheduler(context).createAlarm("Dentist", "Bring the card", 42, 1, 0, 2030, 9, 5);
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        new AlarmBroadcastReceiver().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver is expected to create the "notify" channel itself and post on it.
        assertNotNull(manager.getNotificationChannel("notify"));
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("notify", notification.getChannelId());
        assertEquals("Dentist", shadowOf(notification).getContentTitle());
        assertEquals("Bring the card", shadowOf(notification).getContentText());
        // The notification's PendingIntent must open MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void bootSchedulesOnlyFutureReminders() {
        // Four days ahead at 11:30 stays in the future whatever the current time, so the test
        // cannot flake near midnight.
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 4);
        NotesRepository repository = new NotesRepository(context);
        repository.saveNoteInDb(new Note("Future", "", 7, future.get(Calendar.DAY_OF_MONTH),
                future.get(Calendar.MONTH), future.get(Calendar.YEAR), 11, 30));
        // In the same day, month, year order as above, with Calendar's zero-based month, this is 1
        // January 2001 at 11:30, which is in the past; the next note has no date at all (all -1).
        repository.saveNoteInDb(new Note("Past", "", 8, 1, 0, 2001, 11, 30));
        repository.saveNoteInDb(new Note("None", "", 9, -1, -1, -1, -1, -1));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the receiver registered for boot run before the alarms are counted.
        ShadowLooper.idleMainLooper();

        // Exactly one alarm must exist, so both the past note and the undated note are skipped;
        // the default 0 below makes a missing idAlarm extra fail.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent scheduled = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Future", scheduled.getStringExtra("title"));
        assertEquals(7, scheduled.getIntExtra("idAlarm", 0));
    }
}
