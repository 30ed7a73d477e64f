// Stand-in for faranjit's CurrencyEditText (not served): an EditText that shows the digits typed as a Brazilian currency
// amount in cents, e.g. typing 1990 shows "19,90"; any other character set into it is dropped.
package faranjit.currency.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CurrencyEditText extends EditText {
    /**
     * At most 9 digits, so the amount in cents always fits in an int.
     */
    private static final int MAX_DIGITS = 9;

    private boolean formatting = false;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    // The number key listener filters out the separators, so filters are off
                    // while the formatted text is written.
                    InputFilter[] filters = s.getFilters();
                    formatting = true;
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), formatted);
                    s.setFilters(filters);
                    formatting = false;
                }
                setSelection(getText().length());
            }
        });
        if (getText().length() > 0) {
            setText(getText().toString());
        }
    }

    private static String format(String text) {
        String digits = text.replaceAll("\\D", "").replaceFirst("^0+", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        long cents = digits.isEmpty() ? 0 : Long.parseLong(digits);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0.00", symbols).format(BigDecimal.valueOf(cents, 2));
    }
}
