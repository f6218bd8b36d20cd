/*
 * Holds one day of the week strip; both fields are public and can also be set after the
 * no-argument constructor.
 */
package app.playback.model;

/**
 * One day of the catch-up week strip: dayOfWeek 0 = Sunday .. 6 = Saturday, date "yyyy-MM-dd".
 */
public class WeekDay {
    public int dayOfWeek;
    public String date;

    public WeekDay() {
    }

    public WeekDay(int dayOfWeek, String date) {
        this.dayOfWeek = dayOfWeek;
        this.date = date;
    }

}
