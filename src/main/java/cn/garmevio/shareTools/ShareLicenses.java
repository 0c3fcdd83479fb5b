/*
 * A plain holder of per-platform app keys, secrets and callback URLs, which callers fill and share
 * code reads. Every field is a public String with no default, so a platform that was never
 * configured stays null. Nothing here checks that the fields for a platform are filled together.
 */
package cn.garmevio.shareTools;

public class ShareLicenses
{
	public String typeNum;

	//新浪微博
	public String sinaAppKey;
	public String sinaAppSecret;
	public String sinaCallBackUrl;
	public String sinaUid;
	//Qzone空间
	public String QzoneAppKey;
	public String QzoneAppSecret;
	public String QzoneCallBackUrl;
	//FaceBook
	public String faceBookAppKey;
	public String faceBookAppSecret;
	public String faceBookCallBackUrl;
	//Twitter
	public String twitterAppKey;
	public String twitterAppSecret;
	public String twitterCallBackUrl;
	//weixin 微信
	public String weixinAppKey;
	public String weixinAppSecret;
	//weixin 登录微信
	public String weixinLoginKey;
	public String weixinLoginSecret;
	//  renren人人
	public String renrenAppKey;
	public String renrenAppSecret;
	public String renrenCallBackUrl;
	//  tumblr
	public String tumblrAppKey;
	public String tumblrAppSecret;
	public String tumblrCallBackUrl;
	//  yixin易信 yixinAppID是易信的AppKey
	public String yixinAppID;
	//  douban豆瓣
	public String douBanAppKey;
	public String douBanAppSecret;
	public String douBanCallBackUrl;
	//腾讯
	public String tengxunAppKey;
	public String tengxunAppSecret;
	public String tengxunCallBackUrl;
	//抖音
	public String douyinClientKey;
	public String doouyinClientSecret;
}
