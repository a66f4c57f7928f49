/*
 * Runs the main screen after login: a sliding menu with a profile menu on the left and a terminal
 * list on the right, a map, and one swappable content fragment in info_container. onCreate checks
 * the Google services state; for 1 or 2 it only offers downloads and never builds the rest of the
 * screen, while 0 or 3 set up the menus, map, store and TerminalWatcher. The watcher pushes
 * terminal updates into onTerminalUpdate, which fans them out to both menus and the current
 * fragment. Broadcasts, new intents and menu picks all end in showFragment or in the logout path
 * back to LoginActivity.
 */
package us.quarevel.client.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fw.slidingmenu.SlidingMenu;

import unnamed.TrackedActivity;
import unnamed.ProfileMenuController;
import unnamed.TerminalPanel;
import unnamed.TerminalWatcher;
import unnamed.AlertMapFragment;
import unnamed.ControlFragment;
import unnamed.HelpFragment;
import unnamed.TerminalMapFragment;
import unnamed.PoiListFragment;
import unnamed.ActionDetailFragment;
import unnamed.TerminalSensorsFragment;
import unnamed.SettingsFragment;
import unnamed.TripReplayFragment;
import unnamed.TimelineFragment;
import unnamed.WebPageFragment;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.UserInfo;
import unnamed.MessageDialog;
import unnamed.ConfirmDialog;
import unnamed.ApiCallback;
import unnamed.LocationUtils;
import unnamed.LogoutRequest;
import unnamed.TrackersRequest;
import unnamed.MapCameraUpdate;
import unnamed.CameraUpdates;
import unnamed.MapController;
import unnamed.MapsLoader;
import unnamed.MapUiSettings;

import us.quarevel.client.R;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.LastinfoResult;
import us.quarevel.client.push.SocketIoService;
import us.quarevel.client.push.entity.S11;

public class MainActivity extends TrackedActivity implements TerminalWatcher.TerminalUpdateListener, SlidingMenu.OnOpenListener {
    private SlidingMenu slidingMenu;
    private FragmentManager fragmentManager;
    private MapController map;
    private LinearLayout infoLayout;
    private TextView infoText;
    /**
     * Always the activity itself; dialogs and the preferences lookup use it as their context.
     */
    private Context context = this;
    /**
     * The one fragment shown in info_container; showFragment replaces it and every screen-specific
     * call checks its type first.
     */
    private ControlFragment currentFragment;
    private TerminalWatcher refresher;
    /**
     * Remains null when onCreate takes a download-prompt branch, like refresher and both menu
     * controllers.
     */
    private TerminalStore session;
    private ProfileMenuController leftMenu;
    private TerminalPanel rightMenu;
    /**
     * Only assigned in onTerminalUpdate, and only while a fragment is attached, so it can lag
     * behind the watcher.
     */
    private LastinfoResult.Terminal selectedTerminal;
    /**
     * The S11 action taken from the latest intent's "data" extra; showFragment reads it when
     * building an ActionDetailFragment.
     */
    private S11.Action action;
    /**
     * Set once in onCreate and read again by DownloadConfirmListener to choose which packages to
     * fetch.
     */
    private int playServicesStatus;
    /* 处理主界面广播 */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 退出登录并返回登录界面
            if (intent.hasExtra("action_exit")) {
                // Clears only the stored password and persists the user before leaving, so the
                // login screen opens without it and shows the login_again message.
                String message = getString(R.string.login_again);
                UserInfo userInfo = session.getUserInfo();
                userInfo.setPassword("");
                session.updateUserInfo(userInfo);
                session.saveUser(MainActivity.this);
                TerminalMapFragment.tracking = false;

                NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notifyManager.cancelAll();

                Intent intent2login = new Intent(MainActivity.this, LoginActivity.class);
                intent2login.putExtra("message", message);
                startActivity(intent2login);
                finish();
            }
            /* 处理更换对象广播 */
            else if (intent.hasExtra("action_change")) {
                // The extra carries the terminal itself; its tid is compared with the store's
                // selected terminal so the right panel can mark it as current.
                LastinfoResult.Terminal terminal = (LastinfoResult.Terminal) intent.getSerializableExtra("action_change");
                // 与当前终端相同则标记为选中
                if (session.getSelectedTerminal().getTid().equals(terminal.getTid())) {
                    terminal.setSelected(true);
                }
                rightMenu.selectTerminal(terminal);
            }
            // 更新Poi图片
            else if (intent.hasExtra("action_update_poi_image")) {

                if (currentFragment instanceof PoiListFragment) {
                    ((PoiListFragment) currentFragment).reloadPois();
                }

            }
            /* 添加车辆 */
            else if (intent.hasExtra("action_add_terminal")) {
                // The map reloads the trackers itself; other screens reload them here, so the list
                // gets the new one's icon and address.
                if (currentFragment instanceof TerminalMapFragment) {
                    refreshFragment();
                } else {
                    new TrackersRequest(MainActivity.this).execute(new ApiCallback(MainActivity.this, false) {
                        @Override
                        public void onSuccess(Object data) {
                        }
                    });
                }
            }
        }
    };

    /**
     * <p>
     * 设置下载，并更新下载任务id值
     * </p>
     */
    private void enqueueDownload(SharedPreferences preferences, String url, String fileName, DownloadManager downloadManager) {
        // "<fileName>_id" holds the last download id for this file, with -1 meaning none. For
        // "GooglePlay" the key is "GooglePlay_id", and after an enqueue returning 42 a second key
        // "42" maps back to "GooglePlay".
        long downloadId = preferences.getLong(fileName + "_id", -1L);
        boolean runTask = isDownloadRunning(downloadId, downloadManager);
        // A pending or running task is not queued twice; the activity is finished at once instead.
        if (runTask) {
            closeActivity();
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file lands in the public Downloads directory as "<fileName>.apk".
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/com.trinea.download.file");
        downloadId = downloadManager.enqueue(request);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(fileName + "_id", downloadId);
        ed.putString(String.valueOf(downloadId), fileName);
        // commit() writes both keys synchronously before returning.
        ed.commit();
    }

    /**
     * <p>
     * 检查任务是否正在运行
     * </p>
     */
    private boolean isDownloadRunning(long downloadId, DownloadManager downloadManager) {
        // -1 is the default read in enqueueDownload when no id was ever saved, so no query runs.
        if (downloadId != -1L) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    // Only pending and running count as busy; successful, failed or paused
                    // downloads fall through and return false, so a new request gets queued.
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            showToastWithDuration("task has already runing", 300);
                            c.close();
                            return true;
                    }
                }
                // Closed on the non-busy path too, including an empty cursor.
                c.close();
            }
        }
        return false;
    }

    /**
     * <p>
     * 展示提示更新界面
     * </p>
     */
    private void showDownloadPrompt(String reason) {
        // Not cancelable, so the message must be acknowledged; that acknowledgement opens a
        // second, cancelable confirm dialog whose answer DownloadConfirmListener handles.
        MessageDialog dialog = new MessageDialog.Builder(context).setMessage(reason).setCancelable(false)
                .setListener(new MessageDialog.Callback() {
                    @Override
                    public void onResult(MessageDialog dialog) {
                        ConfirmDialog downloadDialog = new ConfirmDialog.Builder(context).setMessage("is download now ?").setCancelable(true)
                                .setListener(new DownloadConfirmListener()).build();
                        downloadDialog.show();
                    }
                }).build();
        dialog.show();
    }

    /**
     * <p>
     * 下载确认按钮回调
     * </p>
     */
    class DownloadConfirmListener implements ConfirmDialog.Callback {
        @Override
        public void onResult(ConfirmDialog dialog, boolean isPositive) {
            // Status 1 queues one package and status 2 queues three, each under its own preference
            // key; any other status queues nothing.
            if (isPositive) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                SharedPreferences sp = context.getSharedPreferences("Download", 0);
                switch (playServicesStatus) {
                    case 1:
                        String googlePlayServices_v = getResources().getString(R.string.google_play_services_url_v6);
                        enqueueDownload(sp, googlePlayServices_v, "GooglePlayServices", downloadManager);
                        break;
                    case 2:
                        String googlePlay = getResources().getString(R.string.google_play_url);
                        String googleServiceFramework = getResources().getString(R.string.googleservice_framework_url);
                        String googlePlayServices = getResources().getString(R.string.google_play_services_url_v7);
                        enqueueDownload(sp, googlePlay, "GooglePlay", downloadManager);
                        enqueueDownload(sp, googleServiceFramework, "GoogleServiceFramework", downloadManager);
                        enqueueDownload(sp, googlePlayServices, "GooglePlayService", downloadManager);
                        break;
                    default:
                        break;
                }
            }
            // Runs whatever the answer, so the activity finishes both after queuing and after a
            // refusal.
            closeActivity();
        }
    }

    /**
     * <p>
     * 关闭当前Activity
     * </p>
     */
    private void closeActivity() {
        finish();
    }

    /**
     * <p>
     * 右侧菜单打开时刷新终端列表
     * </p>
     */
    @Override
    public void onOpen() {
        // Registered through setSecondaryOnOpenListner in onCreate, so this fires for the
        // right-hand menu.
        rightMenu.refresh();
    }

    /**
     * <p>
     * 终端刷新回调
     * </p>
     */
    @Override
    public void onTerminalUpdate(LastinfoResult.Terminal lastInfo, boolean needZoom) {
        // The profile menu refreshes on every update; the right list only refreshes while it is
        // visible, and onOpen covers it when it opens later.
        leftMenu.refreshProfile();// 刷新侧边栏

        if (slidingMenu.isSecondaryMenuShowing()) {
            rightMenu.refresh();// 刷新右边列表
        }

        // Updates arriving while no fragment is attached are dropped, and selectedTerminal keeps
        // its old value.
        if (currentFragment != null && currentFragment.isAdded()) {
            this.selectedTerminal = lastInfo;
            currentFragment.onTerminalUpdate(selectedTerminal, needZoom);// 更新当前Fragment内容
        }

    }

    /**
     * <p>
     * 切换menu信息
     * </p>
     */
    public void selectMenu(int id) {
        showFragment(id);
        leftMenu.handleMenuItem(id);
    }

    /**
     * 以下是Fragment显示控制
     */
    public void showFragment(int id) {
        // id is a menu string resource, or -1 for an action detail. Two resource ids map to each
        // fragment, and the logout ids open a dialog while leaving fragmentClass null.
        Class<?> fragmentClass = null;

        switch (id) {
            case -1:// 车载活动
                fragmentClass = ActionDetailFragment.class;
                break;

            case R.string.offline_map:
            case R.string.menu_map:// 地图页面
                fragmentClass = TerminalMapFragment.class;
                break;

            case R.string.dispatch:
            case R.string.menu_poi:// poi地点
                fragmentClass = PoiListFragment.class;
                break;

            case R.string.run_details:
            case R.string.menu_sensor:// 实时参数
                fragmentClass = TerminalSensorsFragment.class;
                break;

            case R.string.tracks:
            case R.string.menu_replay:// 轨迹回放
                fragmentClass = TripReplayFragment.class;
                break;

            case R.string.e_log:
            case R.string.menu_timeline:// 我的轨迹
                fragmentClass = TimelineFragment.class;
                break;

            case R.string.driver_score:
            case R.string.menu_alert:// 我的报警
                fragmentClass = AlertMapFragment.class;
                break;

            case R.string.setting:
            case R.string.menu_setting:// 系统设置
                fragmentClass = SettingsFragment.class;
                break;
            case R.string.traffic_jams:
            case R.string.menu_help:// 使用帮助
                fragmentClass = HelpFragment.class;
                break;
            case R.string.routing:
            case R.string.menu_logout:// 退出系统
                // Only a positive answer sends the logout request; fragmentClass stays null, so
                // the current fragment is untouched.
                ConfirmDialog dialog;
                ConfirmDialog.Callback callback = new ConfirmDialog.Callback() {
                    @Override
                    public void onResult(ConfirmDialog dialog, boolean isPositive) {
                        if (isPositive) {
                            requestLogout();
                        }
                    }
                };
                dialog = new ConfirmDialog.Builder(this).setMessageRes(R.string.confirm_logout).setListener(callback).build();
                dialog.show();
                break;
            default:
                break;
        }

        // Picking the screen that is already shown does nothing, so its state is not reset.
        if (fragmentClass != null && (currentFragment == null || !currentFragment.getClass().equals(fragmentClass))) {
            try {
                ControlFragment fragment = (ControlFragment) fragmentClass.newInstance();
                if (fragment instanceof ActionDetailFragment) {
                    //判断经纬度是否为0,0则不跳转到ActionDetailFragment
                    if (action.getLatitude().longValue() == 0L && action.getLongitude().longValue() == 0L) {
                        showToast(R.string.alarm_detail_empty, 1000);
                        return;
                    }
                    ((ActionDetailFragment) fragment).setAction(action);
                }
                currentFragment = fragment;
            } catch (Exception e) {
                // A fragment that cannot be instantiated leaves the current screen as it was.
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.info_container, currentFragment);
            transaction.commit();
            // The watcher resumes after each switch so the new fragment receives updates.
            startRefresh();
        }
    }

    public LastinfoResult.Terminal getSelectedTerminal() {
        return selectedTerminal;
    }

    public void startRefresh() {
        refresher.resume();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    /**
     * Identical to closeMenu; both close whichever side menu is open.
     */
    public void hideMenu() {
        slidingMenu.showContent();
    }

    public void closeMenu() {
        slidingMenu.showContent();
    }

    public MapController getMap() {
        return map;
    }

    public LinearLayout getInfoLayout() {
        return infoLayout;
    }

    public TextView getInfoText() {
        return infoText;
    }

    /***** Activity生命周期 *****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 results carry a time range whose missing bounds default to 0; they are
        // applied only if a trip replay is current, and only a WebPageFragment receives the raw
        // result.
        if (resultCode == RESULT_OK && requestCode == 1) {
            long startTime = data.getLongExtra("start_time", 0L);
            long endTime = data.getLongExtra("end_time", 0L);

            if (currentFragment instanceof TripReplayFragment) {
                ((TripReplayFragment) currentFragment).setTimeRange(startTime, endTime);
            }

            if (currentFragment instanceof WebPageFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        /* 返回时通知地图页面 */
        if (currentFragment instanceof TerminalMapFragment) {
            ((TerminalMapFragment) currentFragment).setReturnedFromActivity(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first, then lets the fragment consume it, then asks the
        // left menu for the map. Only on the map does it send the task to the background instead
        // of finishing.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        if (currentFragment.onBackPressed()) {
            return;
        }
        if(!(currentFragment instanceof TerminalMapFragment)){
            leftMenu.handleMenuItem(R.string.menu_map);
        }
        else{
            moveTaskToBack(true);
        }
    }

    /**
     * <p>
     * 向服务器发送退出请求
     * </p>
     */
    private void requestLogout() {
        // The password is cleared and saved only after the server reports success; a failed
        // request leaves the user logged in.
        ApiCallback callback = new ApiCallback(this) {
            public void onLogoutSuccess(CommonResult commonResult) {

                UserInfo userInfo = session.getUserInfo();
                userInfo.setPassword("");
                session.updateUserInfo(userInfo);
                session.saveUser(MainActivity.this);
                MainActivity.this.setResult(RESULT_OK);
                MainActivity.this.logout();

            }

            @Override
            public void onSuccess(Object result) {
                onLogoutSuccess((CommonResult) result);
            }
        };
        new LogoutRequest(this).execute(callback);
    }

    /**
     * <p>
     * 刷新地图页面
     * </p>
     */
    private void refreshFragment() {
        // Only the map fragment reloads trackers here; on other screens the call does nothing.
        if (currentFragment == null || !(currentFragment instanceof TerminalMapFragment)) {
            return;
        }
        ((TerminalMapFragment) currentFragment).refreshTrackers();
    }

    /**
     * <p>
     * 注销时动作
     * </p>
     */
    private void logout() {
        // Stops the push service and clears all notifications before opening LoginActivity, so
        // nothing arrives for the logged-out user.
        TerminalMapFragment.tracking = false;
        stopService(new Intent(this, SocketIoService.class));
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancelAll();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.stay, R.anim.top_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("us.quarevel.client.main");
        // Registered before the status switch, so it is registered on every path; this keeps the
        // unconditional unregisterReceiver in onDestroy balanced.
        registerReceiver(actionReceiver, actionFilter, "us.quarevel.client.permission.BROADCAST", null);

        setContentView(R.layout.activity_main);
        /* 检查谷歌服务状态 */
        playServicesStatus = LocationUtils.getGoogleServicesState(this);
        switch (playServicesStatus) {
            case 2:
                showDownloadPrompt("LACK_OF_GOOGLE_PLAY");
                break;
            case 1:
                showDownloadPrompt("LACK_OF_GOOGLE_PLAY_SERVICES");
                break;
            case 0:
            case 3:
                /** 实例化侧边栏 */
                slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
                slidingMenu.setFadeDegree(0.85f);
                slidingMenu.setMode(2);
                slidingMenu.setTouchModeAbove(0);
                slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
                slidingMenu.setSecondaryBehindOffsetRes(R.dimen.slidingmenu_offset);
                slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
                slidingMenu.setShadowDrawable(R.drawable.left_menu_shadow_right);
                slidingMenu.setSecondaryShadowDrawable(R.drawable.left_menu_shadow_left);
                slidingMenu.setContent(R.layout.frame__main_content);
                slidingMenu.setMenu(R.layout.frame__main_menu_left);
                slidingMenu.setSecondaryMenu(R.layout.frame__main_menu_right);
                slidingMenu.setSecondaryOnOpenListner(this);

                /* 实例化Fragment */
                fragmentManager = getSupportFragmentManager();
                // getMap() may return null, so the UI settings below are guarded.
                map = ((SupportMapFragment) (fragmentManager.findFragmentById(R.id.map_support))).getMap();
                /* 信息悬浮框 */
                infoLayout = (LinearLayout) findViewById(R.id.info_window);
                infoText = (TextView) findViewById(R.id.info_window_text);

                if (map != null) {// 界面控制
                    MapUiSettings settings = map.getUiSettings();
                    settings.setZoomControlsEnabled(false);
                    settings.setCompassEnabled(false);
                    settings.setMyLocationButtonEnabled(false);
                }

                // The initial camera is fixed at zoom 3; any failure here is printed and setup
                // continues.
                try {
                    MapsLoader.initialize(this);
                    MapCameraUpdate update = CameraUpdates.newLatLngZoom(new LatLng(44.667434692383f, -97.169197082520f),3.0f);
                    map.moveCamera(update);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /* 以下是初始化数据 */
                session = TerminalStoreProvider.getInstance(this);
                refresher = new TerminalWatcher(this, this);
                leftMenu = new ProfileMenuController(this, slidingMenu.getMenu());
                rightMenu = new TerminalPanel(this, slidingMenu.getSecondaryMenu());

                // Passes the launch intent through the same path as later intents, so a start
                // without "data" opens the map.
                onNewIntent(getIntent());
                break;
            default:
                break;
        }
        // Runs on every branch, including the download-prompt ones.
        requestPhonePermission();
    }

    /* 申请读取电话状态权限 */
    private void requestPhonePermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A missing "data" extra means a plain start; otherwise the action's tid must belong to a
        // stored terminal.
        action = (S11.Action) intent.getParcelableExtra("data");

        if (action == null) {
            leftMenu.handleMenuItem(R.string.menu_map);
        } else if (!session.hasTerminal(action.getTid())) {
            showToast(R.string.select_error_truck, 1);
        } else {
            // If an action detail is already shown it is updated in place, subject to the same 0,0
            // truncation test as showFragment; otherwise -1, the id that showFragment maps to
            // ActionDetailFragment, goes to the left menu.
            if (currentFragment != null && currentFragment instanceof ActionDetailFragment)
            {
                //判断经纬度是否为0,0则不跳转到ActionDetailFragment
                if (action.getLatitude().longValue() == 0L && action.getLongitude().longValue() == 0L) {
                    showToast(R.string.alarm_detail_empty,1000);
                }
                else {
                    ((ActionDetailFragment) currentFragment).setAction(action);
                    hideMenu();
                    startRefresh();
                }
            } else {
                leftMenu.handleMenuItem(-1);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both stay null after a download-prompt start, so the check keeps pause from failing
        // then.
        if (refresher != null && session != null) {
            session.saveUser(this);
            refresher.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A penalty above 60 forces the map to reload its trackers; the counter is reset on every
        // restart either way.
        if (SocketIoService.mismatchPenalty > 60) {
            refreshFragment();
        }
        SocketIoService.mismatchPenalty = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresher != null) {
            refresher.resume();
        }
    }

    public ControlFragment getCurrentFragment() {
        return currentFragment;
    }

}
