/*
 * Builds a popup that fills the window with three text actions and reports which one was tapped by
 * passing that view's id to a single registered listener. A tap elsewhere on the root view
 * dismisses the popup. Choosing an action does not dismiss it, so the listener has to do that if
 * it is wanted.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gmedia.dayooapp.R;

public class LiveListPopupWindow extends PopupWindow implements View.OnClickListener {
    private onItemClickListener clickListener;
    private Context context;

    public LiveListPopupWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(this.context, R.layout.ppw_live_list_item_reply, null);
        TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
        TextView tv_copy = (TextView) view.findViewById(R.id.tv_copy);
        TextView tv_share = (TextView) view.findViewById(R.id.tv_share);

        tv_copy.setOnClickListener(this);
        tv_reply.setOnClickListener(this);
        tv_share.setOnClickListener(this);

        this.setContentView(view);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being focusable lets the popup take key input such as back while it is shown. The
        // transparent background leaves only the layout's own drawing visible.
        this.setFocusable(true);

        view.setOnClickListener(v -> {
            this.dismiss();
        });
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(int viewId);
    }

    @Override
    public void onClick(View view) {
        // The id passed on is the same resource id that was matched, so listeners compare it
        // against tv_reply, tv_copy or tv_share. Any other id is ignored, and with no listener
        // set, taps do nothing.
        switch (view.getId()) {
            case R.id.tv_reply:
                if (this.clickListener != null)
                    this.clickListener.onItemClick(R.id.tv_reply);
                break;
            case R.id.tv_copy:
                if (this.clickListener != null)
                    this.clickListener.onItemClick(R.id.tv_copy);
                break;
            case R.id.tv_share:
                if (this.clickListener != null)
                    this.clickListener.onItemClick(R.id.tv_share);
                break;
        }
    }
}
