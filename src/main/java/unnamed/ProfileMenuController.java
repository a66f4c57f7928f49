/*
 * Runs the profile side menu: it shows the user's name and avatar from the terminal store, lists
 * the menu entries with their icons, and sends taps to the hosting activity. Each menu entry is
 * keyed by its string resource id, and `MenuAdapter.getItem` returns that id. `onItemClick` passes
 * it to `handleMenuItem`. That method checks the `SettingsStore` flags, opens the matching
 * fragment, closes the menu and stores the entry as the highlighted one. `refreshProfile` must be
 * called to fill in the header, because the constructor only wires up views and listeners.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import us.quarevel.client.activity.MainActivity;
import us.quarevel.client.activity.WebViewActivity;

/**
 * 侧边栏菜单
 */
public class ProfileMenuController implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final MainActivity activity;
    private final TerminalStore repository;
    private final ImageView avatarView;
    private final TextView nameView;
    private final ListView menuList;
    private final MenuAdapter menuAdapter;

    public ProfileMenuController(MainActivity activity, View profileView) {
        this.activity = activity;
        this.repository = TerminalStoreProvider.getInstance(activity);

        avatarView = (ImageView) profileView.findViewById(R.id.avatar);
        nameView = (TextView) profileView.findViewById(R.id.name);

        View editProfileView = profileView.findViewById(R.id.edit_profile);
        // `edit_profile` is the only view with this listener, so `onClick` does not check which
        // view was clicked.
        editProfileView.setOnClickListener(this);

        menuAdapter = new MenuAdapter(activity);
        menuList = (ListView) profileView.findViewById(R.id.menu_list);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);
    }

    /**
     * The name shown is first name plus a space plus last name. If both are empty, the result is "
     * ", which trims to nothing, so the account is shown instead.
     */
    public void refreshProfile() {
        UserInfo user = repository.getUserInfo();
        String name = user.getName() + " " + user.getLastName();
        if (name.trim().length() > 0) {
            nameView.setText(name);
        } else {
            // 没有姓名时显示账号 @ 之前的部分
            String account = user.getAccount();
            int atIndex = account == null ? -1 : account.indexOf('@');
            nameView.setText(atIndex >= 0 ? account.substring(0, atIndex) : account);
        }

        // Glide shows `default_avatar` until the avatar path has loaded.
        Glide.with(activity)
                .load(user.getAvatarPath())
                .placeholder(R.drawable.default_avatar)
                .into(avatarView);
    }

    /**
     * `item` is a string resource id from `MENU_ITEM_IDS`. The user-profile check comes first, so
     * when profiles are off, both settings and e-log get the `toast_default_eblog` message,
     * whatever the e-log flag says. A blocked item returns early: the menu stays open and the
     * highlight does not change.
     */
    public void handleMenuItem(int item) {
        if ((item == R.string.setting || item == R.string.e_log) && !SettingsStore.isUserProfileEnabled() /*关闭用户资料*/) {
            activity.showToast(R.string.toast_default_eblog, 1);
            return;
        } else if (item == R.string.e_log && !SettingsStore.isElogPermissionEnabled() /*关闭电子日志*/) {
            activity.showToast(R.string.toast_eblog_think_dsp, 1);
            return;
        } else if (item == R.string.run_details && !SettingsStore.isShowStateMileageEnabled() /*关闭状态、里程*/) {
            activity.showToast(R.string.toast_eblog_think_dsp, 1);
            return;
        }

        activity.showFragment(item);
        activity.hideMenu();

        // Routing opens its fragment but is never highlighted, so the last selectable entry stays
        // marked.
        if (item != R.string.routing) {
            // selectable menu item
            menuAdapter.setSelectedItem(item);
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // 编辑个人信息
        if (!SettingsStore.isUserProfileEnabled() /*关闭用户资料*/) {
            activity.showToast(R.string.toast_default_eblog, 1);
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "userProfile");
            // Request code 0 sends the result back to the hosting activity's `onActivityResult`.
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cast works because `MenuAdapter.getItem` returns the boxed resource id from
        // `MENU_ITEM_IDS`.
        int item = (Integer) parent.getItemAtPosition(position);
        handleMenuItem(item);
    }

    static class MenuAdapter extends BaseAdapter {
        /**
         * Sets the order of the rows, and each value is both the row label and the key passed to
         * `handleMenuItem`.
         */
        private static final int[] MENU_ITEM_IDS = new int[]{
                R.string.run_details,
                R.string.tracks,
                R.string.traffic_jams,
                R.string.dispatch,
                R.string.driver_score,
                R.string.e_log,
                R.string.setting,
                R.string.offline_map,
                R.string.routing};
        /**
         * Matched to `MENU_ITEM_IDS` by index. `getCount` uses `MENU_ITEM_IDS.length`, so only the
         * first nine icons are ever read.
         */
        private static final int[] ICON_RES_IDS = new int[]{
                R.drawable.state_icon,
                R.drawable.track_icon,
                R.drawable.traffic_jams,
                R.drawable.dispatch_icon,
                R.drawable.driver_score_icon,
                R.drawable.drive_log_icon,
                R.drawable.setting_icon,
                R.drawable.map_icon,
                R.drawable.routing,
                R.mipmap.menu_icon_extra
        };
        private final Context context;
        private final LayoutInflater inflater;
        /**
         * Decoded once in the constructor, so `getView` does not reload resources for each row.
         */
        private final Drawable[] icons;
        private final int selectedColor;
        private final int normalColor;
        /**
         * Holds a string resource id, not a position. It starts at 0 and matches no entry until
         * `setSelectedItem` is called.
         */
        private int selectedItem;

        public MenuAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            icons = new Drawable[ICON_RES_IDS.length];
            for (int i = 0; i < ICON_RES_IDS.length; ++i) {
                icons[i] = this.context.getResources().getDrawable(ICON_RES_IDS[i]);
            }

            selectedColor = context.getResources().getColor(R.color.white);
            normalColor = context.getResources().getColor(R.color.white_alpha_0x80);
        }

        /**
         * Does not redraw the list; the caller must call `notifyDataSetChanged`, as
         * `handleMenuItem` does.
         */
        public void setSelectedItem(int selected) {
            selectedItem = selected;
        }

        @Override
        public int getCount() {
            return MENU_ITEM_IDS.length;
        }

        @Override
        public Object getItem(int position) {
            return MENU_ITEM_IDS[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by the resource id from `getItem`.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused as is, so text, icon and background are all set again
            // below.
            if (view == null) {
                textView = (TextView) inflater.inflate(R.layout.view_menu_text, parent, false);
            } else {
                textView = (TextView) view;
            }

            int menuItem = MENU_ITEM_IDS[position];
            textView.setText(menuItem);
            textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], null, null, null);
            // Fully opaque white marks the selected entry, and the translucent white is used for
            // all others.
            textView.setBackgroundColor(menuItem == selectedItem ? selectedColor : normalColor);

            return textView;
        }
    }
}
