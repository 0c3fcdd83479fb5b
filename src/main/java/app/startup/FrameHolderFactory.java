/*
 * Wraps a FrameLayout in a Holder, creating a new one from the context when the given layout is
 * null, so the returned holder's view is never null.
 */
package app.startup;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameHolderFactory {
    public static Holder createHolder(Context context, FrameLayout layout) {
        Holder holder = new Holder();
        holder.view = layout;
        if (holder.view == null) {
            holder.view = new FrameLayout(context);
        }
        return holder;
    }

    public static class Holder {
        public FrameLayout view;
    }
}
