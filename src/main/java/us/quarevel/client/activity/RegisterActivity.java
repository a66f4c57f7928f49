/*
 * Registers a new account from an email address. Typing clears any error and toggles the submit
 * panel. A tap on the panel runs submit(), which checks the address with EmailValidator and starts
 * RegisterTask. Success shows a long toast with the address and moves to the login screen, and the
 * back button goes to the same login screen.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ApiCallback;
import unnamed.EmailValidator;
import unnamed.RegisterTask;
import unnamed.TrackedActivity;

import us.quarevel.client.R;
import us.quarevel.client.net.result.CommonResult;

/**
 * Registration by email address. submitPanel acts as the submit control and slides in only while
 * the field has text and no error.
 */
public class RegisterActivity extends TrackedActivity
    implements TextWatcher, View.OnClickListener {
  private TextView titleView;
  private us.quarevel.client.view.EditText emailEdit;
  private View termsView;
  private View submitPanel;

  /**
   * Starts a new login screen and finishes this one, so back and a successful sign-up both land on
   * login instead of the previous screen.
   */
  private void returnToLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    finish();
    overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
  }

  private void openTerms() {
    // Hands the terms page to any app that handles ACTION_VIEW, normally a browser, and leaves
    // this screen open beneath it.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://mobile.vendor.example/Home/Terms"));
    startActivity(intent);
  }

  private void submit() {
    final String email = emailEdit.getText().toString();
    // A bad address sends no request. It marks the field and hides the panel, and the next edit
    // clears the mark again.
    if (!EmailValidator.isValid(email)) {
      emailEdit.setError(getText(R.string.invalid_email_address));
      hideSubmitPanel();
    } else {
      ApiCallback callback = new ApiCallback(this) {
        public void onRegistered(CommonResult result) {
          showToastWithDuration(getString(R.string.registered_successfully, email),
              Toast.LENGTH_LONG);
          returnToLogin();
        }

        @Override
        public void onSuccess(Object o) {
          onRegistered((CommonResult) o);
        }
      };

      RegisterTask task = new RegisterTask(this);
      // The email address is sent as the username, and the same string is used in the success
      // toast.
      task.setUsername(email);
      task.execute(callback);
    }
  }

  private void hideSubmitPanel() {
    // Slides the panel down by its own height over 200 ms. Because of the visibility check, calls
    // while it is already hidden do nothing.
    if (submitPanel.getVisibility() == View.VISIBLE) {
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
    // Slides the panel up from one panel-height below, and only when it is not already visible.
    if (submitPanel.getVisibility() != View.VISIBLE) {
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
    returnToLogin();
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.view_terms:
        openTerms();
        break;
      // The error_panel view is the submit control on this screen.
      case R.id.error_panel:
        submit();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    setupBackButton();

    titleView = (TextView) findViewById(R.id.title);
    emailEdit = (us.quarevel.client.view.EditText) findViewById(R.id.email);
    termsView = findViewById(R.id.view_terms);
    submitPanel = findViewById(R.id.error_panel);

    titleView.setText(R.string.register);
    Resources res = getResources();
    emailEdit.setErrorBackgroundColor(res.getColor(R.color.error_bq));
    emailEdit.setErrorTextColor(res.getColor(R.color.error_tq));
    emailEdit.setErrorDrawable(res.getDrawable(R.drawable.ic_error_16dp));
    emailEdit.addTextChangedListener(this);

    termsView.setOnClickListener(this);
    submitPanel.setOnClickListener(this);
  }

  /**
   * An edit first clears a shown error, and the panel then follows only the field's length: empty
   * hides it, and any text shows it.
   */
  public void afterTextChanged(Editable editable) {
    if (emailEdit.isInError()) {
      emailEdit.setError(null);
    }

    if (emailEdit.length() > 0 && !emailEdit.isInError()) {
      showSubmitPanel();
    } else {
      hideSubmitPanel();
    }
  }

  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

  public void onTextChanged(CharSequence sequence, int start, int before, int count) { }
}
