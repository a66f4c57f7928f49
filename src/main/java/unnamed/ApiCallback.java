/*
 * Tracks one ApiRequest and shows a loading dialog around it. onStart stores the subscription and
 * shows the dialog, onEnd dismisses it, and onCancel also disposes the stored subscription.
 * Subclasses supply onSuccess. onError dismisses the dialog and, when the flag is on, shows the
 * message in a dialog.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import android.content.Context;

public abstract class ApiCallback<T> {
    protected LoadingDialog progressDialog;
    protected Context mContext;
    /**
     * Defaults to true, so both the loading dialog and the error dialog appear unless the flag is
     * turned off.
     */
    private boolean showProgressDialog = true;
    private Disposable mDisposable;

    public ApiCallback(Context context) {
        mContext = context;
    }

    public ApiCallback(Context context, boolean showProgressDialog) {
        mContext = context;
        this.showProgressDialog = showProgressDialog;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * Dismisses the dialog first, then disposes the stored subscription if it is still live.
     * ApiRequest calls this before repeating a request, so the next onStart begins fresh.
     */
    public void onCancel() {
        onEnd();
        if (mDisposable != null) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        }
    }

    public void onStart(Disposable disposable) {
        mDisposable = disposable;
        if (showProgressDialog) {
            // The dialog is built once and reused by later onStart calls, so it stays bound to the
            // first Disposable it was given.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(mContext, disposable, this);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void onEnd() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * With the flag off, the message is dropped after the dialog is dismissed, so a callback that
     * needs the error text must override this.
     */
    public void onError(String msg) {
        onEnd();
        if (showProgressDialog) {
            new MessageDialog.Builder(mContext)
                    .setMessage(msg)
                    .build()
                    .show();
        }
    }

    public abstract void onSuccess(T data);
}
