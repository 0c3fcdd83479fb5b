/*
 * A base Android service that takes upload, download and cancel commands through start intents,
 * runs each as a task and reports results by broadcast. onCreate fills the static paths and notify
 * action, makes the folders and builds one shared download manager. onStartCommand dispatches on
 * the "type" extra. Upload tasks wrap an AliyunStorage upload and download tasks go through the
 * shared StorageDownloadMgr; each task adds itself to a per-service list, which cancel commands
 * search by the "acid" extra, and removes itself when it finishes. Completion goes out on a fixed
 * action; progress, failure and error go out on the package-specific action.
 */
package cn.garmevio.storagesystemlibs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;
import cn.garmevio.tianutils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class AbsStorageService extends Service
{
	/**
	 * Set by onCreate through the overridable path getters; being static, they hold whatever the
	 * last created service wrote.
	 */
	protected static String STORAGE_PATH;
	protected static String STORAGE_TEMP_PATH;

	/**
	 * Shared by every service instance: built by the first onCreate and reused afterwards.
	 */
	protected static StorageDownloadMgr sDownloader;
	/**
	 * Live uploads: a task is added after its upload object is built and removed on success, on
	 * failure or by a cancel command.
	 */
	protected ArrayList<UploadTask> mUploadArr = new ArrayList<UploadTask>();
	protected ArrayList<DownloadTask> mDownloadArr = new ArrayList<DownloadTask>();
	/**
	 * Set in onCreate from the package name, so each app using this base gets only its own
	 * progress, fail and error broadcasts.
	 */
	public static String ACTION_NOTIFY_LOCAL;

	/**
	 * Root folder on external storage, one per package name; a subclass may override it before
	 * onCreate uses it.
	 */
	protected String GetStoragePath()
	{
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		return sdPath + ".POCO" + File.separator + getApplicationContext().getPackageName();
	}

	/**
	 * The root folder from GetStoragePath plus a "temp" subfolder.
	 */
	protected String GetStorageTempPath()
	{
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		return sdPath + ".POCO" + File.separator + getApplicationContext().getPackageName() + File.separator + "temp";
	}

	/**
	 * Hook for a subclass to supply its own AliyunStorage; UploadTask builds its uploads only
	 * through this method.
	 */
	protected AliyunStorage MakeAliyunStorage(Context context, StorageStruct str, AliyunStorage.Callback cb, IStorage iStorage)
	{
		return new AliyunStorage(context, str, cb, iStorage);
	}

	/**
	 * Backend handed to every new task; AliyunStorage asks it for upload credentials and callback
	 * data.
	 */
	public abstract IStorage GetIStorage();

	@Override
	public void onCreate()
	{
		// Set before any task exists, because every broadcast except completion uses this action.
		ACTION_NOTIFY_LOCAL = getApplicationContext().getPackageName() + ".MYMSG2";
		STORAGE_PATH = GetStoragePath();
		STORAGE_TEMP_PATH = GetStorageTempPath();
		CommonUtils.MakeFolder(STORAGE_PATH);
		CommonUtils.MakeFolder(STORAGE_TEMP_PATH);
		// Only the first service creation builds the downloader, so a recreated service keeps the
		// same manager and its download ids.
		if(sDownloader == null)
		{
			sDownloader = new StorageDownloadMgr(getApplicationContext());
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent carries no command, so only the default return happens.
		if(intent != null)
		{
			// A missing type defaults to 0, which matches no case and does nothing.
			int type = intent.getIntExtra("type", 0);
			switch(type)
			{
				//上传单个；
				case UPLOAD:
					ServiceStruct str = intent.getParcelableExtra("str");
					//the task registers itself in mUploadArr when it starts
					new UploadTask(getApplicationContext(), str, GetIStorage());
					break;
				case DOWNLOAD:
					str = intent.getParcelableExtra("str");
					//the task registers itself in mDownloadArr when it starts
					new DownloadTask(str, GetIStorage());
					break;
				case CANCEL_UPLOAD:
				{
					// Only the first task whose mAcId equals the acid is cancelled and dropped. A
					// missing acid defaults to 0.
					int acid = intent.getIntExtra("acid", 0);
					int size = mUploadArr.size();
					for(int i = 0; i < size; i++)
					{
						UploadTask task = mUploadArr.get(i);
						if(task.mStr.mAcId == acid)
						{
							task.Cancel();
							// The loop breaks right after the removal, so the shifted indexes and
							// the cached size are never used again.
							mUploadArr.remove(i);
							break;
						}
					}
					break;
				}
				case CANCEL_DOWNLOAD:
				{
					int acid = intent.getIntExtra("acid", 0);
					int size = mDownloadArr.size();
					for(int i = 0; i < size; i++)
					{
						DownloadTask task = mDownloadArr.get(i);
						if(task.mStr.mAcId == acid)
						{
							task.Cancel();
							// The same single-match rule as the upload cancel: the task is
							// cancelled through the shared manager and taken out of the list.
							mDownloadArr.remove(i);
							break;
						}
					}
					break;
				}
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The codes are distinct single bits. UPLOAD, DOWNLOAD and the two cancels arrive as the
	 * incoming "type"; the rest go out as the "type" of broadcasts.
	 */
	public final static int UPLOAD = 0x00000100;
	public final static int UPLOAD_SINGLE_PROGRESS = 0x00000200;
	public final static int UPLOAD_SINGLE_COMPLETE = 0x00000400;
	public final static int UPLOAD_SINGLE_FAIL = 0x00000800;
	public final static int UPLOAD_ERROR = 0x00001000;

	public final static int DOWNLOAD = 0x00010000;
	public final static int DOWNLOAD_SINGLE_PROGRESS = 0x00020000;
	public final static int DOWNLOAD_SINGLE_COMPLETE = 0x00040000;
	public final static int DOWNLOAD_SINGLE_FAIL = 0x00080000;
	public final static int DOWNLOAD_ERROR = 0x00100000;

	//取消上传，只取消单个
	public final static int CANCEL_UPLOAD = 0x00200000;

	//取消下载，只取消单个
	public final static int CANCEL_DOWNLOAD = 0x00400000;
	/**
	 * A fixed action that does not depend on the package, unlike ACTION_NOTIFY_LOCAL, so
	 * completion broadcasts are not limited to one app.
	 */
	public final static String ACTION_ONE_COMPLETE_NOTIFY_ALL = "cn.garmevio.storagesystem2016.MSG2";

	/**
	 * Sent when a task cannot start because required fields in the struct are null.
	 */
	protected void OnError(int msg, ServiceStruct str)
	{
		Intent intent = new Intent(ACTION_NOTIFY_LOCAL);
		intent.putExtra("type", msg);
		intent.putExtra("str", str);
		sendBroadcast(intent);
	}

	/**
	 * For uploads the progress is a percentage; for downloads it is whatever value the download
	 * manager passes on.
	 */
	protected void OnSingleProgress(int msg, ServiceStruct str, int progress)
	{
		Intent intent = new Intent(ACTION_NOTIFY_LOCAL);
		intent.putExtra("type", msg);
		intent.putExtra("str", str);
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}

	protected void OnSingleComplete(int msg, ServiceStruct str)
	{
		Intent intent = new Intent(ACTION_ONE_COMPLETE_NOTIFY_ALL);
		intent.putExtra("type", msg);
		intent.putExtra("str", str);
		sendBroadcast(intent);
	}

	protected void OnSingleFail(int msg, ServiceStruct str)
	{
		Intent intent = new Intent(ACTION_NOTIFY_LOCAL);
		intent.putExtra("type", msg);
		intent.putExtra("str", str);
		sendBroadcast(intent);
	}

	/**
	 * An upload of one ServiceStruct, kept in mUploadArr while it runs so that it can be cancelled
	 * by acid.
	 */
	protected class UploadTask
	{
		public final ServiceStruct mStr;
		public final IStorage mIStorage;
		public AliyunStorage mAli;

		public UploadTask(Context context, final ServiceStruct str, final IStorage iStorage)
		{
			mStr = str;
			mIStorage = iStorage;
			// Both path and user id are required; otherwise an error is broadcast, the task never
			// joins mUploadArr and no cancel can reach it.
			if(mStr.mPath != null && mStr.mUserId != null)
			{
				//进行上传
				mAli = MakeAliyunStorage(context, mStr, new AliyunStorage.Callback()
				{
					@Override
					public void onProgress(int currentSize, int totalSize, StorageStruct str)
					{
						// Float division gives a percentage: 2,500,000 of 5,000,000 bytes gives
						// 0.5 * 100 = 50, where integer division would stay at 0 until the end.
						OnSingleProgress(UPLOAD_SINGLE_PROGRESS, mStr, (int)(currentSize / (float)totalSize * 100));
					}

					@Override
					public void onFailure(StorageStruct str)
					{
						OnSingleFail(UPLOAD_SINGLE_FAIL, mStr);
						// Success and failure both take the task out of the list.
						IsAllComplete();
					}

					@Override
					public void onSuccess(StorageStruct str)
					{
						OnSingleComplete(UPLOAD_SINGLE_COMPLETE, mStr);
						IsAllComplete();
					}

					@Override
					public void onOtherFailure(StorageStruct str)
					{
						// The case where no upload could start (no usable upload info) is reported
						// as an ordinary single failure.
						onFailure(str);
					}

					public void IsAllComplete()
					{
						mUploadArr.remove(UploadTask.this);
					}
				}, mIStorage);
				// The callbacks arrive through a main-looper handler, so on the service's main
				// thread they cannot run before this add.
				mUploadArr.add(UploadTask.this);
			}
			else
			{
				OnError(UPLOAD_ERROR, mStr);
			}
		}

		public void Cancel()
		{
			mAli.Cancel();
		}
	}

	/**
	 * A download of one url through the shared manager, kept in mDownloadArr while it runs so that
	 * it can be cancelled by acid.
	 */
	protected class DownloadTask
	{
		public final ServiceStruct mStr;
		public final IStorage mIStorage;
		public int mDownloadId;

		public DownloadTask(ServiceStruct str, IStorage iStorage)
		{
			mStr = str;
			mIStorage = iStorage;
			if(mStr.mMyUrl != null)
			{
				// The resource carries the url as its thumb url and the acid as its id.
				StorageRes res = new StorageRes();
				res.m_type = 4;
				res.url_thumb = mStr.mMyUrl;
				res.m_id = mStr.mAcId;
				// The returned id is kept so that Cancel can stop this download in the shared
				// manager.
				mDownloadId = sDownloader.DownloadRes(res, false, new AbsDownloadMgr.Callback()
				{
					@Override
					public void OnProgress(int cmd, IDownload res, int progress)
					{
						OnSingleProgress(DOWNLOAD_SINGLE_PROGRESS, mStr, progress);
					}

					@Override
					public void OnComplete(int cmd, IDownload res)
					{
						//path now points to the downloaded file
						mStr.mPath = ((BaseRes)res).m_thumb.toString();
						OnSingleComplete(DOWNLOAD_SINGLE_COMPLETE, mStr);
						// Completion and failure both take the task out of the list.
						mDownloadArr.remove(DownloadTask.this);
					}

					@Override
					public void OnFail(int cmd, IDownload res)
					{
						OnSingleFail(DOWNLOAD_SINGLE_FAIL, mStr);
						mDownloadArr.remove(DownloadTask.this);
					}
				});
				mDownloadArr.add(DownloadTask.this);
			}
			else
			{
				OnError(DOWNLOAD_ERROR, mStr);
			}
		}

		public void Cancel()
		{
			// Cancels only by id; the task leaves the list through the cancel command's removal.
			sDownloader.CancelDownload(mDownloadId);
		}
	}
}
