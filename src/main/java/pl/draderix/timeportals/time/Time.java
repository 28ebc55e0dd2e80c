/*
 * Holds a clock time as hour, minutes and seconds; every constructor goes through one validator
 * that throws unless the values are 0–23, 0–59 and 0–59. The string constructor accepts "h", "h:m"
 * or "h:m:s" and fills missing parts with zero. On text it cannot use, it logs a warning through
 * the plugin logger instead of throwing, and all three fields stay at 0.
 */
package pl.draderix.timeportals.time;

import pl.draderix.timeportals.TimePortals;

public class Time {

    private int hour;
    private int minutes;
    private int seconds;

    // Walidacja czasu i ustawienie wartości
    private void validateAndSetTime(int hour, int minutes, int seconds) {
        // Each upper bound is exclusive, so 24:00:00 or 12:60 throws; nothing is assigned unless
        // all three parts pass.
        if (hour < 0 || hour >= 24 || minutes < 0 || minutes >= 60 || seconds < 0 || seconds >= 60) {
            throw new IllegalArgumentException("Invalid time components");
        }
        this.hour = hour;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    // Konstruktor z trzema argumentami
    public Time(int hour, int minutes, int seconds) {
        validateAndSetTime(hour, minutes, seconds);
    }

    // Konstruktor z dwoma argumentami
    public Time(int hour, int minutes) {
        validateAndSetTime(hour, minutes, 0); // Seconds will be initialized to 0
    }

    // Konstruktor z jednym argumentem
    public Time(int hour) {
        validateAndSetTime(hour, 0, 0); // Minutes and Seconds will be initialized to 0
    }

    // Konstruktor akceptujący czas w formacie "hh:mm:ss" (3 lub 2 lub 1 wartości)
    public Time(String time) {
        // Rewrites each group of leading zeros followed by one digit to that digit alone, so
        // "07:05:00" becomes "7:5:0"; "10" is untouched because the 0 after the 1 stands at no
        // word boundary.
        time = time.replaceAll("\\b0*(\\d)\\b", "$1");
        String[] timeSplit = time.split(":");

        if(timeSplit.length < 1 || timeSplit.length > 3) {
            String finalTime = time;
            TimePortals.getInstance().getLogger().warning(() -> String.format("Invalid Time Format!: %s", finalTime));
            return;
        }

        try {
            int hour = Integer.parseInt(timeSplit[0]);
            int minutes = timeSplit.length > 1 ? Integer.parseInt(timeSplit[1]) : 0;
            int seconds = timeSplit.length > 2 ? Integer.parseInt(timeSplit[2]) : 0;
            validateAndSetTime(hour, minutes, seconds);
        }
        catch (IllegalArgumentException ex) {
            String finalTime = time;
            TimePortals.getInstance().getLogger().warning(() -> String.format("Invalid Time Format!: %s", finalTime));
        }
    }

    // Formatowanie do stringa w formacie "hh:mm:ss leadingZeros"
    @Override
    public String toString() {
        // For 7:5:0 this gives "&f07&8:&f05&8:&f00"; WorldData shows it through Utils.setColour,
        // while saving writes its own plain format.
        return String.format("&f%02d&8:&f%02d&8:&f%02d", hour, minutes, seconds);
    }

    public int getHour() {
        return hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * Unlike the constructors, these setters store the value as given, with no range check.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
