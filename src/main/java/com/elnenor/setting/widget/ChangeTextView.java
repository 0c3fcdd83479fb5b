/*
 * A text view that fakes letter spacing by inserting a no-break space between characters and
 * squeezing each space horizontally. The raw text is kept in a field, so getText returns the text
 * the caller set, not the padded text on screen. Calling setSpacing or setText rebuilds the
 * displayed span string from that raw text.
 */
package com.elnenor.setting.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ChangeTextView extends AppCompatTextView {
    private float spacing = 0f;
    private CharSequence text = "";

    public ChangeTextView(Context context) {
        super(context);
    }

    private void applySpacing() {
        if(text == null) return;
        final StringBuilder finalText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            finalText.append(text.charAt(i));
            if (i + 1 < text.length()) {
                finalText.append("\u00A0");
            }
        }
        SpannableString spannableString = new SpannableString(finalText.toString());
        if (finalText.toString().length() > 1) {
            for (int i = 1; i < finalText.toString().length(); i += 2) {
                // The width factor is (spacing + 1) / 10. The default spacing 0 gives 0.1, so each
                // gap is a tenth of a normal space; spacing 9 gives 1.0, a full-width space.
                spannableString.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // This calls super.setText directly, because the overridden setText would overwrite the
        // raw text with the padded text and pad it again.
        super.setText(spannableString, BufferType.SPANNABLE);
    }

    public float getSpacing() {
        return this.spacing;
    }

    public CharSequence getText() {
        return this.text;
    }

    public void setSpacing(float paramFloat) {
        this.spacing = paramFloat;
        applySpacing();
    }

    /**
     * Only the raw text is stored here; the BufferType argument is ignored, and the span text is
     * always applied as SPANNABLE.
     */
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }
}
