/*
 * Single-button message dialog: the Builder gathers title, message, cancelability and a Callback,
 * and build() passes them to a ContentDialog that inflates the message layout. Pressing the button
 * calls the Callback with the owning MessageDialog and then dismisses; a cancel by the back key
 * calls nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.quarevel.client.R;

public class MessageDialog {
    public interface Callback {
        void onResult(MessageDialog dialog);
    }

    public static class Builder {
        private final Context context;
        private String title, message, buttonText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private Callback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleRes(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        /**
         * Resolved at once; setMessage and setMessageRes overwrite each other and the last call
         * wins.
         */
        public Builder setMessageRes(int messageRes) {
            this.message = context.getString(messageRes);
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

        public MessageDialog build() {
            return new MessageDialog(context, cancelable, canceledOnTouchOutside, title, message, buttonText, listener);
        }
    }

    private ContentDialog dialog;

    private MessageDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                          String title, String message, String buttonText, Callback listener) {
        dialog = new ContentDialog(context, this);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (title != null) dialog.setTitle(title);
        // Only a non-null text replaces the layout's button label; the message is set even when
        // null, which leaves it blank.
        if (buttonText != null) dialog.setButtonText(buttonText);
        dialog.setMessage(message);
        dialog.setListener(listener);
    }

    public void show() {
        dialog.show();
    }

    static class ContentDialog extends Dialog implements View.OnClickListener {
        private TextView titleView, messageView;
        private Button button;

        private Callback listener;
        /**
         * Handed to the Callback so the caller can tell which MessageDialog was acknowledged.
         */
        private MessageDialog owner;

        public ContentDialog(Context context, MessageDialog owner) {
            super(context, R.style.DialogTheme);
            setContentView(R.layout.layout_dialog_message);

            titleView = (TextView) findViewById(R.id.dialog_title);
            messageView = (TextView) findViewById(R.id.dialog_message);
            button = (Button) findViewById(R.id.dialog_btn_confirm);
            button.setOnClickListener(this);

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

        public void setButtonText(String text) {
            button.setText(text);
        }

        @Override
        public void onClick(View view) {
            // The callback runs before dismiss, so it sees the dialog still showing.
            if (listener != null) listener.onResult(owner);
            dismiss();
        }
    }
}
