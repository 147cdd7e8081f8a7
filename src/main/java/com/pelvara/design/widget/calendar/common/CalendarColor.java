package com.pelvara.design.widget.calendar.common;

/**
 * Colours shared by the calendar view and the item layers drawn in it. Layers read the primary
 * colour when they are created, so a screen that changes it must do so before its calendar builds
 * its layers.
 */
public class CalendarColor {

    /**
     * Selection, today mark and schedule bars.
     */
    public static int PRIMARY_COLOR = 0xFF1AB394;

    /**
     * Text of days outside the shown month, and of lunar text.
     */
    public static int SECONDARY_TEXT_COLOR = 0xFFB3B3B3;

    public static int TEXT_COLOR = 0xFF333333;

    /**
     * Text of statutory holidays.
     */
    public static int HOLIDAY_COLOR = 0xFFF44336;

    public static void setCalendarPrimaryColor(int color) {
        PRIMARY_COLOR = color;
    }
}
