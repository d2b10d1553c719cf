/*
 * Phone-and-password login screen. login checks the agreement, phone and password locally and
 * sends an MD5 digest of the password. On success it fetches the full user profile and records an
 * "open_app" credit event. loadUserInfo binds any stored push token to the user, passes the
 * profile to EltariaApplication.onLogin and closes the screen. The agreement link opens the user
 * protocol in a web view, and forgot-password switches to the reset screen.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bean.UserBo;
import com.eltaria.EltariaApplication;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.PhoneJudgeUtils;
import com.eltaria.utils.SpHelper;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.DefSimpleObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.network.SilentObserver;

public class LoginAccoutPasswordActivity extends BaseActivity {
    private EditText phoneEdit, passwordEdit;
    private TextView forgetPasswordView;
    private Button loginButton;
    private TextView agreementView;
    private CheckBox agreeCheckBox;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginAccoutPasswordActivity.class));
    }

    @Override
    protected void initData() {
        super.initData();
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_input_password);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    @Override
    protected void initView() {
        super.initView();
        forgetPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("请阅读并勾选《用户协议》");
        // The string has 12 characters and the book-title mark starts at index 6, so the span from
        // 6 to 12 colours only 《用户协议》.
        stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementView.setText(stringBuilder);
        agreementView.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_forget_password:
                //忘记密码
                ResetPasswordActivity.start(context);
                // This screen closes when it switches to password reset, so going back from there
                // does not return here.
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_agreement:
                SZBWebViewActivity.start(context, NetworkManager.getUserProtocolUrl());
                break;
            case R.id.cb_selected:
                // Agreement state lives in the view's selected flag, which each click flips here;
                // login reads isSelected, not the checkbox's checked state.
                agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                break;
            default:
                break;
        }
    }

    private void login() {
        // Checks run in this order and stop at the first failure, each with its own toast:
        // agreement, empty phone, phone format, empty password, then fewer than 6 characters.
        if (!agreeCheckBox.isSelected()) {
            ToastUtil.INSTANCE.showToast("请阅读并勾选用户协议");
            return;
        }
        if (TextUtils.isEmpty(getPhone())) {
            ToastUtil.INSTANCE.showToastResource(R.string.phone_number_cannot_empty);
            return;
        }

        if (!PhoneJudgeUtils.isValidPhone(getPhone())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_correct_phone_number));
            return;
        }
        if (TextUtils.isEmpty(getPassword())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.password_cannot_empty));
            return;
        }
        if (getPassword().length() < 6) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_password_greater_than_six_bit));
            return;
        }
        // The request never carries the plain password, only its MD5Util.md5 digest.
        String password = MD5Util.md5(getPassword());
        NetworkManager.INSTANCE.getRemoteUserApi().login(getPhone(), password).compose(getObservableTransformer()).subscribe(
                new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo bean) {
                        assert bean != null;
                        // The profile fetch and the credit call start together and neither waits
                        // for the other. A successful credit call shows the server's message, and
                        // its errors and failures are dropped.
                        loadUserInfo(bean.getUserid());
                        //登陆之后，调用接口统计该用户的登陆情况
                        NetworkManager.INSTANCE.getRemoteApi().addCredit(bean.getUserid(), bean.getUserPhone(), "open_app")
                                .compose(applySchedulers(false))
                                .subscribe(new DefSimpleObserver<BaseResponse<Object>>(context, false) {

                                    @Override
                                    protected void onSuccess(BaseResponse<Object> baseResponse) {
                                        ToastUtil.INSTANCE.showToast(baseResponse.getMessage());
                                    }

                                    @Override
                                    protected void handleError(Throwable e) {
                                    }

                                    @Override
                                    protected void onFailure(BaseResponse<Object> baseResponse) {
                                    }
                                });
                    }
                }
        );
    }

    /**
     * 加载用户信息
     *
     * @param userId
     */
    private void loadUserInfo(String userId) {
        NetworkManager.INSTANCE.getRemoteUserApi()
                .getUserInfo(userId)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo bean) {
                        // Binds the token saved by push registration. If none is stored yet, the
                        // registration callback binds it later, once it sees a logged-in user.
                        String token = SpHelper.INSTANCE.getPushToken();
                        if (bean != null) {
                            if (!TextUtils.isEmpty(token)) {
                                //绑定推送token
                                NetworkManager.INSTANCE.getRmctodoApi().submitPushToken(bean.getUserid(), token)
                                        .compose(applySchedulers(true))
                                        .subscribe(new SilentObserver<>(null));
                            }
                        }

                        // onLogin clears the old user, saves this one and posts LoginStateEvent
                        // before the screen finishes.
                        EltariaApplication.onLogin(context, bean);
                        ToastUtil.INSTANCE.showToast(getString(R.string.login_successful));
                        finish();
                    }
                });
    }

    private String getPhone() {
        return phoneEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_accout_password;
    }
}
