/*
 * Shows a full-screen progress dialog while a background executor copies a list of photos into the
 * camera photo directory. create builds the views through the constructor, stores the items and
 * sets the static finish callback. show starts the copy loop, which posts the count text and a
 * progress fraction to SquareLoadingView through a Handler. When the loading view reports it has
 * finished, the success text is shown, the callback runs once, and the dialog dismisses itself 200
 * ms later, recycling the frosted background captured at construction.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.tool.AlbumTool;
import com.elnenor.album.tool.ImageFileUtils;
import com.elnenor.album.tool.ImageSaver;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.ExecutorManager;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.SafeDialog;

import java.util.ArrayList;

public class SaveProgressDialog extends SafeDialog {

    /**
     * Filled by addItems and copied in list order by the save task.
     */
    private ArrayList<PhotoItem> items = new ArrayList<>();
    /**
     * This is the denominator of the progress fraction. addItems sets it to the size of the list
     * passed in, which equals items.size() when addItems is called once, as create does.
     */
    private int total;
    protected Activity activity;
    protected RelativeLayout root;
    protected Bitmap background;
    private SquareLoadingView loadingView;
    private TextView tipView;
    /**
     * The executor thread increments this once per item, skipped items included.
     */
    private int savedCount;
    /**
     * Because this is static, all instances share it, and each create overwrites it. onFinish
     * clears it after calling it, so it fires at most once.
     */
    private static ImageSaver.OnConfirmCallback finishCallback;
    /**
     * Built during construction, so it posts to the Looper of the thread that created the dialog.
     */
    private Handler handler = new Handler();

    private SaveProgressDialog(Activity activity) {
        this(activity, ShareData.m_HasNotch ?
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch :
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (background != null) {
            background.recycle();
            background = null;
        }
        // Clears the content views after the background bitmap has been recycled.
        root.removeAllViews();
    }

    @Override
    public void show() {
        super.show();
        // With no items, no copy starts and the callback is not invoked; the dialog just closes
        // after 300 ms.
        if (items == null || items.size() <= 0) {
            root.postDelayed(() -> {
                dismiss();
            }, 300);
            return;
        }
        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so view updates go through handler, which is bound
                // to the thread that built the dialog. Null items and items whose URI is not a
                // file are skipped but still counted, so the fraction reaches 1 after the last item.
                for (PhotoItem item : items) {
                    if (item != null && FileUtils2.isFile2(item.getResUri())) {
                        ImageFileUtils.copyToCameraPhotoDir(activity, item.getResUri());
                    }
                    // Progress is reported after that item is saved. For example, with 4 items
                    // the first one shows 1/4 and 0.25 once it has been written.
                    savedCount++;
                    handler.post(() -> {
                        tipView.setText(getContext().getString(R.string.saveing_count_4_total, savedCount, total));
                        loadingView.setCurrentProgress(savedCount * 1.0f / total);
                    });
                }
            }
        };

        // The copy runs off the calling thread, so show returns at once.
        ExecutorManager.getInstance().execute(saveTask);
    }


    private SaveProgressDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // activity must be assigned before this call because initViews uses it for colors,
        // inflation and the page capture.
        initViews();

    }

    private void initViews() {
        root = new RelativeLayout(getContext());
        root.setBackgroundColor(activity.getResources().getColor(R.color.white_90));
        // -1 is MATCH_PARENT, so the root fills the dialog window.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        root.setLayoutParams(params);

        this.setContentView(root);

        View loadingRoot = LayoutInflater.from(activity).inflate(R.layout.album_save_loading, null);
        loadingView = loadingRoot.findViewById(R.id.square_view);
        // This listener drives the whole completion step: success text, callback, then the delayed
        // dismiss.
        loadingView.setLoadingListener(new SquareLoadingView.FinishListener() {
            @Override
            public void onFinish() {
                tipView.setText(getContext().getString(R.string.save_success));
                if (finishCallback != null) {
                    finishCallback.onConfirm();
                    finishCallback = null;
                }
                //延迟停留0.2s后再消失
                handler.postDelayed(() -> {
                    dismiss();
                }, 200);
            }
        });
        tipView = loadingRoot.findViewById(R.id.tv_save_tip);
        // -2 is WRAP_CONTENT, so the loading block is only as large as its content and is centered
        // horizontally.
        RelativeLayout.LayoutParams loading_params = new RelativeLayout.LayoutParams(-2, -2);
        loading_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(loadingRoot, loading_params);
        // The capture comes last, so it shows the top page as it looked before this dialog
        // appeared.
        applyBackground();
    }


    protected void applyBackground() {
        Bitmap bg = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(activity));
        // If the capture fails, root keeps its white_90 color and background stays null.
        if (null == bg) {
            return;
        }

        // The capture is tinted with the white_80 color, and the bitmap is then owned by this
        // dialog until dismiss recycles it.
        ImageEffects.applyFakeGlass(bg, CompatColorUtils.getColor(activity, R.color.white_80));
        background = bg;
        BitmapDrawable drawable = new BitmapDrawable(background);
        root.setBackground(drawable);
    }


    public static SaveProgressDialog create(Context context, ArrayList<PhotoItem> items, ImageSaver.OnConfirmCallback callback) {
        // If context is not an Activity, this throws ClassCastException.
        Activity activity = (Activity) context;
        SaveProgressDialog dialog = new SaveProgressDialog(activity);
        dialog.addItems(items);
        // Setting this replaces any callback still pending from an earlier dialog.
        finishCallback = callback;
        return dialog;
    }

    public void addItems(ArrayList<PhotoItem> items) {
        // A null or empty list is ignored, which leaves total at 0 and sends show down its
        // empty-list path.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            total = items.size();
        }
    }
}
