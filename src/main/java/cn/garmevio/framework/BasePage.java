/*
 * Supplies a FrameLayout-based page with empty bodies for every forwarded activity callback, so
 * subclasses override only the hooks they need. Each boolean handler returns false, which tells
 * the caller the event was not consumed and default handling should go on.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class BasePage extends FrameLayout implements BaseInterface
{
    public BasePage(Context context)
    {
        super(context);
    }

    public BasePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * Returning false leaves the permission result to other handlers; a page that consumes it
     * should override this and return true.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * These page-level hooks sit outside BaseInterface and are empty here; they are called only by
     * code that drives page transitions.
     */
    public void onClose()
    {

    }

    public void onPageAnimFinish()
    {

    }

    public void onPageResume()
    {

    }

    public void onPagePause()
    {

    }
}
