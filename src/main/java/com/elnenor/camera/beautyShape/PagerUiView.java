/*
 * Provides the base for a panel page: it keeps the tab config and the receiver it reports to, and
 * can block all touch input to itself and its children. Subclasses supply the tag, view setup and
 * data setup, while the other hooks do nothing by default.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * One page of the beauty panel (style, shape or makeup). BeautyShapeAdapter builds it: initData,
 * then initView on the page itself, then setData with what the panel provides under the page's
 * tag. The page reports to panelCallback.
 */
public abstract class PagerUiView extends FrameLayout implements LifecycleView
{
    protected ShapeTabConfig tabConfig;
    protected PanelCallback panelCallback;
    /**
     * Starts true, so a new page takes touches until setUIEnable(false) is called.
     */
    private boolean uiEnabled = true;

    public PagerUiView(@NonNull Context context, ShapeTabConfig config)
    {
        super(context);
        tabConfig = config;
    }

    /** The tag the panel finds this page by, and the id it asks data for. */
    public abstract String getFramePagerTAG();

    public abstract void initView(@NonNull FrameLayout rootLayout);

    public abstract void initData();

    /**
     * Does nothing here; a page that shows provided data overrides it.
     */
    public void setData(HashMap<String, Object> data)
    {
    }

    public void setPanelCallback(PanelCallback callback)
    {
        panelCallback = callback;
    }

    /** While disabled the page takes no touches. */
    public void setUIEnable(boolean enable)
    {
        uiEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Short-circuits: while disabled, the event is reported as unhandled and never reaches the
        // children.
        return uiEnabled && super.dispatchTouchEvent(ev);
    }

    /** The panel's theme (ShapeTabConfig.getSelectedIndex) changed. */
    public void updateTheme()
    {
    }

    @Override
    public void onClose()
    {
    }

    public void release()
    {
    }
}
