/*
 * Holds the display names of Pomodoro timer sounds as string constants, including the No Alarm and
 * No Sound choices.
 */
package com.renlemex.renlemex.data.entity.audio;

public class PomodoroSoundNames {
    public static final String CLOCK_ALARM = "Clock Alarm";
    public static final String DRUM = "Drum";
    public static final String HORN = "Horn";
    public static final String NO_ALARM = "No Alarm";
    public static final String NO_SOUND = "No Sound";
    public static final String TICKING = "Ticking Sound";
}
