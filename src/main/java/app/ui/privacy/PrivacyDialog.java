/*
 * Shows a full-screen dialog that cannot be cancelled, with a welcome line, an agreement paragraph
 * whose bracketed title is a tappable link, and authorize and cancel buttons. Each tap is only
 * forwarded to the PrivacyDialogListener; the dialog never closes itself on a button press, so the
 * listener decides whether to call dismiss. show and dismiss also report to the listener, and
 * dismiss drops the listener afterwards, so no callback fires after it.
 */
package app.ui.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.SafeDialog;

import app.theme.ThemeColors;

/**
 * 用户协议及隐私政策弹框
 */
public class PrivacyDialog extends SafeDialog
{

    private PrivacyDialogListener listener;

    public PrivacyDialog(@NonNull Context context, PrivacyDialogListener listener)
    {
        // The theme variant is picked by ShareData.m_HasNotch.
        super(context, ShareData.m_HasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch :
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        // Together with the override further down, this keeps back presses and outside taps from
        // closing the dialog, leaving dismissal to the listener.
        setCancelable(false);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null)
        {
            window.setWindowAnimations(R.style.dlg_clip_anim);
        }
        // 布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a null parent, any layout_ attributes on the root element of the XML are ignored.
        View rootView = inflater.inflate(R.layout.dialog_privacy_agreement, null, false);
        // Partly transparent black ARGB backdrop drawn behind the card.
        rootView.setBackgroundColor(0xB2000000);

        // 隐私协议容器视图
        View container = rootView.findViewById(R.id.privacy_container);
        // Clips the card to rounded corners only when clipping is not already enabled. The 12 dp
        // radius is converted to pixels from the current display metrics on every outline request.
        if (!container.getClipToOutline())
        {
            // 布局圆角
            container.setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline)
                {
                    int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            view.getContext().getResources().getDisplayMetrics());
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), offset);
                }
            });
            container.setClipToOutline(true);
        }

        // “欢迎使用21相机！我们非常重视您的个人隐私及信息的保护。”
        TextView topTv = rootView.findViewById(R.id.privacy_agreement2);
        topTv.setText("欢迎使用21相机！我们非常重视您的个人隐私及信息的保护。");
        // “为了完整使用21相机的功能，请您认真阅读《用户协议及隐私政策》，详细了解我方收集、储存、使用、披露和保护您的个人信息隐私的举措。如您同意，请点击“同意并继续”开始接受我们的服务。”
        TextView tv = rootView.findViewById(R.id.privacy_agreement);
        // Without LinkMovementMethod the ClickableSpan below would never receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("为了完整使用21相机的功能，请您认真阅读");
        // cs and ce bracket the link title within the built text, so the color span and the click
        // span cover exactly that title and nothing around it.
        int cs = span.length();
        span.append("《用户协议及隐私政策》");
        int ce = span.length();
        span.append("，详细了解我方收集、储存、使用、披露和保护您的个人信息隐私的举措。如您同意，请点击“同意并继续”开始接受我们的服务。");
        // 除“《用户协议及隐私政策》”外其它文字颜色
        span.setSpan(new ForegroundColorSpan(0xFF333333), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // “《用户协议及隐私政策》”颜色
        span.setSpan(new ForegroundColorSpan(ThemeColors.getSoftGray()), cs, ce, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // “《用户协议及隐私政策》”点击
        span.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                if (listener != null)
                {
                    listener.onAgreementClick(PrivacyDialog.this);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                // Sets the same color as the title's color span and turns off the default link
                // underline.
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.getSoftGray());
                ds.setUnderlineText(false);
            }
        }, cs, ce, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Hides the highlight LinkMovementMethod would otherwise draw over a pressed link.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(span);
        // 同意并继续按钮
        rootView.findViewById(R.id.privacy_authorize).setOnClickListener(v ->
        {
            if (listener != null)
            {
                listener.onAuthorize(this);
            }
        });
        // 取消按钮
        rootView.findViewById(R.id.privacy_cancel).setOnClickListener(v ->
        {
            if (listener != null)
            {
                listener.onCancel(this);
            }
        });
        // 设置布局
        setContentView(rootView);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        // Ignores the argument and always passes false, so outside taps can never cancel this
        // dialog, including the call made from the constructor.
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show()
    {
        super.show();
        if (listener != null)
        {
            // Called after super.show, so the dialog window is already showing when the listener
            // hears of it.
            listener.onShow(this);
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        if (listener != null)
        {
            listener.onDismiss(this);
        }
        // Cleared after notifying, so later clicks or a second dismiss reach no listener.
        listener = null;
    }

    /**
     * Each callback receives this dialog, so the listener can act on it, for example by calling
     * dismiss.
     */
    public interface PrivacyDialogListener
    {
        void onAuthorize(PrivacyDialog dialog);

        void onAgreementClick(PrivacyDialog dialog);

        void onCancel(PrivacyDialog dialog);

        void onShow(PrivacyDialog dialog);

        void onDismiss(PrivacyDialog dialog);
    }

}
