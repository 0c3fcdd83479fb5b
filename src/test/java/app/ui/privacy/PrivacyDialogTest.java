/*
 * Shows the privacy dialog from ShareConfig in a Robolectric activity, follows the agreement link
 * and presses authorize. The dialog is found again by view ids, and ShareConfig's stored flag is
 * read before and after the click.
 */
package app.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.share.ShareConfig;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the privacy dialog built by ShareConfig.createPrivacyDialog. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest
{
	@Test
	public void agreementLinkOpensTheWebPageAndAgreeStoresTheFlag()
	{
		// The framework app is created before the dialog is built.
		LiteFrameworkApp.getLiteApp().onCreate(RuntimeEnvironment.getApplication());
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacyDialog dialog = ShareConfig.createPrivacyDialog(act, null);
		dialog.show();
		// Idles the main looper so that the show has finished before the views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is unset before the user presses anything.
		assertFalse(ShareConfig.hasAgreedPrivacy());

		TextView text = dialog.findViewById(R.id.privacy_agreement);
		ClickableSpan[] links = ((Spanned)text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// The first clickable span in the agreement text is the agreement link.
		links[0].onClick(text);
		// The shadow activity records the intent that the click started.
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ShareConfig.agreementUrl, web.getStringExtra("loadUrl"));
		// The intent carries the agreement url under "loadUrl" and true under "loadtitle".
		assertTrue(web.getBooleanExtra("loadtitle", false));

		// One click on authorize both closes the dialog and stores the agreed flag.
		dialog.findViewById(R.id.privacy_authorize).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(ShareConfig.hasAgreedPrivacy());
	}
}
