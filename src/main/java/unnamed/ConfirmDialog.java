/*
 * Two-button confirmation dialog: the Builder gathers message, positive text, cancelability and a
 * Callback, and build() passes them to a ButtonsDialog that inflates the confirm layout. Either
 * button reports through Callback.onResult with a flag that is true only for the confirm button,
 * then dismisses the dialog. A cancel by the back key goes through no click handler, so the
 * Callback is not called then.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.quarevel.client.R;

public class ConfirmDialog {
    public interface Callback {
        void onResult(ConfirmDialog dialog, boolean confirmed);
    }

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolved to a string at once, so setMessage and setMessageRes overwrite each other and
         * the last call wins.
         */
        public Builder setMessageRes(int messageRes) {
            this.message = context.getString(messageRes);
            return this;
        }

        public Builder setPositiveRes(int positiveRes) {
            this.positiveText = context.getString(positiveRes);
            return this;
        }

        public Builder setListener(Callback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(context, cancelable, canceledOnTouchOutside, title, message, positiveText, negativeText, listener);
        }
    }

    private ButtonsDialog dialog;

    private ConfirmDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                          String title, String message, String positiveText, String negativeText, Callback listener) {
        // Texts are applied after the layout is set, so non-null values replace the layout
        // defaults; the message is set even when null, which leaves the view blank.
        dialog = new ButtonsDialog(context, this);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (title != null) dialog.setTitle(title);
        if (positiveText != null) dialog.setPositiveText(positiveText);
        if (negativeText != null) dialog.setNegativeText(negativeText);
        dialog.setMessage(message);
        dialog.setListener(listener);
    }

    public void show() {
        dialog.show();
    }

    static class ButtonsDialog extends Dialog implements View.OnClickListener {
        private TextView titleView, messageView;
        private Button positiveButton, negativeButton;

        private Callback listener;
        /**
         * Passed back to the Callback so it can tell which ConfirmDialog answered.
         */
        private ConfirmDialog owner;

        public ButtonsDialog(Context context, ConfirmDialog owner) {
            super(context, R.style.DialogTheme);
            setContentView(R.layout.layout_dialog_confirm);

            titleView = (TextView) findViewById(R.id.dialog_title);
            messageView = (TextView) findViewById(R.id.dialog_message);
            positiveButton = (Button) findViewById(R.id.dialog_btn_confirm);
            positiveButton.setOnClickListener(this);
            negativeButton = (Button) findViewById(R.id.dialog_btn_cancel);
            negativeButton.setOnClickListener(this);

            this.owner = owner;
        }

        public void setListener(Callback listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setMessage(String message) {
            messageView.setText(message);
        }

        public void setPositiveText(String text) {
            positiveButton.setText(text);
        }

        public void setNegativeText(String text) {
            negativeButton.setText(text);
        }

        @Override
        public void onClick(View view) {
            // Any click other than the confirm button, here only the cancel button, is reported as
            // false; the callback runs before the dismiss.
            if (listener != null) listener.onResult(owner, view.getId() == R.id.dialog_btn_confirm);
            dismiss();
        }
    }
}
