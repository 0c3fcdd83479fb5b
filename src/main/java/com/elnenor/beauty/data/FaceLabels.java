/*
 * Maps an integer label ID to a fixed Chinese display name through one static switch, with no
 * state and no setup needed before the call. Most listed IDs (face parts, makeup items, face
 * shapes and contour groups) get a name of their own, while 30 through 33 share one name. IDs -1
 * and 36 are listed but give the empty string. That is the same result as any ID the switch does
 * not list, so an empty result cannot tell a listed ID from an unknown one.
 */
package com.elnenor.beauty.data;

/**
 * 标签ID对应的中文名称
 */
public class FaceLabels {

    /**
     * Never returns null, so callers that need to detect an unknown ID must test for an empty
     * string; for example, getLabel(12) returns "鼻高" and getLabel(99) returns "".
     */
    public static String getLabel(int labelId){
        // This empty value is what comes back when no case matches, since the switch has no
        // default branch.
        String des = "";
        switch (labelId){
            // The explicit cases for -1 and 36 do not change the result; without them these IDs
            // would still yield "".
            case -1:
                des = "";
                break;
            case 36:
                des = "";
                break;
            case 67:
                des = "法令纹";
                break;
            case 66:
                des = "型男肤色";
                break;
            case 65:
                des = "下颌骨";
                break;
            case 51:
                des = "角形脸";
                break;
            case 50:
                des = "圆形脸";
                break;
            case 49:
                des = "菱形脸";
                break;
            case 48:
                des = "长方形脸";
                break;
            case 47:
                des = "方形脸";
                break;
            case 46:
                des = "心形脸";
                break;
            case 45:
                des = "椭圆形脸";
                break;
            case 44:
                des = "方形脸专属";
                break;
            case 43:
                des = "菱形脸专属";
                break;
            case 42:
                des = "心形脸专属";
                break;
            case 41:
                des = "长脸专属";
                break;
            case 40:
                des = "圆脸专属";
                break;
            case 39:
                des = "自然脸专属";
                break;
            case 37: // 整体瘦脸
                des = "整体瘦脸";
                break;
            case 29:
                des = "修容组";
                break;
            case 34: // 默认修容底层
                des = "默认底层";
                break;
            case 35: //不修容
                des = "无修容";
                break;
            // Cases 30, 31 and 32 fall through to here with 33 and share one name, so the returned
            // name alone cannot tell these four IDs apart.
            case 30:
            case 31:
            case 32:
            case 33:
                des = "修容款式";
                break;
            case 28:
                des = "眉毛";
                break;
            case 27:
                des = "腮红";
                break;
            case 26:
                des = "唇彩";
                break;
            case 25:
                des = "鼻梁";
                break;
            case 24:
                des = "嘴宽";
                break;
            case 23:
                des = "丰唇";
                break;
            case 22:
                des = "鼻子立体";
                break;
            case 21:
                des = "鼻尖";
                break;
            case 20:
                des = "祛眼袋";
                break;
            case 19:
                des = "亮眼";
                break;
            case 18:
                des = "清晰";
                break;
            case 17:
                des = "肤色";
                break;
            case 16:
                des = "美牙";
                break;
            case 15:
                des = "美肤";
                break;
            case 14:
                des = "微笑";
                break;
            case 13:
                des = "嘴巴整体高度";
                break;
            case 12:
                des = "鼻高";
                break;
            case 11:
                des = "鼻翼";
                break;
            case 10:
                des = "眼距";
                break;
            case 9:
                des = "眼角";
                break;
            case 8:
                des = "颧骨";
                break;
            case 7:
                des = "额头";
                break;
            case 6:
                des = "嘴巴";
                break;
            case 5:
                des = "下巴";
                break;
            case 4:
                des = "瘦鼻";
                break;
            case 3:
                des = "椭眼";
                break;
            case 2:
                des = "削脸";
                break;
            case 1:
                des = "小脸";
                break;
            case 0:
                des = "瘦脸";
                break;
        }
        // Every assignment is followed by break, so exactly one assignment runs, or none for an
        // unlisted ID.
        return des;
    }
}
