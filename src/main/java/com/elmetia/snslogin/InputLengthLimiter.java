/*
 * Keeps an EditText within a character limit and shows the remaining count in a companion
 * TextView. bindLengthLimit draws the counter once, installs a length filter, and adds a watcher
 * that redraws the counter after every change; updateCounterText fills the localized hint format
 * with the count and renders it as HTML.
 */
package com.elmetia.snslogin;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.res.AppResources;

public class InputLengthLimiter {

    /**
     * Read once at construction; it takes a single argument, either the remaining count or the
     * red-wrapped overflow count.
     */
    private String hintFormat;

    public InputLengthLimiter(Context context) {
        hintFormat = context.getString(AppResources.StringIds.charsLeftFormat);
    }

    private void updateCounterText(TextView counterText, String inputString, int limitLength) {
        // Example: with a limit of 10, text of 7 characters leaves 3, and text of 12 characters
        // gives -2, which takes the red branch.
        int numOfCharsLeft = limitLength - inputString.length();
        String desc;
        // The excess is shown as a positive number, so -2 is printed as 2 inside the red font tag.
        if (numOfCharsLeft < 0) {
            String errStartTag = "<font color=\"#ff0000\">";
            String errEndTag = "</font>";
            StringBuilder sb = new StringBuilder(errStartTag);
            sb.append(-numOfCharsLeft).append(errEndTag);
            desc = String.format(hintFormat, sb);
        } else {
            desc = String.format(hintFormat, numOfCharsLeft);
        }
        // Both branches are parsed as HTML, so any markup in the format text is rendered as well.
        counterText.setText(Html.fromHtml(desc));
    }

    public void bindLengthLimit(final EditText inputEdit, final TextView counterText, final int limitLength) {
        // The counter is drawn before the filter is installed, so initial text longer than the
        // limit still shows the red overflow count.
        updateCounterText(counterText, inputEdit.getText().toString(), limitLength);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(limitLength);
        // Replaces any filters the field already had with this single length filter.
        inputEdit.setFilters(filters);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounterText(counterText, s.toString(), limitLength);
            }
        });
    }
}
