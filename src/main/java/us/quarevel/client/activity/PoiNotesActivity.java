/*
 * Edits a point's free-text note. It reuses the name editor's layout, in multi-line mode and
 * without a length cap. Confirming an unchanged note closes the screen. A changed note is sent
 * with PoiUpdateTask along with the "tids" extra. Only on success is it saved in the store and
 * returned in "data" with RESULT_OK. Back closes with RESULT_CANCELED, so the caller keeps its
 * copy. The confirm bar slides in while the text is non-empty and not in error.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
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

public class PoiNotesActivity extends TrackedActivity implements TextWatcher, View.OnClickListener {

	private TextView titleView;
	private EditText noteEdit;
	private TextView countView;
	private View confirmBar;

	private String oldNote;
	private Set<String> tids;
	private TerminalStore poiManager;
	private int poiId;

	/**
	 * Slides the bar down by its own height over 200 ms. The check skips the animation when the
	 * bar is already gone.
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
	 * The reverse slide, from one bar height below back into place.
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

	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	private void saveNote() {
		final String note = noteEdit.getText().toString();
		// An unchanged note makes no request and sets no result.
		if (note.equals(oldNote)) {
			exitActivity();
		} else {
			PoiUpdateParams params = new PoiUpdateParams();
			params.setId(poiId);
			params.setNote(note);
			params.setTids(tids);

			ApiCallback callback = new ApiCallback(this) {
				public void onData(CommonResult data) {
					// Runs only after the server accepts. The store and the caller's "data" extra
					// both get the new note.
					poiManager.setPoiNote(poiId, note);
					Intent intent = new Intent();
					intent.putExtra("data", note);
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
				saveNote();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Unlike the name editor, no counter is updated and no error is cleared here. The bar only
		// follows emptiness and the error state.
		if (!(noteEdit.length() > 0) || noteEdit.isInError()) {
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
		titleView.setText(R.string.poi_notes_title);
		noteEdit = (EditText) findViewById(R.id.user_name_edit);
		countView = (TextView) findViewById(R.id.user_name_count);
		confirmBar = findViewById(R.id.common_confirm);

		Resources resources = getResources();
		noteEdit.setErrorBackgroundColor(resources.getColor(R.color.pure_red));
		noteEdit.setErrorTextColor(resources.getColor(R.color.edit_error_hint_text));
		noteEdit.setErrorDrawable(resources.getDrawable(R.drawable.icon_error));

		// The shared layout's field is switched to multi-line so notes can span lines.
		noteEdit.setSingleLine(false);
		noteEdit.addTextChangedListener(this);
		confirmBar.setOnClickListener(this);
		poiManager = TerminalStoreProvider.getInstance(this);

		Intent intent = getIntent();
		poiId = intent.getIntExtra("id", 0);
		oldNote = intent.getStringExtra("data");
		// The caller puts the point's tid set here, and it is sent back unchanged with the update.
		tids = (Set<String>) intent.getSerializableExtra("tids");

		noteEdit.setText(oldNote);
		// The cursor is placed at the end of the old note, ready for appending.
		noteEdit.setSelection(noteEdit.length());
	}

}
