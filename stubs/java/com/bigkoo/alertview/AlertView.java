// Stand-in for Android-AlertView (Bigkoo): shows the title, message and items in a dialog (an
// action sheet at the bottom of the screen), and reports the tapped item's position, or -1 for
// cancel, to the OnItemClickListener.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

public class AlertView {
    private static final int CANCELPOSITION = -1;

    /**
     * Only ActionSheet exists here; the library's Style also has Alert.
     */
    public enum Style {
        ActionSheet
    }

    private final Builder mBuilder;
    private boolean mCancelable;

    private AlertView(Builder builder) {
        mBuilder = builder;
    }

    public AlertView setCancelable(boolean isCancelable) {
        mCancelable = isCancelable;
        return this;
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mBuilder.context)
                .setTitle(mBuilder.title)
                .setMessage(mBuilder.msg)
                .setCancelable(mCancelable);
        if (mBuilder.others != null) {
            dialog.setItems(mBuilder.others, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    notifyItemClick(which);
                }
            });
        }
        if (mBuilder.cancel != null) {
            dialog.setNegativeButton(mBuilder.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    notifyItemClick(CANCELPOSITION);
                }
            });
        }
        AlertDialog shown = dialog.show();
        // The sheet here is a platform AlertDialog moved to the bottom of its window, not the
        // library's own layout; a null style leaves a centred dialog.
        if (mBuilder.style == Style.ActionSheet && shown.getWindow() != null) {
            shown.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private void notifyItemClick(int position) {
        if (mBuilder.onItemClickListener != null) {
            mBuilder.onItemClickListener.onItemClick(this, position);
        }
    }

    public static class Builder {
        private Context context;
        private Style style;
        private String title;
        private String msg;
        private String cancel;
        private String[] others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
