/*
 * Shows one point of interest, chosen by the "id" extra, and lets the user change its avatar,
 * name, alert mode, radius, tags and notes. onCreate wires the views and calls onRefresh, whose
 * query fills the shared poi field that every editor then reads. Alert and tag changes are sent
 * from here with PoiUpdateTask. Name, radius and notes go to separate activities, whose RESULT_OK
 * replies are copied into poi in onActivityResult. The avatar runs a chain of activity results:
 * pick or take a photo, crop it into a private file, then upload that file. After each accepted
 * change, refreshPoiViews redraws the fields from poi.
 */
package us.quarevel.client.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AndroidUtils;
import unnamed.ApiCallback;
import unnamed.AvatarUploadTask;
import unnamed.ImageLoader;
import unnamed.ListDialog;
import unnamed.PoiQueryTask;
import unnamed.PoiUpdateTask;
import unnamed.ChoiceDialog;
import unnamed.StorageUtils;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.net.result.PoiQueryResult;
import us.quarevel.client.view.PullDownRefreshView;

/**
 * Handles the six edit buttons and pull-down refresh, which reloads the point from the server.
 */
public class PoiActivity extends TrackedActivity implements View.OnClickListener, PullDownRefreshView.RefreshListener {

	/**
	 * onActivityResult switches on these request codes to continue the avatar chain. The literal 3
	 * used by the notes editor is switched on there as well.
	 */
	private static final int UPLOAD_AVATAR_REQUEST_CODE = 200;
	private static final int REQUEST_TAKE_PHOTO_CODE = 201;
	private static final int CROP_IMAGE_REQUEST_CODE = 202;
	private static final int POI_RADIUS_REQUEST_CODE = 2;
	private static final int POI_NAME_REQUEST_CODE = 1;

	private TextView titleView;
	private PullDownRefreshView refreshView;
	private View loadingView;
	private View contentView;

	private String[] alertOptions;

	private ImageView avatarView;
	private TextView nameView;
	private TextView addressView;
	private TextView alertView;
	private TextView radiusView;
	private TextView tagCountView;
	private LinearLayout buttonBarTop;
	private LinearLayout buttonBarBottom;

	/**
	 * Shared store from TerminalStoreProvider. This screen merges server results and accepted
	 * edits into it, and reads the unit setting and owner names from it.
	 */
	private TerminalStore poiManager;

	/**
	 * Comes from the "id" extra and is 0 when the extra is absent. Every query and update carries
	 * it.
	 */
	private int poiId;
	/**
	 * Stays null until a query returns a point. onCancel uses that null to decide whether to keep
	 * the loading view up.
	 */
	private PoiQueryResult.Poi poi;
	/**
	 * Set true only by the default-avatar option. uploadAvatar then sends the bundled picture
	 * instead of the cropped file.
	 */
	private boolean useDefaultAvatar;

	/**
	 * Both bars take one visibility, so they always show and hide together.
	 */
	private void setButtonBarVisible(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		buttonBarTop.setVisibility(visibility);
		buttonBarBottom.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.poi_button_avatar:
				// The source dialog opens only if checkPermissions returns true for both storage
				// and camera. Otherwise this tap goes no further here.
				if (AndroidUtils.checkPermissions(this, 
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA)) {
					showAvatarSourceDialog();
				}
				break;
			case R.id.poi_button_name:
				openNameEditor();
				break;
			case R.id.poi_button_alert:
				showAlertOptionsDialog();
				break;
			case R.id.poi_button_radius:
				openRadiusEditor();
				break;
			case R.id.poi_button_tags:
				showTagsDialog();
				break;
			case R.id.poi_button_notes:
				openNotesEditor();
				break;
		}
	}

	/**
	 * Turns a file path into a MediaStore content URI for the crop intent. A row whose DATA column
	 * matches gives the external images base URI with the row id appended, so id 57 gives a path
	 * ending in /57. With no matching row, a new row is inserted if the file exists. Otherwise the
	 * result is null.
	 */
	private Uri getMediaUri(File imgFile) {
		Uri mediaUri = null;
		String path = imgFile.getAbsolutePath();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.ImageColumns._ID},
				MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] {path}, null);
		if (null != cursor && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			mediaUri = Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imgFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, path);
				mediaUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// The cursor is closed after either branch, because the id has already been read.
		if (cursor != null) {
			cursor.close();
		}
		return mediaUri;
	}

	/**
	 * Starts the system crop action with a square 1:1 aspect and a 300 by 300 output. The crop is
	 * written to the private crop file that uploadAvatar reads. return-data false means the bitmap
	 * comes back as that file, not inside the result intent.
	 */
	private void cropImage(Uri imgUri) {
		System.out.println(imgUri.getPath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(getMediaUri(new File(imgUri.getPath())), "image/*");
		// From API 24, the crop app is granted read access to the content URI it is given.
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
				new File(StorageUtils.getPrivateDir(this), "dbj_tar.jpeg")));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
	}

	/**
	 * Fills the upload file and keeps a bitmap for display. For the default avatar, the drawable
	 * is decoded and saved as JPEG at quality 90. Otherwise the cropped file is decoded. Any
	 * decode or write failure shows the format-error toast, and nothing is sent.
	 */
	private void uploadAvatar() {
		final Bitmap avatar;
		if (useDefaultAvatar) {
			avatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
			if (avatar == null) {
				showToast(R.string.common_data_format_error, Toast.LENGTH_LONG);
				return;
			}
			// The upload sends dbj_tar.jpeg, so the default picture is written there first.
			try (FileOutputStream out = new FileOutputStream(new File(StorageUtils.getPrivateDir(this), "dbj_tar.jpeg"))) {
				avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				showToast(R.string.common_data_format_error, Toast.LENGTH_LONG);
				return;
			}
		} else {
			avatar = AndroidUtils.decodeUri(this, 
					Uri.fromFile(new File(StorageUtils.getPrivateDir(this), "dbj_tar.jpeg")));
			if (avatar == null) {
				showToast(R.string.common_data_format_error, Toast.LENGTH_LONG);
				return;
			}
		}

		// The bitmap is used only on success, so the error path recycles it. onCancel keeps it: a
		// re-login passes through onCancel before the request is retried.
		ApiCallback callback = new ApiCallback(this) {
			public void onData(CommonResult data) {
				// On success, the server's "avatar" field is stored, the local bitmap is shown at
				// once, and a broadcast tells the main screen to reload the point image.
				poiManager.setPoiAvatar(poiId, 0L, data.getAsJSONObject().optString("avatar"));
				avatarView.setImageBitmap(avatar);
				refreshPoiViews();
				Intent intent = new Intent("us.quarevel.client.main");
				intent.putExtra("action_update_poi_image", 0);
				sendBroadcast(intent);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				avatar.recycle();
			}

			@Override
			public void onSuccess(Object result) {
				onData((CommonResult) result);
			}
		};

		// The upload always sends the private crop file. setUserId is given the point id.
		AvatarUploadTask task = new AvatarUploadTask(this);
		task.setUserId(poiId);
		task.setAvatarFile(new File(StorageUtils.getPrivateDir(this), "dbj_tar.jpeg"));
		task.execute(callback);
	}

	/**
	 * Position 0 picks from the gallery, 1 takes a photo, and any other position uses the default
	 * avatar. Each branch sets useDefaultAvatar before the chain continues.
	 */
	private void showAvatarSourceDialog() {
		ListDialog.Callback callback = new ListDialog.Callback() {
			@Override
			public void onItemSelected(ListDialog dialog, int position) {
				if (position == 0) {
					useDefaultAvatar = false;
					Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
					photoIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(photoIntent, UPLOAD_AVATAR_REQUEST_CODE);
				} else if (position == 1) {
					useDefaultAvatar = false;
					// The old photo file is deleted first, so the camera writes a fresh one.
					File file = new File(StorageUtils.getPrivateDir(PoiActivity.this), "dbj_org.jpeg");
					file.delete();
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// From API 24 the camera receives a FileProvider content URI. Below that it
					// receives a plain file URI.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Build.VERSION.SDK_INT >= 24 
									? FileProvider.getUriForFile(PoiActivity.this,
									"us.quarevel.client.provider", file)
									: Uri.fromFile(file));
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CODE);
				} else {
					// This branch skips cropping: it deletes the photo file and uploads the
					// default picture at once.
					new File(StorageUtils.getPrivateDir(
							PoiActivity.this), "dbj_org.jpeg").delete();
					useDefaultAvatar = true;
					uploadAvatar();
				}
			}
		};
		new ListDialog.Builder(this).setCanceledOnTouchOutside(true).setCancelable(true)
				.setTitleRes(R.string.poi_pick_avatar_title).setListener(callback)
				.setItems(getResources().getStringArray(R.array.poi_avatar_options)).build().show();
	}

	private void showAlertOptionsDialog() {
		ListDialog.Callback callback = new ListDialog.Callback() {
			@Override
			public void onItemSelected(ListDialog dialog, int position) {
				// The update sends the current tids along with the new flags. poi itself changes
				// only after the server accepts.
				final PoiUpdateParams params = new PoiUpdateParams();
				params.setId(poiId);
				// Position 0 turns both alerts on, 1 turns both off, 2 is enter only, and 3 or
				// more is out only. refreshPoiViews applies the same mapping in reverse to pick
				// the label.
				switch (position) {
					case 0:
						params.setOutAlert(1);
						params.setEnterAlert(1);
						break;
					case 1:
						params.setOutAlert(0);
						params.setEnterAlert(0);
						break;
					case 2:
						params.setOutAlert(0);
						params.setEnterAlert(1);
						break;
					default:
						params.setOutAlert(1);
						params.setEnterAlert(0);
				}
				params.setTids(poi.getTids());

				ApiCallback callback = new ApiCallback(PoiActivity.this) {
					public void onData(CommonResult data) {
						poi.setOutAlert(params.getOutAlert());
						poi.setEnterAlert(params.getEnterAlert());
						refreshPoiViews();
					}

					@Override
					public void onSuccess(Object result) {
						onData((CommonResult) result);
					}
				};
				PoiUpdateTask task = new PoiUpdateTask(PoiActivity.this);
				task.setParams(params);
				task.execute(callback);
			}
		};
		new ListDialog.Builder(this).setCanceledOnTouchOutside(true).setCancelable(true)
				.setTitleRes(R.string.poi_alert_options_title).setListener(callback)
				.setItems(alertOptions).build().show();
	}

	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	/**
	 * Redraws every field from poi. Both flags 1 shows alertOptions[0], enter only shows [2], out
	 * only shows [3], and neither shows [1] with both button bars hidden.
	 */
	private void refreshPoiViews() {
		nameView.setText(poi.getName());
		addressView.setText(poi.getAddress());
		setButtonBarVisible(true);
		if (poi.getEnterAlert() == 1 && poi.getOutAlert() == 1) {
			alertView.setText(alertOptions[0]);
		} else if (poi.getEnterAlert() == 1) {
			alertView.setText(alertOptions[2]);
		} else if (poi.getOutAlert() == 1) {
			alertView.setText(alertOptions[3]);
		} else {
			alertView.setText(alertOptions[1]);
			setButtonBarVisible(false);
		}
		// units 0 means metric; otherwise the radius is shown in feet
		if (poiManager.getUnits() == 0) {
			radiusView.setText(
					getString(R.string.poi_radius_formatter, poi.getRadius()));
		} else {
			// For non-zero units the radius is multiplied by about 3.28, so a radius of 100 is
			// formatted as roughly 328.
			radiusView.setText(
					getString(R.string.poi_radius_formatter_miles, poi.getRadius() * 3.2799999713897705));
		}
		// The tag count is the size of the point's tids.
		tagCountView.setText(String.valueOf(poi.getTids().size()));
	}

	@Override
	public void onRefresh() {
		ApiCallback callback = new ApiCallback(this) {
			public void onData(PoiQueryResult data) {
				refreshView.reset();
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				poi = data.getPoi();
				if (poi != null) {
					ImageLoader.load(PoiActivity.this, poi.getAvatarPath(), avatarView);
					poiManager.mergePoiResult(poi);
					refreshPoiViews();
				}
			}

			@Override
			public void onCancel() {
				super.onCancel();
				// Cancel and error both end the pull animation. The loading view returns only when
				// nothing has loaded yet.
				refreshView.reset();
				if (poi == null) {
					loadingView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				// The base class reports the error first, then the cancel handling is reused.
				onCancel();
			}

			@Override
			public void onSuccess(Object result) {
				onData((PoiQueryResult) result);
			}
		};
		PoiQueryTask task = new PoiQueryTask(this);
		task.setPoiId(poiId);
		task.execute(callback);
	}

	/**
	 * Builds a multi-choice list of the "all" option plus the owner names, preselected from the
	 * names of the point's current tids.
	 */
	public void showTagsDialog() {
		final Map<String, String> ownerNames = poiManager.getOwnerNames();
		List<String> items = new ArrayList<>();
		items.add(getString(R.string.poi_tags_select_all_option));
		items.addAll(ownerNames.keySet());
		final String allItem = getString(R.string.poi_tags_select_all_option);
		Set<String> selection = poiManager.getTerminalNames(poi.getTids());
		// If every owner is already chosen, the selection is replaced by the "all" option alone.
		// With 3 owners all chosen, the dialog checks just "all" instead of three names.
		if (selection.size() == ownerNames.size()) {
			selection.clear();
			selection.add(allItem);
		}

		ChoiceDialog.Callback callback = new ChoiceDialog.Callback<String>() {
			@Override
			public void onSelectionConfirmed(ChoiceDialog<String> dialog,
					Set<String> selection) {
				final Set<String> tids = new HashSet<>();
				// "all" expands to every owner value. Otherwise each chosen name is mapped to its
				// value through ownerNames, and the set drops duplicates.
				if (selection.contains(allItem)) {
					tids.addAll(ownerNames.values());
				} else {
					for (String name : selection) {
						tids.add(ownerNames.get(name));
					}
				}

				final PoiUpdateParams params = new PoiUpdateParams();
				params.setId(poiId);
				params.setTids(tids);

				ApiCallback callback = new ApiCallback(PoiActivity.this) {
					public void onData(CommonResult data) {
						// After the server accepts, the new tids go into poi and the store, and
						// the tag count is redrawn.
						poi.setTids(tids);
						poiManager.mergePoiResult(poi);
						refreshPoiViews();
					}

					@Override
					public void onSuccess(Object result) {
						onData((CommonResult) result);
					}
				};
				PoiUpdateTask task = new PoiUpdateTask(PoiActivity.this);
				task.setParams(params);
				task.execute(callback);
			}
		};
		new ChoiceDialog.Builder<String>(this).setTitleRes(R.string.poi_tags_title)
				.setItems(items).setSelectedItems(selection).setCurrentItem(allItem)
				.setListener(callback).build().show();
	}

	/**
	 * Each editor gets the id, the current value in "data" and the tids. The cast picks the
	 * Serializable overload of putExtra.
	 */
	private void openRadiusEditor() {
		Intent intent = new Intent(this, PoiRadiusActivity.class);
		intent.putExtra("id", poiId);
		intent.putExtra("data", poi.getRadius());
		intent.putExtra("tids", (Serializable) poi.getTids());
		startActivityForResult(intent, POI_RADIUS_REQUEST_CODE);
		overridePendingTransition(R.anim.jump_enter, R.anim.jump_exit);
	}

	private void openNameEditor() {
		Intent intent = new Intent(this, PoiNameActivity.class);
		intent.putExtra("id", poiId);
		intent.putExtra("data", poi.getName());
		intent.putExtra("tids", (Serializable) poi.getTids());
		startActivityForResult(intent, POI_NAME_REQUEST_CODE);
		overridePendingTransition(R.anim.jump_enter, R.anim.jump_exit);
	}

	private void openNotesEditor() {
		Intent intent = new Intent(this, PoiNotesActivity.class);
		intent.putExtra("id", poiId);
		intent.putExtra("data", poi.getNote());
		intent.putExtra("tids", (Serializable) poi.getTids());
		// Request code 3 is matched by case 3 in onActivityResult.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.jump_enter, R.anim.jump_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts. An editor left with back returns RESULT_CANCELED, so poi is left
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case POI_NAME_REQUEST_CODE:
					// The editor has already saved the value on the server. Only the local copy
					// changes here.
					poi.setName(data.getStringExtra("data"));
					refreshPoiViews();
					break;
				case POI_RADIUS_REQUEST_CODE:
					// If the extra is missing, the radius becomes 0.
					poi.setRadius(data.getDoubleExtra("data", 0));
					refreshPoiViews();
					break;
				case 3:
					poi.setNote(data.getStringExtra("data"));
					refreshPoiViews();
					break;
				case UPLOAD_AVATAR_REQUEST_CODE:
					// Gallery result: reads the picked image's file path from its DATA column and
					// hands that file to the crop step. managedQuery leaves closing the cursor to
					// the activity.
					Cursor cursor = managedQuery(data.getData(), 
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					cropImage(Uri.fromFile(new File(cursor.getString(index))));
					break;
				case REQUEST_TAKE_PHOTO_CODE:
					// Camera result: the photo was written to the file passed as EXTRA_OUTPUT.
					cropImage(
							Uri.fromFile(
									new File(StorageUtils.getPrivateDir(this), "dbj_org.jpeg")));
					break;
				case CROP_IMAGE_REQUEST_CODE:
					// Crop result: the cropped image is in the private file, so the upload reads
					// that file rather than the default picture.
					useDefaultAvatar = false;
					uploadAvatar();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_activity);
		setupBackButton();

		titleView = (TextView) findViewById(R.id.common_title_text);
		titleView.setText(R.string.poi_title);

		refreshView = (PullDownRefreshView) findViewById(R.id.poi_content);
		loadingView = findViewById(R.id.poi_loading);
		// Loading and content views both stay hidden until the first query answers.
		loadingView.setVisibility(View.GONE);
		contentView = findViewById(R.id.poi_layout);
		contentView.setVisibility(View.GONE);

		Intent intent = getIntent();
		poiId = intent.getIntExtra("id", 0);
		poiManager = TerminalStoreProvider.getInstance(this);
		alertOptions = getResources().getStringArray(R.array.poi_alert_options);

		avatarView = (ImageView)findViewById(R.id.poi_avatar);
		nameView = (TextView) findViewById(R.id.poi_name);
		addressView = (TextView) findViewById(R.id.poi_address);
		alertView = (TextView) findViewById(R.id.poi_alerts);
		radiusView = (TextView) findViewById(R.id.poi_radius);
		tagCountView = (TextView) findViewById(R.id.poi_tags);
		buttonBarTop = (LinearLayout) findViewById(R.id.poi_button_bar_top);
		buttonBarBottom = (LinearLayout) findViewById(R.id.poi_button_bar_bottom);

		findViewById(R.id.poi_button_avatar).setOnClickListener(this);
		findViewById(R.id.poi_button_alert).setOnClickListener(this);
		findViewById(R.id.poi_button_tags).setOnClickListener(this);
		findViewById(R.id.poi_button_radius).setOnClickListener(this);
		findViewById(R.id.poi_button_name).setOnClickListener(this);
		findViewById(R.id.poi_button_notes).setOnClickListener(this);

		refreshView.setRectColor(getResources().getColor(R.color.on_line));
		refreshView.setOnPullDownRefreshListener(this);
		// The first load starts only after the views, id and store are set, because the callbacks
		// use all of them.
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
