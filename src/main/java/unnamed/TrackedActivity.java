/*
 * A base activity that keeps one live instance per subclass in a static map. When a new instance
 * of the same class is created, the older one is finished. Every instance also records itself as
 * the current activity on creation and leaves the map on destroy. It also offers a single reusable
 * toast and wiring for a back button.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 继承自这个activity的页面会按类名登记，同一类的旧实例会被关闭
 */
public class TrackedActivity extends FragmentActivity {
    /**
     * Keyed by `Class.toString()`, for example "class unnamed.MainActivity", so subclasses that
     * share a simple name in different packages do not clash.
     */
    private static Map<String, Activity> activities = new HashMap<String, Activity>();
    /**
     * Set only in `onCreate`; `onDestroy` does not clear it.
     */
    private static Activity currentActivity;
    /**
     * Every toast method reuses this one `Toast`, so a new message replaces the one on screen
     * instead of queuing behind it.
     */
    private Toast toast;

    private boolean registerActivity(Activity activity) {
        try {
            String clsName = activity.getClass().toString();
            // 同一类只保留最新的实例
            if (activities.containsKey(clsName)) {
                // The old instance is finished before it is replaced, so at most one instance per
                // class stays registered.
                activities.get(clsName).finish();
            }
            activities.put(clsName, activity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void setCurrentActivity(Activity activity) {
        TrackedActivity.currentActivity = activity;
    }

    private boolean unregisterActivity(Activity activity) {
        try {
            // Removes this instance's entry only; a newer instance may already hold its class's slot.
            activities.values().remove(activity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showToast(int resId, int duration) {
        // `duration` goes straight to `Toast`, where 0 is short and 1 is long, so the menu's calls
        // with 1 show long toasts.
        showToastWithDuration(getString(resId), duration);
    }

    public void showLongToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(message);
        }
        toast.show();
    }

    public void showToastWithDuration(String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(this, message, duration);
        } else {
            toast.setDuration(duration);
            toast.setText(message);
        }
        toast.show();
    }

    public void showToastResource(int resId) {
        showLongToast(getString(resId));
    }

    public void setupBackButton() {
        // Does nothing if the current layout has no `R.id.back`, so it must be called after
        // `setContentView`.
        View backBtn = findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCurrentActivity(this);
        // Registration runs after `super.onCreate`, and its failure result is ignored.
        registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before `super.onDestroy`, so this instance's map entry is gone by the end of
        // destruction.
        unregisterActivity(this);
        super.onDestroy();
    }

}
