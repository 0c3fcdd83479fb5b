/*
 * Lists script lines as a numbered vertical timeline. Each row has a grey circle with its 1-based
 * number, the text to its right, and a thin vertical line under the circle leading to the next
 * row. Rows are built in code by createItemView and found again by id in ScriptViewHolder, and
 * onBindViewHolder fills them from the list passed to setScripts.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.List;

public class MusicScriptRecyclerViewAdapter extends RecyclerView.Adapter<MusicScriptRecyclerViewAdapter.ScriptViewHolder>
{
    private Context context;
    private List<String> scripts;
    /**
     * One oval shared by every number view, built on first use.
     */
    private Drawable circleDrawable;

    public MusicScriptRecyclerViewAdapter(Context context)
    {
        this.context = context;
    }

    private Drawable getCircleDrawable()
    {
        if (circleDrawable == null)
        {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setSize(ScreenScaleUtils.scaleByWidth1080(60), ScreenScaleUtils.scaleByWidth1080(60));
            bg.setColor(CompatColorUtils.getColor(context, R.color.page_music_list_B5B5B5));
            circleDrawable = bg;
        }
        return circleDrawable;
    }

    /**
     * Returns null for positions out of range, and onBindViewHolder then leaves the text as it
     * was.
     */
    private String getItem(int position)
    {
        if (position >= 0 && position < getItemCount())
        {
            return scripts.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public MusicScriptRecyclerViewAdapter.ScriptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ScriptViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(@NonNull MusicScriptRecyclerViewAdapter.ScriptViewHolder holder, int position)
    {
        //最后一项隐藏线条
        if (position == getItemCount() - 1)
        {
            holder.lineView.setVisibility(View.GONE);
        } else
        {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        String script = getItem(position);
        if (script != null)
        {
            // The HTML-escaped break marker in the script text becomes a real line break.
            holder.scriptView.setText(script.replaceAll("&lt;br rel=auto&gt;", "\n"));
        }
        // Numbers are 1-based: position 0 shows "1".
        holder.numberView.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount()
    {
        return scripts != null ? scripts.size() : 0;
    }

    private View createItemView()
    {
        ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout itemView = new RelativeLayout(context);
        itemView.setLayoutParams(itemParams);

        //编号
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(60), ScreenScaleUtils.scaleByWidth1080(60));
        TextView numberView = new TextView(context);
        numberView.setId(R.id.tv_script_num);
        numberView.setGravity(Gravity.CENTER);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        numberView.setTextColor(CompatColorUtils.getColor(context, R.color.white_80));
        numberView.setBackground(getCircleDrawable());
        itemView.addView(numberView, numberParams);

        //剧本
        RelativeLayout.LayoutParams scriptParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scriptParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_script_num);
        TextView scriptView = new TextView(context);
        // The bottom padding makes the gap down to the next row, and the line spans that gap.
        scriptView.setPadding(ScreenScaleUtils.scaleByWidth1080(36), 0, 0, ScreenScaleUtils.scaleByWidth1920Ratio(100));
        scriptView.setId(R.id.tv_music_script);
        scriptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        scriptView.setTextColor(CompatColorUtils.getColor(context, R.color.black));
        scriptView.setLineSpacing(ScreenScaleUtils.scaleByWidth1920Ratio(24), 1.f);
        itemView.addView(scriptView, scriptParams);

        //线条
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(4), ScreenScaleUtils.scaleByWidth1920Ratio(100));
        // The 4-wide line with a left margin of 28 runs from 28 to 32, centred under the 60-wide
        // circle whose middle is at 30.
        lineParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(28);
        lineParams.addRule(RelativeLayout.BELOW, R.id.tv_script_num);
        // Anchored below the circle and to the script view's bottom, the line's height follows the
        // text's height, padding included, instead of the 100 set in its params.
        lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_music_script);
        View lineView = new View(context);
        lineView.setId(R.id.white_line);
        lineView.setBackgroundResource(R.color.black_10);
        itemView.addView(lineView, lineParams);

        return itemView;
    }

    public void setScripts(List<String> scripts)
    {
        // A null list is ignored, and the list already shown stays.
        if (scripts != null)
        {
            this.scripts = scripts;
            this.notifyDataSetChanged();
        }
    }

    class ScriptViewHolder extends RecyclerView.ViewHolder
    {
        private TextView numberView, scriptView;
        private View lineView;

        /**
         * Finds the three views once, by the ids createItemView gives them.
         */
        private ScriptViewHolder(@NonNull View itemView)
        {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_script_num);
            scriptView = (TextView) itemView.findViewById(R.id.tv_music_script);
            lineView = itemView.findViewById(R.id.white_line);
        }
    }
}
