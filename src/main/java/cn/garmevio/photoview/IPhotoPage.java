package cn.garmevio.photoview;

/**
 * A page of the photo pager.
 */
public interface IPhotoPage {
    void setData(Object data);

    void update(Object data);

    void onPageSelected();

    void onPageUnSelected();

    void onClose();
}
