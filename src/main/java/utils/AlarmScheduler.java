/*
 * Schedules and cancels one-shot alarms that broadcast to AlarmBroadcastReceiver. Each alarm is
 * identified by idAlarm, which serves as the PendingIntent request code. Calling createAlarm again
 * with the same id therefore replaces that alarm's extras and time. deleteAlarm builds an intent
 * without extras but with the same id, which still matches, because extras play no part in
 * PendingIntent matching.
 */
package utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obriria.notes.app.AlarmBroadcastReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    private AlarmManager alarmManager;

    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void createAlarm(String title, String description, int idAlarm, int day, int month, int year, int hour, int minute) {

        // Set the parameters of the alarm
        Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
        myIntent.putExtra("title", title);
        myIntent.putExtra("description", description);
        myIntent.putExtra("idAlarm", idAlarm);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarm, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // month is Calendar's zero-based month, where 0 is January; seconds become 0, but
        // milliseconds keep the current time's value because only setTimeInMillis set them.
        calendar.set(year, month, day, hour, minute, 0);

        // Schedule the alarm
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void deleteAlarm(int idAlarm) {

        // Set the parameters of the alarm
        Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this id, if any, and that is
        // the one cancel removes.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarm, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel the alarm
        alarmManager.cancel(pendingIntent);
    }
}
