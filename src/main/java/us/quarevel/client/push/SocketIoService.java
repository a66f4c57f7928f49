/*
 * Keeps a Socket.IO push connection alive from an Android service. A ten-second RxJava timer
 * started in onCreate drives everything: it asks for push credentials while no socket exists, and
 * once connected it sends a heartbeat on every third tick. The credentials callback builds the
 * socket and attaches four listeners. Those listeners share failureCount and heartbeatCounter with
 * the timer, so connection errors raise the count that the timer uses to mark the link offline or
 * tear the socket down. Each incoming data packet goes to the PushHandler and is rebroadcast
 * inside the app's own package, and onDestroy closes the socket and disposes the timer.
 */
package us.quarevel.client.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import unnamed.AndroidUtils;
import unnamed.ApiCallback;
import unnamed.AppLogger;
import unnamed.CacheProvider;
import unnamed.DeviceUtil;
import unnamed.PushHandler;
import unnamed.SettingsStore;
import unnamed.WsPushTask;

import us.quarevel.client.net.result.CommonResult;

public class SocketIoService extends Service {

    /**
     * Static, so it outlives any one service instance; each timer tick adds 10 while another
     * package is in the foreground, and nothing here resets it.
     */
    public static int mismatchPenalty = 0;

    /**
     * Action and extra key of the in-package broadcast that carries each received packet's raw
     * JSON text.
     */
    private static final String ACTION_PUSH = "us.quarevel.client.push";
    private static final String PUSH_DATA = "us.quarevel.client.push_data";
    private final String logTag = "io.socket";
    /**
     * Event name the server uses for data packets; the same constant both registers and removes
     * the message listener.
     */
    private final String responseEvent = "api/resp";

    private Socket socket;
    private PushHandler packetHandler;

    /**
     * Grows by 5 on each connect error or timeout and drops to 0 on connect; the timer compares it
     * with the 30 to 40 band and with 1800.
     */
    private int failureCount = 0;
    /**
     * Counts connected time in steps of 10 seconds and is cleared after each heartbeat and on
     * connect.
     */
    private int heartbeatCounter = 0;

    /**
     * Timer subscription, stored in onSubscribe; handleResult checks it so a credential reply that
     * arrives after onDestroy builds no socket.
     */
    private Disposable subscription;


    private void initPacketHandler() {
        packetHandler = new PushHandler(getApplicationContext());
    }

    /**
     * Starts an asynchronous WsPushTask for a push id and key. The socket is only built when the
     * reply reaches handleResult, so until then socket stays null and each timer tick may issue
     * another request.
     */
    private void requestConnection() {
        ApiCallback<CommonResult> callback = new ApiCallback<CommonResult>(this, false) {
            public void handleResult(CommonResult result) {
	            // Only the first pair builds a socket, and none once the service is gone.
	            if (socket != null || subscription == null || subscription.isDisposed()) {
		            return;
	            }
	            try {
		            // A missing wspush_id or wspush_key becomes an empty string through optString,
		            // so the query is still built.
		            JSONObject data = result.getAsJSONObject();
		            // Produces push_id=<id>&psd=<key>&devid=<device id>&from=1&packet_type=C1,
		            // which is sent to the server as the connection query string.
		            StringBuffer query = new StringBuffer()
			            .append("push_id")
			            .append("=")
			            .append(data.optString("wspush_id"))
			            .append("&")
			            .append("psd")
			            .append("=")
			            .append(data.optString("wspush_key"))
			            .append("&")
			            .append("devid")
			            .append("=")
			            .append(DeviceUtil.getDeviceId())
			            .append("&")
			            .append("from")
			            .append("=")
			            .append("1")
			            .append("&")
			            .append("packet_type")
			            .append("=")
			            .append("C1");

		            IO.Options socketOptions = new IO.Options();
		            // The client retries dropped connections on its own; only disconnectSocket
		            // forces a fresh credential request.
		            socketOptions.reconnection = true;
		            socketOptions.path = "/push/2.0/socket.io/";
		            socketOptions.query = query.toString();
		            socket = IO.socket(CacheProvider.getPushAddress(SocketIoService.this), socketOptions);
		            socket.on("connect", onConnectListener);
		            socket.on("disconnect", onDisconnectListener);
		            socket.on("connect_error", onErrorListener);
		            socket.on("connect_timeout", onErrorListener);
		            // These are the same listener field instances that disconnectSocket later
		            // removes with off.
		            socket.on(responseEvent, onMessageListener);
		            socket.connect();

	            } catch (Exception e) {
		            // Any failure while building the socket is rethrown unchecked out of the
		            // callback rather than logged.
		            throw new RuntimeException(e);
	            }
            }

            @Override
            public void onSuccess(CommonResult data) {
                handleResult(data);
            }
        };
        WsPushTask wsPushTask = new WsPushTask(getApplicationContext());
        wsPushTask.execute(callback);
        AppLogger.log(logTag, "request for push_id");
    }

    /**
     * Emits every ten seconds, with each value delivered on the Android main thread.
     */
    private void startTimer() {
        Observable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onError(Throwable e) {
	                    // 出错后重新开始计时
                        startTimer();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Long value) {
                        // At 5 per error, six or seven consecutive errors (30 or 35) mark the
                        // socket offline. At 1800, which is 360 errors with no connect in between,
                        // the socket is dropped and the count cleared, so the null check below
                        // requests new credentials on the same tick.
                        if (failureCount >= (3 * 10) && failureCount < (4 * 10)) {
                            // 标记为掉线
                            SettingsStore.setSocket(false);
                        } else if (failureCount >= (6 * 300)) {
                            disconnectSocket();
                            failureCount = 0;
                        }

                        // 服务掉线
                        if (socket == null) {
                            // Repeats on every tick until handleResult assigns socket.
                            requestConnection();
                        } else {
                            // 每30秒发送一次心跳包
                            if (socket.connected()) {
                                // Adds 10 per tick, so the threshold of 30 sends one C0 packet on
                                // every third connected tick; ticks while disconnected leave the
                                // counter unchanged.
                                heartbeatCounter += 10;
                                if (heartbeatCounter >= (3 * 10)) {
                                    heartbeatCounter = 0;
                                    try {
                                        JSONObject msg = new JSONObject();
                                        msg.put("packet_type", "C0");
                                        socket.emit("message", msg);
                                        AppLogger.log(logTag, "发送报文：" + msg.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

	                    // Compares this app's package with the foreground one on every tick,
	                    // whatever the socket state.
	                    if (!getPackageName().equals(AndroidUtils.getForegroundPackage(SocketIoService.this))) {
		                    mismatchPenalty += 10;
	                    }

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Also runs when onError restarts the timer, replacing the stored
                        // disposable with the new one.
                        subscription = disposable;
                    }
                });
    }

    /**
     * Closes the socket, removes its listeners, then nulls it. The null is what lets the next
     * timer tick and a later handleResult create a new connection.
     */
    private void disconnectSocket() {
        if (socket != null) {
            socket.close();
            socket.off("connect", onConnectListener);
            socket.off("disconnect", onDisconnectListener);
            socket.off("connect_error", onErrorListener);
            socket.off("connect_timeout", onErrorListener);
            socket.off(responseEvent, onMessageListener);
            socket = null;
        }
    }

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.log(logTag, "onConnect");
            // A successful connect clears the error count and restarts the heartbeat cycle from
            // zero.
            failureCount = 0;
            heartbeatCounter = 0;
            SettingsStore.setSocket(true);
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
	        AppLogger.log(logTag, "onDisconnect");
        }
    };

    /**
     * Shared by connect_error and connect_timeout, so both add the same 5 to failureCount.
     */
    private Emitter.Listener onErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
	        AppLogger.log(logTag, "onConnectError");
            failureCount += 5;
        }
    };

    private Emitter.Listener onMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // A parse or dispatch failure skips the broadcast for that packet and is only printed.
            try {
	            // Only the first argument is read; if it is missing, the exception is caught
	            // below.
	            String data = args[0].toString();
	            AppLogger.log(logTag, "onMessage:" + data);
	            JSONObject dataObject = new JSONObject(data);
	            // 数据包类型
	            String packetType = dataObject.optString("packet_type");
	            // 数据处理
	            packetHandler.dispatch(packetType, data);
	            // 分发广播
	            Intent serviceIntent = new Intent(ACTION_PUSH);
	            // setPackage limits delivery to receivers inside this app.
	            serviceIntent.setPackage(getPackageName());
	            serviceIntent.putExtra(PUSH_DATA, data);
	            sendBroadcast(serviceIntent);
            } catch (Exception e) {
	            e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created before the timer, so it exists before any socket can deliver a
        // packet.
        initPacketHandler();
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the timer afterwards also makes any credential reply still in flight return
        // early in handleResult.
        disconnectSocket();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
