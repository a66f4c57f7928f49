/*
 * Edits a point's name, capped at 20 characters, starting from the "data" extra. Confirming an
 * unchanged name closes the screen. A changed name is sent with PoiUpdateTask along with the
 * "tids" extra. Only on success is it saved in the store and returned in "data" with RESULT_OK.
 * Back closes without a result, so the caller receives RESULT_CANCELED. A confirm bar slides in
 * while the text is non-empty and not in error.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.Set;

import unnamed.ApiCallback;
import unnamed.PoiUpdateTask;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.view.EditText;

public class PoiNameActivity extends TrackedActivity implements TextWatcher, View.OnClickListener {

	private TextView titleView;
	private EditText nameEdit;
	private TextView countView;
	private View confirmBar;
	
	private String oldName;
	private Set<String> tids;
	private TerminalStore poiManager;
	private int poiId;

	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	private void saveName() {
		final String name = nameEdit.getText().toString();
		// An unchanged name makes no request and sets no result.
		if (name.equals(oldName)) {
			exitActivity();
		} else {
			PoiUpdateParams params = new PoiUpdateParams();
			params.setId(poiId);
			params.setName(name);
			params.setTids(tids);

			ApiCallback callback = new ApiCallback(this) {
				public void onData(CommonResult data) {
					// Runs only after the server accepts. The store and the returned extra both
					// get the new name.
					poiManager.setPoiName(poiId, name);
					Intent intent = new Intent();
					intent.putExtra("data", name);
					setResult(RESULT_OK, intent);
					exitActivity();
				}

				@Override
				public void onSuccess(Object result) {
					onData((CommonResult) result);
				}
			};
			PoiUpdateTask task = new PoiUpdateTask(this);
			task.setParams(params);
			task.execute(callback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_confirm:
				saveName();
				break;
		}
	}

	/**
	 * Slides the bar down by its own height over 200 ms. The visibility check stops the animation
	 * replaying when the bar is already hidden.
	 */
	private void hideConfirmBar() {
		if (confirmBar.getVisibility() == View.VISIBLE) {
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			anim.setDuration(200);
			confirmBar.startAnimation(anim);
			confirmBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The reverse slide, from one bar height below up into place.
	 */
	private void showConfirmBar() {
		if (confirmBar.getVisibility() != View.VISIBLE) {
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			anim.setDuration(200);
			confirmBar.startAnimation(anim);
			confirmBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter tracks the text length, so seven characters show "7/20".
		countView.setText(String.format("%1$d/20", s.length()));
		if (nameEdit.isInError()) {
			// Any error shown on the field is cleared as soon as the user edits.
			nameEdit.setError(null);
		}
		if (!(nameEdit.length() > 0) || nameEdit.isInError()) {
			hideConfirmBar();
		} else {
			showConfirmBar();
		}
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_layout);
		setupBackButton();

		titleView = (TextView) findViewById(R.id.common_title_text);
		titleView.setText(R.string.poi_name_title);
		nameEdit = (EditText) findViewById(R.id.user_name_edit);
		countView = (TextView) findViewById(R.id.user_name_count);
		confirmBar = findViewById(R.id.common_confirm);

		Resources resources = getResources();
		nameEdit.setErrorBackgroundColor(resources.getColor(R.color.pure_red));
		nameEdit.setErrorTextColor(resources.getColor(R.color.edit_error_hint_text));
		nameEdit.setErrorDrawable(resources.getDrawable(R.drawable.icon_error));

		nameEdit.addTextChangedListener(this);
		confirmBar.setOnClickListener(this);
		poiManager = TerminalStoreProvider.getInstance(this);

		Intent intent = getIntent();
		poiId = intent.getIntExtra("id", 0);
		oldName = intent.getStringExtra("data");
		// The caller puts the point's tid set here, and it is sent back unchanged with the update.
		tids = (Set<String>) intent.getSerializableExtra("tids");

		// The length filter is set before the old name is inserted, which keeps the counter within
		// 20.
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		nameEdit.setText(oldName);
		nameEdit.setSelection(nameEdit.length());
	}

}
