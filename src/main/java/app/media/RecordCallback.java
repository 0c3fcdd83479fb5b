package app.media;

import app.video.encode.Mp4Muxer;

/**
 * 录制回调接口
 * 用于通知录制过程中的各种状态
 */
public interface RecordCallback {
    /**
     * 录制已保存
     * @param duration 录制时长（毫秒）
     * @param filePath 文件路径
     */
    void onRecordSaved(long duration, String filePath);

    /**
     * 录制错误
     */
    void onError();

    /**
     * 录制已创建（开始编码前）
     * @param recorder 录制器实例
     */
    void onRecordCreated(Mp4Muxer recorder);

    /**
     * 录制完成
     * @param success 是否成功
     * @param duration 录制时长（毫秒）
     * @param filePath 文件路径
     */
    void onRecordFinished(boolean success, long duration, String filePath);

    /**
     * 录制已开始
     */
    void onRecordStarted();

    /**
     * 录制准备就绪
     * @param recorder 录制器实例
     */
    void onRecordReady(Mp4Muxer recorder);

    /**
     * 录制进度更新
     * @param progress 进度（0.0 - 1.0）
     */
    void onProgress(float progress);

    /**
     * 段录制完成
     */
    void onSegmentDone();
}
