/*
 * Runs the Observable that a subclass builds on an IO thread and delivers its result on the main
 * thread, then reads a status code from that result. On status 200, onData runs before the
 * callback's onSuccess. On 401, from the body or from an HTTP error, the request logs in again
 * with the stored account and, if that succeeds, runs itself again. Any other status reports its
 * message through onError. execute(cb) stores the callback that ResultObserver, reLogin and
 * RetryObserver all use. execute() uses SilentObserver, which has no callback and only runs
 * onData.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import us.quarevel.client.R;

import retrofit2.HttpException;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.Observable;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import us.quarevel.client.net.result.BaseResult;
import us.quarevel.client.net.result.GoogleResult;

public abstract class ApiRequest<T> {
    protected Context context;
    private ApiCallback<T> callback;
    private boolean reLogging;
    /**
     * Called on every execute, including a repeat after re-login, so the call is rebuilt from the
     * current field values.
     */
    protected abstract Observable<T> createCall() throws Exception;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public void execute() {
        try {
            createCall()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SilentObserver());
        } catch (Exception e) {
            // A failure while building the call is only printed: no observer is attached, so no
            // callback method runs.
            e.printStackTrace();
        }
    }

    /**
     * Hook that runs on the main thread before onSuccess. If it throws under ResultObserver, the
     * throwable's message goes to onError instead of onSuccess. Under SilentObserver the throwable
     * is only printed.
     */
    protected void onData(T data) throws Throwable {

    }

    // Logs in again with the stored account; on success the request is repeated once.
    protected void reLogin() {
        // At most one re-login is attempted per request instance, since reLogging is only ever set
        // to true; a later 401 reports the generic failure message.
        if (!reLogging) {
            reLogging = true;

            LoginRequest request = new LoginRequest(context);
            UserInfo userInfo = TerminalStoreProvider.getInstance(context).getUserInfo();
            String account = userInfo.getAccount();
            String password = userInfo.getPassword();
            // If the stored account or password is empty, no login is sent and the generic failure
            // message is reported.
            if (account.length() > 0 && password.length() > 0) {
                request.setUsername(account);
                request.setPassword(password);
                try {
                    // The RetryObserver is created by this request, so it reports through this
                    // request's callback, not the LoginRequest's, which stays unset.
                    request.createCall()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RetryObserver());
                } catch (Exception e) {
                    callback.onError(context.getString(R.string.request_failed_message));
                    e.printStackTrace();
                }
            } else {
                callback.onError(context.getString(R.string.request_failed_message));
            }
        } else {
            callback.onError(context.getString(R.string.request_failed_message));
        }
    }

    public void execute(ApiCallback<T> cb) {
        // Stored before subscribing because every observer method reads this field.
        callback = cb;
        try {
            createCall()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class RetryObserver<CommonResult> extends ResultObserver {
        @Override
        public void onNext(T result) {
            // Dismisses the dialog and disposes the current subscription, so the repeated execute
            // shows the dialog again through onStart. The login result must be a BaseResult, or
            // the cast on the next line throws.
            callback.onCancel();
            BaseResult baseResult = (BaseResult) result;
            if (baseResult.getStatus() == 200) {
                callback.onCancel();
                // Builds and runs the call again. reLogging stays true, so a second 401 reports
                // failure instead of logging in again.
                ApiRequest.this.execute(callback);
            } else {
                callback.onError(context.getString(R.string.request_failed_message));
            }
        }
    }

    class ResultObserver implements Observer<T> {
        Disposable disposable;

        @Override
        public void onSubscribe(Disposable d) {
            // With no network, the subscription is disposed before onStart, so the disposable
            // field stays null. onError then shows the user the generic failure text, and the
            // no-connection text reaches only the log.
            if (!CacheProvider.isNetworkAvailable(context)) {
                onError(new Throwable(context.getString(R.string.no_connection)));
                d.dispose();
                return;
            }
            disposable = d;
            if (callback != null) {
                callback.onStart(d);
            }
        }

        @Override
        public void onNext(T t) {
            // Statuses are read by result type. Results that are neither BaseResult nor
            // GoogleResult are parsed from their toString text as JSON. Example: a String
            // {"status":200} sets status to 200 and then fails on "message", so it still counts as
            // success. If the text is not JSON, the status stays -1 and onError gets the generic
            // message.
            String msg;
            int status = -1;

            if (t instanceof BaseResult) {
                BaseResult baseResult = (BaseResult) t;
                status = baseResult.getStatus();
                msg = baseResult.getMessage();
            } else if (t instanceof GoogleResult) {
                GoogleResult result = (GoogleResult) t;
                status = result.getStatus();
                msg = result.getMessage();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    status = jsonObject.getInt("status");
                    msg = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = context.getString(R.string.request_failed_message);
                }
            }
            if (status == 200) {
                try {
                    onData(t);
                    callback.onSuccess(t);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            } else if (status == 401) {
                // A 401 in the response body is handled the same way as an HTTP 401.
                reLogin();
            } else {
                callback.onError(msg);
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // On a 401, onComplete is not called here. The dialog is closed later, either by the
            // retry's onCancel or by an onError.
            if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                reLogin();
            } else {
                if (callback != null) {
                    AppLogger.log("ApiRequest", "net error:" + e.getMessage());
                    callback.onError(context.getString(R.string.request_failed_message));
                }
                // RxJava does not call onComplete after onError, so it is called by hand to
                // dispose the subscription and dismiss the dialog.
                onComplete();
            }
        }

        @Override
        public void onComplete() {
            // Null when the network check disposed the subscription before storing it.
            if (disposable != null) {
                disposable.dispose();
            }
            callback.onEnd();
        }
    }

    // Runs onData without a callback; failures are ignored.
    class SilentObserver implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T t) {
            // The same status detection as ResultObserver, but only status 200 matters here:
            // onData runs and every other outcome is ignored.
            int status = -1;

            if (t instanceof BaseResult) {
                BaseResult baseResult = (BaseResult) t;
                status = baseResult.getStatus();
                String msg = baseResult.getMessage();
            } else if (t instanceof GoogleResult) {
                GoogleResult result = (GoogleResult) t;
                status = result.getStatus();
                String msg = result.getMessage();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg = context.getString(R.string.request_failed_message);
                }
            }
            if (status == 200) {
                try {
                    onData(t);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }
}
