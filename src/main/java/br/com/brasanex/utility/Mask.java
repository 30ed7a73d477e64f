package br.com.brasanex.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks such as "(##)#####-####", where each '#' is a digit slot and every other
 * character is inserted as the user types.
 */
public class Mask {

    /**
     * Formats editText with mask whenever digits are added. Deleting, or setting text with the
     * same digits (such as the unmasked value), leaves the text as it is.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating = false;
            private String oldDigits = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String digits = s.toString().replaceAll("\\D", "");
                if (digits.length() <= oldDigits.length()) {
                    oldDigits = digits;
                    return;
                }
                String masked = applyMask(mask, digits);
                oldDigits = masked.replaceAll("\\D", "");
                if (!masked.equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(masked);
                    editText.setSelection(editText.getText().length());
                    isUpdating = false;
                }
            }
        };
    }

    /**
     * Removes the mask characters: "(11)98765-4321" becomes "11987654321".
     */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/() ]", "");
    }

    private static String applyMask(String mask, String digits) {
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= digits.length()) {
                break;
            }
            if (m == '#') {
                masked.append(digits.charAt(i));
                i++;
            } else {
                masked.append(m);
            }
        }
        return masked.toString();
    }
}
