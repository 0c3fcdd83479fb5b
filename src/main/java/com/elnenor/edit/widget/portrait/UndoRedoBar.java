package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21lite.R;

/**
 * The undo and redo buttons of the edit pages. A disabled button is dimmed and does not call back.
 */
public class UndoRedoBar extends LinearLayout
{
	public interface UndoRedoCallback
	{
		void onUndo();

		void onRedo();
	}

	private final TextView undoButton;
	private final TextView redoButton;
	private UndoRedoCallback callback;

	public UndoRedoBar(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		undoButton = makeButton(context, R.string.edit_undo);
		redoButton = makeButton(context, R.string.edit_redo);
		undoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null && canUndo())
					callback.onUndo();
			}
		});
		redoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null && canRedo())
					callback.onRedo();
			}
		});
	}

	private TextView makeButton(Context context, int textId)
	{
		TextView button = new TextView(context);
		button.setText(textId);
		button.setTextColor(0xff333333);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		button.setPadding(pad, pad / 2, pad, pad / 2);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void setCallback(UndoRedoCallback callback)
	{
		this.callback = callback;
	}

	public void setCanUndo(boolean can)
	{
		undoButton.setEnabled(can);
		undoButton.setAlpha(can ? 1f : 0.3f);
	}

	public void setCanRedo(boolean can)
	{
		redoButton.setEnabled(can);
		redoButton.setAlpha(can ? 1f : 0.3f);
	}

	public boolean canUndo()
	{
		return undoButton.isEnabled();
	}

	public boolean canRedo()
	{
		return redoButton.isEnabled();
	}
}
