/*
 * Resets a password after the phone is verified by SMS code, then logs the user in. A phone
 * watcher enables sending for valid numbers, and the SMS handler starts a 120-second countdown on
 * a confirmed send and calls resetPassword on a verified code. resetPassword checks the phone and
 * a password of at least 6 characters, starts loadUserByPhone, and sends the phone with the
 * password's MD5 hash; success opens the login screen. loadUserByPhone hands the fetched user to
 * loginAfterReset, which uploads the push token and completes login. The phone field links these
 * steps.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bean.UserBo;
import com.eltaria.EltariaApplication;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.PhoneJudgeUtils;
import com.eltaria.utils.SpHelper;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.network.SilentObserver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText
            phoneInput,          // 手机号
            checkCodeInput,      // 验证码
            passwordInput;       // 密码

    private Button commitButton;        //确认按钮
    private Button sendCodeButton;      //发送验证码按钮
    private TimeTask timeTask;          //定时器
    /**
     * Set by sendVerificationCode, submitVerificationCode or the bypass branch; loadUserByPhone
     * reads this field rather than the input.
     */
    private String phone;               //当前手机号
    /**
     * Created in initView; every countdown task is scheduled on it, and onDestroy cancels it.
     */
    private Timer timer;                //验证码计时器
    private EventHandler smsEventHandler; //SMS验证码回调
    /**
     * Replaced by the user loadUserByPhone fetches, before loginAfterReset reads it.
     */
    private UserBo user = new UserBo(); //用户信息

    //手机验证的正则表达式
    private static final String PHONE_REGEX= "^[1]([3][0-9]{1}|[5][0-9]{1}|[8][0-9]{1}|[7][0-9]{1}|[4][0-9]{1})[0-9]{8}$";
    private static final String COUNTRY_CODE = "86";    //国内手机
    /**
     * Set to 120 by a valid phone edit or a confirmed send; TimeTask counts it down.
     */
    private int countdownSeconds;                 // 倒计时秒数

    /**
     * 启动重置密码页面
     * @param context 启动来源
     */
    public static void start(Context context) {
        // Plain launch; this screen returns no result to the caller.
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initData() {
        // initView attaches listeners to these views, so they must be found first.
        super.initData();
        // 初始化视图控件
        phoneInput = findViewById(R.id.edit_phone);
        checkCodeInput = findViewById(R.id.edit_check_code);
        sendCodeButton = findViewById(R.id.btn_send_check_code);
        passwordInput = findViewById(R.id.edit_input_password);
        commitButton = findViewById(R.id.btn_commit);
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置工具栏标题
        setToolbar();
        // 初始化计时器
        timer = new Timer();
        // 设置点击监听
        sendCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // 监听手机号输入变化
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 验证手机号格式是否正确
                String phone = s.toString();
                // The pattern is 1, then one of 3, 4, 5, 7 or 8, then nine more digits:
                // 15912345678 passes and 16912345678 fails.
                Pattern pattern = Pattern.compile(PHONE_REGEX);
                Matcher match = pattern.matcher(phone);
                if (!match.find()) {
                    // 格式错误，禁用按钮
                    sendCodeButton.setEnabled(false);
                } else {
                    // 格式正确，启用按钮并重置状态
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(getResources().getString(R.string.text_check_code));
                    // A valid edit cancels any running countdown, so the button can be used again
                    // at once.
                    if (timeTask != null) {
                        timeTask.cancel();
                    }
                    countdownSeconds = 120; // 重置倒计时
                }
            }
        });

        // 注册SMS验证码回调
        registerSmsCallback();
    }

    /**
     * 注册SMS验证码回调接口
     */
    private void registerSmsCallback() {
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Unlike the success branches, the failure branch parses the error on the callback
                // thread and posts only the toast.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        // 验证码验证成功
                        runOnUiThread(new Runnable() {
                            // A verified code leads straight to resetPassword, which then checks
                            // the phone and password.
                            @Override
                            public void run() {
                                // 加载用户信息并重置密码
                                resetPassword();
                            }
                        });
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 验证码发送成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.INSTANCE.showToast(getString(R.string.verification_code_has_sent));
                                // The countdown starts only when the SDK confirms the send; the
                                // click has already disabled the button.
                                countdownSeconds = 120;
                                timeTask = new TimeTask();
                                timer.schedule(timeTask, 0, 1000); // 每秒执行一次
                            }
                        });
                    }
                } else {
                    // 请求失败，处理错误信息
                    ((Throwable) data).printStackTrace();
                    try {
                        // The error message is read as JSON with a detail field; an empty detail
                        // falls back to the generic text.
                        String errorInfo = new JSONObject(((Throwable) data).getMessage()).getString("detail");
                        final String message = TextUtils.isEmpty(errorInfo) ?
                                getString(R.string.send_failure_please_try_again_later) :
                                errorInfo;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.INSTANCE.showToast(message);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Copied into a final local so the Runnable can use it. Only a failed send
                        // re-enables the button; a failed verification leaves it as it is.
                        final boolean sendFailed = event == SMSSDK.EVENT_GET_VERIFICATION_CODE;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.INSTANCE.showToast(getString(R.string.send_failure_please_try_again_later));
                                if (sendFailed) {
                                    sendCodeButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onDestroy() {
        if (smsEventHandler != null) {
            // Removes this screen's handler from the SDK so no callback reaches it after
            // destruction.
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_check_code:
                // 发送验证码
                sendCodeButton.setEnabled(false);
                // The button was disabled just before this call to prevent repeat sends until the
                // countdown ends or the phone is edited into a valid number.
                sendVerificationCode();
                break;
            case R.id.btn_commit:
                // 提交重置密码
                onCommitClick();
                break;
        }
    }

    /**
     * 处理提交按钮点击事件
     */
    private void onCommitClick() {
        // 获取输入的验证码
        String checkCode = getCheckCode();

        // 检查是否为特殊验证码（用于测试环境）
        if (checkCode.equals("998") && getPackageName().equals("com.gmedia.dayooapp.demo")) {
            // 验证手机号输入
            if (TextUtils.isEmpty(getPhone())) {
                // The bypass path checks only the phone here; the password checks follow in
                // resetPassword.
                ToastUtil.INSTANCE.showToast(getString(R.string.phone_number_cannot_empty));
            } else if (!PhoneJudgeUtils.isPhoneNumber(getPhone())) {
                ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_correct_phone_number));
            } else {
                // 手机号有效，执行重置流程
                phone = getPhone();
                // phone is set just above because loadUserByPhone reads the field, not the input.
                resetPassword();
            }
        } else {
            // 正常验证码验证流程
            submitVerificationCode();
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // 验证手机号输入
        if (TextUtils.isEmpty(getPhone())) {
            // These checks run only after the code is verified or bypassed; the first failure
            // shows a toast and stops.
            ToastUtil.INSTANCE.showToast(getString(R.string.phone_number_cannot_empty));
            return;
        }

        // 验证密码输入
        if (TextUtils.isEmpty(getPassword())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.password_cannot_empty));
            return;
        }

        // 验证密码长度
        if (getPassword().length() < 6) {
            // A 5-character password is rejected; 6 or more characters pass.
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_password_greater_than_6_digits));
            return;
        }

        // Starts a separate request with its own observer; the reset below does not wait for it.
        loadUserByPhone();
        // The reset uses the current input, while loadUserByPhone uses the stored phone field.
        String phone = getPhone();
        // 对新密码做MD5处理
        String password = MD5Util.md5(getPassword());

        // 通过API重置密码
        NetworkManager.INSTANCE.getRemoteUserApi()
                .resetPassword(phone, password, (Long) null)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Object>(context) {
                    // On success this screen opens the login screen and closes itself.
                    @Override
                    protected void onSuccess(Object obj) {
                        // 显示成功提示
                        ToastUtil.INSTANCE.showToast(getString(R.string.password_settings_successful));
                        // 跳转到登录页面
                        LoginAccoutPasswordActivity.start(ResetPasswordActivity.this.context);
                        finish();
                    }
                });
    }

    /**
     * 获取输入的手机号
     */
    private String getPhone() {
        return phoneInput.getText().toString();
    }

    /**
     * 获取输入的验证码
     */
    private String getCheckCode() {
        return checkCodeInput.getText().toString();
    }

    /**
     * 获取输入的密码
     */
    private String getPassword() {
        // Returns the raw, untrimmed text, so spaces count toward the 6-character minimum.
        return passwordInput.getText().toString();
    }

    /**
     * 发送验证码到指定手机号
     */
    private void sendVerificationCode() {
        this.phone = getPhone();
        // COUNTRY_CODE fixes every number to +86; the SDK reports the outcome to smsEventHandler.
        SMSSDK.getVerificationCode(COUNTRY_CODE, phone);
    }

    /**
     * 提交验证码进行验证
     */
    private void submitVerificationCode() {
        this.phone = getPhone();
        // The verification result arrives in smsEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
        SMSSDK.submitVerificationCode(COUNTRY_CODE, phone, getCheckCode());
    }

    /**
     * 根据手机号加载用户信息
     */
    private void loadUserByPhone() {
        // Reads the stored phone, which every path into resetPassword sets beforehand.
        String phone = this.phone;
        NetworkManager.INSTANCE.getRmctodoApi()
                .loginWithThirdParty(phone, "phone", null, null)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo userBo) {
                        // 如果用户没有用户名，则使用手机号作为用户名
                        if (userBo != null && TextUtils.isEmpty(userBo.getUserName()) &&
                                !TextUtils.isEmpty(ResetPasswordActivity.this.phone)) {
                            // A user with an empty name takes the phone as its name, so an empty
                            // name becomes 13812345678.
                            userBo.setUserName(ResetPasswordActivity.this.phone);
                        }
                        user = userBo;
                        // user must be assigned before loginAfterReset, which reads its id.
                        loginAfterReset();
                    }
                });
    }

    /**
     * 以加载到的用户信息登录
     */
    private void loginAfterReset() {
        String uId = user.getUserid();
        // The push token is uploaded only when one is stored, and SilentObserver ignores the
        // result.
        String token = SpHelper.INSTANCE.getPushToken();

        // 如果有推送token，上报给服务器
        if (!TextUtils.isEmpty(token)) {
            NetworkManager.INSTANCE.getRmctodoApi()
                    .submitPushToken(uId, token)
                    .compose(applySchedulers(true))
                    .subscribe(new SilentObserver(null));
        }

        // 获取最新用户信息
        NetworkManager.INSTANCE.getRemoteUserApi()
                .getUserInfo(user.getUserid())
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context, false) {
                    // Login is completed with the freshly fetched user rather than the one from
                    // loadUserByPhone.
                    @Override
                    protected void onSuccess(UserBo userBo) {
                        // 执行登录流程
                        EltariaApplication.onLogin(ResetPasswordActivity.this.context, userBo);
                    }
                });
    }

    /**
     * 验证码倒计时任务类
     */
    class TimeTask extends TimerTask {
        /**
         * Timer-thread tick that posts to the UI thread. Starting from 120, it shows 120 down to
         * 1; on the next tick it restores the button, cancels itself and leaves the count at -1.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countdownSeconds < 1) {
                        // 倒计时结束，重置按钮状态
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getResources().getString(R.string.text_check_code));
                        if (timeTask != null) {
                            timeTask.cancel();
                        }
                    } else {
                        // 更新倒计时显示
                        sendCodeButton.setText(String.valueOf(countdownSeconds));
                    }
                    countdownSeconds--;
                }
            });
        }
    }
}
