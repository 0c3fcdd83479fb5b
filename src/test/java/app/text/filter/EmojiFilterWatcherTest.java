/*
 * Checks that EmojiFilterWatcher, attached to an EditText, strips emoji from the text as it is set
 * and passes the filtered text to its listener. It also checks which single chars isEmojiChar
 * accepts.
 */
package app.text.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiFilterWatcherTest
{
	@Test
	public void typedEmojiIsStrippedAndPlainTextKept()
	{
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		EmojiFilterWatcher watcher = new EmojiFilterWatcher(edit);
		// A one-element array, so that the lambda can store the text the listener receives.
		final CharSequence[] filtered = new CharSequence[1];
		watcher.setListener(text -> filtered[0] = text);
		edit.addTextChangedListener(watcher);

		// Both halves of the surrogate pair are removed, which leaves "abc" in the field and in
		// the listener's copy.
		edit.setText("ab\uD83D\uDE00c");
		assertEquals("abc", edit.getText().toString());
		assertEquals("abc", filtered[0].toString());

		// CJK text is kept unchanged.
		edit.setText("\u4F60\u597D");
		assertEquals("\u4F60\u597D", edit.getText().toString());
	}

	@Test
	public void emojiCharRanges()
	{
		// A lone high surrogate counts as emoji by itself, so a pair is caught by its first char.
		assertTrue(EmojiFilterWatcher.isEmojiChar('\uD83D'));
		assertTrue(EmojiFilterWatcher.isEmojiChar('\u263A'));
		assertFalse(EmojiFilterWatcher.isEmojiChar('a'));
		assertFalse(EmojiFilterWatcher.isEmojiChar('\n'));
		assertFalse(EmojiFilterWatcher.isEmojiChar('\u4F60'));
	}
}
