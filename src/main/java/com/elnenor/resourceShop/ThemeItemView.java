/*
 * Builds a theme card entirely in code: a thumbnail, a dark overlay, a bottom-right badge with a
 * lock icon and text, and a vertical info column with icon, name and hint. The size fields must be
 * set before initViews, because it turns them into layout params once; ThemeListAdapter assigns
 * them right after construction. bindItem then updates the badge, icon and name from a ThemeItem's
 * state and lock flag. onMeasure forces the card to overlayHeight and measures the thumbnail at
 * its own fixed size.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.resource2.Type;

public class ThemeItemView extends FrameLayout {
   /**
    * Pixel sizes read by initViews when building layout params; thumbWidth, thumbHeight and
    * overlayHeight are also reread on every onMeasure.
    */
   public int thumbWidth;
   public int thumbHeight;
   public int overlayWidth;
   public int overlayHeight;
   public int iconWidth;
   public int iconHeight;
   /**
    * Added as the first child, which is how onMeasure finds it again.
    */
   public ImageView thumbView;
   private LinearLayout lockBadge;
   private ImageView lockIcon;
   private LinearLayout infoLayout;
   public ImageView infoIcon;
   private TextView nameText;
   private TextView hintText;
   protected TextView badgeText;

   public ThemeItemView(Context context) {
      super(context);
   }

   /**
    * Must run once, after the size fields are set and before bindItem, which uses the child views
    * created here; a second call would add a second set of children.
    */
   public void initViews() {
      this.setPadding(0, 0, 0, 0);
      this.thumbView = new ImageView(this.getContext());
      this.thumbView.setScaleType(ImageView.ScaleType.FIT_END);
      FrameLayout.LayoutParams lastMargin = new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight);
      // 48 is Gravity.TOP, so the thumbnail hangs from the top edge and its top margin alone sets
      // its vertical position.
      lastMargin.gravity = 48;
      // the thumbnail is shifted upwards, truncated to whole pixels before the offset is applied
      float val = (int) -((ShareData.m_screenWidth - ShareData.PxToDpi_xxhdpi(380)) / 2.0F);
      // Example: a screen width of 1080 with PxToDpi_xxhdpi(380) returning 380 gives -(700 / 2) =
      // -350; with pageHeight 1000 the margin is (int)(-350 - 60) = -410. pageHeight is read only
      // once here, so a later change does not move existing cards.
      lastMargin.topMargin = (int) (val - ((float) ThemePageLayout.pageHeight) * 0.06F);
      this.thumbView.setLayoutParams(lastMargin);
      this.addView(this.thumbView);

      ImageView overlayView = new ImageView(this.getContext());
      // Semi-transparent black (alpha 0x7D) covers a centred overlayWidth x overlayHeight area on
      // top of the thumbnail.
      overlayView.setBackgroundColor(Color.parseColor("#7D000000"));
      lastMargin = new FrameLayout.LayoutParams(this.overlayWidth, this.overlayHeight);
      lastMargin.gravity = Gravity.CENTER;
      overlayView.setLayoutParams(lastMargin);
      this.addView(overlayView);

      this.lockBadge = new LinearLayout(this.getContext());
      this.lockBadge.setBackgroundColor(-1275083725);
      this.lockBadge.setGravity(Gravity.CENTER);
      lastMargin = new FrameLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(175), ShareData.PxToDpi_xxhdpi(74));
      // 85 is Gravity.BOTTOM | Gravity.RIGHT, pinning the badge to the bottom-right corner with 30
      // converted units of margin on the right and bottom.
      lastMargin.gravity = 85;
      lastMargin.setMargins(0, 0, ShareData.PxToDpi_xxhdpi(30), ShareData.PxToDpi_xxhdpi(30));
      this.lockBadge.setLayoutParams(lastMargin);
      this.addView(this.lockBadge);

      this.lockIcon = new ImageView(this.getContext());
      this.lockIcon.setImageResource(R.drawable.mgr_lock_img);
      LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      linearParams.rightMargin = ShareData.PxToDpi_xxhdpi(10);
      this.lockIcon.setLayoutParams(linearParams);
      this.lockBadge.addView(this.lockIcon);

      this.badgeText = new TextView(this.getContext());
      this.badgeText.setTextColor(-1);
      this.badgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
      // The badge starts with the theme_free text; bindItem replaces it for each item.
      this.badgeText.setText(this.getResources().getString(R.string.theme_free));
      linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.badgeText.setLayoutParams(linearParams);
      this.lockBadge.addView(this.badgeText);

      this.infoLayout = new LinearLayout(this.getContext());
      this.infoLayout.setOrientation(LinearLayout.VERTICAL);
      this.infoLayout.setGravity(Gravity.CENTER);
      lastMargin = new FrameLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(100), ShareData.PxToDpi_xxhdpi(48));
      // Uses the same bottom-right gravity as the badge, but centerInfo later replaces these
      // params with centred wrap-content ones.
      lastMargin.gravity = 85;
      this.infoLayout.setLayoutParams(lastMargin);
      this.addView(this.infoLayout);

      this.infoIcon = new ImageView(this.getContext());
      // The info icon takes the iconWidth x iconHeight passed in by the adapter, unlike the
      // wrap-content texts below it.
      linearParams = new LinearLayout.LayoutParams(this.iconWidth, this.iconHeight);
      linearParams.bottomMargin = ShareData.PxToDpi_xxhdpi(20);
      this.infoIcon.setLayoutParams(linearParams);
      this.infoLayout.addView(this.infoIcon);

      this.nameText = new TextView(this.getContext());
      this.nameText.setTextColor(-1);
      this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
      linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.nameText.setLayoutParams(linearParams);
      this.infoLayout.addView(this.nameText);

      this.hintText = new TextView(this.getContext());
      this.hintText.setTextColor(-1118482);
      this.hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
      linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      linearParams.topMargin = ShareData.PxToDpi_xxhdpi(20);
      this.hintText.setLayoutParams(linearParams);
      this.infoLayout.addView(this.hintText);
   }

   /**
    * Swaps the column's fixed 100 x 48 bottom-right params for wrap-content, centred params, so
    * the column grows to fit the icon, name and hint; bindItem calls this on every bind.
    */
   public void centerInfo() {
      this.infoLayout.setGravity(Gravity.CENTER);
      FrameLayout.LayoutParams lastMargin = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      lastMargin.gravity = Gravity.CENTER;
      this.infoLayout.setLayoutParams(lastMargin);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The height the parent offers is ignored, so the card is always exactly overlayHeight tall;
      // the width spec passes through unchanged.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.overlayHeight, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // After the normal pass, child 0 (the thumbnail) is measured again at exactly thumbWidth x
      // thumbHeight, whatever the card's own size.
      View imgView = this.getChildAt(0);
      if (imgView != null) {
         heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.thumbHeight, MeasureSpec.EXACTLY);
         widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.thumbWidth, MeasureSpec.EXACTLY);
         imgView.measure(widthMeasureSpec, heightMeasureSpec);
      }

   }

   /**
    * Does nothing for a null item or one without themeRes, so the views keep their previous
    * binding. Only the Normal state with an unlocked item shows the theme_use badge; every other
    * combination shows theme_free with a lock or download icon.
    */
   public void bindItem(ThemeItem item) {
      if (item != null && item.themeRes != null) {
         if (item.getState() == Type.State.Normal) {
            if (item.isLocked()) {
               this.lockBadge.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);
               this.lockIcon.setVisibility(View.VISIBLE);
               this.badgeText.setText(this.getResources().getString(R.string.theme_free));
            } else {
               // Grey #333333 with alpha 204 (about 80%) marks a theme that is ready to use.
               this.lockBadge.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor("#FF333333"), 204));
               this.badgeText.setText(this.getResources().getString(R.string.theme_use));
               this.badgeText.setGravity(Gravity.CENTER);
               this.badgeText.setCompoundDrawables(null, null, null, null);
               this.lockIcon.setVisibility(View.GONE);
            }
         } else {
            this.lockBadge.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);
            this.lockBadge.setAlpha(0.8F);
            this.badgeText.setText(this.getResources().getString(R.string.theme_free));
            this.badgeText.setGravity(Gravity.CENTER);
            // Locked items get the lock image and unlocked ones the download image; the image is
            // set in both branches because a recycled view may still hold either one.
            if (item.isLocked()) {
               this.lockIcon.setImageResource(R.drawable.mgr_lock_img);
               this.lockIcon.setVisibility(View.VISIBLE);
            } else {
               this.lockIcon.setImageResource(R.drawable.ic_res_down);
               this.lockIcon.setVisibility(View.VISIBLE);
            }
         }

         // On every bind the info column is shown and recentred, and the hint line is hidden.
         this.infoLayout.setVisibility(View.VISIBLE);
         this.centerInfo();
         this.infoIcon.setVisibility(View.VISIBLE);
         this.hintText.setVisibility(View.GONE);
         if (item.themeRes != null) {
            this.nameText.setText(item.themeRes.m_name);
         }

      }
   }
}
