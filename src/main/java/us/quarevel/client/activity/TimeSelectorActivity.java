/*
 * Lets the user pick a time range, and optionally an event category, then returns them to the
 * caller as the result extras "start_time" and "end_time" (in seconds) and "category". The two
 * Calendar fields hold the working range in milliseconds. initViews seeds them from the launching
 * intent or from today. The picker callbacks then edit one end at a time, keeping start no later
 * than end and the span within seven days, while the preset buttons overwrite both ends and return
 * at once. Every exit goes through setResult and then onBackPressed.
 */
package us.quarevel.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.DateTimePickerDialog;
import unnamed.AppLogger;
import unnamed.ItemPopupWindow;
import unnamed.SettingsStore;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TimeFormatter;
import unnamed.TrackedActivity;

import us.quarevel.client.R;

public class TimeSelectorActivity extends TrackedActivity {
  private TextView startTimeView;
  private TextView endTimeView;
  /**
   * Read from the field at each use, because several presets replace it with a fresh instance.
   * Listeners must not keep an older reference.
   */
  private Calendar endCalendar;
  /**
   * Epoch milliseconds kept in step with startTimeView. It is divided by 1000 whenever it is shown
   * or returned.
   */
  private Calendar startCalendar;
  private TerminalStore userSettings;
  /**
   * Sent back as "category" on every exit, even when no category button is shown. It stays -1, the
   * id of the All entry, until the caller supplies "type" or the user picks an entry from the
   * popup.
   */
  private int selectedCategory = -1;
  /**
   * Null unless the intent carries "type". That branch is also the only place where the
   * choose_category button gets its listener.
   */
  private List<ItemPopupWindow.Item> categories;

  /**
   * Must run after setContentView, because every view is looked up by id. It wires every button to
   * the shared clickListener, then seeds the range and, if the caller asked for it, the category
   * selector.
   */
  private void initViews() {
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(R.string.time_range);
    startTimeView = (TextView) findViewById(R.id.start_time);
    endTimeView = (TextView) findViewById(R.id.end_time);
    TextView done = (TextView) findViewById(R.id.done);
    done.setText(R.string.done);
    done.setVisibility(View.VISIBLE);
    startTimeView.setOnClickListener(clickListener);
    endTimeView.setOnClickListener(clickListener);
    done.setOnClickListener(clickListener);
    findViewById(R.id.last_hour).setOnClickListener(clickListener);
    findViewById(R.id.today).setOnClickListener(clickListener);
    findViewById(R.id.yesterday).setOnClickListener(clickListener);
    findViewById(R.id.last_week).setOnClickListener(clickListener);

    // Supplies the user's time format for every label; SettingsStore adds the date format.
    userSettings = TerminalStoreProvider.getInstance(this);

    endCalendar = newCalendar();
    startCalendar = newCalendar();
    Intent intent = getIntent();
    // The caller sends seconds, so both values are scaled to milliseconds. Only start_time is
    // tested, so a missing end_time becomes 0, the epoch.
    if (intent.hasExtra("start_time")) {
      startCalendar.setTimeInMillis(intent.getLongExtra("start_time", 0) * 1000);
      endCalendar.setTimeInMillis(intent.getLongExtra("end_time", 0) * 1000);
    } else {
      // With no range given, the default is today so far. End is now with its seconds zeroed;
      // start copies end and drops to 00:00 of the same day. For example, opening at 14:37:52
      // gives 00:00 to 14:37.
      endCalendar.set(Calendar.SECOND, 0);
      startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
      startCalendar.set(Calendar.HOUR_OF_DAY, 0);
      startCalendar.set(Calendar.MINUTE, 0);
    }
    // Labels are formatted from whole seconds, the same unit that is returned to the caller.
    startTimeView.setText(
        TimeFormatter.format(
            startCalendar.getTimeInMillis() / 1000,
            TimeFormatter.createDateFormat(
                userSettings.getTimeFormat(), SettingsStore.getDateFormat())));
    endTimeView.setText(
        TimeFormatter.format(
            endCalendar.getTimeInMillis() / 1000,
            TimeFormatter.createDateFormat(
                userSettings.getTimeFormat(), SettingsStore.getDateFormat())));

    if (intent.hasExtra("type")) {
      View categoryBtn = findViewById(R.id.choose_category);
      categoryBtn.setVisibility(View.VISIBLE);
      categoryBtn.setOnClickListener(clickListener);

      // Preselects the caller's category, or -1 if "type" holds no int.
      selectedCategory = intent.getIntExtra("type", -1);
      categories = new ArrayList<ItemPopupWindow.Item>();
      categories.add(new ItemPopupWindow.Item(-1, "All"));
      categories.add(new ItemPopupWindow.Item(2, "Battery low"));
      categories.add(new ItemPopupWindow.Item(3, "Disturbance"));
      categories.add(new ItemPopupWindow.Item(4, "Movement"));
      categories.add(new ItemPopupWindow.Item(6, "Communication Lost"));
      categories.add(new ItemPopupWindow.Item(7, "Entering Geofence"));
      categories.add(new ItemPopupWindow.Item(8, "Exiting Geofence"));
      categories.add(new ItemPopupWindow.Item(10, "Battery full"));
      categories.add(new ItemPopupWindow.Item(11, "Speeding"));
      categories.add(new ItemPopupWindow.Item(12, "Stopped"));
      categories.add(new ItemPopupWindow.Item(13, "Arriving POI"));
      categories.add(new ItemPopupWindow.Item(14, "Leaving POI"));
      categories.add(new ItemPopupWindow.Item(16, "Power Disconnected"));
      categories.add(new ItemPopupWindow.Item(17, "Battery depleted"));
      categories.add(new ItemPopupWindow.Item(18, "Temperature high"));
      categories.add(new ItemPopupWindow.Item(19, "Temperature low"));
      categories.add(new ItemPopupWindow.Item(22, "Door Open"));
      categories.add(new ItemPopupWindow.Item(23, "Door Closed"));
      categories.add(new ItemPopupWindow.Item(24, "Maintenace"));
      categories.add(new ItemPopupWindow.Item(27, "Humidity High"));
      categories.add(new ItemPopupWindow.Item(28, "Humidity Low"));
      categories.add(new ItemPopupWindow.Item(29, "PTO on"));
      categories.add(new ItemPopupWindow.Item(30, "PTO off"));
      categories.add(new ItemPopupWindow.Item(31, "Idle"));
      // Shows the label for the preselected id. An id absent from the list leaves the category
      // text as the layout set it.
      for (ItemPopupWindow.Item item : categories) {
        if (item.id == selectedCategory) {
          ((TextView) findViewById(R.id.category)).setText(item.text);
          break;
        }
      }

      View clearBtn = findViewById(R.id.clear);
      clearBtn.setVisibility(View.VISIBLE);
      clearBtn.setOnClickListener(clickListener);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_time_selector);
    setupBackButton();
    initViews();
  }

  /**
   * A single listener for every button, dispatched on view id. The presets rebuild the range from
   * the current clock and return immediately without showing it. Done returns the range as edited
   * through the pickers.
   */
  View.OnClickListener clickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent;
          switch (v.getId()) {
            case R.id.done:
              setResultAndFinish();
              break;
            case R.id.start_time:
              // The picker opens at the current start. Its choice arrives in startPickerListener,
              // which checks it against endCalendar.
              new DateTimePickerDialog.Builder(v.getContext())
                  .setTime(startCalendar.getTimeInMillis())
                  .setCallback(startPickerListener)
                  .build()
                  .show();
              break;
            case R.id.end_time:
              new DateTimePickerDialog.Builder(v.getContext())
                  .setTime(endCalendar.getTimeInMillis())
                  .setCallback(endPickerListener)
                  .build()
                  .show();
              break;
            // Last hour: end is now with its seconds zeroed, and start is exactly 3,600,000 ms
            // earlier. For example, 14:37 gives 13:37 to 14:37.
            case R.id.last_hour:
              endCalendar = newCalendar();
              endCalendar.set(Calendar.SECOND, 0);
              startCalendar = newCalendar();
              startCalendar.setTimeInMillis(endCalendar.getTimeInMillis() - 60 * 60 * 1000);
              setResultAndFinish();
              break;
            case R.id.today:
              endCalendar = newCalendar();
              endCalendar.set(Calendar.SECOND, 0);
              startCalendar = newCalendar();
              startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
              startCalendar.set(Calendar.HOUR_OF_DAY, 0);
              startCalendar.set(Calendar.MINUTE, 0);
              setResultAndFinish();
              break;
            // Yesterday: end is first set to today's midnight and copied to start. Then end steps
            // back one minute and start steps back one day, giving yesterday 00:00 to 23:59. The
            // copy must happen before either adjustment.
            case R.id.yesterday:
              endCalendar = newCalendar();
              endCalendar.set(Calendar.HOUR_OF_DAY, 0);
              endCalendar.set(Calendar.MINUTE, 0);
              endCalendar.set(Calendar.SECOND, 0);
              startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
              endCalendar.add(Calendar.MINUTE, -1);
              startCalendar.add(Calendar.DATE, -1);
              setResultAndFinish();
              break;
            // End is now with its seconds zeroed. The existing startCalendar instance is reset
            // from end to 00:00:00 of the same day before the weekday step.
            case R.id.last_week:
              endCalendar = newCalendar();
              endCalendar.set(Calendar.SECOND, 0);
              startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
              startCalendar.set(Calendar.HOUR_OF_DAY, 0);
              startCalendar.set(Calendar.MINUTE, 0);
              startCalendar.set(Calendar.SECOND, 0);
              // go back to Monday of the current week
              int day = startCalendar.get(Calendar.DAY_OF_WEEK);
              // DAY_OF_WEEK is 1 for Sunday and 2 for Monday. So Thursday (5) steps back 3 days,
              // Monday steps back 0 and Sunday steps back 6, which makes Sunday the last day of
              // the week.
              startCalendar.add(Calendar.DATE, -(day == 1 ? 6 : day - 2));
              setResultAndFinish();
              break;
            // Sends -1 for both times in place of a range, but still passes the current category.
            case R.id.clear:
              intent = new Intent();
              intent.putExtra("start_time", -1L);
              intent.putExtra("end_time", -1L);
              intent.putExtra("category", selectedCategory);
              setResult(RESULT_OK, intent);
              onBackPressed();
              break;
            case R.id.choose_category:
              {
                // Choosing an entry only updates selectedCategory and the label and dismisses the
                // popup. No result is returned until Done, a preset or Clear.
                final ItemPopupWindow popup = new ItemPopupWindow(TimeSelectorActivity.this, categories);
                popup.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                      @Override
                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedCategory = categories.get(position).id;
                        ((TextView) findViewById(R.id.category)).setText(categories.get(position).text);
                        popup.dismiss();
                      }
                    });
                // Passes the current id to the popup so the present choice is known to it.
                popup.setSelectedId(selectedCategory);
                popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
              }
              break;
          }
        }
      };

  private Calendar newCalendar() {
    return Calendar.getInstance();
  }

  /**
   * Builds the OK result from the current calendars. Integer division truncates to whole seconds,
   * so 90,999 ms becomes 90.
   */
  private void setResultAndFinish() {
    Intent intent = new Intent();
    intent.putExtra("start_time", startCalendar.getTimeInMillis() / 1000);
    intent.putExtra("end_time", endCalendar.getTimeInMillis() / 1000);
    intent.putExtra("category", selectedCategory);
    setResult(RESULT_OK, intent);
    onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private final DateTimePickerDialog.Callback startPickerListener =
      new DateTimePickerDialog.Callback() {
        @Override
        public void onDateSet(Dialog dialog, long time) {
          // A start later than the current end is refused with a toast and nothing changes. A
          // start equal to end is accepted.
          if (time > endCalendar.getTimeInMillis()) {
            AppLogger.showToast(TimeSelectorActivity.this, R.string.warn_unmatch_start_time);
          } else {
            System.out.println("before TimeInMillis:" + startCalendar.getTimeInMillis());
            startCalendar.setTimeInMillis(time);
            startTimeView.setText(
                TimeFormatter.format(
                    startCalendar.getTimeInMillis() / 1000,
                    TimeFormatter.createDateFormat(
                        userSettings.getTimeFormat(), SettingsStore.getDateFormat())));
            // the range may span one week at most
            if (endCalendar.getTimeInMillis() - time > 604800000) {
              AppLogger.showToast(TimeSelectorActivity.this, R.string.warn_max_week_range);
              // 604800000 ms is 7 × 24 × 3600 × 1000. The end is pulled in rather than the new
              // start rejected: a start ten days before end moves end to seven days after that
              // start, and its label is refreshed.
              endCalendar.setTimeInMillis(time + 604800000);
              endTimeView.setText(
                  TimeFormatter.format(
                      endCalendar.getTimeInMillis() / 1000,
                      TimeFormatter.createDateFormat(
                          userSettings.getTimeFormat(), SettingsStore.getDateFormat())));
            }
          }
        }
      };

  private final DateTimePickerDialog.Callback endPickerListener =
      new DateTimePickerDialog.Callback() {
        @Override
        public void onDateSet(Dialog dialog, long time) {
          // Mirrors the start check. An end earlier than start is refused. An end more than
          // 604800000 ms past start drags start forward to end minus seven days and refreshes its
          // label.
          if (time < startCalendar.getTimeInMillis()) {
            AppLogger.showToast(TimeSelectorActivity.this, R.string.warn_unmatch_end_time);
          } else {
            endCalendar.setTimeInMillis(time);
            endTimeView.setText(
                TimeFormatter.format(
                    endCalendar.getTimeInMillis() / 1000,
                    TimeFormatter.createDateFormat(
                        userSettings.getTimeFormat(), SettingsStore.getDateFormat())));
            if (time - startCalendar.getTimeInMillis() > 604800000) {
              AppLogger.showToast(TimeSelectorActivity.this, R.string.warn_max_week_range);
              startCalendar.setTimeInMillis(time - 604800000);
              startTimeView.setText(
                  TimeFormatter.format(
                      startCalendar.getTimeInMillis() / 1000,
                      TimeFormatter.createDateFormat(
                          userSettings.getTimeFormat(), SettingsStore.getDateFormat())));
            }
          }
        }
      };
}
