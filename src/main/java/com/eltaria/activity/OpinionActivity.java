/*
 * Sends user feedback typed into a text field: the send button checks that the text is not empty,
 * URL-encodes it as UTF-8 and posts it with the user id, device model and app id, then shows a
 * toast when the reply is true.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OpinionActivity extends BaseActivity {
    private Button sendButton;
    private EditText contentInput;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OpinionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_opinion;
    }

    @Override
    protected void initData() {
        super.initData();
        sendButton = findViewById(R.id.btn_send);
        contentInput = findViewById(R.id.edit_content);
    }

    @Override
    protected void initView() {
        super.initView();
        // The activity itself is the listener, and onClick dispatches by view id.
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, so the base handling still applies to every click.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.btn_send:
                submitOpinion();
                break;

            default:
                break;
        }
    }

    private void submitOpinion() {
        String content = contentInput.getText().toString();
        // Empty text only shows a toast; no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.INSTANCE.showToast(getString(R.string.content_must_not_empty));
        } else {
            String userId = UserManager.getUserId(this);
            try {
                // The content is sent percent-encoded, e.g. a space becomes "+"; UTF-8 is a
                // charset every Java platform must support, so the fallback to an empty string is
                // not reached in practice.
                content = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                content = "";
            }
            // The third argument is sent as an empty string, and Build.MODEL supplies the device
            // model name.
            NetworkManager.INSTANCE.getRmctodoApi()
                    .addFeedback(userId,
                            content,
                            "", Build.MODEL, AppIdUtil.getAppId())
                    .compose(getObservableTransformer())
                    .subscribe(new DefObserver<Boolean>(context) {
                        @Override
                        protected void onSuccess(Boolean datas) {
                            // A null or false reply shows nothing; only true gives the success
                            // toast.
                            if (datas!=null && datas) {
                                ToastUtil.INSTANCE.showToast(
                                        getString(R.string.submit_successfully));
                            }
                        }
                    });
        }
    }
}
