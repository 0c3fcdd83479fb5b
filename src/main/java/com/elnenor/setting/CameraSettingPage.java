/*
 * Settings page that builds its views from a layout, loads each switch from stored settings in
 * SetData, and writes every switch change straight back to storage with an immediate save. Row
 * clicks go through one shared click listener, which records a stat and hands navigation to the
 * SettingSite, or starts sharing, cache clearing or a camera-permission request served by
 * CameraPatchPermissionCallback. The cache-size label is filled by a background load at start and
 * refreshed by ClearCacheConfirmListener after clearing. The constructor starts the page stat and
 * registers the event bus, and onClose ends both, so the two must stay paired.
 */
package com.elnenor.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.startup.VersionUtils;
import app.storage.AppPreferences;
import app.permission.PermissionHelper;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.BasePage2;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.CustomView.ModelChoseDialog;
import com.elnenor.setting.sites.SettingSite;
import com.elnenor.setting.widget.CustomDialogView;
import com.elnenor.setting.widget.PopupDialog;
import com.elnenor.setting.widget.SwitchView;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/*
 * 设置页
 * */
public class CameraSettingPage extends BasePage2<SettingSite>
{
	/**
	 * The switches are bound to the shared switchListener in initLayout and set from storage in
	 * SetData; each switch's view id selects the setting it writes.
	 */
	SwitchView syncPhotoSwitch;
	SwitchView selfMirrorSwitch;
	SwitchView watermarkSwitch;
	SwitchView videoQualitySwitch;
	SwitchView photoQualitySwitch;
	RelativeLayout watermarkSelectionLayout;
	RelativeLayout userModeLayout;
	RelativeLayout cameraPatchLayout;
	TextView userModeText;
	TextView watermarkSelectionText;
	TextView watermarkArrowText;
	/**
	 * Shows the cache size reported by the background load or by the clear-cache listener, which
	 * reads this field directly.
	 */
	TextView cacheSizeText;
	ImageView friendCircleIcon;
	ImageView wechatFriendIcon;
	ImageView sinaIcon;
	ImageView qqZoneIcon;
	ImageView qqIcon;
	TextView versionText;
	TextView versionYearText;
	LinearLayout versionArea;
	/**
	 * Runs the delayed reset of versionTapCount; its queue is emptied on every version-area tap,
	 * so only the reset from the last tap stays pending.
	 */
	Handler clickHandler = new Handler();
	/**
	 * Counts version-area taps that come within 600 ms of each other; the seventh such tap opens
	 * the model dialog.
	 */
	int versionTapCount = 0;

	/**
	 * Steps run in a fixed order: initLayout must run before initData, because the cache-size and
	 * version views that initData fills are only looked up in initLayout.
	 */
	public CameraSettingPage(Context context, BaseSite baseSite)
	{
		super(context, baseSite);
		this.site = (SettingSite) baseSite;
		onPageStartStat(R.string.相机设置页);
		registerEventBus();
		initLayout();
		initData();
	}

	private void initData()
	{
		getCacheSize();
		fillVersionInfo();
	}

	private void initLayout()
	{
		//实例化
		LayoutInflater inflater = LayoutInflater.from(getContext());

		//设置页面框架
		View mainLayout = inflater.inflate(R.layout.page_camera_setting_main, null, false);
		// On notched screens the top bar's top margin grows by the status bar height; the cast
		// requires the bar's parent in the layout to be a LinearLayout.
		if (ShareData.m_HasNotch)
		{
			RelativeLayout topbar_rl = mainLayout.findViewById(R.id.rl_top_bar);
			((LinearLayout.LayoutParams) topbar_rl.getLayoutParams()).topMargin += ShareData.m_realStatusBarHeight;
		}
		//设置标题
		TextView tvTitle = mainLayout.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.camera_setting);
		tvTitle.setTextColor(Color.parseColor("#222222"));
		tvTitle.setTextSize(18);
		//debug模式 五连击复制设备Token到剪贴板
		if (AppPreferences.isDebug(getContext()))
		{
			tvTitle.setOnClickListener(v -> {
				// The running tap count is kept in the title view's tag so it lasts between
				// clicks; the first tap finds no Integer tag and starts from 0.
				int count = 0;
				if (tvTitle.getTag() instanceof Integer)
				{
					count = (int) tvTitle.getTag();
				}
				count++;
				// On the fifth tap a dialog shows the stored device token with a button that
				// copies it to the clipboard, and the count restarts at 0, so another five taps
				// show the dialog again.
				if (count == 5)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("设备推送token：");
					String token = SettingStorage.getSettingInfo().getDeviceToken();
					builder.setMessage(token);
					builder.setPositiveButton("复制到剪切板", (dialog, which) -> {
						ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); // 获取系统剪贴板
						ClipData clipData = ClipData.newPlainText("Label", token); // 创建ClipData对象，并设置要复制的内容
						if (cm != null)
						{
							cm.setPrimaryClip(clipData); // 将ClipData内容放到系统剪贴板中
							Toast.makeText(getContext(), "已经保存到剪切板", Toast.LENGTH_SHORT).show();
						}
					});
					builder.show();
					count = 0;
				}
				v.setTag(count);
			});
		}
		//设置返回按钮
		mainLayout.findViewById(R.id.ic_back).setOnClickListener(v -> onBack());
		//main布局
		FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// mainLayout is added here, before the share icons and version views below are looked up
		// on the page itself, because findViewById on the page only finds views already attached
		// to it.
		addView(mainLayout, mainLp);

		syncPhotoSwitch = mainLayout.findViewById(R.id.sv_sync_photo);
		selfMirrorSwitch = mainLayout.findViewById(R.id.sv_self_mirror);
		watermarkSwitch = mainLayout.findViewById(R.id.sv_watermark_photo);
		videoQualitySwitch = mainLayout.findViewById(R.id.sv_quality_video);
		photoQualitySwitch = mainLayout.findViewById(R.id.sv_quality_photo);

		// One listener serves all five switches and tells them apart by view id.
		syncPhotoSwitch.setOnSwitchChangeListener(switchListener);
		selfMirrorSwitch.setOnSwitchChangeListener(switchListener);
		watermarkSwitch.setOnSwitchChangeListener(switchListener);
		videoQualitySwitch.setOnSwitchChangeListener(switchListener);
		photoQualitySwitch.setOnSwitchChangeListener(switchListener);

		watermarkSelectionLayout = mainLayout.findViewById(R.id.rl_watermark_photo_selection);
		watermarkSelectionLayout.setOnClickListener(clickListener);

		cameraPatchLayout = mainLayout.findViewById(R.id.rl_camera_patch);
		cameraPatchLayout.setOnClickListener(clickListener);

		userModeLayout = mainLayout.findViewById(R.id.rl_app_user_mode);
		userModeLayout.setOnClickListener(clickListener);
		userModeText = userModeLayout.findViewById(R.id.tv_app_user_mode);
		watermarkSelectionText = watermarkSelectionLayout.findViewById(R.id.tv_watermark_photo_selection);
		watermarkArrowText = watermarkSelectionLayout.findViewById(R.id.tv_watermark_photo_arrow);

		mainLayout.findViewById(R.id.rl_watermark_video_selection).setOnClickListener(clickListener);
		mainLayout.findViewById(R.id.feed_back).setOnClickListener(clickListener);
		mainLayout.findViewById(R.id.clear_cache).setOnClickListener(clickListener);

		cacheSizeText = mainLayout.findViewById(R.id.clear_cache_txt);

		mainLayout.findViewById(R.id.user_agreement).setOnClickListener(clickListener);
		mainLayout.findViewById(R.id.privacy_agreement).setOnClickListener(clickListener);
		//分享至好友
		friendCircleIcon = findViewById(R.id.ivFriendCircle);
		wechatFriendIcon = findViewById(R.id.ivWXFriend);
		sinaIcon = findViewById(R.id.ivSina);
		qqZoneIcon = findViewById(R.id.ivQQZone);
		qqIcon = findViewById(R.id.ivQQ);
		versionText = findViewById(R.id.tvVersion);
		versionYearText = findViewById(R.id.tvVersionYear);
		versionArea = findViewById(R.id.llVersionArea);
		friendCircleIcon.setOnClickListener(clickListener);
		wechatFriendIcon.setOnClickListener(clickListener);
		sinaIcon.setOnClickListener(clickListener);
		qqIcon.setOnClickListener(clickListener);
		qqZoneIcon.setOnClickListener(clickListener);
		versionArea.setOnClickListener(clickListener);
	}

	private void fillVersionInfo()
	{
		String suf = VersionUtils.getVersionSuffix();
		String appVersion = CommonUtils.GetAppVer(getContext()) + suf;
		if (AppPreferences.isDebug(getContext()))
		{
			// Debug builds show the fixed string 88.8.8 with the real version and its suffix in
			// parentheses.
			appVersion = "88.8.8(" + CommonUtils.GetAppVer(getContext()) + suf + ")";
		}
		versionText.setText(getContext().getString(R.string.setting_version, appVersion));
		// setLetterSpacing exists only from API 21, so older devices skip the spacing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			versionText.setLetterSpacing(0.2f);
		}
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// The year line is the device's current calendar year followed by fixed text, formatted
		// with an English locale so the digits are always ASCII.
		versionYearText.setText(String.format(Locale.ENGLISH, "%d 21 CAM", year));
	}

	//分享至好友
	private void shareToChannel(int channel)
	{
		// Builds a share request for the given channel and starts it with request code 1, which
		// onActivityResult_2 matches to show the result toast.
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.isAppBaseShareinfomation = true;
		//新浪
		if (channel != 1)
		{
			// Every channel except 1 shares as a URL; channel 1 leaves isShareUrl at its default.
			shareInfo.isShareUrl = true;
		}
		shareInfo.share_channel = channel;
		ShareDialogView.startShareIntent(getContext(), shareInfo, 1);
	}

	private void getCacheSize()
	{
		// The background size load reports through the event callback: params[0] is shown as text,
		// and null or empty params leave the label unchanged.
		MediaUtils.loadInBackground(new EventCenter.OnEventListener()
		{
			@Override
			public void onEvent(int what, Object[] params)
			{
				if (cacheSizeText != null && params != null && params.length > 0)
				{
					cacheSizeText.setText(params[0] + "");
				}
			}
		});
	}

	/**
	 * Shared click listener for every row and icon. It branches on the clicked view id, and most
	 * branches record a click stat before handing off to the site.
	 */
	private View.OnClickListener clickListener = v -> {
		switch (v.getId())
		{
			case R.id.user_agreement:
				onClickStat(R.string.相机设置_用户协议及隐私政策);
				site.openAgreement(getContext());
				break;
			case R.id.rl_camera_patch:
				PermissionHelper.requestCameraAndAudio(getContext(), new CameraPatchPermissionCallback(this));
				break;
			case R.id.rl_watermark_photo_selection:
				// Clicks are ignored while applyWatermarkState has the row marked unclickable,
				// that is, while the watermark switch is off.
				if (v.isClickable())
				{
					onClickStat(R.string.相机设置_选择水印);
					site.openWaterMark(getContext());
				}
				break;
			case R.id.rl_watermark_video_selection:
				onClickStat(R.string.相机设置_视频水印);
				site.openVideoWaterMark(getContext());
				break;
			case R.id.rl_app_user_mode:
				onClickStat(R.string.相机设置_相机模式);
				site.openSettingDetail(getContext());
				break;
			case R.id.feed_back:
				//反馈
				Activity activity = LiteFrameworkApp.getLiteApp().getActivity();
				// Feedback opens only when the app's current activity passes the validity check in
				// MediaUtils; otherwise the tap does nothing, and no stat is recorded.
				if (!MediaUtils.isActivityInvalid(activity))
				{
					onClickStat(R.string.相机设置_给程序猿留言);
					MediaUtils.openFeedbackPage(activity);
				}
				break;
			case R.id.clear_cache:
				onClickStat(R.string.相机设置_清理所有缓存);
				Context context = getContext();
				// The confirm button clears the cache and dismisses this dialog, and the cancel
				// button only dismisses it. Both listeners get the same PopupDialog instance.
				PopupDialog popupDialog = new PopupDialog(context);
				CustomDialogView customView = new CustomDialogView(context)
						.setMessage("是否确定清理APP的\n全部缓存？")
						.setConfirmButton("确定", new ClearCacheConfirmListener(this, popupDialog))
						.setCancelButton("取消", new DialogDismissListener(this, popupDialog));
				popupDialog.show2(v, customView, R.style.dialog_anim_style);
				break;
			case R.id.ivFriendCircle:
				// Each share icon passes its own fixed channel number to shareToChannel.
				shareToChannel(2);
				break;
			case R.id.ivWXFriend:
				shareToChannel(5);
				break;
			case R.id.ivQQ:
				shareToChannel(3);
				break;
			case R.id.ivQQZone:
				shareToChannel(4);
				break;
			case R.id.ivSina:
				shareToChannel(1);
				break;
			case R.id.llVersionArea:
				// Each tap cancels the pending reset and schedules a new one 600 ms later, so the
				// count only grows while taps come less than 600 ms apart. For example, seven
				// quick taps reach 7, which passes the > 6 test and opens the dialog.
				clickHandler.removeCallbacksAndMessages(null);
				clickHandler.postDelayed(() -> versionTapCount = 0, 600);
				versionTapCount++;
				if (versionTapCount > 6)
				{
					versionTapCount = 0;
					Context ctx = getContext();
					// The dialog is shown through the Activity's fragment manager, so it needs an
					// Activity context; with any other context the seventh tap only resets the
					// count.
					if (ctx instanceof Activity)
					{
						Activity act = (Activity) ctx;
						ModelChoseDialog dialog = new ModelChoseDialog();
						// The dialog's callback resets the stored setting info.
						dialog.setCallback(() -> SettingStorage.getSettingInfo().reset());
						dialog.show(act.getFragmentManager(), "chose_model");
					}
				}
				break;
			case R.id.privacy_agreement:
				//隐私协议
				site.openPrivacy(getContext());
				break;
		}
	};

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the code that shareToChannel passes to startShareIntent. For that
		// code, the OK and cancel results each show a toast, any other result code shows nothing,
		// and the call still returns true. Other request codes go to the base class.
		switch (requestCode)
		{
			//分享结果
			case 1:
				if (Activity.RESULT_OK == resultCode)
				{
					ToastUtil.show(getContext().getApplicationContext(), "分享成功", Toast.LENGTH_SHORT);
				} else if (resultCode == Activity.RESULT_CANCELED)
				{
					ToastUtil.show(getContext().getApplicationContext(), "取消分享", Toast.LENGTH_SHORT);
				}
				break;
			default:
				return super.onActivityResult_2(requestCode, resultCode, data);
		}
		return true;
	}


	@Override
	public void SetData(HashMap<String, Object> params)
	{
		// Settings are read again on every SetData call; if no SettingInfo is returned, the
		// switches and labels keep their current state. The sync switch reads its value from
		// SettingStorage directly, not from settingInfo.
		final SettingInfo settingInfo = SettingStorage.getSettingInfoWithContext(getContext());
		if (settingInfo != null)
		{
			syncPhotoSwitch.setSwitchState(SettingStorage.isSyncToAlbum());
			selfMirrorSwitch.setSwitchState(settingInfo.isSelfMirror());
			watermarkSwitch.setSwitchState(settingInfo.isWatermarkEnabled());
			videoQualitySwitch.setSwitchState(settingInfo.isVideoHighQuality());
			photoQualitySwitch.setSwitchState(settingInfo.isPhotoHighQuality());
			updateUserModeText(SettingStorage.getAppUserMode());
			// Brings the watermark selection row in line with the switch, so the row starts greyed
			// and unclickable when watermarks are off.
			applyWatermarkState(settingInfo.isWatermarkEnabled());
		}
	}

	/**
	 * Every toggle writes its setting and calls Save at once with the application context, so each
	 * change is saved on its own.
	 */
	private SwitchView.SwitchChangeAdapter switchListener = new SwitchView.SwitchChangeAdapter()
	{

		@Override
		public void onSwitchChangedWithView(boolean currentChecked, SwitchView view)
		{
			switch (view.getId())
			{
				case R.id.sv_sync_photo:
					SettingStorage.setSyncToAlbum(currentChecked);
					SettingStorage.getInstance().Save(MyApplication.getInstance());
					// Only turning sync on records a stat; turning it off records nothing.
					if (currentChecked)
					{
						onClickStat(R.string.相机设置_保存至我的相册);
					}
					break;
				case R.id.sv_self_mirror:
					SettingStorage.getSettingInfoWithContext(MyApplication.getInstance()).setSelfMirror(currentChecked);
					SettingStorage.getInstance().Save(MyApplication.getInstance());
					onClickStat(currentChecked ? R.string.相机设置_自拍镜像开 : R.string.相机设置_自拍镜像关);
					break;
				case R.id.sv_watermark_photo:
					SettingStorage.getSettingInfoWithContext(MyApplication.getInstance()).setWatermarkEnabled(currentChecked);
					SettingStorage.getInstance().Save(MyApplication.getInstance());
					// Turning the watermark off also disables and greys the watermark selection
					// row in the same step.
					applyWatermarkState(currentChecked);
					onClickStat(currentChecked ? R.string.相机设置_水印开 : R.string.相机设置_水印关);
					break;
				case R.id.sv_quality_photo:
					SettingStorage.getSettingInfoWithContext(MyApplication.getInstance()).setPhotoHighQuality(currentChecked);
					SettingStorage.getInstance().Save(MyApplication.getInstance());
					onClickStat(R.string.相机设置_画质选择);
					break;
				case R.id.sv_quality_video:
					SettingStorage.getSettingInfoWithContext(MyApplication.getInstance()).setVideoHighQuality(currentChecked);
					SettingStorage.getInstance().Save(MyApplication.getInstance());
					onClickStat(R.string.相机设置_输出高清视频开关);
					break;
			}
		}
	};


	@Override
	public void onBack()
	{
		site.backToHome(getContext());
	}

	@Override
	public void onClose()
	{
		// Ends the page stat and unregisters the event bus registered in the constructor.
		super.onClose();
		onPageEndStat(R.string.相机设置页);
		unregisterEventBus();
	}

	@Override
	public void onPagePause()
	{
		super.onPagePause();
	}

	@Override
	public void onPageResume()
	{
		super.onPageResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * 水印状态UI
	 */
	private void applyWatermarkState(boolean isEnabled)
	{
		watermarkSelectionLayout.setClickable(isEnabled);
		// The disabled colour is theme black at 20% opacity: 255 * 0.2 = 51. The variable is then
		// reused to hold the full ARGB colour with that alpha.
		int alpha = (int) (255 * 0.2f);
		if (isEnabled)
		{
			// The enabled state restores dark text and a grey arrow.
			watermarkSelectionText.setTextColor(Color.parseColor("#222222"));
			watermarkArrowText.setTextColor(Color.parseColor("#808080"));
		} else
		{
			alpha = ColorUtils.setAlphaComponent(ThemeColors.getBlack(), alpha);
			watermarkSelectionText.setTextColor(alpha);
			watermarkArrowText.setTextColor(alpha);
		}
	}

	@Override
	public void onAppUserModeChanged(@NonNull AppUserMode appUserMode)
	{
		// The base page handles the mode change first, then the mode label is refreshed.
		super.onAppUserModeChanged(appUserMode);
		updateUserModeText(appUserMode);
	}

	private void updateUserModeText(@NonNull AppUserMode appUserMode)
	{
		// Only female and male set a label; any other mode leaves the text as it was.
		if (appUserMode == AppUserMode.female)
		{
			userModeText.setText(R.string.app_user_mode_female);
		} else if (appUserMode == AppUserMode.male)
		{
			userModeText.setText(R.string.app_user_mode_male);
		}
	}
}
