/*
 * Wraps the WeChat open SDK to share text, images, video, emoji, files, links and mini-program
 * cards, to launch mini programs, to answer in-app content requests and to run OAuth login. The
 * SDK senders validate input, check the IWXAPI handle and the installed client, build a message
 * with a JPEG thumbnail, then hand a request to the SDK. A false return leaves a code in
 * LAST_ERROR that showErrorMessageToast can display. Share results come back later through
 * EventCenter and go to the registered SendWXResponse. Login runs getCode, setCode,
 * getAccessTokenAndOpenid and then getUserUnionid, because each step reads fields the one before
 * it wrote.
 */
package cn.garmevio.blogcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.shareTools.ShareEventID;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class WeiXinBlog
{
	/**
	 * Sent as the state of the auth request in getCode. It is public and non-final, so any caller
	 * can change it before login starts.
	 */
	public static String WX_LOGIN = "pcamera";
	public static final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * Holds the code of the most recent failure. It is set only on failure paths and never reset,
	 * so it means something only right after a method returns false.
	 */
	public int LAST_ERROR;
	private Context context;
	/**
	 * Created in the constructor and recreated by backToSendStatus. After ClearAll nulls it, most
	 * methods fail with 16386.
	 */
	private IWXAPI wxApi;
	private String consumerKey = BlogConfig.WEIXIN_CONSUMER_KEY;
	private String consumerSecret = BlogConfig.WEIXIN_CONSUMER_SECRET;
	/**
	 * The authorization code handed in through setCode; getAccessTokenAndOpenid sends it to the
	 * token endpoint.
	 */
	private String code;
	/**
	 * accessToken through expiresIn are filled by getAccessTokenAndOpenid, and getUserUnionid
	 * reads accessToken and openid.
	 */
	private String accessToken;
	private String openid;
	private String unionid;
	private String refreshToken;
	private String expiresIn;
	/**
	 * When null, share results arriving through the event listener are dropped.
	 */
	private SendWXResponse sendWXResponse;

	public WeiXinBlog(Context context)
	{
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(this.context, consumerKey);
		// Field initializers run before the constructor body, so eventListener is already built
		// here. It stays registered until clear() is called.
		EventCenter.addListener(eventListener);
	}

	EventCenter.OnEventListener eventListener = new EventCenter.OnEventListener()
	{
		@Override
		public void onEvent(int id, Object[] param)
		{
			// Only event SHARE_WX is handled. errCode ERR_OK reports 1, ERR_USER_CANCEL reports 2
			// and ERR_SENT_FAILED reports 0. A missing or empty param reports 2. Any other errCode
			// gives no callback.
			if(id == ShareEventID.SHARE_WX)
			{
				if(param != null && param.length > 0)
				{
					// param[0] must be an Integer; any other type throws ClassCastException out of
					// onEvent.
					int errCode = (Integer)param[0];
					switch(errCode)
					{
						case BaseResp.ErrCode.ERR_SENT_FAILED:
							if(sendWXResponse != null)
							{
								sendWXResponse.response(0);
							}
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							if(sendWXResponse != null)
							{
								sendWXResponse.response(2);
							}
							break;
						case BaseResp.ErrCode.ERR_OK:
							if(sendWXResponse != null)
							{
								sendWXResponse.response(1);
							}
							break;
					}
				}
				else
				{
					if(sendWXResponse != null)
					{
						sendWXResponse.response(2);
					}
				}
			}
		}
	};

	/**
	 * Checks that the client is installed both through the package manager and through the SDK
	 * before it registers the app key. If either check fails the code is 20496; a null handle
	 * gives 16386.
	 */
	public boolean registerWeiXin()
	{
		if(this.wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}
		String packageName = WX_PACKAGE_NAME;
		if(Tools.checkApkExist(this.context, packageName) && this.wxApi.isWXAppInstalled())
		{
			this.wxApi.registerApp(this.consumerKey);
			return true;
		}
		else
		{
			LAST_ERROR = 20496;
			return false;
		}
	}

	public void unregisterWeiXin()
	{
		if(this.wxApi == null)
		{
			return;
		}
		this.wxApi.unregisterApp();
	}

	/**
	 * Posts plain text. With isSendAllFriend false the request goes to WXSceneTimeline and first
	 * needs getWXAppSupportAPI to be at least 0x21020001, else 20498. With true it goes to
	 * WXSceneSession without a version check. Null or empty text gives 20483.
	 */
	public boolean sendTextToWeiXin(String text, boolean isSendAllFriend)
	{
		if(text != null && text.length() > 0)
		{
			if (wxApi == null) {
				LAST_ERROR = 16386;
				return false;
			}
			if (wxApi.isWXAppInstalled() == false) {
				LAST_ERROR = 20496;
				return false;
			}
			if (isSendAllFriend == false && wxApi.getWXAppSupportAPI() < 0x21020001) {
				LAST_ERROR = 20498;
				return false;
			}

			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.scene = isSendAllFriend == false ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			req.transaction = Tools.buildTransaction("text");//transaction字段用于唯一标识一个请求;
			req.message = msg;
			// Registers the app key again right before sending, so the send does not depend on an
			// earlier registerWeiXin call.
			wxApi.registerApp(consumerKey);
			wxApi.sendReq(req);
			System.gc();
			return true;
		}

		LAST_ERROR = 20483;
		return false;
	}

	/**
	 * Shares an existing image file by its path, and the SDK reads the file itself. A null, empty
	 * or missing path gives 20500. Scene choice and the version check match sendTextToWeiXin.
	 */
	public boolean sendToWeiXin(String path, Bitmap bitmap, boolean isSendAllFriend)
	{
		if(path != null && path.length() > 0)
		{
			File file = new File(path);
			if(file.exists()) {
				if (wxApi == null) {
					LAST_ERROR = 16386;
					return false;
				}
				if (wxApi.isWXAppInstalled() == false) {
					LAST_ERROR = 20496;
					return false;
				}
				if (isSendAllFriend == false && wxApi.getWXAppSupportAPI() < 0x21020001) {
					LAST_ERROR = 20498;
					return false;
				}

				/**
				 * 初始化一个 WXImageObject 对象
				 */
				WXImageObject imgObj = new WXImageObject();
				/**
				 * 设置图片的路径
				 */
				imgObj.setImagePath(path);

				/**
				 * 初始化一个 WXMediaMessage 对象
				 */
				WXMediaMessage msg = new WXMediaMessage();
				/**
				 * 设置 WXMediaMessage 的 mediaObject 属性为图片对象（imgObj）
				 */
				msg.mediaObject = imgObj;

				// Decodes the file to fit 250x250, renders it into a 250x250 bitmap and encodes it
				// as JPEG at quality 90. No loop here shrinks the result under a byte limit.
				msg.thumbData = ImageUtils.JpgEncode(MakeBmp.CreateBitmap(MakeBmpV2.DecodeImage(context, path, 0, -1, 250, 250, Bitmap.Config.ARGB_8888), 250, 250, -1, 0, Bitmap.Config.ARGB_8888), 90);

				/**
				 * 构造一个Req
				 */
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = Tools.buildTransaction("img");//transaction字段用于唯一标识一个请求;
				req.message = msg;
				req.scene = isSendAllFriend == false ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				/**
				 * 调用api接口发送数据到微信
				 */
				wxApi.registerApp(consumerKey);
				wxApi.sendReq(req);
				System.gc();
				return true;
			}
			else
			{
				LAST_ERROR = 20500;
				return false;
			}
		}

		LAST_ERROR = 20500;
		return false;
	}

	/**
	 * Hands a video file to WeChat's share screen through an explicit ACTION_SEND intent instead
	 * of the SDK. A null, empty or missing path gives 20502.
	 */
	public boolean sendVideoToWeiXinByIntent(String path)
	{
		if(path != null && path.length() > 0)
		{
			File file = new File(path);
			if(file.exists()) {
				if (wxApi == null) {
					LAST_ERROR = 16386;
					return false;
				}
				if (wxApi.isWXAppInstalled() == false) {
					LAST_ERROR = 20496;
					return false;
				}
				/**
				 * 发送视频到微信
				 */
				Intent intent = new Intent();
				ComponentName comp = new ComponentName(WX_PACKAGE_NAME, "com.tencent.mm.ui.tools.ShareImgUI");
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				try
				{
					context.startActivity(intent);
					return true;
				} catch (RuntimeException e) {
					e.printStackTrace();
					LAST_ERROR = 16386;
					return false;
				}
			}
			else
			{
				LAST_ERROR = 20502;
				return false;
			}
		}

		LAST_ERROR = 20502;
		return false;
	}

	/**
	 * Shares the file at path as an emoji, with bitmap as its thumbnail. Checks run in this order:
	 * a usable bitmap (else 20499), the handle and the client, a non-empty path (else 20503), a
	 * decodable file (else 20500), at most 240 pixels per side (else 20482), and then the
	 * thumbnail squeeze.
	 */
	public boolean sendEmojiToWeiXin(String path, Bitmap bitmap)
	{
		if(bitmap != null && bitmap.isRecycled() == false)
		{
			if (wxApi == null) {
				LAST_ERROR = 16386;
				return false;
			}
			if (wxApi.isWXAppInstalled() == false) {
				LAST_ERROR = 20496;
				return false;
			}

			if (path != null && path.length() > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Reads only the header, so the dimensions and MIME type are known without
				// allocating pixels. outMimeType stays null when the file cannot be decoded.
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(path, opts);

				String fileType = opts.outMimeType;
				if (fileType != null && fileType.length() > 0) {
					int width = opts.outWidth;
					int height = opts.outHeight;
					if(width > 240 || height > 240)
					{
						LAST_ERROR = 20482;
						return false;
					}

					/**
					 * 初始化一个 WXEmojiObject 对象
					 */
					WXEmojiObject emojiObject = new WXEmojiObject();
					emojiObject.emojiPath = path;

					/**
					 * 初始化一个 WXMediaMessage 对象
					 */
					WXMediaMessage mediaMessage = new WXMediaMessage(emojiObject);

					// Thumbnail squeeze, also used by the file, URL and mini-program senders. It
					// tries quality 100; if the result is over 32 KB it retries at 90, 85, 80 and
					// so on, keeping the first result under 32768 bytes. Example: 50 KB at 100, 40
					// KB at 90 and 30 KB at 85 means the quality-85 bytes are sent. A null
					// encoding stops the loop and reports 20499. The first test uses >, so exactly
					// 32768 bytes at quality 100 passes.
					boolean over = true;
					byte[] bts = ImageUtils.JpgEncode(bitmap, 100);
					if(bts == null || bts.length > 32 * 1024)
					{
						over = false;
						if(bts == null)
						{
							LAST_ERROR = 20499;
							return false;
						}
						// 逐步降低质量直到缩略图小于32K
						for(int i = 90; ; i -= 5)
						{
							bts = ImageUtils.JpgEncode(bitmap, i);
							if(bts == null)
							{
								break;
							}
							if(bts.length < 32 * 1024)
							{
								over = true;
								break;
							}
						}

					}
					if(!over)
					{
						LAST_ERROR = 20499;
						return false;
					}
					mediaMessage.thumbData = bts;

					/**
					 * 构造一个Req
					 */
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("emoji");//transaction字段用于唯一标识一个请求;
					req.message = mediaMessage;
					// The scene is fixed at 0 and no version check is made.
					req.scene = 0;
					/**
					 * 调用api接口发送数据到微信
					 */
					this.wxApi.registerApp(consumerKey);
					this.wxApi.sendReq(req);
					return true;
				}

				LAST_ERROR = 20500;
				return false;
			}

			LAST_ERROR = 20503;
			return false;
		}

		LAST_ERROR = 20499;
		return false;
	}

	/**
	 * Shares any file by path with a title. The thumbnail bitmap must be at most 250 pixels per
	 * side, else 20499, and an empty path gives 20503.
	 */
	public boolean sendFileToWeiXin(String path, String title, Bitmap bitmap)
	{
		if(bitmap != null && bitmap.isRecycled() == false)
		{
			if(bitmap.getWidth() <= 250 && bitmap.getHeight() <= 250)
			{
				if (wxApi == null) {
					LAST_ERROR = 16386;
					return false;
				}
				if (wxApi.isWXAppInstalled() == false) {
					LAST_ERROR = 20496;
					return false;
				}

				if (path != null && path.length() > 0) {
					WXFileObject fileObj = new WXFileObject();
					fileObj.setFilePath(path);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = fileObj;
        			msg.title = title;
					boolean over = true;
					byte[] bts = ImageUtils.JpgEncode(bitmap, 100);
					if(bts == null || bts.length > 32 * 1024)
					{
						over = false;
						if(bts == null)
						{
							LAST_ERROR = 20499;
							return false;
						}
						for(int i = 90; ; i -= 5)
						{
							bts = ImageUtils.JpgEncode(bitmap, i);
							if(bts == null)
							{
								break;
							}
							if(bts.length < 32 * 1024)
							{
								over = true;
								break;
							}
						}
					}
					if(!over)
					{
						LAST_ERROR = 20499;
						return false;
					}
					msg.thumbData = bts;

					/**
					 * 构造一个Req
					 */
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("file");//transaction字段用于唯一标识一个请求;
					req.message = msg;
					req.scene = 0;

					/**
					 * 调用api接口发送数据到微信
					 */
					this.wxApi.registerApp(consumerKey);
					this.wxApi.sendReq(req);
					return true;
				}

				LAST_ERROR = 20503;
				return false;
			}

			LAST_ERROR = 20499;
			return false;
		}

		LAST_ERROR = 20499;
		return false;
	}

	/**
	 * Shares a web link. The bitmap limits match sendFileToWeiXin, and an empty url gives 20501.
	 * The version check applies only when isSendAllFriend is false, as in sendTextToWeiXin.
	 */
	public boolean sendUrlToWeiXin(String url, String title, String description, Bitmap bitmap, boolean isSendAllFriend)
	{
		if(bitmap != null && bitmap.isRecycled() == false)
		{
			if(bitmap.getWidth() <= 250 && bitmap.getHeight() <= 250)
			{
				if (wxApi == null) {
					LAST_ERROR = 16386;
					return false;
				}
				if (wxApi.isWXAppInstalled() == false) {
					LAST_ERROR = 20496;
					return false;
				}

				if (url != null && url.length() > 0) {
					if (isSendAllFriend == false && wxApi.getWXAppSupportAPI() < 0x21020001) {
						LAST_ERROR = 20498;
						return false;
					}

					// 初始化一个WXWebpageObject对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.mediaObject = webpage;

					// A null or empty title falls back to the URL itself, and a null description
					// becomes an empty string, so neither text field is left null.
					if (title != null && title.length() > 0) {
						msg.title = title;
					} else {
						msg.title = url;
					}

					if (description == null) {
						msg.description = "";
					} else {
						msg.description = description;
					}

					boolean over = true;
					byte[] bts = ImageUtils.JpgEncode(bitmap, 100);
					if (bts == null || bts.length > 32 * 1024) {
						over = false;
						if (bts == null) {
							LAST_ERROR = 20499;
							return false;
						}
						for (int i = 90; ; i -= 5) {
							bts = ImageUtils.JpgEncode(bitmap, i);
							if (bts == null) {
								break;
							}
							if (bts.length < 32 * 1024) {
								over = true;
								break;
							}
						}
					}
					if (!over) {
						LAST_ERROR = 20499;
						return false;
					}
					msg.thumbData = bts;

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = Tools.buildTransaction("webpage");//transaction字段用于唯一标识一个请求;
					req.message = msg;
					req.scene = isSendAllFriend == false ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

					// 调用api接口发送数据到微信
					this.wxApi.registerApp(consumerKey);
					this.wxApi.sendReq(req);
					return true;
				}

				LAST_ERROR = 20501;
				return false;
			}

			LAST_ERROR = 20499;
			return false;
		}

		LAST_ERROR = 20499;
		return false;
	}

	/**
	 * Shares a mini-program card, with url as the webpage fallback. The thumbnail limit here is
	 * 128 KB (131072 bytes) instead of 32 KB, with the same quality-stepping loop.
	 */
	public boolean shareMiniProgramToWeiXin(String miniProgramId, String path, int miniProgramType, String url, String title, String description, Bitmap bitmap ){
		if (bitmap != null && bitmap.isRecycled() == false) {
			if (wxApi == null) {
				LAST_ERROR = 16386;
				return false;
			}
			if (wxApi.isWXAppInstalled() == false) {
				LAST_ERROR = 20496;
				return false;
			}
			WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
			//兼容低版本网页链接
			miniProgramObject.webpageUrl = url;
			// 正式版:0，测试版:1，体验版:2
			miniProgramObject.miniprogramType = miniProgramType;
			//原始ID，微信公众平台（mp.weixin.qq.com）–设置–账号详情可见
			miniProgramObject.userName = miniProgramId;
			//小程序页面路径
			miniProgramObject.path = path;
			WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
			//小程序消息title
			msg.title = title;
			//小程序消息desc
			msg.description = description;
			//正常尺寸，不大于128kb
			boolean over = true;
			byte[] bts = ImageUtils.JpgEncode(bitmap, 100);
			if (bts == null || bts.length > 128 * 1024) {
				over = false;
				if (bts == null) {
					LAST_ERROR = 20499;
					return false;
				}
				for (int i = 90; ; i -= 5) {
					bts = ImageUtils.JpgEncode(bitmap, i);
					if (bts == null) {
						break;
					}
					if (bts.length < 128 * 1024) {
						over = true;
						break;
					}
				}
			}
			if (!over) {
				LAST_ERROR = 20499;
				return false;
			}
			msg.thumbData = bts;

			/**
			 * 构造一个Req
			 */
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = Tools.buildTransaction("miniProgram");//transaction字段用于唯一标识一个请求;
			req.message = msg;
			// There is no scene parameter, so the card always goes to WXSceneTimeline.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			/**
			 * 调用api接口发送数据到微信
			 */
			wxApi.sendReq(req);
			return true;
		}
		LAST_ERROR = 20499;
		return false;
	}


	/**
	 * Opens a mini program directly. It needs getWXAppSupportAPI to be at least 620823808, else
	 * 20504, whose toast asks the user to upgrade.
	 */
	public boolean launchMiniProgram(String miniProgramId, String path, int miniProgramType){
		if (wxApi == null) {
			LAST_ERROR = 16386;
			return false;
		}
		if (!wxApi.isWXAppInstalled()) {
			LAST_ERROR = 20496;
			return false;
		}
		if (wxApi.getWXAppSupportAPI() < 620823808) {
			LAST_ERROR = 20504;
			return false;
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		//小程序原始id
		req.userName = miniProgramId;
		//小程序页面路径
		req.path = path;
		// 可选打开(正式版:0,测试版:1,体验版:2)
		req.miniprogramType = miniProgramType;
		wxApi.sendReq(req);
		return true;
	}

	/**
	 * Answers a content request that WeChat started. The bundle holds the incoming
	 * GetMessageFromWX.Req, and its transaction is copied into the response so the two match. A
	 * null handle, a null or recycled bitmap, or a null bundle gives 20500.
	 */
	public boolean requestToWeiXin(Bitmap bitmap, Bundle bundle)
	{
		if (wxApi != null && bitmap != null && bitmap.isRecycled() == false && bundle != null)
		{
			/**
			 * 初始化一个 WXImageObject 对象
			 */
			WXImageObject imgObj = new WXImageObject(bitmap);

			/**
			 * 初始化一个 WXMediaMessage 对象
			 */
			WXMediaMessage msg = new WXMediaMessage();

			/**
			 * 设置 WXMediaMessage 的 mediaObject 属性为图片对象（imgObj）
			 */
			msg.mediaObject = imgObj;

			// The thumbnail is first scaled to at most 150 pixels per side by makeWeiXinSendThumb.
			msg.thumbData = Tools.bmpToByteArray(makeWeiXinSendThumb(bitmap), true);

			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = getTransactionFromBundle(bundle);
			resp.message = msg;
			wxApi.sendResp(resp);

			System.gc();
			return true;
		}
		LAST_ERROR = 20500;
		return false;
	}

	private String getTransactionFromBundle(Bundle bundle)
	{
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

	/**
	 * Returns a separate bitmap whose longer side is at most 150, keeping the aspect ratio. For
	 * example, 600x400 gives a scale of 0.25 and a 150x100 thumb. Inputs already within 150 are
	 * copied as mutable ARGB_8888. Null or recycled input gives null.
	 */
	public Bitmap makeWeiXinSendThumb(Bitmap bitmap)
	{
		if(bitmap != null && bitmap.isRecycled() == false) {
			Bitmap thumb = null;

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int max = w >= h ? w : h;
			if (max > 150) {
				float s2 = 150.0f / max;
				Matrix matrix = new Matrix();
				matrix.setScale(s2, s2);
				thumb = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			}
			else
			{
				thumb = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			return thumb;
		}
		return null;
	}

	/**
	 * Rebuilds the SDK handle from the saved context and registers it. It does nothing after
	 * ClearAll, because ClearAll also nulls context.
	 */
	public void backToSendStatus()
	{
		if(context == null)
		{
			return;
		}
		wxApi = WXAPIFactory.createWXAPI(context, consumerKey);
		wxApi.registerApp(consumerKey);
	}

	/**
	 * Starts OAuth login with the snsapi_userinfo scope and WX_LOGIN as state. The resulting code
	 * arrives outside this class and must be passed to setCode before getAccessTokenAndOpenid
	 * runs.
	 */
	public void getCode()
	{
		if(wxApi == null)
		{
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WX_LOGIN;
		wxApi.sendReq(req);
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Exchanges the app id, secret and code for tokens with a GET to the token endpoint. An
	 * errcode field, an empty body, a parse error or a missing field all return false. Fields
	 * assigned before a missing field keep their new values.
	 */
	public boolean getAccessTokenAndOpenid()
	{
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
				"appid=" + BaseBlog.Encode(consumerKey) + "&" +
				"secret=" + BaseBlog.Encode(consumerSecret) + "&" +
				"code=" + BaseBlog.Encode(code) + "&" +
				"grant_type=authorization_code";
		JSONObject jsonObject = null;
		String jsonString = Tools.networkResponseToString(new NetCore2().HttpGet(url));
		try
		{
			if(jsonString != null && !jsonString.equals(""))
			{
				jsonObject = (JSONObject)new JSONTokener(jsonString).nextValue();
				if(jsonObject.has("errcode"))
				{
					return false;
				}
				accessToken = jsonObject.getString("access_token");
				openid = jsonObject.getString("openid");
				refreshToken = jsonObject.getString("refresh_token");
				expiresIn = jsonObject.getString("expires_in");
				return true;
			}
			return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the user profile with the stored accessToken and openid and keeps only unionid. Run
	 * it only after getAccessTokenAndOpenid has succeeded, or the query uses unset values.
	 */
	public boolean getUserUnionid()
	{
		String url = "https://api.weixin.qq.com/sns/userinfo?" +
				"access_token=" + BaseBlog.Encode(accessToken) + "&" +
				"openid=" + BaseBlog.Encode(openid);
				JSONObject jsonObject;
		String result = Tools.networkResponseToString(new NetCore2().HttpGet(url));
		try
		{
			if(result != null && !result.equals(""))
			{
				jsonObject = (JSONObject)new JSONTokener(result).nextValue();
				if(jsonObject.has("errcode"))
				{
					return false;
				}
				unionid = jsonObject.getString("unionid");
				return true;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getOpenid()
	{
		return openid;
	}

	public String getUnionid()
	{
		return unionid;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getExpiresin()
	{
		return expiresIn;
	}

	/**
	 * Call when finished so that share events stop reaching this instance.
	 */
	public void clear()
	{
		EventCenter.removeListener(eventListener);
	}

	public void setSendWXResponse(SendWXResponse response)
	{
		sendWXResponse = null;
		sendWXResponse = response;
	}

	/**
	 * Implemented by callers to receive share results from the event listener.
	 */
	public interface SendWXResponse
	{
		void response(int error);
	}

	/**
	 *
	 * @return true 微信已安装  ，false 微信未安装
	 */
	public boolean isWXAppInstalled(){
		if (wxApi == null) {
			return false;
		} else {
			return wxApi.isWXAppInstalled();
		}
	}

	/**
	 *    打开微信（不带路由跳转）
	 */
	public void openWeiXinWithIntent()
	{
		// Launches the client's main activity through its launcher intent, without going through
		// the SDK.
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		try {
			intent = packageManager.getLaunchIntentForPackage(WX_PACKAGE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.startActivity(intent);
	}

	/**
	 *    打开微信（带路由跳转）
	 */
	public void openWeiXinWithSDK(){
		if(wxApi != null){
			wxApi.openWXApp();
		}
	}

	/**
	 * Releases the SDK handle and drops the context. Afterwards the send methods report 16386 and
	 * backToSendStatus cannot restore the handle. The event listener stays registered until clear
	 * is called.
	 */
	public void ClearAll()
	{
		if(wxApi != null)
		{
			wxApi.detach();
		}
		wxApi = null;
		context = null;
	}

	/**
	 * Shows a long toast for a LAST_ERROR code. Codes with no case here, such as 16386, 20482 and
	 * 20502, show nothing. The application context is used, so the toast does not depend on the
	 * caller's lifetime.
	 */
	public static void showErrorMessageToast(Context context, int Errtype, boolean isSendAllFriend)
	{
		if(context == null)
		{
			return;
		}
		String errMsg = null;
		switch(Errtype)
		{
			case 20503:
				errMsg = "文件路径不能为空";
				break;

			case 20498:
				errMsg = "微信版本低请更新到最新版本。";
				break;

			case 20499:
			{
				errMsg = "缩略图出现问题。";
			}
			break;

			case 20496:
			{
				errMsg = "还没有安装微信，需要安装后才能分享。";
			}
			break;

			case 20504:
			{
				errMsg = "请您升级到最新的微信版本，当前版本不支持打开小程序";
			}
			break;

			case 20483:
			{
				errMsg = "文本出现问题。";
			}
			break;

			case 20501:
			{
				errMsg = "URL地址出现问题。";
			}
			break;

			case 20500:
			{
				errMsg = "图片不存在，请检查图片路径。";
			}
			break;

		}
		if(errMsg != null)
		{
			Toast.makeText(context.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
		}
	}


}
