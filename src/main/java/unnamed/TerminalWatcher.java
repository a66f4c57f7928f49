/*
 * Polls the store for the selected terminal on the main-thread Handler: first 200 ms after resume,
 * then every 5 s. Each poll reports the terminal to the listener, with the changed flag set on the
 * first report or when the tid differs from the previous one. pause and resume drop any pending
 * run, so only one polling chain is queued. With no terminal selected, it stops the socket service
 * and shows a dialog that cannot be cancelled; confirming it clears the saved password and opens
 * the login screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;

import us.quarevel.client.activity.LoginActivity;
import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.SocketIoService;

public class TerminalWatcher implements MessageDialog.Callback, Runnable {

	public interface TerminalUpdateListener {
		void onTerminalUpdate(LastinfoResult.Terminal terminal, boolean changed);
	}

	private final MainActivity activity;
	private final Handler handler;
	private final TerminalUpdateListener listener;
	private final TerminalStore dataStore;
	private MessageDialog loginDialog;
	private LastinfoResult.Terminal currentTerminal; 
	private boolean paused;
	
	public TerminalWatcher(MainActivity activity, TerminalUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.handler = new Handler();
		this.dataStore = TerminalStoreProvider.getInstance(activity);
	}
	
	public synchronized void resume() {
		paused = false;
		// Removing first keeps a repeated resume from queuing a second polling chain.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 200);
	}
	
	@Override
	public void onResult(MessageDialog dialog) {
		UserInfo userInfo = dataStore.getUserInfo();
		userInfo.setPassword("");
		dataStore.updateUserInfo(userInfo);
		dataStore.saveUser(activity);

		Intent loginIntent = new Intent(activity, LoginActivity.class);
		activity.startActivity(loginIntent);
		activity.overridePendingTransition(R.anim.stay, R.anim.top_out);
		
		activity.finish();
	}
	
	public synchronized void pause() {
		paused = true;
		handler.removeCallbacks(this);
	}
	
	@Override
	public void run() {
		if(paused) return;
		
		LastinfoResult.Terminal t = dataStore.getSelectedTerminal();
		if(t == null) {
			
			if(loginDialog == null) {
				loginDialog = new MessageDialog.Builder(activity)
				.setTitleRes(R.string.no_terminal_login_again).setCancelable(false)
				.setListener(this)
				.build();
				
				Intent intent = new Intent(activity, SocketIoService.class);
				activity.stopService(intent);
				
			}
		}
		
		// Once the dialog exists, every run shows it and schedules nothing more, so polling stops.
		if(loginDialog != null) {
			loginDialog.show();
		} else {
			boolean changed = (currentTerminal == null || !currentTerminal.getTid().equals(t.getTid()));
			currentTerminal = t;
			listener.onTerminalUpdate(currentTerminal, changed);
			handler.postDelayed(this, 5000);
		}
	}

}
