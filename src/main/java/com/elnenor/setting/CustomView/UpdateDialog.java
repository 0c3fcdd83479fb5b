/*
 * Shows the update prompt described by a server UpdateAppInfo. The card holds a title, a
 * "V"-prefixed version between two divider lines, a scrollable bullet list of change details, a
 * download button whose label and target come from the response, and a skip link. The constructor
 * builds all views once through initViews, which reads the response's retData and finally calls
 * applyForcedState with its update type; type 2 hides the skip row and makes the dialog
 * uncancelable. Download fires an ACTION_VIEW intent at the response's URL. Skip records the
 * offered version under the new_app_version tag before closing. show() swaps in a tinted capture
 * of the current top page as the backdrop.
 */
package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import java.util.List;

public class UpdateDialog extends SafeDialog implements View.OnClickListener
{
	private Activity activity;

	private LinearLayout dialogGroup;

	private TextView skipButton;

	private TextView downloadButton;

	private Bitmap background;

	private RelativeLayout rootLayout;

	private RelativeLayout buttonContainer;

	private RelativeLayout skipContainer;

	/**
	 * Server response behind every label, list item and action; each use reads it again through
	 * getData().getRetData().
	 */
	private UpdateAppInfo updateInfo;

	/**
	 * Becomes true only when the response's update type is 2. It then suppresses backdrop
	 * dismissal and cancelling.
	 */
	private boolean forced = false;

	public UpdateDialog(Activity context , UpdateAppInfo info)
	{
		super(context , ShareData.m_HasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);

		activity = context;

		updateInfo = info;

		initViews();
	}

	/**
	 * Runs ShareData.InitData on the context before constructing; calling the public constructor
	 * directly skips this step.
	 */
	public static UpdateDialog create(Activity context , UpdateAppInfo info)
	{
		ShareData.InitData(context);
		return new UpdateDialog(context , info);
	}

	protected void initViews()
	{
		rootLayout = new RelativeLayout(getContext());
		rootLayout.setClickable(true);
		rootLayout.setOnClickListener(this);
		rootLayout.setBackgroundResource(R.drawable.update_dialog_bg);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		this.setContentView(rootLayout);

		dialogGroup = new LinearLayout(activity);
		// A fixed resource id, which the logo's ABOVE rule below refers to.
		dialogGroup.setId(R.id.rl_update_dialog_group);
		dialogGroup.setOrientation(LinearLayout.VERTICAL);
		RoundRectDrawable bgDraw = new RoundRectDrawable();
		bgDraw.setFillColor(0xFFFFFFFF);
		bgDraw.setCornerRadius(ShareData.PxToDpi_xxhdpi(42), ShareData.PxToDpi_xxhdpi(42));
		dialogGroup.setBackground(bgDraw);
		// The card is clickable through this listener, so taps inside it are consumed and do not
		// reach the root's dismiss branch.
		dialogGroup.setOnClickListener(this);
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(930), ViewGroup.LayoutParams.WRAP_CONTENT);
		groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(dialogGroup, groupParams);

		ImageView logoView = new ImageView(activity);
		logoView.setBackgroundColor(Color.TRANSPARENT);
		logoView.setImageResource(R.mipmap.ic_launcher);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(228),
			ShareData.PxToDpi_xxhdpi(228));
		logoParams.addRule(RelativeLayout.ABOVE, R.id.rl_update_dialog_group);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParams.setMargins(0, 0, 0, ScreenScaleUtils.scaleByWidth1920Ratio(-114));
		rootLayout.addView(logoView, logoParams);

		TextView titleText = new TextView(activity);

		// Each text here is set only when its response value is non-null; otherwise the view stays
		// empty.
		if(updateInfo.getData().getRetData().getTitle().getVal() != null)
		{
			titleText.setText(updateInfo.getData().getRetData().getTitle().getVal());
		}

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setTextColor(0xFF333333);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(ScreenScaleUtils.scaleByWidth1080(66), ScreenScaleUtils.scaleByWidth1920Ratio(174), ScreenScaleUtils.scaleByWidth1080(66), 0);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialogGroup.addView(titleText, titleParams);

		// In the version row, the two weighted divider views split the width left beside the
		// version text equally, which keeps the text centered between two gray lines.
		LinearLayout versionGroup = new LinearLayout(activity);
		versionGroup.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.setMargins(ScreenScaleUtils.scaleByWidth1080(66), ScreenScaleUtils.scaleByWidth1920Ratio(26), ScreenScaleUtils.scaleByWidth1080(66), 0);
		dialogGroup.addView(versionGroup, messageParams);

		View left = new RelativeLayout(activity);
		left.setBackgroundColor(0xffe5e5e5);
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByWidth1920Ratio(2));
		backParams.weight = 1;
		backParams.setMargins(0, 0, ScreenScaleUtils.scaleByWidth1080(28), 0);
		backParams.gravity = Gravity.CENTER_VERTICAL;
		versionGroup.addView(left, backParams);

		TextView versionText = new TextView(activity);

		if(updateInfo.getData().getRetData().getVersion().getVal() != null)
		{
			// A version value of 3.2.0 is shown as V3.2.0.
			versionText.setText("V" + updateInfo.getData().getRetData().getVersion().getVal());
		}

		versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		versionText.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		versionParams.gravity = Gravity.CENTER;
		versionGroup.addView(versionText, versionParams);

		View right = new RelativeLayout(activity);
		right.setBackgroundColor(0xffe5e5e5);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenScaleUtils.scaleByWidth1920Ratio(2));
		rightParams.weight = 1;
		rightParams.setMargins(ScreenScaleUtils.scaleByWidth1080(28), 0, 0, 0);
		rightParams.gravity = Gravity.CENTER_VERTICAL;
		versionGroup.addView(right, rightParams);

		ListView list = new ListView(activity);
		list.setDivider(null);

		// Without details, the list gets no adapter and stays empty but keeps its fixed height.
		if(updateInfo.getData().getRetData().getDetails().getVal() != null)
		{
			list.setAdapter(new VersionAdapter(updateInfo.getData().getRetData().getDetails().getVal()));
		}

		// The fixed height makes a long change list scroll inside the card instead of stretching
		// it.
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(410));
		dialogParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialogParams.setMargins(ScreenScaleUtils.scaleByWidth1080(66), ScreenScaleUtils.scaleByWidth1920Ratio(42), ScreenScaleUtils.scaleByWidth1080(66), 0);
		dialogGroup.addView(list, dialogParams);

		// Its bottom margin starts at 0 because the skip row sits below it; applyForcedState adds
		// a bottom margin when that row is removed.
		buttonContainer = new RelativeLayout(activity);
		LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(798),
			ScreenScaleUtils.scaleByWidth1920Ratio(123));
		buttonGroupParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonGroupParams.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(68), 0, 0);
		dialogGroup.addView(buttonContainer, buttonGroupParams);

		downloadButton = new TextView(activity);
		downloadButton.setGravity(Gravity.CENTER);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		downloadButton.setTextColor(0xFFFFFFFF);
		downloadButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
		downloadButton.setOnClickListener(this);

		// The caption comes from the response; the URL in the same object is read only when the
		// button is tapped.
		if(updateInfo.getData().getRetData().getDownloadUrlBtn().getName() != null)
		{
			String btn = updateInfo.getData().getRetData().getDownloadUrlBtn().getName();
			downloadButton.setText(btn);
		}

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonContainer.addView(downloadButton, btnParams);
		// The skip row is a fixed-height container with the skip text centered in it, so the tap
		// area spans that height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(150));
		skipContainer = new RelativeLayout(activity);
		dialogGroup.addView(skipContainer, layoutParams);

		skipButton = new TextView(activity);
		skipButton.setGravity(Gravity.CENTER);
		String skip = getContext().getString(R.string.skip);
		skipButton.setText(skip);
		skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		skipButton.setTextColor(0xff808080);
		skipButton.setOnClickListener(this);
		RelativeLayout.LayoutParams unAuthLayoutParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(378) , RelativeLayout.LayoutParams.MATCH_PARENT);
		unAuthLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		skipContainer.addView(skipButton, unAuthLayoutParams);
		// Must run last, after buttonContainer and skipContainer exist, because the forced branch
		// changes both.
		applyForcedState(updateInfo.getData().getRetData().getUpdateType());
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// Backdrop taps close the dialog only when it is not forced. Taps on the card also reach
		// onClick but match none of the three branches.
		if(v == rootLayout)
		{
			if(!forced)
			{
				this.dismiss();
				this.cancel();
			}
		}

		if(v == downloadButton)
		{
			// With no URL, the tap does nothing. startActivity throws if no app can handle the
			// parsed Uri; that and any other failure end in a toast instead of a crash.
			if(updateInfo.getData().getRetData().getDownloadUrlBtn().getVal() != null)
			{

				try
				{
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(updateInfo.getData().getRetData().getDownloadUrlBtn().getVal()));
					activity.startActivity(i);
				}
				catch(Throwable e)
				{
					ToastUtil.show(activity , getContext().getString(R.string.installAppStore) , 1);
					e.printStackTrace();
				}

			}
		}

		// Skip can be tapped only when not forced, since forced mode hides its row. The version is
		// stored only when every step of the chain down to getVersion() is non-null; the dialog
		// closes either way.
		if(v == skipButton)
		{
			if(updateInfo != null
					&& updateInfo.getData() != null
					&& updateInfo.getData().getRetData() != null
					&& updateInfo.getData().getRetData().getVersion() != null)
			{
				String versionName = updateInfo.getData().getRetData().getVersion().getVal();
				TagMgr.SetTagValue(getContext() , "new_app_version" , versionName);
				TagMgr.getInstance().Save(getContext());
			}

			this.dismiss();
			this.cancel();
		}
	}

	@Override
	public void show()
	{
		// The top page is captured at show time so the tinted backdrop reflects the screen just
		// before the dialog appears.
		Bitmap bg = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(activity));

		if(bg != null)
		{
			// The return value of applyFakeGlass is ignored, so its effect is read from bg itself.
			// bg then replaces update_dialog_bg as the root background; without a capture, the
			// resource background stays.
			ImageEffects.applyFakeGlass(bg , CompatColorUtils.getColor(activity , R.color.black_10));
			background = bg;
			BitmapDrawable drawable = new BitmapDrawable(background);
			rootLayout.setBackground(drawable);
		}

		super.show();
	}

	/**
	 * Type 2 forces the update: the skip row is set GONE so it takes no space, and the button
	 * row's bottom margin grows from 0 to the 80 value to keep room under it. Type 1, for example,
	 * leaves forced false and the cancel settings untouched.
	 */
	private void applyForcedState(int forcedState)
	{
		if(forcedState == 2)
		{
			forced = true;
			skipContainer.setVisibility(View.GONE);
			// The margin is changed on the params object the row already holds, so no
			// setLayoutParams call is made.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
			lp.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(68), 0, ScreenScaleUtils.scaleByWidth1920Ratio(80));
			buttonContainer.invalidate();
		}

		if(forced)
		{
			this.setCancelable(!forced);
			this.setCanceledOnTouchOutside(!forced);
		}
	}

	/**
	 * Feeds the change-detail strings to the ListView, one row per string, in list order.
	 */
	class VersionAdapter extends BaseAdapter
	{
		private List<String> items;

		public VersionAdapter(List<String> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The position doubles as the id.
			return i;
		}

		@Override
		public View getView(int i , View view , ViewGroup viewGroup)
		{
			// Rows are built in code on first use and recycled afterwards; the holder kept in the
			// row's tag gives a reused row its TextView without rebuilding it.
			ViewHolder2 holder;
			View convertView = view;

			if(convertView == null)
			{
				holder = new ViewHolder2();

				LinearLayout layout = new LinearLayout(viewGroup.getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				convertView = layout;

				View dotView = new View(viewGroup.getContext());
				dotView.setBackgroundResource(R.drawable.dot_shape_15);
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15) , ScreenScaleUtils.scaleByWidth1920Ratio(15));
				// The top margin moves the dot down from the row's top edge toward the first text
				// line.
				dotParams.setMargins(0 , ScreenScaleUtils.scaleByWidth1920Ratio(20) , 0 , 0);
				layout.addView(dotView , dotParams);

				TextView text = new TextView(viewGroup.getContext());
				text.setLineSpacing(ScreenScaleUtils.scaleByWidth1920Ratio(21) , 0.7f);
				text.setGravity(Gravity.LEFT);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 15);
				text.setTextColor(Color.parseColor("#4c4c4c"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(ScreenScaleUtils.scaleByWidth1080(15) , 0 , 0 , ScreenScaleUtils.scaleByWidth1920Ratio(17));
				// Weight 1 lets the text take the width left after the dot, so long entries wrap
				// beside it.
				params.weight = 1;
				layout.addView(text , params);
				holder.label = text;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder2)convertView.getTag();
			}

			String content = items.get(i);

			if(!TextUtils.isEmpty(content))
			{
				holder.label.setText(content);
			}

			return convertView;
		}

		/**
		 * Holds the row's label view; it is attached as the row's tag when the row is first built.
		 */
		class ViewHolder2
		{
			private TextView label;
		}
	}
}
