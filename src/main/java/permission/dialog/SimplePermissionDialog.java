/*
 * Builds and immediately shows an AlertDialog that lists, one line per permission group, what the
 * requested permissions are for. The negative button calls SettingsCallback.cancel and the
 * positive button calls onConfirmed. buildMessage assembles the text first, grouping permissions
 * the same way PermissionDialog does, and the constructor then configures and shows the dialog.
 */
package permission.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnenor.camera21lite.R;

public class SimplePermissionDialog {

    private String message;
    private AlertDialog.Builder builder;

    public SimplePermissionDialog(Context context, String[] permissions, SettingsCallback callback) {
        message = buildMessage(context, permissions);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.simple_permissions_title));
        builder.setMessage(message);
        // AlertDialog buttons dismiss the dialog after their listener runs, so neither callback
        // has to dismiss it.
        builder.setNegativeButton(context.getResources().getText(R.string.simple_permissions_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        builder.setPositiveButton(context.getResources().getText(R.string.simple_permissions_toSet_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirmed();
            }
        });
        // The back key does not close it, so leaving takes one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Joins one string per permission group, adding "\n" only before entries after the first. For
     * example, {CAMERA, RECORD_AUDIO, CAMERA} gives the camera line, a newline, then the
     * microphone line; the second CAMERA is skipped because its flag is already cleared. An array
     * containing none of the listed permissions gives an empty message.
     */
    private String buildMessage(Context context, String[] permissions) {
        StringBuilder builder = new StringBuilder();
        boolean isWriteExternalNeedDisplay = true;
        boolean isCameraNeedDisplay = true;
        boolean isRecordNeedDisplay = true;
        boolean isPhoneNeedDisplay = true;
        for (String item : permissions) {
            switch (item) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (isWriteExternalNeedDisplay) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(context.getResources().getString(R.string.simple_permission_save_picture_1));
                        isWriteExternalNeedDisplay = false;
                    }
                    break;
                case Manifest.permission.CAMERA:
                    if (isCameraNeedDisplay) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(context.getResources().getString(R.string.simple_permissions_open_camera_1));
                        isCameraNeedDisplay = false;
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (isRecordNeedDisplay) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(context.getResources().getString(R.string.simple_permissions_turn_on_microphone_1));
                        isRecordNeedDisplay = false;
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    if (isPhoneNeedDisplay) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(context.getResources().getString(R.string.simple_permissions_access_mobile_phone_1));
                        isPhoneNeedDisplay = false;
                    }
                    break;
            }
        }
        return builder.toString();
    }

    public interface SettingsCallback {
        void onConfirmed();

        void cancel();
    }
}
