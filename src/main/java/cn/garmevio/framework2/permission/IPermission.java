/*
 * Callback contract used by PermissionFactory: the caller supplies both explanation dialogs and
 * receives the final result.
 */
package cn.garmevio.framework2.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface IPermission
{
	/**
	 * @param grantResults permission granted 0, permission denied -1
	 */
	void OnResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults);

	/**
	 * The system request is made only when the implementation calls ok.Ok(); until then the
	 * request stays queued.
	 */
	void ShowPermissionTipDialog(@NonNull Activity activity, @NonNull String[] permissions, @NonNull IPermission.IOk ok);

	void ShowSettingTipDialog(@NonNull Activity activity, @NonNull String[] permissions, @NonNull IPermission.ICancelOk cancelOk);

	public static interface IOk
	{
		void Ok();
	}

	public static interface ICancelOk extends IOk
	{
		void Cancel();
	}

}
