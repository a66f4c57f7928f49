/*
 * Displays a terminal's cargo panel and its sensors. onCreateView binds the views and wires one
 * shared click listener, and onActivityCreated reads the time and date formats. Each
 * onTerminalUpdate call rebuilds a flat sensor list from the terminal's extension, adding
 * synthesized tracker and trailer-door entries, and hands it to SensorListAdapter, while cargo
 * range readings go to RangeSensorAdapter. The refresh button fetches the terminal again by tid
 * and feeds it back through onTerminalUpdate. Taps on sensor rows either toggle a sensor's
 * isShowDerail flag or open SensorReportWebViewActivity with tid, type, name and code extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.SensorReportWebViewActivity;
import us.quarevel.client.bean.Sensor;
import us.quarevel.client.bean.Sensor.DoorSensor;
import us.quarevel.client.bean.Sensor.PtoSensor;
import us.quarevel.client.bean.Sensor.RangeSensor;
import us.quarevel.client.bean.Sensor.RuuviSensor;
import us.quarevel.client.bean.Sensor.TemperatureSensor;
import us.quarevel.client.bean.Sensor.VoltageSensor;
import us.quarevel.client.bean.Sensor.WirelessDoorSensor;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.net.result.LastinfoResult.Terminal.Cargo;

public class TerminalSensorsFragment extends ControlFragment {

    private ListView sensorList, rangeList;
    private ViewGroup cargoPanel;
    private TextView loadPctText, updatedText, footageText, noSensorsView;
    private ImageView expandIcon;
    /**
     * First cargo entry of the last update that had cargoes; it is kept when later updates have
     * none, and the cargo panel click reads its id.
     */
    private Cargo cargo;
    /**
     * Synthesized tracker row from the previous update, kept so the next rebuild can copy its
     * isShowDerail flag onto the fresh object.
     */
    private TemperatureSensor tempSensor;
    /**
     * Synthesized trailer door row from the previous update, kept for the same isShowDerail
     * carry-over as tempSensor.
     */
    private DoorSensor doorSensor;
    /**
     * Terminal id used by the refresh request; set on the first update and whenever changed is
     * true.
     */
    private String tid;
    /**
     * Format codes read in onActivityCreated and passed to TimeFormatter for the cargo timestamp.
     */
    private int timeFormat;
    private int dateFormat;

    /**
     * Rebuilds every view from the terminal's extension data. When changed is true, every row is
     * shown expanded and tid takes this terminal's id; otherwise tid is only set the first time.
     */
    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal currTerminal, boolean changed) {
        super.onTerminalUpdate(currTerminal, changed);

        LastinfoResult.Terminal.Extension extension = currTerminal.getExtension();
        // Only the first cargo entry is shown. A null or empty list hides the panel with
        // INVISIBLE, which keeps its space in the layout.
        if(extension.cargoes != null && extension.cargoes.size() > 0) {
            cargo = extension.cargoes.get(0);
            cargoPanel.setVisibility(View.VISIBLE);

            // A missing load shows as "-%"; a load of 45 shows as "45%".
            String loadPct = cargo.load_pct != null ? String.valueOf(cargo.load_pct) : "-";
            loadPctText.setText(loadPct + "%");

            // Footage keeps two decimals, so 7.5 becomes "7.50ft"; a missing value shows "- ft".
            String footage = cargo.avl_footage != null ? new DecimalFormat("#0.00").format(cargo.avl_footage) + "ft" : "- ft";
            footageText.setText(footage);

            // The timestamp is multiplied by 1000 before formatting. When updated_at is null the
            // text from the previous update stays in place.
            if(cargo.updated_at != null) {
                String time = TimeFormatter.createDateFormat(timeFormat, dateFormat).format(
                        cargo.updated_at * 1000L);
                updatedText.setText("(" + time + ")");
            }

            // The range adapter is replaced only when range readings exist; without them the list
            // keeps its last adapter.
            if(cargo.range_sensor != null) {
                RangeSensorAdapter rangeAdapter = new RangeSensorAdapter(getContext(), cargo.range_sensor);
                rangeList.setAdapter(rangeAdapter);
            }
        }
        else {
            cargoPanel.setVisibility(View.INVISIBLE);
        }

        ArrayList<Sensor> sensorDataSet = new ArrayList<>();
        // The tracker row is added only when the extension has a temperature sensor list, even an
        // empty one, and the terminal is not a 300 terminal. It takes its reading and limits from
        // the terminal itself.
        if(extension.temperatureSensors != null) {

            if(!currTerminal.is300Terminal()) {
                TemperatureSensor tracker = new TemperatureSensor();
                tracker.temp = currTerminal.getTemperature();
                tracker.temp_upper = currTerminal.getMaxTemp();
                tracker.temp_lower = currTerminal.getMinTemp();
                tracker.name = "Tracker Unit";

                // A new tracker object is built on every update, so the expanded flag is copied
                // from the previous one to keep the row's state.
                if(tempSensor != null) {
                    tracker.isShowDerail = tempSensor.isShowDerail;
                }

                tempSensor = tracker;

                sensorDataSet.add(tracker);
            }

            // Row order is fixed by these adds: tracker, temperature, voltage, door, wireless
            // door, Ruuvi, PTO, then trailer door.
            sensorDataSet.addAll(extension.temperatureSensors);
        }
        if(extension.voltageSensors != null) {
            sensorDataSet.addAll(extension.voltageSensors);
        }
        if(extension.doorSensors != null) {
            sensorDataSet.addAll(extension.doorSensors);
        }
        if(extension.wirelessDoorSensors != null) {
            sensorDataSet.addAll(extension.wirelessDoorSensors);
        }
        if(extension.ruuviSensors != null) {
            sensorDataSet.addAll(extension.ruuviSensors);
        }
        if(extension.ptoSensors != null) {
            sensorDataSet.addAll(extension.ptoSensors);
        }
        // A trailer door row is built only when both door_type and door_st are present. door_st
        // becomes the open value and the cargo id the code. isRangeDoorSensor selects its
        // description and the ":D" report code suffix.
        if(extension.cargoes != null && extension.cargoes.size() > 0) {
            Cargo cargoDoor = extension.cargoes.get(0);
            if(cargoDoor.door_type != null && cargoDoor.door_st != null) {
                DoorSensor cargoSensor = new DoorSensor();
                cargoSensor.name = "Trailer door";
                cargoSensor.updated_at = cargoDoor.updated_at;
                cargoSensor.open = cargoDoor.door_st;
                cargoSensor.code = String.valueOf(cargoDoor.id);
                cargoSensor.isRangeDoorSensor = true;

                if(doorSensor != null) {
                    cargoSensor.isShowDerail = doorSensor.isShowDerail;
                }

                doorSensor = cargoSensor;

                sensorDataSet.add(cargoSensor);
            }
        }

        // On a terminal change every row starts expanded, overriding the flags copied above.
        if(changed) {
            for (Sensor sensor : sensorDataSet) {
                sensor.isShowDerail = true;
            }
        }

        // A fresh adapter is set on every update, so the list always redraws from this
        // sensorDataSet.
        SensorListAdapter adapter = new SensorListAdapter(getContext(), sensorDataSet);
        sensorList.setAdapter(adapter);

        // The empty notice also hides when there is a cargo entry but no sensor rows were built.
        if((extension.cargoes != null && extension.cargoes.size() != 0) ||
                sensorDataSet.size() != 0) {
            noSensorsView.setVisibility(View.GONE);
        }
        else {
            noSensorsView.setVisibility(View.VISIBLE);
        }


        if(changed || tid == null) {
            tid = currTerminal.getTid();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.menu_sensors);
        showPanel();
        showToolButton();
        // The tool button serves as the refresh control here. Its background is swapped and
        // onDestroy puts the menu background back.
        toolButton.setBackgroundResource(R.drawable.bg_close_button);
        toolButton.setOnClickListener(clickListener);

        // The fragment's own format copies are read only here; each adapter reads its own copies
        // when it is built.
        timeFormat = TerminalStoreProvider.getInstance(getActivity()).getTimeFormat();
        dateFormat = SettingsStore.getDateFormat();
    }

    /**
     * One listener serves the cargo panel, the range expand toggle and the refresh button, telling
     * them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch(v.getId()) {
                case R.id.cargo_info_panel:
                    // The cargo report takes the selected terminal's tid, not the tid field, and
                    // uses the stored cargo's id as its code.
                    intent = new Intent(getMainActivity(), SensorReportWebViewActivity.class);
                    intent.putExtra("tid", getMainActivity().getSelectedTerminal().getTid());
                    intent.putExtra("type", "Cargo");
                    intent.putExtra("name", "Cargo Sensor");
                    intent.putExtra("code", String.valueOf(cargo.id));
                    getActivity().startActivity(intent);
                    break;
                case R.id.right_btn:
                    // Refresh fetches the terminal by the stored tid, saves it and redraws with
                    // changed false, so tid and the expanded states are kept.
                    ApiCallback callback = new ApiCallback(getContext())
                    {
                        public void handleResult(CommonResult result) {
                            // The response JSON is parsed into a new Terminal with Gson and stored
                            // before the redraw, so the store already holds the refreshed data.
                            LastinfoResult.Terminal newTerminal = new Gson().fromJson(result.getJsonObject().toString(), LastinfoResult.Terminal.class);
                            TerminalStoreProvider.getInstance(TerminalSensorsFragment.this.getContext()).putTerminal(newTerminal);
                            TerminalSensorsFragment.this.onTerminalUpdate(newTerminal, false);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((CommonResult) result);
                        }
                    };
                    // The request uses the tid field, which only moves to another terminal on an
                    // update with changed true.
                    TrackerRequest request = new TrackerRequest(getContext());
                    request.setTrackerId(tid);
                    request.execute(callback);
                    break;
                case R.id.sensor_expand:
                    // isShown also requires every ancestor to be visible, so a tap while the list
                    // or a parent is hidden sets it VISIBLE. The icon switches between the pressed
                    // and normal navigation drawables.
                    if(rangeList.isShown()) {
                        rangeList.setVisibility(View.GONE);
                        expandIcon.setBackgroundResource(R.drawable.btn_navigation_next);
                    }
                    else {
                        rangeList.setVisibility(View.VISIBLE);
                        expandIcon.setBackgroundResource(R.drawable.btn_navigation_next_pressed);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensors, container, false);
        sensorList = (ListView)view.findViewById(R.id.sensor_list);
        rangeList = (ListView)view.findViewById(R.id.sensor_range_list);
        cargoPanel = (ViewGroup)view.findViewById(R.id.cargo_info_panel);
        loadPctText = (TextView)view.findViewById(R.id.sensors_door_loadpct);
        updatedText = (TextView)view.findViewById(R.id.sensors_door_updated);
        footageText = (TextView)view.findViewById(R.id.sensors_door_footage);
        noSensorsView = (TextView)view.findViewById(R.id.no_sensors);
        expandIcon = (ImageView)view.findViewById(R.id.sensor_expand_icon);

        // The panel and the expand row share clickListener, which tells them apart by id.
        cargoPanel.setOnClickListener(clickListener);
        view.findViewById(R.id.sensor_expand).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the background that onActivityCreated replaced with the close drawable.
        toolButton.setBackgroundResource(R.drawable.bg_navitation_menu_sensor);
    }

    /**
     * Adapter for cargo range readings. Each row shows the zone number, the height with its time,
     * and the signal and battery text. Its rows set no click handling.
     */
    public static class RangeSensorAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<RangeSensor> ranges;
        private int timeFormat;
        private int dateFormat;

        public RangeSensorAdapter(Context context, final List<RangeSensor> ranges) {
            this.context = context;
            this.ranges = ranges;
            this.inflater = LayoutInflater.from(context);

            // Formats are read when the adapter is built, which happens on every update that has
            // range data.
            timeFormat = TerminalStoreProvider.getInstance(context).getTimeFormat();
            dateFormat = SettingsStore.getDateFormat();
        }

        @Override
        public int getCount() {
            return ranges.size();
        }

        @Override
        public Object getItem(int position) {
            return ranges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every text field is set below, so nothing from an earlier
            // position remains.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.sensors_range_list_item, null);
            }

            RangeSensor rangeSensor = ranges.get(position);

            TextView numberText = ViewFinder.find(convertView, R.id.sensor_name);
            TextView heightText = ViewFinder.find(convertView, R.id.sensor_height);
            TextView rssiText = ViewFinder.find(convertView, R.id.sensor_other);

            numberText.setText(context.getString(R.string.zone, rangeSensor.num));

            String heightValue = new DecimalFormat("#0.00").format(rangeSensor.height) + "ft";
            // An updated_at of 0 means no time is shown, only the height, for example "7.50ft".
            // Otherwise the agohours string combines the height with the formatted time.
            if(rangeSensor.updated_at != 0L) {
                String time = TimeFormatter.createDateFormat(timeFormat, dateFormat).format(
                        rangeSensor.updated_at * 1000L);
                heightText.setText(context.getString(R.string.agohours, heightValue, time));
            }
            else {
                heightText.setText(heightValue);
            }

            String rssiValue;
            String rssiWaketext;
            String rssi;

            // On this scale a higher rssi reads weaker: 85 gives Weak, 70 Medium, 60 or less
            // Strong, and null "-". SensorListAdapter's wireless sensors use the reverse scale.
            if(rangeSensor.rssi == null) {
                rssiWaketext = "-";
            }
            else {
                if(rangeSensor.rssi > 80){
                    rssiWaketext = "Weak";
                }
                else if(rangeSensor.rssi > 60 && rangeSensor.rssi <= 80){
                    rssiWaketext = "Medium";
                }
                else{
                    rssiWaketext = "Strong";
                }
            }

            // Battery shows as for example "90%", or "-" when missing. Both branches fill the same
            // rssi_value string.
            if(rangeSensor.battery != null) {
                rssiValue = rangeSensor.battery + "%";
                rssi = context.getString(R.string.rssi_value, rssiWaketext, rssiValue);
            }
            else {
                rssiValue = "-";
                rssi = context.getString(R.string.rssi_value, rssiWaketext, rssiValue);
            }
            rssiText.setText(rssi);
            return convertView;
        }
    }

    /**
     * Adapter for the mixed sensor list. getView fills a row by the sensor's runtime type and
     * builds a click listener bound to that row's sensor.
     */
    public static class SensorListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<? extends Sensor> sensors;
        /**
         * The pattern has no required integer digit, so 25.0 prints "25.0" but 0.5 prints ".5".
         */
        private DecimalFormat tempFormat = new DecimalFormat(".0");
        private int tempUnit;
        private int timeFormat;
        private int dateFormat;

        public SensorListAdapter(Context context, List<? extends Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
            this.inflater = LayoutInflater.from(context);

            this.timeFormat = TerminalStoreProvider.getInstance(context).getTimeFormat();
            this.tempUnit = TerminalStoreProvider.getInstance(context).getUnits();
            this.dateFormat = SettingsStore.getDateFormat();
        }

        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public Object getItem(int position) {
            return sensors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.sensors_list_item, null);
            }

            ImageView icon = ViewFinder.find(convertView, R.id.sensors_list_icon);
            TextView name = ViewFinder.find(convertView, R.id.sensor_name);
            TextView status = ViewFinder.find(convertView, R.id.sensor_status);
            ImageView expand = ViewFinder.find(convertView, R.id.sensor_expand_icon);
            TextView other = ViewFinder.find(convertView, R.id.sensor_other);
            TextView updated = ViewFinder.find(convertView, R.id.sensor_updated);
            TextView desc = ViewFinder.find(convertView, R.id.sensor_desc);
            TextView warning = ViewFinder.find(convertView, R.id.sensor_temp_warning);

            // warningTemp and hasExtra record whether this row produced a warning line or an extra
            // line, so the expand logic at the end knows which to show again.
            boolean warningTemp = false;
            boolean hasExtra = false;
            // Background, warning and the extra line are reset on every call because a recycled
            // row may carry an earlier sensor's alert styling.
            convertView.setBackgroundResource(R.drawable.mm_listitem_white);
            warning.setVisibility(View.GONE);

            final Sensor sensor = sensors.get(position);
            name.setText(sensor.name);

            if(sensor.updated_at != null) {
                String time = TimeFormatter.createDateFormat(timeFormat, dateFormat).format(
                        sensor.updated_at * 1000L);
                updated.setText(time);
            }
            else {
                updated.setText("-");
            }

            other.setVisibility(View.GONE);

            // The instanceof chain picks one branch by type. A sensor that matches none gets only
            // its name, time and the reset fields.
            if(sensor instanceof VoltageSensor) {
                VoltageSensor voltage = (VoltageSensor)sensor;
                icon.setBackgroundResource(R.drawable.bg_control_door_open);
                desc.setText("External power monitor");

                if(voltage.voltage != null) {
                    String text = context.getString(R.string.voltage, voltage.voltage);

                    status.setText(text);
                }
                else {
                    status.setText("-");
                }
            }
            else if(sensor instanceof DoorSensor) {
                DoorSensor door = (DoorSensor)sensor;
                // Only open == 1 counts as open. The plain status text is then replaced by a
                // colored span, and the row gets the warning background.
                if(door.open == 1) {
                    icon.setBackgroundResource(R.drawable.bg_control_door_open_handle);
                    status.setText("Open");

                    String text = "Open";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA200")), 0, ("Open").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    status.setText(ss);

                    convertView.setBackgroundResource(R.drawable.bg_notify_warning);
                }
                else {
                    icon.setBackgroundResource(R.drawable.bg_control_door_close);
                    status.setText("Closed");
                }

                // isRangeDoorSensor is set only on the trailer door row that the fragment builds
                // from cargo data.
                if(door.isRangeDoorSensor) {
                    desc.setText("Door status using Zone 1 of cargo sensor");
                }
                else {
                    desc.setText("Wired Door Sensor");
                }
            }
            else if(sensor instanceof WirelessDoorSensor) {
                WirelessDoorSensor wirelessDoor = (WirelessDoorSensor)sensor;
                if(wirelessDoor.status == 1) {
                    icon.setBackgroundResource(R.drawable.bg_control_door_open_handle);
                    String text = "Open";
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA200")), 0, ("Open").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    status.setText(ss);
                    convertView.setBackgroundResource(R.drawable.bg_notify_warning);

                }
                else {
                    icon.setBackgroundResource(R.drawable.bg_control_door_close);
                    status.setText("Closed");
                }
                desc.setText("Wireless door sensor");

                String wakeText;
                String wakeValue;

                // Here a higher rssi reads stronger: 5 gives Weak, 20 Medium, and 26 or more
                // Strong.
                if(wirelessDoor.rssi == null) {
                    wakeText = "-";
                }
                else {
                    if(wirelessDoor.rssi < 11) {
                        wakeText = "Weak";
                    }else
                    if(wirelessDoor.rssi < 26) {
                        wakeText = "Medium";
                    }else{
                        wakeText = "Strong";
                    }
                }

                if(wirelessDoor.bat == null) {
                    wakeValue = "-";
                } else {
                    wakeValue = wirelessDoor.bat + "%";
                }

                hasExtra = true;
                other.setVisibility(View.VISIBLE);
                other.setText(context.getString(R.string.rssi_value, wakeText, wakeValue));
            }
            else if(sensor instanceof TemperatureSensor) {
                // RuuviSensor is tested inside this branch, so a RuuviSensor is handled here only
                // when it is also a TemperatureSensor.
                TemperatureSensor temperature = (TemperatureSensor)sensor;
                SpannableString ss = null;

                if(sensor instanceof RuuviSensor) {
                    RuuviSensor wireless = (RuuviSensor)temperature;
                    icon.setBackgroundResource(R.drawable.mm_icon_wirelesstemp);
                    desc.setText("Wireless Temperature/Humidity");

                    String wakeText;
                    String wakeValue;

                    if(wireless.temp != null) {
                        String temp;
                        String hum;
                        if(wireless.hum == null) {
                            hum = "-";
                        }
                        else {
                            hum = tempFormat.format(wireless.hum) + "%";
                        }

                        // Alerts compare the raw readings against the raw limits, so converting to
                        // Fahrenheit changes only the text.
                        boolean tempAlert = false;
                        if(wireless.temp == null) {
                            temp = "-";
                        }
                        else {
                            // units 0 and 1 display Celsius, any other unit Fahrenheit
                            if(tempUnit == 0 || tempUnit == 1) {
                                temp = tempFormat.format(wireless.temp) + "°C";
                            }
                            else {
                                // For example 25 becomes 1.8 × 25 + 32 = 77, shown as "77.0°F".
                                double fh = 1.8 * wireless.temp + 32.0;
                                temp = tempFormat.format(fh) + "°F";
                            }

                            tempAlert = wireless.temp > wireless.temp_upper || wireless.temp < wireless.temp_lower;
                            if(tempAlert) {
                                warningTemp = true;
                            }
                        }

                        // A missing humidity never raises an alert.
                        boolean humAlert = wireless.hum != null && (wireless.hum > wireless.hum_upper || wireless.hum < wireless.hum_lower);
                        if(humAlert) {
                            warningTemp = true;
                        }

                        // Spans are placed by offset. The temperature span covers the first
                        // temp.length() characters and the humidity span starts one character
                        // later, so the resource string must begin with the temperature followed
                        // by one separator.
                        String warningText = context.getString(R.string.wireless_temp_and_hum_warning, temp, hum);
                        ss = new SpannableString(warningText);
                        // warningText is reused to collect the limit lines shown under the row,
                        // one per alert, joined by a newline when both alerts fire.
                        warningText = "";
                        if(tempAlert) {
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if(tempUnit == 0 || tempUnit == 1) {
                                String max = tempFormat.format(wireless.temp_upper) + "°C";
                                String min = tempFormat.format(wireless.temp_lower) + "°C";
                                warningText += context.getString(R.string.temp_warning, min, max);
                            }
                            else {
                                double fh = 1.8 * wireless.temp_upper + 32.0;
                                String max = tempFormat.format(fh) + "°F";
                                fh = 1.8 * wireless.temp_lower + 32.0;
                                String min = tempFormat.format(fh) + "°F";
                                warningText += context.getString(R.string.temp_warning, min, max);
                            }
                        }

                        if(humAlert) {
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), temp.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if(tempAlert) {
                                warningText += "\n";
                            }

                            // Humidity limits are cut to whole numbers for the message, so 35.8
                            // shows as 35.
                            int min = wireless.hum_lower.intValue();
                            int max = wireless.hum_upper.intValue();
                            warningText += context.getString(R.string.humidity_warning, min, max);
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), temp.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        status.setText(ss);

                        // Alert styling overrides the wireless icon and row background set
                        // earlier.
                        if(tempAlert || humAlert) {
                            warning.setText(warningText);
                            warning.setVisibility(View.VISIBLE);
                            warning.setTextColor(context.getResources().getColor(R.color.high_temp));
                            convertView.setBackgroundResource(R.drawable.bg_notify_alert);
                            icon.setBackgroundResource(R.drawable.mm_ic_sensor_warning);
                        }

                        if(wireless.rssi == null) {
                            wakeText = "-";
                        }
                        else {
                            if(wireless.rssi < 11) {
                                wakeText = "Weak";
                            }else
                            if(wireless.rssi < 26) {
                                wakeText = "Medium";
                            }else{
                                wakeText = "Strong";
                            }
                        }

                        if(wireless.bat == null) {
                            wakeValue = "-";
                        } else {
                            wakeValue = wireless.bat + "%";
                        }

                        hasExtra = true;
                        other.setVisibility(View.VISIBLE);
                        other.setText(context.getString(R.string.rssi_value, wakeText, wakeValue));
                    } else {
                        status.setText(R.string.no_data);
                    }

                }
                else {
                    icon.setBackgroundResource(R.drawable.mm_icon_wiredtemp);
                    desc.setText("Wired Temperature Sensor");

                    if(temperature.temp != null) {
                        String temp;
                        // readings outside -40..100 indicate a wiring fault
                        if (temperature.temp < -40 || temperature.temp > 100) {
                            warningTemp = true;
                            // For example -50 shows "Open circuit" and 120 shows "Short circuit",
                            // while -40 and 100 themselves take the normal path. This case uses
                            // the abnormal text and warning color, not the alert ones.
                            if (temperature.temp < -40) {
                                temp = "Open circuit";
                            } else {
                                temp = "Short circuit";
                            }
                            ss = new SpannableString(temp);
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA200")), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            String warningText = context.getString(R.string.temp_abnormal);
                            warning.setText(warningText);
                            warning.setTextColor(context.getResources().getColor(R.color.warning));
                            warning.setVisibility(View.VISIBLE);
                            convertView.setBackgroundResource(R.drawable.bg_notify_warning);
                            icon.setBackgroundResource(R.drawable.mm_ic_sensor_abnormal);
                        } else {
                            // Limits are inclusive, so a reading equal to temp_upper or temp_lower
                            // raises no alert.
                            boolean tempAlert = temperature.temp > temperature.temp_upper || temperature.temp < temperature.temp_lower;

                            if(tempAlert) {
                                warningTemp = true;

                                if(tempUnit == 0 || tempUnit == 1) {
                                    temp = tempFormat.format(temperature.temp) + "°C";

                                    String max = tempFormat.format(temperature.temp_upper) + "°C";
                                    String min = tempFormat.format(temperature.temp_lower) + "°C";
                                    String warningText = context.getString(R.string.temp_warning, min, max);
                                    warning.setText(warningText);
                                }
                                else {
                                    double fh = 1.8 * temperature.temp + 32.0;
                                    temp = tempFormat.format(fh) + "°F";

                                    fh = 1.8 * temperature.temp_upper + 32.0;
                                    String max = tempFormat.format(fh) + "°F";
                                    fh = 1.8 * temperature.temp_lower + 32.0;
                                    String min = tempFormat.format(fh) + "°F";

                                    String warningText = context.getString(R.string.temp_warning, min, max);
                                    warning.setText(warningText);
                                }
                                warning.setTextColor(context.getResources().getColor(R.color.high_temp));
                                warning.setVisibility(View.VISIBLE);
                                convertView.setBackgroundResource(R.drawable.bg_notify_alert);
                                icon.setBackgroundResource(R.drawable.mm_ic_sensor_warning);

                                // For an alert the whole reading is colored. Normal readings get a
                                // plain span, so the single status.setText below covers every
                                // case.
                                ss = new SpannableString(temp);
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {

                                if(tempUnit == 0 || tempUnit == 1) {
                                    temp = tempFormat.format(temperature.temp) + "°C";
                                } else {
                                    double fh = 1.8 * temperature.temp + 32.0;
                                    temp = tempFormat.format(fh) + "°F";
                                }

                                ss = new SpannableString(temp);
                            }
                        }
                    } else{
                        status.setText("-");
                    }

                    // ss stays null only when the reading is missing, and then the "-" set above
                    // remains.
                    if(ss != null) {
                        status.setText(ss);
                    }
                }
            }
            else if(sensor instanceof PtoSensor) {
                PtoSensor pto = (PtoSensor)sensor;
                // Only on == 1 counts as on; any other value shows "PTO OFF".
                if(pto.on == 1) {
                    icon.setBackgroundResource(R.drawable.bg_control_pto_on);
                    status.setText("PTO ON");
                }
                else {
                    icon.setBackgroundResource(R.drawable.bg_control_pto_off);
                    status.setText("PTO OFF");
                }
                desc.setText("PTO");
            }

            // Collapsed rows hide time, description, warning and extra line. Expanded rows show
            // time and description, and bring back the warning and extra line only when this row
            // set them.
            if(sensor.isShowDerail) {
                updated.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                if(hasExtra) {
                    other.setVisibility(View.VISIBLE);
                }
                if(warningTemp) {
                    warning.setVisibility(View.VISIBLE);
                }
                expand.setBackgroundResource(R.drawable.btn_navigation_next_pressed);
            }
            else {
                updated.setVisibility(View.GONE);
                desc.setVisibility(View.GONE);
                warning.setVisibility(View.GONE);
                other.setVisibility(View.GONE);
                expand.setBackgroundResource(R.drawable.btn_navigation_next);
            }



            // A new listener is made on every getView call so it captures this position's sensor,
            // replacing whatever listener the recycled view had.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch(v.getId()) {
                        case R.id.sensor_expand:
                            // The flag lives on the Sensor object, so the choice lasts until the
                            // list is rebuilt with new objects or a terminal change forces every
                            // row open.
                            sensor.isShowDerail = !sensor.isShowDerail;
                            notifyDataSetChanged();
                            break;

                        default:
                            // Taps on voltage or range rows open no report.
                            if((sensor instanceof RangeSensor) || (sensor instanceof VoltageSensor)) {
                                return;
                            }

                            intent = new Intent(context, SensorReportWebViewActivity.class);
                            // The context must be a MainActivity, because the selected terminal's
                            // tid is read from it.
                            intent.putExtra("tid", ((MainActivity)context).getSelectedTerminal().getTid());
                            intent.putExtra("name", sensor.name);
                            // These are separate ifs, so an object matching several types ends
                            // with the last match's type and code. A RuuviSensor that is also a
                            // TemperatureSensor is therefore sent as WirelessTemp with its id.
                            if(sensor instanceof TemperatureSensor) {
                                intent.putExtra("type", "Temperature");
                                intent.putExtra("code", String.valueOf(sensor.code));
                            }
                            if(sensor instanceof RuuviSensor) {
                                intent.putExtra("type", "WirelessTemp");
                                intent.putExtra("code", String.valueOf(((RuuviSensor) sensor).id));
                            }
                            if(sensor instanceof PtoSensor) {
                                intent.putExtra("type", "PTO");
                                intent.putExtra("code", String.valueOf(sensor.code));
                            }
                            if(sensor instanceof WirelessDoorSensor) {
                                intent.putExtra("type", "Door");
                                intent.putExtra("code", ((WirelessDoorSensor)sensor).mac + ":WD");
                            }
                            // The trailer door row sends its cargo id plus ":D", while other door
                            // rows send their plain code.
                            if(sensor instanceof DoorSensor) {
                                intent.putExtra("type", "Door");
                                intent.putExtra("code", String.valueOf(sensor.code) + (((DoorSensor)sensor).isRangeDoorSensor ? ":D" : ""));
                            }
                            context.startActivity(intent);
                            break;
                    }
                }
            };
            // The expand area toggles the row, while a tap anywhere else on the row opens the
            // report.
            convertView.findViewById(R.id.sensor_expand).setOnClickListener(clickListener);
            convertView.setOnClickListener(clickListener);
            return convertView;
        }
    }
}
