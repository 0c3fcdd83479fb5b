/*
 * Process-wide static holders for platform keys, all null until the setup code assigns them; the
 * clients read the fields directly.
 */
package cn.garmevio.blogcore;

/**
 * The platform keys the blog clients read. ShareManager.initBlogConfig and ShareTools.setBlogConfig
 * fill them from the string resources; they are process-wide.
 */
public class BlogConfig
{
	/**
	 * Two single values come first; the rest are grouped per platform, mostly as callback URL,
	 * consumer key and consumer secret.
	 */
	public static String POCO_TYPE_NUMBER;
	public static String SINA_UID;
	public static String DOUBAN_CALLBACK_URL;
	public static String DOUBAN_CONSUMER_KEY;
	public static String DOUBAN_CONSUMER_SECRET;
	/**
	 * Douyin has a client key and secret but no callback URL.
	 */
	public static String DOUYIN_CLIENT_KEY;
	public static String DOUYIN_CLIENT_SECRET;
	public static String FACEBOOK_CALLBACK_URL;
	public static String FACEBOOK_CONSUMER_KEY;
	public static String FACEBOOK_CONSUMER_SECRET;
	public static String QZONE_CALLBACK_URL;
	public static String QZONE_CONSUMER_KEY;
	public static String QZONE_CONSUMER_SECRET;
	public static String RENREN_CALLBACK_URL;
	public static String RENREN_CONSUMER_KEY;
	public static String RENREN_CONSUMER_SECRET;
	public static String SINA_CALLBACK_URL;
	public static String SINA_CONSUMER_KEY;
	public static String SINA_CONSUMER_SECRET;
	public static String TENGXUN_CALLBACK_URL;
	public static String TENGXUN_CONSUMER_KEY;
	public static String TENGXUN_CONSUMER_SECRET;
	public static String TUMBLR_CALLBACK_URL;
	public static String TUMBLR_CONSUMER_KEY;
	public static String TUMBLR_CONSUMER_SECRET;
	public static String TWITTER_CALLBACK_URL;
	public static String TWITTER_CONSUMER_KEY;
	public static String TWITTER_CONSUMER_SECRET;
	/**
	 * Weixin has two pairs, one named CONSUMER and one named LOGIN; Yixin has a key only.
	 */
	public static String WEIXIN_CONSUMER_KEY;
	public static String WEIXIN_CONSUMER_SECRET;
	public static String WEIXIN_LOGIN_KEY;
	public static String WEIXIN_LOGIN_SECRET;
	public static String YIXIN_CONSUMER_KEY;
}
