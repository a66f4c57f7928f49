/*
 * Lets the user edit a point's radius and send it to the server. The intent carries the point id,
 * the radius in metres under "data", and a set of tids. The field shows the radius in metres, or
 * in feet when the store's units are not 0. Edits show or hide the slide-in submit panel, and a
 * tap on it runs submit(), which checks the range, converts feet to metres and starts the update
 * task. On success the new radius is saved in the store and returned as the "data" extra with
 * RESULT_OK.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Set;

import unnamed.ApiCallback;
import unnamed.PoiUpdateTask;
import unnamed.TerminalStore;
import unnamed.TerminalStoreProvider;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.net.request.params.PoiUpdateParams;
import us.quarevel.client.net.result.CommonResult;

public class PoiRadiusActivity extends TrackedActivity
    implements TextWatcher, View.OnClickListener {
  /**
   * Pattern "0" shows whole numbers only, so the field opens with the radius rounded, for example
   * 151.4 m as "151".
   */
  private static final DecimalFormat RADIUS_FORMAT = new DecimalFormat("0");

  private int poiId;
  private double originalRadius;
  private Set<String> tids;
  /**
   * Shared store; getUnits() == 0 selects metres, and any other value selects feet.
   */
  private TerminalStore poiManager;

  private TextView titleView;
  private us.quarevel.client.view.EditText radiusEdit;
  private TextView unitLabel;
  private View submitPanel;

  /**
   * Every exit from this screen goes through here, so the slide-right transition is always used.
   */
  private void closeActivity() {
    finish();
    overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
  }

  private void submit() {
    // Text that does not parse leaves radius at 0, which fails the lower bound in either unit, so
    // it gets the "too small" error instead of an exception.
    double radius = 0;
    String input = radiusEdit.getText().toString();
    try {
      radius = Double.parseDouble(input);
    } catch (Exception ignored) {
    }

    // Bounds are checked in the unit the user typed: 100 to 20,000,000 for metres and 300 to
    // 65,616,800 for feet. The feet bounds are the metre bounds times 3.28, and each failure marks
    // the field and hides the panel.
    if (poiManager.getUnits() == 0) {
      if (radius < 100) {
        radiusEdit.setError(getText(R.string.too_small_100m));
        hideSubmitPanel();
        return;
      }

      if (radius > 20000000) {
        radiusEdit.setError(getText(R.string.too_large_20000km));
        hideSubmitPanel();
        return;
      }
    } else {
      if (radius < 300) {
        radiusEdit.setError(getText(R.string.too_small_300ft));
        hideSubmitPanel();
        return;
      }

      if (radius > 65616800) {
        radiusEdit.setError(getText(R.string.too_large_65616800ft));
        hideSubmitPanel();
        return;
      }

      // feet to meters
      radius /= 3.28f;
    }

    // originalRadius is in meters. A change under 0.01, or the rounded text the field opened with,
    // counts as unchanged, so the screen closes with no request and no result set. Example: 151 m
    // is shown as "495" ft, and 495 / 3.28 gives about 150.91, which still counts as unchanged.
    if (Math.abs(radius - originalRadius) < 0.01f || input.equals(RADIUS_FORMAT.format(
        poiManager.getUnits() == 0 ? originalRadius : originalRadius * 3.28f))) {
      closeActivity();
    } else {
      // The request carries the radius in metres, for example 1000 ft / 3.28 ≈ 304.88 m.
      final PoiUpdateParams params = new PoiUpdateParams();
      params.setId(poiId);
      params.setRadius(radius);
      params.setTids(tids);

      ApiCallback callback = new ApiCallback(this) {
        public void onUpdated(CommonResult result) {
          // The store is updated only after the server accepts the change, so a failed request
          // leaves the local radius as it was.
          poiManager.setPoiRadius(poiId, params.getRadius());
          Intent data = new Intent();
          data.putExtra("data", params.getRadius());
          setResult(RESULT_OK, data);
          closeActivity();
        }

        @Override
        public void onSuccess(Object o) {
          onUpdated((CommonResult) o);
        }
      };

      PoiUpdateTask task = new PoiUpdateTask(this);
      task.setParams(params);
      task.execute(callback);
    }
  }

  private void hideSubmitPanel() {
    // Does nothing when the panel is already hidden, so repeated validation errors do not replay
    // the slide-down.
    if (submitPanel.getVisibility() == View.VISIBLE) {
      // Moves the panel down by its own height over 200 ms, then marks it GONE.
      TranslateAnimation animation =
          new TranslateAnimation(
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              1.0f);
      animation.setDuration(200);
      submitPanel.startAnimation(animation);
      submitPanel.setVisibility(View.GONE);
    }
  }

  private void showSubmitPanel() {
    if (submitPanel.getVisibility() != View.VISIBLE) {
      // Slides the panel up from one panel-height below its place.
      TranslateAnimation animation =
          new TranslateAnimation(
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              1.0f,
              TranslateAnimation.RELATIVE_TO_SELF,
              0.0f);
      animation.setDuration(200);
      submitPanel.startAnimation(animation);
      submitPanel.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    closeActivity();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.poi_radius_panel:
        submit();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poi_radius);
    setupBackButton();

    titleView = (TextView) findViewById(R.id.title);
    radiusEdit = (us.quarevel.client.view.EditText) findViewById(R.id.radius);
    unitLabel = (TextView) findViewById(R.id.unit);
    // This panel is the submit control. onClick sends its clicks to submit().
    submitPanel = findViewById(R.id.poi_radius_panel);

    Resources res = getResources();
    radiusEdit.setErrorBackgroundColor(res.getColor(R.color.error_bq));
    radiusEdit.setErrorTextColor(res.getColor(R.color.error_tq));
    radiusEdit.setErrorDrawable(res.getDrawable(R.drawable.ic_error_16dp));
    // The listener is added before setText below, so filling in the starting radius already fires
    // afterTextChanged and slides the panel in.
    radiusEdit.addTextChangedListener(this);
    // A plain number input type accepts digits only, so the user enters whole metres or feet.
    radiusEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

    submitPanel.setOnClickListener(this);

    poiManager = TerminalStoreProvider.getInstance(this);

    Intent intent = getIntent();
    poiId = intent.getIntExtra("id", 0);
    originalRadius = intent.getDoubleExtra("data", 0);
    tids = (Set<String>) intent.getSerializableExtra("tids");

    titleView.setText(R.string.poi_radius);

    if (poiManager.getUnits() == 0) {
      unitLabel.setText(R.string.m);
      radiusEdit.setText(RADIUS_FORMAT.format(originalRadius));
    } else {
      unitLabel.setText(R.string.ft);
      // The stored radius stays in metres, and feet are only shown, for example 151 m * 3.28 ≈
      // 495.28, shown as "495".
      radiusEdit.setText(RADIUS_FORMAT.format(originalRadius * 3.28f));
    }

    // Puts the cursor after the prefilled digits so the user can edit from the end.
    radiusEdit.setSelection(radiusEdit.length());
  }

  /**
   * Any edit clears a shown range error. The panel then appears only while the field holds text
   * and no error, so an emptied field hides it.
   */
  public void afterTextChanged(Editable editable) {
    if (radiusEdit.isInError()) {
      radiusEdit.setError(null);
    }

    if (radiusEdit.length() > 0 && !radiusEdit.isInError()) {
      showSubmitPanel();
    } else {
      hideSubmitPanel();
    }
  }

  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

  public void onTextChanged(CharSequence sequence, int start, int before, int count) { }
}
