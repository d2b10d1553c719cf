/*
 * Lets a logged-in user set a new login password from two input fields. A confirm click validates
 * the inputs in a fixed order, hashes the password with MD5Util, and sends it with the user's
 * phone and the current time to the remote user API. On success the screen shows a toast and
 * closes.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bean.UserBo;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;

/**
 * 重设登录密码
 */
public class SetLoginPasswordActivity extends BaseActivity {

    private Button confirmButton;             //提交
    private EditText passwordInput;               //密码
    private EditText confirmPasswordInput;               //确认密码

    public static void start(Context context) {
        Intent intent = new Intent(context, SetLoginPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_login_password;
    }

    @Override
    protected void initData() {
        super.initData();
        passwordInput = (EditText) findViewById(R.id.et_input_login_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_login_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_confirm) {
            submitPassword();
        }
    }

    /**
     * 重设登录密码
     */
    private void submitPassword() {
        // Without a stored user there is no phone to send, so the click does nothing at all, not
        // even a toast.
        UserBo userBo = UserManager.getUser(this);
        if (userBo == null) {
            return;
        }
        String phone = userBo.getUserPhone();
        // Checks stop at the first failure, in this order: password empty, confirmation empty,
        // password shorter than 6 characters, and a mismatch. For example "12345" with "12345" is
        // rejected on length before the two are compared.
        if (TextUtils.isEmpty(getPasswordText())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.password_cannot_empty));
            return;
        }
        if (TextUtils.isEmpty(getConfirmPasswordText())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.password_cannot_empty));
            return;
        }
        if (getPasswordText().length() < 6) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_password_greater_than_six_bit));
            return;
        }
        if (!getPasswordText().equals(getConfirmPasswordText())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.password_entered_two_time_inconsistent));
            return;
        }
        // The confirmation is hashed, which is the same as hashing the password because the two
        // were checked equal just above.
        String md5Password = MD5Util.md5(getConfirmPasswordText());
        long currentTimeMillis = System.currentTimeMillis();
        String token = String.valueOf(currentTimeMillis);
        // The third argument is the current time in milliseconds, read once so the value sent
        // matches the one captured here.
        NetworkManager.INSTANCE
                .getRemoteUserApi()
                .resetPassword(
                        phone,
                        md5Password,
                        currentTimeMillis)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Object>(context) {
                    @Override
                    protected void onSuccess(Object o) {
                        ToastUtil.INSTANCE.showToast(getString(R.string.password_settings_successful));
                        SetLoginPasswordActivity.this.finish();
                    }
                });
    }

    private String getPasswordText() {
        return passwordInput.getText().toString();
    }

    private String getConfirmPasswordText() {
        return confirmPasswordInput.getText().toString();
    }
}
