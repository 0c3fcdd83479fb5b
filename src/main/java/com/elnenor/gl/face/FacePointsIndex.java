/*
 * Named integer constants for facial landmark positions, labelled by the notes beside them. All
 * values are distinct and lie between 5 and 113.
 */
package com.elnenor.gl.face;

public class FacePointsIndex {

    /**
     * The chin points sit symmetrically around 16: 7 and 25 are nine away from it, and 13 and 19
     * are three away.
     */
    public static final int chinLeft = 7;
    public static final int chinNearLeft = 13;
    public static final int chin = 16;       //下巴
    public static final int chinNearRight = 19;
    public static final int chinRight = 25;


    /**
     * The earlobes also mirror around the chin index, at 16 minus 11 and 16 plus 11.
     */
    public static final int EarlobeLeft = 5;         //耳垂位置
    public static final int EarlobeRight = 27;         //耳垂位置
    public static final int lrEyeCenter = 43;          //两眼中间
    public static final int NoseTop = 46;            //鼻梁上方
    public static final int NoseBottom = 49;         //鼻翼下方
    /**
     * The four eye corners run left to right in steps of three: 52, 55, 58, 61.
     */
    public static final int lEyeOuter = 52;          //左眼外眼角
    public static final int lEyeInner = 55;          //左眼内眼角
    public static final int rEyeInner = 58;
    public static final int rEyeOuter = 61;
    public static final int lEyebrowBot = 65;       //左眉毛底下
    public static final int lEyebrowInner = 67;     //左眉毛内侧
    public static final int rEyebrowInner = 68;
    public static final int rEyebrowBot = 70;
    public static final int lEyeTop = 72;           //左眼上方
    public static final int lEyeBot = 73;           //左眼下方
    public static final int rEyeTop = 75;
    public static final int rEyeBot = 76;
    public static final int NoseLeft = 82;          //鼻左侧
    public static final int NoseRight = 83;
    /**
     * The top-lip point 87 lies midway between the mouth corners 84 and 90.
     */
    public static final int lMouthCorner = 84;      //左嘴角
    public static final int rMouthCorner = 90;
    public static final int TopOfTopLip = 87;           //上嘴唇上边框上面
    public static final int BotOfTopLip = 98;           //上嘴唇下边框下面
    public static final int TopOfBotLip = 102;           //下嘴唇下边缘上面
    /**
     * This bottom-lip value is below TopOfBotLip, so numeric order does not follow top-to-bottom
     * order.
     */
    public static final int BotOfBotLip = 93;           //下嘴唇下边框下面
    public static final int MouthCenter = 106;
    public static final int lEyeCenter = 104;           //左眼中心
    public static final int rEyeCenter = 105;


    public static final int lEyebrowOuter = 33;      //左眉角
    public static final int lEyebrowTop = 35;        //左眉上
    public static final int rEyebrowOuter = 42;
    public static final int rEyebrowTop = 40;
    /**
     * Left and right are reversed here compared with the eye centres: the left mid point is 108
     * and the right is 107.
     */
    public static final int lEyebrowMid = 108;       //左眉中
    public static final int rEyebrowMid = 107;
    /**
     * The forehead and cheek points take the five consecutive values 109 to 113.
     */
    public static final int lForeHead = 109;        // 额头左
    public static final int mForeHead = 110;        // 额头中
    public static final int rForeHead = 111;        // 额头右
    public static final int lCheekCenter = 112;     // 左腮
    public static final int rCheekCenter = 113;     // 右腮

}
