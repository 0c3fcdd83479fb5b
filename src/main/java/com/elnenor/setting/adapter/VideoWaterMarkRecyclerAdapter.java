/*
 * Shows a fixed strip of nine video watermark thumbnails and tracks which one is selected. The
 * starting choice is read from the stored setting info, and a new choice is written back when a
 * row is tapped. Each row is a VideoWaterMarkItemView built in code: an image with a bar under it
 * that is visible only on the selected row. A tap stores the chosen value as a string, saves the
 * settings, rebinds every row so the bar moves, then tells the optional
 * VideoWaterMarkClickListener.
 */
package com.elnenor.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.SettingStorage;

import app.theme.ThemeColors;

public class VideoWaterMarkRecyclerAdapter extends RecyclerView.Adapter<VideoWaterMarkRecyclerAdapter.VideoWaterMarkViewHolder> {
    /**
     * Starts at 0, so the first thumbnail is selected when no watermark value is stored.
     */
    private int selectedPosition = 0;
    private Context context;
    private VideoWaterMarkClickListener clickListener;
    private int[] iconResIds = {
            R.drawable.view_watermark_small_1,
            R.drawable.view_watermark_small_2,
            R.drawable.view_watermark_small_3,
            R.drawable.view_watermark_small_4,
            R.drawable.view_watermark_small_5,
            R.drawable.view_watermark_small_6,
            R.drawable.view_watermark_small_7,
            R.drawable.view_watermark_small_8,
            R.drawable.view_watermark_small_9,
    };


    /**
     * Maps a list position to the value persisted for it. Each entry equals its index, so tapping
     * position 3 stores "3".
     */
    private int[] indexValues = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9
    };

    public interface VideoWaterMarkClickListener {
        void onItemClick(int position, View v);
    }


    public VideoWaterMarkRecyclerAdapter(Context context) {
        this.context = context;
        String watermark = SettingStorage.getSettingInfoWithContext(context).getVideoWaterMark();
        if (!TextUtils.isEmpty(watermark)) {
            // The stored string is parsed as a decimal integer, which throws NumberFormatException
            // if it is not numeric, and the result is then passed through normalizeIndex. For
            // example, "4" selects row 4, while "20" or "-1" falls back to row 0.
            selectedPosition = Integer.parseInt(watermark);
            selectedPosition = normalizeIndex(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the icon array, which has nine entries, not from indexValues.
        return iconResIds.length;
    }

    @Override
    public void onBindViewHolder(VideoWaterMarkViewHolder holder, int position) {

        // INVISIBLE rather than GONE keeps the bar's space, so rows keep the same height whether
        // or not they are selected.
        if (position == selectedPosition) {
            holder.bar.setVisibility(View.VISIBLE);
        } else {
            holder.bar.setVisibility(View.INVISIBLE);
        }

        // Guards the array read, so a position outside the nine icons leaves the image unchanged.
        if (position >= 0 && position < iconResIds.length) {
            holder.imageView.setImageResource(iconResIds[position]);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens rather than taken from the bind. It can
            // be NO_POSITION (-1) while the adapter is updating, and the check below rejects that.
            selectedPosition = holder.getAdapterPosition();
            if (selectedPosition < 0 || selectedPosition >= indexValues.length) {
                return;
            }
            // The value is written and saved before the rows are redrawn and the listener is told,
            // so a listener that reads the stored setting sees the new choice.
            SettingStorage.getSettingInfoWithContext(context).setVideoWaterMark(String.valueOf(indexValues[selectedPosition]));
            SettingStorage.getInstance().Save(context);
            // A full rebind is used because two rows change bar visibility: the one that lost the
            // selection and the one that gained it.
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onItemClick(selectedPosition, v);
            }
        });
    }


    @Override
    public VideoWaterMarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoWaterMarkItemView itemView = new VideoWaterMarkItemView(context);
        return new VideoWaterMarkViewHolder(itemView);
    }

    public void setItemClickListener(VideoWaterMarkClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    static class VideoWaterMarkViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View bar;

        private VideoWaterMarkViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever passes a VideoWaterMarkItemView.
            VideoWaterMarkItemView markItemView = (VideoWaterMarkItemView) itemView;
            this.imageView = markItemView.imageView;
            this.bar = markItemView.bar;
        }
    }


    /**
     * A row view built entirely in code: a square image centred in the layout, with a short bar
     * placed under it, all sized through ShareData.PxToDpi_xxhdpi.
     */
    static class VideoWaterMarkItemView extends RelativeLayout {
        public ImageView imageView;
        public View bar;

        public VideoWaterMarkItemView(Context context) {
            super(context);
            initViews();
            setBackgroundColor(ThemeColors.getWhite());
        }

        private void initViews() {
            imageView = new ImageView(getContext());
            // The id lets the bar's BELOW rule refer to this image.
            imageView.setId(R.id.item_water_mark);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams logParams = new LayoutParams(ShareData.PxToDpi_xxhdpi(240),
                    ShareData.PxToDpi_xxhdpi(240));
            logParams.addRule(CENTER_IN_PARENT);
            addView(imageView, logParams);

            LayoutParams params = new LayoutParams(ShareData.PxToDpi_xxhdpi(144), ShareData.PxToDpi_xxhdpi(9));
            bar = new View(getContext());
            params.addRule(BELOW, R.id.item_water_mark);
            params.addRule(CENTER_HORIZONTAL);
            params.setMargins(0, ShareData.PxToDpi_xxhdpi(8), 0, 0);
            bar.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
            addView(bar, params);
        }
    }


    // Maps a stored watermark value to a list position; unknown values fall back to 0.
    public static int normalizeIndex(int toRet) {
        // Values 1 through 13 pass through unchanged, while any other value, including 0 and
        // negatives, gives 0. For example, 7 stays 7 and 14 becomes 0.
        switch (toRet) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            default:
                return 0;
        }
    }

    public static int getDefaultIconResId() {
        return R.drawable.view_water_show_1;
    }

}
