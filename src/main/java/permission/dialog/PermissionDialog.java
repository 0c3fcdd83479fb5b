/*
 * Shows a full-screen dialog that cannot be cancelled, listing why the requested Android
 * permissions are needed, with one row per permission group. The constructor first fills three
 * parallel lists (icons, titles, explanations) through collectPermissionItems. It then inflates
 * the layout, attaches a RecyclerView whose adapter reads those lists by position, and shows the
 * dialog at once. The only way out is the answer button: its press-and-release animation ends by
 * calling the caller's PermissionCallback and dismissing the dialog.
 */
package permission.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;

import java.util.ArrayList;

public class PermissionDialog {

    private Dialog dialog;
    private Button answerButton;
    private RecyclerView mRecyclerView;
    private TextView titleView;//标题文字

    /**
     * title, tips and image are parallel lists: the same index in each describes one group.
     * getItemCount uses title's size for all three.
     */
    private ArrayList<String> title = new ArrayList<>();
    private ArrayList<String> tips = new ArrayList<>();
    private ArrayList<Integer> image = new ArrayList<>();

    public PermissionDialog(Context context, String[] permissions, PermissionCallback callback) {
        collectPermissionItems(context, permissions);
        // A separate dialog style is used when ShareData.m_HasNotch is set.
        if (ShareData.m_HasNotch) {
            dialog = new Dialog(context,R.style.permission_dialog_Notch);
        } else {
            dialog = new Dialog(context, R.style.permission_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.permissions_dialog_layout, null, false);
        titleView = view.findViewById(R.id.tv_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTextColor(ThemeColors.getBlack());
        titleView.setText(context.getResources().getString(R.string.permissions_title));
        answerButton = view.findViewById(R.id.bn_answer);
        answerButton.setText(context.getResources().getText(R.string.permissions_button_text));
        // A touch listener stands in for a click listener. It acts only on press and release, and
        // returning true consumes every touch event on the button.
        answerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shrinks the button to 90% around its centre over 300 ms; fillAfter keeps
                        // it shrunk while the finger stays down.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(300);
                        scaleAnimation.setFillAfter(true);
                        answerButton.startAnimation(scaleAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Scales back from 90% to full size. Confirmation waits for this animation
                        // to end, about 300 ms after release.
                        ScaleAnimation releaseAnimation = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        releaseAnimation.setDuration(300);
                        releaseAnimation.setFillAfter(true);
                        releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The caller's callback runs first; the dialog is dismissed only
                                // after it returns.
                                callback.onConfirmed();
                                dialog.dismiss();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Clears the held shrink so the release animation takes its place.
                        answerButton.clearAnimation();
                        answerButton.startAnimation(releaseAnimation);
                        break;
                }
                return true;
            }
        });
        mRecyclerView = view.findViewById(R.id.rv_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(new PermissionAdapter());
        dialog.setContentView(view);
        // With both flags off, neither the back key nor a touch outside closes the dialog; only
        // the button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //创建完 WindowManager.LayoutParams 设置宽度与全屏一致
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    /**
     * Adds at most one row per permission group, in the order each group first appears. For
     * example, {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE} gives a camera row, then a
     * single storage row. Permissions outside the listed cases are skipped, so an array with none
     * of them leaves the lists empty and the dialog shows no rows.
     */
    private void collectPermissionItems(Context context, String[] permissions) {
        boolean isWriteExternalNeedDisplay = true;
        boolean isCameraNeedDisplay = true;
        boolean isRecordNeedDisplay = true;
        boolean isPhoneNeedDisplay = true;
        for (String item : permissions) {
            switch (item) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (isWriteExternalNeedDisplay) {
                        image.add(R.drawable.permissions_photo_album);
                        title.add(context.getResources().getString(R.string.permission_save_picture));
                        tips.add(context.getResources().getString(R.string.permission_save_picture_instructions));
                        isWriteExternalNeedDisplay = false;
                    }
                    break;
                case Manifest.permission.CAMERA:
                    if (isCameraNeedDisplay) {
                        image.add(R.drawable.permissions_camera);
                        title.add(context.getResources().getString(R.string.permissions_open_camera));
                        tips.add(context.getResources().getString(R.string.permissions_open_camera_instructions));
                        isCameraNeedDisplay = false;
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (isRecordNeedDisplay) {
                        image.add(R.drawable.permissions_microphone);
                        title.add(context.getResources().getString(R.string.permissions_turn_on_microphone));
                        tips.add(context.getResources().getString(R.string.permissions_turn_on_microphone_instructions));
                        isRecordNeedDisplay = false;
                    }
                    break;
                // All six phone and call permissions share the single phone row, guarded by one
                // flag.
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    if (isPhoneNeedDisplay) {
                        image.add(R.drawable.permissions_phone);
                        title.add(context.getResources().getString(R.string.permissions_access_mobile_phone));
                        tips.add(context.getResources().getString(R.string.permissions_access_mobile_phone_instructions));
                        isPhoneNeedDisplay = false;
                    }
                    break;
            }
        }
    }

    public interface PermissionCallback {

        void onConfirmed();
    }

    /**
     * The adapter reads the outer lists directly, so it shows exactly what collectPermissionItems
     * stored before it was attached.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pernissions_dialog_recyclerview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            // The icon is loaded from the stored drawable id and then tinted. Colors and text
            // sizes are set on every bind because row views are reused across positions.
            holder.icon.setImageDrawable(ResourcesCompat.getDrawable(holder.icon.getContext().getResources(), image.get(position), null));
            ThemeColors.applyBlackTint(holder.icon.getContext(), holder.icon);
            holder.title.setText(title.get(position));
            holder.title.setTextColor(ThemeColors.getBlack());
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.description.setText(tips.get(position));
            holder.description.setTextColor(ThemeColors.getBlack());
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

        @Override
        public int getItemCount() {
            return title.size();
        }

        /**
         * Caches the row's icon and two text views so binding does not search the view tree again.
         */
        class PermissionViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            TextView description;

            public PermissionViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.im_image);
                title = itemView.findViewById(R.id.tv_text1);
                description = itemView.findViewById(R.id.tv_text2);
            }
        }
    }
}
