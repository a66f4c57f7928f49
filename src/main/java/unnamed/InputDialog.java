/*
 * Single-field text input dialog: the Builder gathers title, hint, maximum length and a Callback,
 * and build() hands them to an InputView. A button click only reports the clicked View to the
 * Callback and does not dismiss, so the caller reads getInput, checks the view's id and calls
 * dismiss itself when it wants the dialog closed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.quarevel.client.R;
import us.quarevel.client.view.EditText;

public class InputDialog {
    public interface Callback {
        /**
         * Called for either button; the View's id tells confirm and cancel apart.
         */
        void onResult(InputDialog inputDialog, View v);
    }

    public static class Builder {
        private final Context context;
        private String title, hint, positiveText;
        /**
         * 0, the default, means no length filter is installed.
         */
        private int maxLength;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHintRes(int hintRes) {
            this.hint = context.getString(hintRes);
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setListener(Callback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public InputDialog build() {
            return new InputDialog(context, cancelable, canceledOnTouchOutside, title, hint, positiveText, maxLength, listener);
        }
    }

    private InputView dialog;

    private InputDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                        String title, String hint, String positiveText, int maxLength, Callback listener) {
        dialog = new InputView(context, this);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (title != null) dialog.setTitle(title);
        if (positiveText != null) dialog.setPositiveText(positiveText);
        // Example: setMaxLength(20) installs a 20-character LengthFilter; without the call
        // maxLength stays 0 and no filter is set here.
        if (maxLength != 0) dialog.setMaxLength(maxLength);
        dialog.setHint(hint);
        dialog.setListener(listener);
    }

    /**
     * Reads the field's text at the moment of the call, so it can be used from inside the Callback
     * while the dialog still shows.
     */
    public String getInput() {
        return dialog.getText();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    static class InputView extends Dialog implements View.OnClickListener {
        private TextView titleView;
        private EditText inputView;
        private Button positiveButton, negativeButton;

        private Callback listener;
        private InputDialog owner;

        public InputView(Context context, InputDialog owner) {
            super(context, R.style.DialogTheme);
            setContentView(R.layout.layout_dialog_input);

            titleView = (TextView) findViewById(R.id.dialog_title);
            inputView = (EditText) findViewById(R.id.dialog_input);
            positiveButton = (Button) findViewById(R.id.dialog_btn_confirm);
            negativeButton = (Button) findViewById(R.id.dialog_btn_cancel);
            positiveButton.setOnClickListener(this);
            negativeButton.setOnClickListener(this);

            this.owner = owner;
        }

        public String getText() {
            return inputView.getText().toString();
        }

        public void setMaxLength(int maxLength) {
            // Replaces any filters the field already had, including ones from the layout, with
            // this single length filter.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        public void setListener(Callback listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setHint(String hint) {
            inputView.setHint(hint);
        }

        public void setPositiveText(String text) {
            positiveButton.setText(text);
        }

        @Override
        public void onClick(View view) {
            // Both confirm and cancel land here with no dismiss, so even the cancel button leaves
            // the dialog open unless the Callback closes it.
            if (listener != null) listener.onResult(owner, view);
        }
    }

}
