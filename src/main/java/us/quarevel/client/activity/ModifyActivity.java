/*
 * Edits one text value passed in the "title" and "content" extras and returns the trimmed text as
 * "content" with RESULT_OK. Type 1 restricts input to phone-class keys and checks the result
 * against a decimal pattern and an upper bound before returning it.
 */
package us.quarevel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

import unnamed.TrackedActivity;
import unnamed.DecimalInputWatcher;

import us.quarevel.client.R;
import us.quarevel.client.view.ClearableEditText;

public class ModifyActivity extends TrackedActivity {

    private ClearableEditText input;

    private int inputType;

    private void initViews() {
        input = (ClearableEditText) findViewById(R.id.input);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.sub_title)).setText(intent.getStringExtra("title"));
        input.setText(intent.getStringExtra("content"));

        // Missing or unknown types leave the field unrestricted and skip both checks.
        inputType = intent.getIntExtra("type", 0);
        switch (inputType) {
            case 1:
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.addTextChangedListener(new DecimalInputWatcher(-1, 2));
                break;
            default:
                break;
        }

        TextView done = (TextView) findViewById(R.id.abort);
        done.setText(R.string.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String result = input.getText().toString().trim();
                // Accepts positive decimals without leading or trailing zeros: "12.5" and "0.25"
                // pass, while "12.50", "007" and "0" are rejected.
                if (inputType == 1 && !Pattern.matches("([1-9]\\d*(\\.\\d*[1-9])?)|(0\\.\\d*[1-9])", result)) {
                    showToast(R.string.precision_input, 1);
                    return;
                }
                // Values that pass the pattern are still rejected above 999, so "999.5" fails.
                if (inputType == 1 && Float.parseFloat(result) > 999) {
                    showToast(R.string.precision_input, 1);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("content", result);
                // The result is set before onBackPressed so the caller receives it when the
                // activity closes.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        /* 设置返回建 */
        setupBackButton();
        initViews();
    }
}
