/*
 * Contract for a per-face action detector. Callers pass a face box with the image size, head yaw
 * and pitch, or a landmark array with the image size, and get a yes or no for frontal pose, nod,
 * head raise, turns, blink, mouth, eyes and eyebrows. resetAll clears whatever state an
 * implementation stores.
 */
package cn.garmevio.image;

public interface IFaceActionTransform {

	public int getType();

	/*
		判断人脸区域是否在图片内
	 */
	public boolean isFaceArea(float[] faceRect, int imageWidth, int imageHeight);

	/*
		判断是否是正脸
	 */
	public boolean isFrontalFace(float yaw, float pitch);

	/*
		点头动作
	 */
	public boolean isNodHead(float pitch);

	/*
		抬头动作
	 */
	public boolean isRaisedHead(float pitch);

	/*
		左转动作
	 */
	public boolean isTurnLeft(float yaw);

	/*
		右转动作
	 */
	public boolean isTurnRight(float yaw);

	/*
		眨眼动作
	 */
	public boolean isZhayan(float[] points, int imageWidth, int imageHeight, float yaw);

	/*
		张嘴动作
	 */
	public boolean isOpenMouth(float[] points, int width, int height);

	/*
		睁眼动作
	 */
	public boolean isOpenEye(float[] points, int width, int height);

	/*
		挑眉动作
	 */
	public boolean isTiaoMei(float[] points, int imageWidth, int imageHeight);

	/*
		重置人脸动作信息
	 */
	public void resetAll();
}
