/*
 * Lets the user request a password reset by email. The reset button slides in only while the email
 * field has text and no error. Clicking it validates the address locally: an invalid one marks the
 * field and hides the button, a valid one is sent through GetCodeRequest. On success a long toast
 * is shown and the page closes with a slide-out animation, the same exit the back button uses.
 */
package us.quarevel.client.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ApiCallback;
import unnamed.GetCodeRequest;
import unnamed.TrackedActivity;
import unnamed.EmailValidator;

import us.quarevel.client.R;
import us.quarevel.client.net.result.CommonResult;
import us.quarevel.client.view.EditText;

public class ForgetPasswordActivity extends TrackedActivity implements TextWatcher, View.OnClickListener {

    private EditText emailInput;
    private TextView titleView;
    private View resetButton;

    /**
     * Shared by the back button and a successful reset, so both leave with the same exit
     * animation.
     */
    private void closePage() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.top_out);
    }

    private void requestPasswordReset() {
        String email = emailInput.getText().toString();
        // The format is checked on click rather than while typing, so the button can be visible
        // for an address that will still be rejected here.
        if (!EmailValidator.isValid(email)) {
            emailInput.setError(getText(R.string.invalid_email_address_format));
            hideResetButton();
        } else {
            // Only success is overridden; on any other outcome ApiCallback's inherited behaviour
            // runs and this page stays open.
            ApiCallback callback = new ApiCallback(this) {
                public void onResult(CommonResult result) {
                    showToast(R.string.account_reset_password_prompt, Toast.LENGTH_LONG);
                    closePage();
                }

                @Override
                public void onSuccess(Object data) {
                    onResult((CommonResult) data);
                }
            };
            GetCodeRequest request = new GetCodeRequest(this);
            request.setCode(email);
            request.execute(callback);
        }
    }

    private void hideResetButton() {
        if (resetButton.getVisibility() == View.VISIBLE) {
            // Slides the button down by its own height, Y going from 0 to 1 times its height over
            // 200 ms; GONE is set at once, so the button stops taking clicks while the animation
            // still plays.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(200);
            resetButton.startAnimation(animation);
            resetButton.setVisibility(View.GONE);
        }
    }

    private void showResetButton() {
        // The visibility guard keeps each keystroke from restarting the slide-in once the button
        // is already shown.
        if (resetButton.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            resetButton.startAnimation(animation);
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears an earlier error first, so the check below sees the field as valid and
        // brings the button back as soon as it has text.
        if (emailInput.isInError()) {
            emailInput.setError(null);
        }
        if (emailInput.length() > 0 && !emailInput.isInError()) {
            showResetButton();
        } else {
            hideResetButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                requestPasswordReset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setupBackButton();
        titleView = (TextView) findViewById(R.id.title);
        emailInput = (EditText) findViewById(R.id.et_email);
        // Showing or hiding the reset button adds or removes the reset action.
        resetButton = findViewById(R.id.btn_reset);
        titleView.setText(R.string.account_forget_password_title);
        Resources resources = getResources();
        emailInput.setErrorBackgroundColor(resources.getColor(R.color.red_ffe6e7));
        emailInput.setErrorTextColor(resources.getColor(R.color.red_ed5c66));
        emailInput.setErrorDrawable(resources.getDrawable(R.mipmap.ic_error_tip));
        emailInput.addTextChangedListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
