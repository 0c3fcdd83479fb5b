/*
 * Records the outcome of one share: the target platform, a code taken from the CODE_ constants,
 * the work id, and a message held as an int.
 */
package cn.garmevio.shareTools;

public class ShareResult
{
	/**
	 * 分享到什么平台
	 */
	public int shareType;

	/**
	 * 返回结果
	 */
	public int code;
	//分享成功
	public static final int CODE_SUCCESS = 1;
	//分享失败
	public static final int CODE_FAIL = 2;
	//用户取消
	public static final int CODE_CANCEL = 3;
	//无此功能
	public static final int CODE_NOFUNCTION = 4;

	/**
	 * 分享内容
	 */
	public String workId;//特效ID

	/**
	 * 返回消息(成功或者错误)
	 */
	public int msg;
}
