/*
 * Lazily builds one shared TerminalStore with double-checked locking. The user is loaded before
 * the volatile field is set, so no caller gets a store without it.
 */
package unnamed;

import android.content.Context;

public class TerminalStoreProvider {
	private static volatile TerminalStore store;

	private TerminalStoreProvider() {
	}

	public static TerminalStore getInstance(Context context) {
		if (store == null) {
			synchronized (TerminalStoreProvider.class) {
				if (store == null) {
					TerminalStore loaded = new TerminalStore();
					loaded.loadUser(context);
					store = loaded;
				}
			}
		}
		return store;
	}
}
