/*
 * Trims a decimal number as it is typed into an edit field. Each text change gets one correction
 * to the Editable. Because changing it calls afterTextChanged again, the corrections repeat until
 * the text passes every check.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 小数点输入过滤器
 */
public class DecimalInputWatcher implements TextWatcher {
    private int maxInteger; // the max-number allowed before decimal point.  -1 for no limit
    private int maxDecimal; //max decimal  -1 for no limit

    public DecimalInputWatcher(int maxInteger, int maxDecimal) {
        this.maxInteger = maxInteger;
        this.maxDecimal = maxDecimal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        filter(s);
    }

    private void filter(Editable s) {
        String value = s.toString();
        int indexOf = value.indexOf(".");
        // , 小数点前只可以有一个0
        if (indexOf == 0) {
            // ".5" becomes "0.5".
            s.insert(0, "0");
        } else if (value.equals("00")) {
            // "00" becomes "0".
            s.delete(1, 2);
        } else if (value.startsWith("0") && value.length() > 1 && (indexOf == -1 || indexOf > 1)) {
            // A leading zero is dropped unless the point comes right after it: "05" becomes "5",
            // but "0.5" stays.
            s.delete(0, 1);
        } else { // 限制小数点前或者后的位数
            if (indexOf >= 0 || maxInteger != -1) {
                if (indexOf < 0 && maxInteger != -1) {
                    if (value.length() > maxInteger) {
                        // With maxInteger 3 and no point, "1234" loses the character at index 3
                        // and becomes "123".
                        s.delete(maxInteger, maxInteger + 1);
                    }
                } else if (indexOf > maxInteger && maxInteger != -1) {
                    // With maxInteger 3, "1234.5" becomes "123.5".
                    s.delete(maxInteger, maxInteger + 1);
                } else if (value.length() - indexOf - 1 > maxDecimal && maxDecimal != -1) {
                    // Drops the first digit beyond maxDecimal: with maxDecimal 2, "1.234" has
                    // three decimals and loses index 4, giving "1.23". When both parts are too
                    // long, the integer part is trimmed first and the decimals on the repeated
                    // pass.
                    s.delete(indexOf + maxDecimal + 1, indexOf + maxDecimal + 2);
                }
            }
        }
    }


}
