/*
 * A RecyclerView adapter showing BelriNorRes covers as ImageLoadingView cells sized for two
 * columns. bindItem turns the item's ratio into a cell height, sizes the image and its mark
 * overlay to match, loads the cover through the holder at that size, and routes the delete button
 * to the registered OnDeleteListener.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.widget.ImageLoadingView;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.List;

public class MoreLineViewImageAdapter extends BaseRecyclerAdapter<BelriNorRes, BaseRecyclerAdapter.BaseViewHolder> {
    private final Context context;
    private OnDeleteListener deleteListener;

    public MoreLineViewImageAdapter(Context context, List<BelriNorRes> selectData1) {
        super(selectData1);
        this.context = context;
    }

    @Override
    protected View createItemView() {
        return new ImageLoadingView(context);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, BelriNorRes item, int position) {
        ImageLoadingView loadingView = (ImageLoadingView) holder.itemView;
        ImageView imageView = loadingView.getImg();
        RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        String ratioStr = item.getRatio();
        float r;
        // Switches on the raw ratio string. Unknown strings fall to 1, a square; a null ratio
        // throws NullPointerException at the switch.
        switch (ratioStr) {
            case "3:4":
                r = 3.0f / 4;
                break;
            case "9:16":
                r = 9.0f / 16;
                break;
            case "4:3":
                r = 4.0f / 3;
                break;
            default:
            case "1:1":
                r = 1;
                break;
        }

        // Half the screen width minus 120 scaled units. For 1080 that is (1080 − 120) / 2 = 480,
        // and "9:16" then gives a height of 480 / 0.5625 ≈ 853.
        fl.width = (ShareData.getScreenW() - ScreenScaleUtils.scaleByWidth1080(120)) / 2;
        fl.height = (int) ((ShareData.getScreenW() - ScreenScaleUtils.scaleByWidth1080(120)) / 2 / r);
        loadingView.getImg().setLayoutParams(fl);
        // The mark overlay gets the same LayoutParams object, so it always matches the image's
        // size.
        loadingView.getRl_Mark().setLayoutParams(fl);
        String url = item.getCover();
        holder.loadImage(loadingView.getImg().getContext(), loadingView.getImg(),
                fl.width, fl.height, url);
        // Uses the position and item captured at bind time; a listener must be set first, or a
        // click throws NullPointerException.
        loadingView.getIv_delete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(holder, item, position);
            }
        });
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    interface OnDeleteListener {
        void onDelete(BaseViewHolder holder, BelriNorRes item, int position);
    }


}
