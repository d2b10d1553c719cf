package com.eltaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gmedia.dayooapp.R;

/**
 * Bottom comment input: the send button hands the typed text to the listener. The text stays until
 * clearInput is called, so a failed send can be retried.
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
    private EditText commentEdit;
    private OnCommentSendListener sendListener;

    public CommentPopupWindow(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.ppw_comment, null);
        commentEdit = view.findViewById(R.id.edt_comment);
        view.findViewById(R.id.text_send).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable so the input gets the keyboard; a tap outside or back closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void setOnCommentSendListener(OnCommentSendListener listener) {
        this.sendListener = listener;
    }

    public void clearInput() {
        commentEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        if (sendListener != null) {
            sendListener.onCommentSend(commentEdit.getText().toString());
        }
    }

    public interface OnCommentSendListener {
        void onCommentSend(String content);
    }
}
