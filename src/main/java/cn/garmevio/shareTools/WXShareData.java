/*
 * Extends the shared payload with options only WX uses, such as the target scene, a mini-program
 * target and direct-video switches; both booleans start false and miniProType starts at 0.
 */
package cn.garmevio.shareTools;

public class WXShareData extends ShareBaseData
{
	public boolean WXSceneSession;
	public String filePath;
	public String cachePath;

	/*
	* 微信小程序id
	* */
	public String miniProId;
	/*
	* 微信小程序分享路径
	* */
	public String miniProPath;
	/*
	* 是否直接分享视频
	* */
	public boolean shareVideoDirect = false;
	/*
	*是否分享到微信小程序
	* */
	public boolean shareToMiniPro = false;
	/*
	* 分享小程序版本（0=正式；1=测试版；2=体验版）
	* */
	public int miniProType = 0;

	public String EmojiPath;
}
