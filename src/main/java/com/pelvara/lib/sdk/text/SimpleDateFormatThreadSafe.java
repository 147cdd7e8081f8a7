/*
 * Extends SimpleDateFormat but forwards each overridden method to a SimpleDateFormat that belongs
 * to the calling thread and is built lazily from the constructor's pattern and locale. The state
 * set up by super(...) is never consulted by these overrides. Each thread's copy starts from the
 * initial pattern and locale, so applyPattern, setTimeZone and the other setters change only the
 * caller's copy, and a thread that starts later sees the initial settings again. The inherited
 * format(Date) goes through the forwarded format(Date, StringBuffer, FieldPosition), so it uses
 * the per-thread copy as well.
 */
package com.pelvara.lib.sdk.text;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that may be shared between threads: each thread formats and parses with a
 * SimpleDateFormat of its own, so the pattern, time zone and other settings applied on a thread hold for
 * that thread only. The usual use is one shared instance on which a caller sets the pattern and formats
 * in the same thread.
 */
public class SimpleDateFormatThreadSafe extends java.text.SimpleDateFormat {

    private static final long serialVersionUID = 5448371898056188202L;

    private final String initialPattern;
    private final Locale initialLocale;

    /**
     * Transient, so it is not serialized; it stays null until local() builds it, which also covers
     * an instance read back by deserialization, because the two initial fields are serialized.
     */
    private transient ThreadLocal<java.text.SimpleDateFormat> threadLocalFormat;

    public SimpleDateFormatThreadSafe() {
        this(null, null);
    }

    public SimpleDateFormatThreadSafe(String pattern) {
        this(pattern, null);
    }

    public SimpleDateFormatThreadSafe(String pattern, Locale locale) {
        // The superclass needs a non-null pattern and locale, so null becomes "" and the default
        // locale; this only sets up inherited state that the overrides ignore.
        super(pattern == null ? "" : pattern, locale == null ? Locale.getDefault() : locale);
        this.initialPattern = pattern;
        this.initialLocale = locale;
    }

    private java.text.SimpleDateFormat local() {
        if (threadLocalFormat == null) {
            synchronized (this) {
                // Checked again inside the lock so a thread that waited does not replace the
                // ThreadLocal another thread has just set.
                if (threadLocalFormat == null) {
                    threadLocalFormat = new ThreadLocal<java.text.SimpleDateFormat>() {
                        @Override
                        protected java.text.SimpleDateFormat initialValue() {
                            // With no pattern the no-argument constructor applies the default
                            // locale's pattern, and any locale that was given is ignored.
                            if (initialPattern == null) {
                                return new java.text.SimpleDateFormat();
                            }
                            // A null locale means the default locale at the moment each thread
                            // first calls local(), not at construction.
                            return initialLocale == null ? new java.text.SimpleDateFormat(initialPattern)
                                    : new java.text.SimpleDateFormat(initialPattern, initialLocale);
                        }
                    };
                }
            }
        }
        // get() runs initialValue once per thread and returns that same copy on later calls from
        // the thread.
        return threadLocalFormat.get();
    }

    @Override
    public Object parseObject(String source) throws ParseException {
        return local().parseObject(source);
    }

    @Override
    public String toString() {
        return local().toString();
    }

    @Override
    public Date parse(String source) throws ParseException {
        return local().parse(source);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return local().parseObject(source, pos);
    }

    @Override
    public void setCalendar(Calendar newCalendar) {
        local().setCalendar(newCalendar);
    }

    @Override
    public Calendar getCalendar() {
        return local().getCalendar();
    }

    @Override
    public void setNumberFormat(NumberFormat newNumberFormat) {
        local().setNumberFormat(newNumberFormat);
    }

    @Override
    public NumberFormat getNumberFormat() {
        return local().getNumberFormat();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        // Example: thread A sets GMT here, while thread B keeps formatting in the zone its own
        // copy started with.
        local().setTimeZone(zone);
    }

    @Override
    public TimeZone getTimeZone() {
        return local().getTimeZone();
    }

    @Override
    public void setLenient(boolean lenient) {
        local().setLenient(lenient);
    }

    @Override
    public boolean isLenient() {
        return local().isLenient();
    }

    @Override
    public void set2DigitYearStart(Date startDate) {
        local().set2DigitYearStart(startDate);
    }

    @Override
    public Date get2DigitYearStart() {
        return local().get2DigitYearStart();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return local().format(date, toAppendTo, pos);
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        return local().parse(text, pos);
    }

    @Override
    public String toPattern() {
        return local().toPattern();
    }

    @Override
    public String toLocalizedPattern() {
        return local().toLocalizedPattern();
    }

    @Override
    public void applyPattern(String pattern) {
        // The new pattern holds only for the calling thread; toPattern on another thread still
        // reports that thread's pattern.
        local().applyPattern(pattern);
    }

    @Override
    public void applyLocalizedPattern(String pattern) {
        local().applyLocalizedPattern(pattern);
    }

    @Override
    public DateFormatSymbols getDateFormatSymbols() {
        return local().getDateFormatSymbols();
    }

    @Override
    public void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
        local().setDateFormatSymbols(newFormatSymbols);
    }

    @Override
    public Object clone() {
        // Returns a plain SimpleDateFormat copied from this thread's formatter with its current
        // settings, not a SimpleDateFormatThreadSafe.
        return local().clone();
    }

    @Override
    public int hashCode() {
        // Computed from the calling thread's copy, so it can differ between threads once one of
        // them changes settings.
        return local().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SimpleDateFormatThreadSafe) {
            // Compares the calling thread's copies of both instances; any other object is compared
            // with this thread's copy.
            return local().equals(((SimpleDateFormatThreadSafe) obj).local());
        }
        return local().equals(obj);
    }
}
