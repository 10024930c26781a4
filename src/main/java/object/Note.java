/*
 * Holds one note with its reminder parts and moves it between components as a Parcelable.
 * writeToParcel writes the nine stored fields in constructor order, and the Parcel constructor
 * reads them back through the nine-argument constructor in that same order, so the two must change
 * together. The selection flag is not written, so a note rebuilt from a parcel comes back
 * unselected.
 */
package object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored note. -1 in any of the five date and time fields means "not chosen"; the selection
 * flag belongs to the list only and is neither stored nor parcelled.
 */
public class Note implements Parcelable {

    /**
     * Stays 0 for notes built with the eight-argument constructor until the database gives them an
     * id.
     */
    private int id;
    private String name;
    private String description;
    private int idAlarm;
    private int day;
    /**
     * The tests store Calendar.MONTH here, so the value is 0-based, and they expect the list to
     * show it plus one, e.g. 0 as 1.
     */
    private int month;
    private int year;
    /**
     * A 24-hour value: the tests store Calendar.HOUR_OF_DAY here, and with a minute of 5 the list
     * shows 9:05 for hour 9.
     */
    private int hour;
    private int minute;
    private boolean selected;

    public Note(int id, String name, String description, int idAlarm, int day, int month, int year, int hour, int minute) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.idAlarm = idAlarm;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * A note not saved yet; the database gives it its id.
     */
    public Note(String name, String description, int idAlarm, int day, int month, int year, int hour, int minute) {
        this(0, name, description, idAlarm, day, month, year, hour, minute);
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, description, idAlarm, day, month,
     * year, hour, minute. Any change in order would silently shift values between the int fields.
     */
    protected Note(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt());
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild single notes and arrays of
     * notes from parcels.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(idAlarm);
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIdAlarm() {
        return idAlarm;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * List state only: a new note or one read from a parcel starts unselected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
