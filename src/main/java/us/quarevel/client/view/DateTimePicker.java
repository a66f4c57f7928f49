/*
 * A composite of five number pickers for day, month, year, hour and minute that edits one
 * Calendar. Every picker reports to a shared listener, which moves the calendar one unit in the
 * matching field and then calls updateControls to write all five fields back, so a change can
 * carry into other fields (minute 59 stepping up advances the hour). setDate and setTimeZone also
 * change the calendar and resync through updateControls, and getTimeInMillis reads the result.
 * setFormat shows or hides pickers, and locale changes rebuild the month labels.
 */
package us.quarevel.client.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ArrayUtils;
import us.quarevel.client.R;

public class DateTimePicker extends FrameLayout {

    /**
     * Each change counts as one step. A rise of exactly 1, or a drop of more than 1, moves
     * forward; a wrap from the top value to the bottom, such as minute 59 to 0 (distance -59), is
     * such a drop. Any other distance moves back one, including a wrap from 0 to 59.
     */
    private NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChanged(NumberPicker picker, int old, int current) {
            int distance = current - old;

            if (picker == dayPicker) {
                if (distance == 1 || distance < -1) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else if (picker == monthPicker) {
                if (distance == 1 || distance < -1) {
                    calendar.add(Calendar.MONTH, 1);
                } else {
                    calendar.add(Calendar.MONTH, -1);
                }
            } else if (picker == yearPicker) {
                if (distance == 1 || distance < -1) {
                    calendar.add(Calendar.YEAR, 1);
                } else {
                    calendar.add(Calendar.YEAR, -1);
                }
            } else if (picker == hourPicker) {
                if (distance == 1 || distance < -1) {
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                }
            } else if (picker == minutePicker) {
                if (distance == 1 || distance < -1) {
                    calendar.add(Calendar.MINUTE, 1);
                } else {
                    calendar.add(Calendar.MINUTE, -1);
                }
            } else {
                // This listener is attached only to the five pickers created in the constructor,
                // so any other source is rejected.
                throw new IllegalArgumentException();
            }
            // Calendar.add carries into larger fields, so every picker is reset from the calendar,
            // not just the one that moved.
            updateControls();
        }

    };

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private Calendar calendar;

    private Locale locale;
    private int monthCount;

    private String[] monthNames;
    private String timeZoneId;

    public DateTimePicker(Context context) {
        this(context, null, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Runs before inflation because it fills monthNames, which the month picker labels need
        // further down.
        setCurrentLocale(Locale.getDefault());

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_time_picker, this, true);

        dayPicker = (NumberPicker) findViewById(R.id.date_picker_day);
        dayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        dayPicker.setOnValueChangedListener(changeListener);

        monthPicker = (NumberPicker) findViewById(R.id.date_picker_month);
        monthPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        monthPicker.setOnValueChangedListener(changeListener);

        yearPicker = (NumberPicker) findViewById(R.id.date_picker_year);
        yearPicker.setOnValueChangedListener(changeListener);

        hourPicker = (NumberPicker) findViewById(R.id.time_picker_hour);
        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setOnValueChangedListener(changeListener);

        minutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);
        minutePicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        minutePicker.setOnValueChangedListener(changeListener);

        // Replaces the calendar made by setCurrentLocale with one in the default locale and zone,
        // set to the current time.
        calendar = Calendar.getInstance();
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);

        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Month values run 0 to 11 to match Calendar.MONTH, and the labels shown are the locale's
        // medium month names for that index range.
        monthPicker.setDisplayedValues(ArrayUtils.copyOfRange(monthNames, monthPicker.getMinValue(), monthPicker.getMaxValue() + 1));

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);

        updateControls();
    }

    /**
     * Takes a 1-based month; any value outside 1 to 12 gets 31.
     */
    private int daysInMonth(int y, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;

            case 4:
            case 6:
            case 9:
            case 11:
                return 30;

            case 2:
                // Gregorian leap rule: century years are leap years only when divisible by 400,
                // and other years when divisible by 4. So 2000 and 2024 give 29, while 1900 gives
                // 28.
                if (y % 100 == 0 && y % 400 == 0) {
                    return 29;
                } else if (y % 100 != 0 && y % 4 == 0) {
                    return 29;
                } else {
                    return 28;
                }
        }
        return 31;
    }

    private Calendar copyCalendar(Calendar source, Locale locale) {
        Calendar calendar = null;
        if (source == null) {
            calendar = Calendar.getInstance(locale);
        } else {
            final long time = source.getTimeInMillis();
            final Calendar date = Calendar.getInstance(source.getTimeZone(), locale);
            date.setTimeInMillis(time);
            calendar = date;
        }
        return calendar;
    }

    /**
     * The day picker gets its value after its range is updated, so a day above the old maximum is
     * not clamped.
     */
    private void updateControls() {
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        dayPicker.setMinValue(1);
        // The month length is read in the chosen zone if one was set, otherwise in the default
        // zone.
        final Calendar tzCal = timeZoneId != null ?
                Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
                : Calendar.getInstance();
        tzCal.setTimeInMillis(this.calendar.getTimeInMillis());
        // For days 1 to 14 the maximum comes from the previous month, and for days 15 and up from
        // the current one. A date of 10 March 2024 gives daysInMonth(2024, 2) = 29, and 20 April
        // gives 30.
        if (calendar.get(Calendar.DAY_OF_MONTH) < 15) {
            tzCal.add(Calendar.MONTH, -1);
            dayPicker.setMaxValue(daysInMonth(
                    tzCal.get(Calendar.YEAR),
                    tzCal.get(Calendar.MONTH) + 1));
        } else {
            dayPicker.setMaxValue(daysInMonth(
                    tzCal.get(Calendar.YEAR),
                    tzCal.get(Calendar.MONTH) + 1));
        }
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setCurrentLocale(Locale locale) {
        if (!locale.equals(this.locale)) {
            this.locale = locale;
            // Keeps the same instant and zone in a calendar for the new locale; a null source starts
            // at the current time.
            this.calendar = copyCalendar(this.calendar, locale);
            // Gregorian calendars report 11 here, giving twelve month names.
            this.monthCount = calendar.getActualMaximum(Calendar.MONTH) + 1;

            this.monthNames = new String[this.monthCount];
            for (int i = 0; i < monthCount; i++) {
                // Calendar.JANUARY is 0, so index i maps straight to the month whose name is
                // fetched.
                this.monthNames[i] = android.text.format.DateUtils.getMonthString(i + Calendar.JANUARY,
                        android.text.format.DateUtils.LENGTH_MEDIUM);
            }
        }
    }

    /**
     * Epoch milliseconds of the edited calendar, which already reflects every picker change.
     */
    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
        // The labels are reapplied even when the locale is unchanged and setCurrentLocale kept the
        // old names.
        monthPicker.setDisplayedValues(ArrayUtils.copyOfRange(monthNames, monthPicker.getMinValue(), monthPicker.getMaxValue() + 1));
    }

    public void setDate(long date) {
        calendar.setTimeInMillis(date);
        updateControls();
    }

    public void setFormat(String format) {
        // The checks are case-sensitive: 'M' shows the month and 'm' the minute, and only a
        // lowercase 'h' shows the hour. For "yyyy-MM-dd" the hour and minute pickers become GONE
        // and take no space.
        setViewVisible(yearPicker, format.indexOf('y') != -1);
        setViewVisible(monthPicker, format.indexOf('M') != -1);
        setViewVisible(dayPicker, format.indexOf('d') != -1);

        setViewVisible(hourPicker, format.indexOf('h') != -1);
        setViewVisible(minutePicker, format.indexOf('m') != -1);
    }

    public void setTimeZone(String zoneId) {
        this.timeZoneId = zoneId;
        // The instant stays the same but is expressed in the new zone, so the pickers may show a
        // different hour or date after the resync.
        this.calendar.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));
        updateControls();
    }

}
