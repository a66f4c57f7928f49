/*
 * Dialog wrapping a DateTimePicker: the Builder supplies the initial time, a Callback and button
 * texts with resource defaults, and build() applies cancelability after construction. Confirm
 * reads the picker's time in milliseconds and hands it to the Callback before dismissing; cancel
 * only dismisses. A global layout listener keeps the picker at least half the screen width.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import us.quarevel.client.R;
import us.quarevel.client.view.DateTimePicker;

public class DateTimePickerDialog extends Dialog {
    private DateTimePicker picker;
    private Button confirmButton, cancelButton;
    private Callback callback;

    /**
     * Runs on every layout pass; on a 1080-pixel-wide screen a picker measured at 400 is widened
     * to 540, while one at 700 is left as is.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int halfWidth = screenWidth / 2;
            if (picker.getMeasuredWidth() < halfWidth) picker.getLayoutParams().width = halfWidth;
        }
    };

    private DateTimePickerDialog(Context context, String cancel, String confirm,
                                 long time, String format, String timeZone, Callback callback) {
        super(context, R.style.DialogTheme_Alert);
        setContentView(R.layout.layout_dialog_date_time);
        picker = (DateTimePicker) findViewById(R.id.date_time_picker);
        confirmButton = (Button) findViewById(R.id.dialog_btn_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_btn_cancel);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // A null format or time zone leaves the picker's own setting in place.
        if (format != null) picker.setFormat(format);
        if (timeZone != null) picker.setTimeZone(timeZone);
        picker.setDate(time);
        this.callback = callback;
        picker.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_btn_confirm:
                    // There is no break, so confirm falls through and dismisses after the Callback
                    // returns; the Builder's callback must be non-null for this button.
                    callback.onDateSet(DateTimePickerDialog.this, picker.getTimeInMillis());
                case R.id.dialog_btn_cancel:
                    dismiss();
            }
        }
    };

    public static class Builder {
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback callback;
        private String cancelText, confirmText, format, timeZone;
        private Context context;
        /**
         * Milliseconds handed to setDate; stays 0 if setTime is never called.
         */
        private long time;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public DateTimePickerDialog build() {
            // Null texts fall back to the cancel and confirm string resources, so both buttons
            // always get a label.
            if (cancelText == null) cancelText = context.getString(R.string.cancel);
            if (confirmText == null) confirmText = context.getString(R.string.confirm);
            DateTimePickerDialog dialog = new DateTimePickerDialog(context, cancelText, confirmText, time, format, timeZone, callback);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    public interface Callback {
        void onDateSet(Dialog dialog, long time);
    }
}
