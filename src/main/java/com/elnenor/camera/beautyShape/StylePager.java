/*
 * A style panel made of a horizontal item list plus a slider that slides in under it when an item
 * is picked. initData must run before initView, because initView uses the adapter and
 * seekBarListener that initData and initListeners create. Selecting an item opens the slider
 * filled with the item's AreaMap scale, except for ids 9 and 16, which close it. Item clicks and
 * slider changes reach panelCallback only when it is a StyleChangeCallback. Whether the panel is
 * open is not stored anywhere; it is read back from the translationY of the list and the slider,
 * and the animating flag stops a second animation from starting midway.
 */
package com.elnenor.camera.beautyShape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.garmevio.recycleview.ListItemDecoration;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.base.AreaMap;
import com.elnenor.camera.beautyShape.recycler.StyleConfig;
import com.elnenor.camera.beautyShape.recycler.StyleFrameAdapter;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.utils.ScreenScaleUtils;
import app.beauty.shape.ShapeContainer.ShapeSpec;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

public class StylePager extends PagerUiView {
	private RecyclerView recyclerView;
	StyleFrameAdapter adapter;
	private SliderView seekBar;
	private SliderConfig styleConfig;
	private StyleFrameAdapter.OnItemSelectedListener adapterListener;
	private ValueChangeListener<SliderView> seekBarListener;
	/**
	 * How far down the list moves while the slider is shown.
	 */
	private int recyclerOffset;
	/**
	 * The slider's hidden translation. It is -140 scaled, the same as its 140-scaled height, so a
	 * hidden slider sits fully above its layout top.
	 */
	private int seekBarOffset;
	/**
	 * Set when an open or close animation starts and cleared when it ends. togglePanel refuses to
	 * start another animation while it is true.
	 */
	private boolean animating = false;
    public StylePager(@NonNull Context context, ShapeTabConfig config) {
		super(context, config);
    }

    private void initListeners() {
        adapterListener = new StyleFrameAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ShapeSpec item, int pos, int fromScanned, boolean isReport) {
                if (item != null) {
                    Object params = item.params;
                    final AreaMap value;
                    // When params is not an AreaMap, the panel still opens or closes but the
                    // slider value is left unchanged.
                    if (params instanceof AreaMap) {
                        value = (AreaMap) params;
                    } else {
                        value = null;
                    }
                    // Ids 16 and 9 close the slider; every other id opens it.
                    if (item.id != 16 && item.id != 9) {
                        // The value is applied when the animation starts, so the slider shows it
                        // while sliding in.
                        boolean start = togglePanel(true, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator anim) {
                                if (value != null) {
                                    applySeekBarValue(value.getScale(), value.getScale());
                                }
                            }
                        });
                        // togglePanel returns false when the slider is already open or an
                        // animation is running. In that case the value is applied straight away.
                        if (!start) {
                            if (value != null) {
                                applySeekBarValue(value.getScale(), value.getScale());
                            }
                        }
                    } else {
                        togglePanel(false, null);
                    }
                }
                // The click is forwarded only when isReport is true. item may be null here,
                // because the null check above covers only the panel toggle.
                PanelCallback panelCallback = StylePager.this.panelCallback;
                if (panelCallback instanceof StyleChangeCallback && isReport) {
                    ((StyleChangeCallback) panelCallback).onStyleItemClick(item, pos, fromScanned);
                }
            }
        };
        // The second argument is passed on as the value argument of dispatchStyleChange, for
        // whichever item is selected at that moment.
        seekBarListener = (view, fromScanned, fromUser, event) -> {
            ShapeSpec spec = adapter.getItem(adapter.getSelectedPosition());
            // Any other action, such as a move, dispatches with false, so the callback can tell a
            // drag in progress from the final value.
            boolean isFinished = event.getAction() == MotionEvent.ACTION_UP // 松手
                    || event.getAction() == MotionEvent.ACTION_CANCEL // 拦截/取消
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE; // 移出边界
            dispatchStyleChange(spec, fromScanned, isFinished);
        };
    }

    /**
     * styleConfig is set only when the factory returns a SliderConfig; otherwise it stays null.
     */
    private void initStyleConfig() {
		// Selected index 0 chooses white labels and a white track at alpha 51 of 255. Any other
		// index chooses a 0xffd1d1d1 track and black labels. updateTheme repeats the same choice.
		boolean isSkinNumi = tabConfig.getSelectedIndex() == 0;
		SliderType baseSeekBarConfig = SliderTypeFactory.createType(0);
		if (baseSeekBarConfig instanceof SliderConfig) {
			// 滑块风格
			SliderConfig.ThumbStyle thumbStyle = new SliderConfig.ThumbStyle();
			thumbStyle.alignment = 0;
			thumbStyle.drawMode = 0;
			thumbStyle.shapeType = 0;
			// 端点风格
			SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
			endStyle.fillMode = 0;
			endStyle.color = ThemeColors.getSoftGray();
			endStyle.size = ScreenScaleUtils.scaleByWidth1080(48);
			endStyle.styleType = 0;
			// 轨道风格
			SliderConfig.TrackStyle trackStyle = new SliderConfig.TrackStyle();
			trackStyle.trackColors = new int[]{
					isSkinNumi ? ColorUtils.setAlphaComponent(0xffffffff, 51) : 0xffd1d1d1
			};
			trackStyle.trackColor = ThemeColors.getSoftGray();
			trackStyle.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);
			// 进度风格
			SliderConfig.ProgressStyle progressStyle = new SliderConfig.ProgressStyle();
			progressStyle.fillMode = 0;
			progressStyle.color = ThemeColors.getSoftGray();
			progressStyle.styleType = 0;
			progressStyle.shapeType = 1;
			progressStyle.radius = ScreenScaleUtils.scaleByWidth1920Ratio(6);
			// 标签风格
			SliderConfig.LabelStyle labelStyle = new SliderConfig.LabelStyle();
			labelStyle.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
			labelStyle.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics());
			labelStyle.labelColor = isSkinNumi ? 0xffffffff : 0xff000000;
			SliderConfig sliderConfig = (SliderConfig) baseSeekBarConfig;
			sliderConfig.thumbStyle = thumbStyle;
			sliderConfig.endStyle = endStyle;
			sliderConfig.trackStyle = trackStyle;
			sliderConfig.labelStyle = labelStyle;
			sliderConfig.progressStyle = progressStyle;
			// The range is 0 to 10 with 5 in the middle; 5f is also the fallback progress value in
			// getStyleUIValue.
			sliderConfig.minValue = 0f;
			sliderConfig.maxValue = 10f;
			sliderConfig.initialValue = 5F;
			sliderConfig.valueType = 1;
			sliderConfig.padding = ScreenScaleUtils.scaleByWidth1080(90);
			sliderConfig.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
			sliderConfig.showTrackLine = true;
			sliderConfig.showLabel = true;
			sliderConfig.showPlusSign = false;
			this.styleConfig = sliderConfig;
		}
	}


	private SliderView getSeekBar() {
		SliderView seekBar = new SliderView(getContext());
		seekBar.setValueChangeListener(seekBarListener);
		return seekBar;
	}

	/**
	 * Changes the colours in place on the shared styleConfig and then refreshes the slider, which
	 * holds that same object after initView or applySeekBarValue.
	 */
	@Override
	public void updateTheme() {
		boolean isSkinNumi = tabConfig.getSelectedIndex() == 0;
		if (styleConfig != null) {
			styleConfig.trackStyle.trackColors = new int[]{
					isSkinNumi ? ColorUtils.setAlphaComponent(0xffffffff, 51) : 0xffd1d1d1
			};
			styleConfig.labelStyle.labelColor = isSkinNumi ? 0xffffffff : 0xff000000;
		}
		if (seekBar != null) {
			seekBar.refresh();
		}
		if (adapter != null) {
			adapter.getConfig().setSelected(isSkinNumi);
			adapter.notifyDataSetChanged();
		}
	}

    public void releaseAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Returns true only when the list is moved away from 0 and the slider sits at 0, which is the
     * state the open animation leaves. It also returns true when both views are still null, before
     * initView.
     */
    public boolean isHidden() {
        boolean isRecyclerHidden = recyclerView != null && recyclerView.getTranslationY() == 0;
        boolean isSeekBarHidden = seekBar != null && seekBar.getTranslationY() != 0;
        return !isRecyclerHidden && !isSeekBarHidden;
    }

    /**
     * Returns -1 when the adapter has not been created yet.
     */
    public int getCurrentSel() {
        if (adapter != null) {
            return adapter.getSelectedPosition();
        }
        return -1;
    }

    public ShapeSpec getCurrentStyleInfo() {
        if (adapter != null) {
            return adapter.getItem(adapter.getSelectedPosition());
        }
        return null;
    }

    /**
     * Returns values only while isHidden is true (slider open): index 0 is the progress value,
     * falling back to 5f, and index 1 is the current slider value. setData and
     * StyleAnimEndListener read this same layout.
     */
    @Nullable
    @Size(2)
    public float[] getStyleUIValue() {
        if (isHidden()) {
            if (seekBar != null) {
                float[] values = new float[2];
                values[0] = -1;
                values[1] = -1;
				values[0] = seekBar.getConfig() != null
						&& seekBar.getConfig().progressStyle != null ?
						seekBar.getConfig().progressStyle.progressValue : 5f;
				values[1] = seekBar.getCurrentValue();
                return values;
            }
        }
        return null;
    }


    /**
     * Releases the adapter; release calls this after super.release.
     */
    @Override
	public void onClose() {
		super.onClose();
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
    public void onResume() {}

    @Override
    public void onPause() {}

    /**
     * Loads items from the map under "bundle_key_data_style_item". If the cast throws, items stays
     * null and nothing changes. It then reselects the item with id getSecondaryIndex and, when
     * saved values exist, reopens the slider.
     */
    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        ArrayList<ShapeSpec> items = null;
        if (data != null && data.containsKey("bundle_key_data_style_item")) {
            try {
                items = (ArrayList<ShapeSpec>) data.get("bundle_key_data_style_item");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (items != null && adapter != null) {
            adapter.setItems(items);
			adapter.notifyDataSetChanged();
			int lastId = tabConfig.getSecondaryIndex();
			final float[] values = tabConfig.getValues();
			if (lastId != -1) {
				adapter.selectById(lastId, true);
				// The slider is reopened only for ids other than 9 and 16 and only when both saved
				// values differ from -1. For example, saved [3, 7] shows 7 on the slider with
				// progress 3 and dispatches 7 as finished.
				if (values != null && lastId != 16 && lastId != 9 && values[0] != -1
						&& values[1] != -1) {
					// 打开seek bar
					postDelayed(() -> {
						// Runs 400 ms later. If togglePanel cannot animate, the same
						// apply-and-dispatch that StyleAnimEndListener does at the animation's end
						// is done right here.
						boolean start = togglePanel(true, new StyleAnimEndListener(StylePager.this, values));
						if (!start) {
							applySeekBarValue(values[1], values[0]);
							ShapeSpec spec = adapter.getItem(adapter.getSelectedPosition());
							dispatchStyleChange(spec, values[1], true);
						}
					}, 400);

				}
			}
        }
    }

	@Override
	public String getFramePagerTAG() {
		return "StyleFramePager";
	}

	@Override
	public void release() {
		super.release();
		onClose();
	}

	/**
	 * Needs the adapter from initData, since setRecyclerView and setAdapter are called on it.
	 */
	@Override
	public void initView(@NonNull FrameLayout rootLayout) {
		initStyleConfig();
		recyclerOffset = ScreenScaleUtils.scaleByWidth1920Ratio(45);
		seekBarOffset = ScreenScaleUtils.scaleByWidth1920Ratio(-140);
		int h = ScreenScaleUtils.scaleByWidth1920Ratio(352);
		recyclerView = new RecyclerView(getContext());
		FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				h
		);
		LP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		rootLayout.addView(recyclerView, LP);
		adapter.setRecyclerView(recyclerView);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.getItemAnimator().setChangeDuration(0);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setHorizontalScrollBarEnabled(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new ListItemDecoration(ScreenScaleUtils.scaleByWidth1080(60), 1));
		// The top padding of 112 is where the items sit in the 352-high list.
		recyclerView.setPadding(ScreenScaleUtils.scaleByWidth1920Ratio(60),
				ScreenScaleUtils.scaleByWidth1920Ratio(112),
				ScreenScaleUtils.scaleByWidth1920Ratio(60),
				0);
		recyclerView.setClipToPadding(false);
		recyclerView.setAdapter(adapter);
		seekBar = getSeekBar();
		seekBar.setConfig(styleConfig);
		seekBar.setTag(17);
		FrameLayout.LayoutParams LP2 = new FrameLayout.LayoutParams(
				ShareData.m_screenRealWidth,
				ScreenScaleUtils.scaleByWidth1920Ratio(140)
		);
		LP2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// The slider starts at its hidden offset, which together with the list at 0 is the closed
		// state that togglePanel(true) expects.
		seekBar.setTranslationY(seekBarOffset);
		// The slider is added to this view, while the list goes into rootLayout.
		addView(seekBar, LP2);
	}


	@Override
	public void initData() {
		initListeners();
		StyleConfig config = new StyleConfig();
		config.setSelected(tabConfig.getSelectedIndex() == 0);
		adapter = new StyleFrameAdapter(getContext(), config);
		adapter.setOnItemSelectedListener(adapterListener);
	}
	/**
	 * Does nothing unless panelCallback is a StyleChangeCallback.
	 */
	final void dispatchStyleChange(ShapeSpec spec, float fromScanned, boolean fromUser) {
		PanelCallback panelCallback = StylePager.this.panelCallback;
		if (panelCallback instanceof StyleChangeCallback) {
			((StyleChangeCallback) panelCallback).onStyleSeekChanged(spec, fromScanned, fromUser);
		}
	}
	/**
	 * value sets the slider position and sval sets the progress value. If the slider holds a
	 * config other than this.styleConfig, this.styleConfig is attached first.
	 */
	void applySeekBarValue(float value, float sval) {
		if (seekBar != null) {
			SliderConfig styleConfig = seekBar.getConfig();
			if (styleConfig != this.styleConfig) {
				seekBar.setConfig(this.styleConfig);
			}
			if (styleConfig != null && styleConfig.progressStyle != null) {
				styleConfig.progressStyle.progressValue = sval;
			}
			seekBar.setTag(17);
			seekBar.setSelectedValue(value);
			seekBar.refresh();
		}
	}
	/**
	 * Closed means the list is at 0 and the slider is away from 0; open means the list is away
	 * from 0 and the slider is at 0. Opening starts only from closed and closing only from open,
	 * never while animating, and both take 120 ms. It returns true only when an animation started,
	 * so callers fall back to applying values themselves. listener is called after the internal
	 * bookkeeping of each callback.
	 */
	public boolean togglePanel(boolean isOpen, AnimatorListenerAdapter listener) {
		boolean isRecyclerHidden = recyclerView != null
				&& recyclerView.getTranslationY() == 0;
		boolean isSeekBarHidden = seekBar != null
				&& seekBar.getTranslationY() != 0;
		if (isRecyclerHidden) {
			if (isSeekBarHidden) {
				// 执行应用动画
				if (!animating && isOpen) {
					ObjectAnimator listAnimator = ObjectAnimator.ofFloat(recyclerView,
							"translationY", 0, recyclerOffset);
					ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(seekBar,
							"translationY", seekBarOffset, 0);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(listAnimator, sliderAnimator);
					set.setDuration(120);
					set.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator anim) {
							animating = true;
							if (seekBar != null) {
								// The slider becomes visible as it starts sliding in, and is set
								// GONE only after sliding out has finished.
								seekBar.setVisibility(VISIBLE);
							}
							if (listener != null) {
								listener.onAnimationStart(anim);
							}
						}

						@Override
						public void onAnimationEnd(Animator anim) {
							animating = false;
							if (listener != null) {
								listener.onAnimationEnd(anim);
							}
						}
					});
					set.start();
					return true;
				}
			}
		} else if (!isSeekBarHidden) {
			if (!animating && !isOpen) {
				// 执行隐藏动画
				ObjectAnimator listAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY",
						recyclerOffset, 0);
				ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(seekBar, "translationY",
						0, seekBarOffset);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(listAnimator, sliderAnimator);
				set.setDuration(120);
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator anim) {
						animating = true;
						if (listener != null) {
							listener.onAnimationStart(anim);
						}
					}

					@Override
					public void onAnimationEnd(Animator anim) {
						animating = false;
						if (seekBar != null) {
							seekBar.setVisibility(GONE);
						}
						if (listener != null) {
							listener.onAnimationEnd(anim);
						}
					}
				});
				set.start();
				return true;
			}
		}
		return false;
	}
}
