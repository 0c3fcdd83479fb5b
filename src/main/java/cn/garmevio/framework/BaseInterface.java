/*
 * Declares the lifecycle, key, permission-result and activity-result callbacks that an activity
 * can forward to the object it hosts. The boolean methods report whether the implementer handled
 * the call.
 */
package cn.garmevio.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

/**
 * Implementers receive these calls only from whatever code forwards them.
 */
public interface BaseInterface
{

    boolean onActivityKeyDown(int keyCode, KeyEvent event);

    boolean onActivityKeyUp(int keyCode, KeyEvent event);

    boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onRestart();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();
}
