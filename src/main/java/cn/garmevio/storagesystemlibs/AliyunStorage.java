/*
 * Uploads one local file to Alibaba Cloud OSS on a background thread and reports progress and the
 * result to a Callback on the main thread. The constructor starts the thread at once: it gets
 * upload info from IStorage, puts a federation token on the shared OSSClient, chooses a simple or
 * a resumable request by file size, writes the result URLs into the StorageStruct and starts the
 * async upload. SDK callbacks become Messages that MyHandler passes to the Callback. Cancel and
 * the thread's start step hold the same object lock and share mIsCancel, so a cancel that comes
 * first stops the request from starting.
 */
package cn.garmevio.storagesystemlibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.util.HashMap;

public class AliyunStorage
{
	protected final Callback mCb;
	protected final IStorage mIStorage;
	protected final StorageStruct mStr;
	/**
	 * Handle of the running SDK request; set under the lock by the upload thread and cleared by
	 * Cancel.
	 */
	protected OSSAsyncTask mTask;
	protected boolean mIsCancel; //防止先cancel后再网络请求，拿到uploadtoken然后上传
	/**
	 * Message codes that the upload thread sends and MyHandler reads.
	 */
	public static final int PROGRESS = 1;
	public static final int SUCCESS = 2;
	public static final int FAILURE = 4;
	public static final int OTHER_FAILURE = 8;

	/**
	 * One client shared by every instance, made lazily by GetOSS; each upload replaces its
	 * credential provider.
	 */
	private static OSSClient ossClient;

	public AliyunStorage(Context context, StorageStruct str, Callback cb, IStorage iStorage)
	{

		mStr = str;
		mCb = cb;
		mIStorage = iStorage;

		// With a null path no thread starts and the Callback is never called.
		if(mStr.mPath != null)
		{
			// The main looper makes every Callback run on the UI thread, whatever thread the SDK
			// reports on.
			final MyHandler handler = new MyHandler(Looper.getMainLooper(), mCb);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// A blocking call, hence run off the main thread; it passes 1 here, while the
					// lazy provider in GetOSS passes 0.
					final UploadInfo info = mIStorage.GetUploadInfo(mStr, 1);

					// At least one key is required; otherwise control falls through to the
					// OTHER_FAILURE message below.
					if(info != null && info.mKeys != null && info.mKeys.length > 0)
					{
						OSSClient oss = GetOSS(context);
						final OSSFederationToken ossFederationToken = MakeToken(info);
						// Installs a fixed token made from this info on the shared client, so any
						// upload using that client signs with it until the next replacement.
						oss.updateCredentialProvider(new OSSFederationCredentialProvider()
						{
							@Override
							public OSSFederationToken getFederationToken()
							{
								return ossFederationToken;
							}
						});
						// Same lock as Cancel: either the cancel flag is seen here or mTask is
						// already set when Cancel runs.
						synchronized(AliyunStorage.this)
						{
							if(oss != null && !mIsCancel)
							{
								// An explicit suffix wins; otherwise it comes from the file path
								// through NetCore2.
								String suffix = mStr.mFileSuffix;
								if(suffix == null)
								{
									suffix = NetCore2.GetFileSuffix(mStr.mPath);
								}

								// The object key is the first key plus the suffix, e.g. "a/b" and
								// ".jpg" give "a/b.jpg".
								String uploadObject = info.mKeys[0] + suffix;
								//如果文件大于5M就走断点上传，小于5M就走简单上传
								OSSRequest request;
								PutObjectRequest put;
								ResumableUploadRequest resume;
								File f = new File(mStr.mPath);
								// The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file of
								// exactly that size, or a missing file with length 0, uses the
								// simple put.
								if(f.length() > 5 * 1024 * 1024)
								{
									put = null;
									resume = new ResumableUploadRequest(info.mBucketName, uploadObject, mStr.mPath);
									request = resume;
								}
								else
								{
									resume = null;
									put = new PutObjectRequest(info.mBucketName, uploadObject, mStr.mPath);
									request = put;
								}

								// Both URLs are written into the shared struct before the upload
								// starts, so the Callback sees them on success.
								mStr.mAliUrl = "http://" + info.mBucketName + ".oss-cn-shenzhen.aliyuncs.com/" + uploadObject;
								// Reads info.mUrls[0], so the upload info must also supply at
								// least one url.
								mStr.mMyUrl = info.mUrls[0] + suffix;

								// Album uploads ask OSS to call the URL from IStorage with a body
								// built from the user, folder, path and new url; an exception
								// leaves the map with whatever was put before it.
								if(mStr.mIsAlbum)
								{
									HashMap<String, String> callbackParam = new HashMap<String, String>()
									{
										{
											try
											{
												UpdateInfo data = new UpdateInfo();
												data.mAccessToken = mStr.mAccessToken;
												data.mUserId = mStr.mUserId;
												data.mFolderId = mStr.mFolderId;
												data.mPhotoPath = mStr.mPath;
												data.mPhotoUrl = mStr.mMyUrl;

												put("callbackUrl", mIStorage.GetUpdateMyWebUrl());
												put("callbackBody", mIStorage.MakeUpdateMyWebData(data));
											}
											catch(Throwable e)
											{
												e.printStackTrace();
											}

										}
									};
									if(request instanceof ResumableUploadRequest)
									{
										resume.setCallbackParam(callbackParam);
									}
									else
									{
										put.setCallbackParam(callbackParam);
									}
								}

								if(request instanceof ResumableUploadRequest)
								{
									// 断点上传
									resume.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>()
									{
										@Override
										public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize)
										{
											Message msg = handler.obtainMessage();
											msg.what = PROGRESS;
											// Sizes are narrowed to int to fit the Message's int
											// arguments.
											msg.arg1 = (int)currentSize;
											msg.arg2 = (int)totalSize;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}
									});
									// Kept in mTask so that Cancel can stop the running request.
									mTask = oss.asyncResumableUpload(resume, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>()
									{
										@Override
										public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result)
										{
											Message msg = handler.obtainMessage();
											msg.what = SUCCESS;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}

										@Override
										public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException)
										{
											Message msg = handler.obtainMessage();
											msg.what = FAILURE;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}
									});
								}
								else
								{
									put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>()
									{
										@Override
										public void onProgress(PutObjectRequest request, long currentSize, long totalSize)
										{
											Message msg = handler.obtainMessage();
											msg.what = PROGRESS;
											msg.arg1 = (int)currentSize;
											msg.arg2 = (int)totalSize;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}
									});

									mTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
									{
										@Override
										public void onSuccess(PutObjectRequest request, PutObjectResult result)
										{
											Message msg = handler.obtainMessage();
											msg.what = SUCCESS;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}

										@Override
										public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException)
										{
											Message msg = handler.obtainMessage();
											msg.what = FAILURE;
											msg.obj = mStr;
											handler.sendMessage(msg);
										}
									});
								}
							}
							//a cancelled upload ends here without reporting a failure
							return;
						}
					}

					// Reached only when the upload info is missing or has no keys.
					Message msg = handler.obtainMessage();
					msg.what = OTHER_FAILURE;
					msg.obj = mStr;
					handler.sendMessage(msg);
				}
			}).start();
		}


	}

	/**
	 * Sets the flag first so that a thread not yet in its locked block skips the request; no
	 * Callback is sent for a cancel, and errors from the SDK cancel are only printed.
	 */
	public synchronized void Cancel()
	{
		mIsCancel = true;
		if(mTask != null)
		{
			try
			{
				mTask.cancel();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			mTask = null;
		}
	}

	/**
	 * Builds the client once with a provider that asks IStorage for fresh info with 0 whenever the
	 * SDK wants a token; an upload later replaces that provider.
	 */
	public synchronized OSSClient GetOSS(Context context)
	{
		if(ossClient == null)
		{
			OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider()
			{
				@Override
				public OSSFederationToken getFederationToken()
				{
					UploadInfo info = mIStorage.GetUploadInfo(mStr, 0);
					return MakeToken(info);
				}
			};
			ossClient = StorageUtils.MakeOSS(context, provider);
		}
		return ossClient;
	}

	/**
	 * Null info gives a null token.
	 */
	protected OSSFederationToken MakeToken(UploadInfo info)
	{
		if(info != null)
		{
			return new OSSFederationToken(info.mAccessKeyId, info.mAccessKeySecret, info.mSecurityToken, info.mExpire);
		}
		return null;
	}

	/**
	 * Runs on the looper it is given and passes each message code to the matching Callback method,
	 * skipping messages whose obj is not a StorageStruct.
	 */
	protected static class MyHandler extends Handler
	{
		protected Callback m_cb;

		public MyHandler(Looper looper, Callback cb)
		{
			super(looper);
			m_cb = cb;
		}

		/**
		 * Dropping the callback makes every later message a no-op.
		 */
		public void ClearAll()
		{
			m_cb = null;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case PROGRESS:
				{
					if(m_cb != null)
					{
						Object obj = msg.obj;
						if(obj instanceof StorageStruct)
						{
							m_cb.onProgress(msg.arg1, msg.arg2, (StorageStruct)obj);
						}
					}
					break;
				}
				case SUCCESS:
				{
					if(m_cb != null)
					{
						Object obj = msg.obj;
						if(obj instanceof StorageStruct)
						{
							m_cb.onSuccess((StorageStruct)obj);
						}
					}
					break;
				}
				case FAILURE:
				{
					if(m_cb != null)
					{
						Object obj = msg.obj;
						if(obj instanceof StorageStruct)
						{
							m_cb.onFailure((StorageStruct)obj);
						}
					}
					break;
				}
				case OTHER_FAILURE:
				{
					if(m_cb != null)
					{
						Object obj = msg.obj;
						if(obj instanceof StorageStruct)
						{
							m_cb.onOtherFailure((StorageStruct)obj);
							// After OTHER_FAILURE the callback is cleared, so nothing more is
							// reported.
							ClearAll();
						}
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}

	public interface Callback
	{
		void onProgress(int currentSize, int totalSize, StorageStruct str);

		void onFailure(StorageStruct str);

		void onSuccess(StorageStruct str);

		void onOtherFailure(StorageStruct str);
	}
}
