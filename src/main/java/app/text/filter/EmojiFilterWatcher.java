/*
 * Filters an EditText's input as it is typed. When inserted text holds a character that
 * isEmojiChar flags, a toast is shown and the whole field is rewritten without those characters. A
 * field holding only whitespace is toasted and trimmed. After each edit, the optional listener
 * gets the same text with flagged characters removed, and blank text reported as empty.
 */
package app.text.filter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ToastUtil;

public class EmojiFilterWatcher implements TextWatcher
{
    public EditText editText;


    private OnTextFilteredListener listener;

    public EmojiFilterWatcher(EditText editText)
    {
        this.editText = editText;
    }

    /**
     * Scans one char at a time, so a character outside the Basic Multilingual Plane is caught
     * through its surrogate halves.
     */
    private boolean containsEmoji(CharSequence s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (isEmojiChar(c))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps every char that isEmojiChar accepts, in order; an empty or fully flagged input gives
     * an empty string.
     */
    private String stripEmoji(CharSequence s)
    {
        String emojiFree = "";
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!isEmojiChar(c))
            {
                emojiFree += c;
            }
        }

        return emojiFree;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        CharSequence inputStr = s.subSequence(start, start + count);
        // A pure deletion inserts nothing to filter; this check also ends the nested call that
        // setText("") triggers.
        if (count == 0)
        {
            return;
        }
        String str = editText.getText().toString();
        if(str.trim().length() == 0)
        {
            ToastUtil.show(editText.getContext(), editText.getContext().getString(R.string.not_input_plain_space));
            if(!str.equals(str.trim()))
            {
                str = str.trim();
                // setText re-enters this watcher; the trimmed text is empty, so that nested call
                // stops at the count check.
                editText.setText(str);
                editText.setSelection(str.length());
            }
            return;
        }
        if (containsEmoji(inputStr))
        {
            ToastUtil.show(editText.getContext(), editText.getContext().getString(R.string.not_input_emoji));

            // Only the inserted span decides whether to filter, but the whole text is stripped;
            // rewriting re-enters the watcher with text that has no flagged chars, and the cursor
            // is moved to the end because its old position no longer matches.
            String filtered = stripEmoji(s);
            editText.setText(filtered);
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (listener != null)
        {
            String text = s.toString();

            if (containsEmoji(s))
                text = stripEmoji(s);

            if(text.trim().length() == 0)
            {
                text = text.trim();
            }
            listener.onTextFiltered(text);
        }
    }

    public interface OnTextFilteredListener
    {
        void onTextFiltered(CharSequence text);
    }

    public void setListener(OnTextFilteredListener listener)
    {
        this.listener = listener;
    }


    /**
     * Flags any char outside the allowed set: control chars other than NUL, tab, LF and CR, the
     * whole surrogate range 0xD800–0xDFFF, 0x263A, and 0xFFFE/0xFFFF; e.g. 'a' (0x61) passes,
     * while each half of a surrogate pair is flagged.
     */
    public static boolean isEmojiChar(char codePoint)
    {
        return !(codePoint == 0x0 ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF) && (codePoint != 0x263A)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

}
