/*
 * Signs the user in with an email account and password. Saved credentials from the terminal store
 * prefill both fields, and the login button slides in only while both fields hold text and neither
 * shows an error. A click checks the email format and a minimum trimmed password length of 6. If
 * both pass, SyncManager runs with the credentials, and once it finishes the socket service is
 * started and MainActivity replaces this screen. A message passed in the starting intent is shown
 * in a dialog.
 */
package us.quarevel.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import unnamed.MessageDialog;
import unnamed.SyncManager;
import unnamed.TerminalStoreProvider;
import unnamed.UserInfo;
import unnamed.EmailValidator;

import us.quarevel.client.R;
import us.quarevel.client.push.SocketIoService;
import us.quarevel.client.view.EditText;

public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private View forgetPasswordLink;
    private View loginButton;
    private TextView titleView;
    private View overlayView;

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
    }

    private void login() {
        // Both values are trimmed, so leading or trailing spaces neither count toward the length
        // check nor get sent.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // The email is checked first and only one field is marked per click, so a bad email hides
        // a too-short password until the email is corrected.
        if (!EmailValidator.isValid(username)) {
            usernameInput.setError(getText(R.string.invalid_account_format));
            hideLoginButton();
        } else if (password.length() < 6) {
            passwordInput.setError(getText(R.string.invalid_password_format));
            hideLoginButton();
        } else {
            // onFinished is the only path to the main screen here; if SyncManager never calls it,
            // this page stays open.
            new SyncManager(this, username, password, new SyncManager.Callback() {
                @Override
                public void onFinished() {

                    Intent serviceIntent = new Intent(LoginActivity.this, SocketIoService.class);

                    // The socket service is started before the main screen opens, and this
                    // activity then finishes so back does not return to login.
                    startService(serviceIntent);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
                }
            }).start();
        }
    }

    private void hideLoginButton() {
        if (loginButton.getVisibility() == View.VISIBLE) {
            // Slides the button down by its own height over 200 ms; GONE is set at once, so it
            // stops taking clicks while it animates.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(200);
            loginButton.startAnimation(animation);
            loginButton.setVisibility(View.GONE);
        }
    }

    private void showLoginButton() {
        if (loginButton.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            loginButton.startAnimation(animation);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher and Editable does not say which one changed, so only the
        // focused field's error is cleared.
        if (usernameInput.isFocused()) {
            if (usernameInput.isInError()) {
                usernameInput.setError(null);
            }
        } else if (passwordInput.isFocused()) {
            if (passwordInput.isInError()) {
                passwordInput.setError(null);
            }
        }
        if (usernameInput.length() > 0 && passwordInput.length() > 0 && !usernameInput.isInError() && !passwordInput.isInError()) {
            showLoginButton();
        } else {
            hideLoginButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                openForgetPassword();
                break;
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        titleView = (TextView) findViewById(R.id.title);
        overlayView = findViewById(R.id.view_overlay);
        usernameInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        forgetPasswordLink = findViewById(R.id.tv_forget_password);
        loginButton = findViewById(R.id.btn_login);

        findViewById(R.id.view_overlay).setVisibility(View.INVISIBLE);

        titleView.setText(R.string.login_title);

        Resources resources = getResources();

        usernameInput.setErrorBackgroundColor(resources.getColor(R.color.red_ffe6e7));
        usernameInput.setErrorTextColor(resources.getColor(R.color.red_ed5c66));
        usernameInput.setErrorDrawable(resources.getDrawable(R.mipmap.ic_error_tip));
        usernameInput.addTextChangedListener(this);

        passwordInput.setErrorBackgroundColor(resources.getColor(R.color.red_ffe6e7));
        passwordInput.setErrorTextColor(resources.getColor(R.color.red_ed5c66));
        passwordInput.setErrorDrawable(resources.getDrawable(R.mipmap.ic_error_tip));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.addTextChangedListener(this);
        // Prefilling calls setText, which fires afterTextChanged, so the button is already shown
        // when the screen opens if both saved values are non-empty.
        UserInfo userInfo = TerminalStoreProvider.getInstance(this).getUserInfo();
        usernameInput.setText(userInfo.getAccount());
        passwordInput.setText(userInfo.getPassword());
        // Puts the cursor after the prefilled account text.
        usernameInput.setSelection(usernameInput.length());

        overlayView.setOnClickListener(this);
        forgetPasswordLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Shows the message passed with the intent, if any, in a dialog.
        Intent intent = getIntent();
        if (intent.hasExtra("message")) {
            String message = intent.getStringExtra("message");
            new MessageDialog.Builder(this).setMessage(message).build().show();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
