/*
 * Collects a real name and ID number and, for users without a bound phone, a phone number verified
 * by SMS code, then sends the name and ID encrypted with Des3Util and finishes with
 * RealNameSuccessCode. refreshPhoneSection decides the path from the user stored in UserManager.
 * With a phone, the phone rows are hidden and saved details are decrypted into the fields. Without
 * one, a phone watcher and an SMS SDK handler are installed, and the chain runs validateUnbound,
 * SMS verification, bindPhone, refreshUserInfo, then submitRealName. The send button's countdown
 * is state shared by the watcher, the SMS handler and TimeTask.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bean.UserBo;
import com.eltaria.utils.Des3Util;
import com.eltaria.utils.PhoneJudgeUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.dialog.LoadingDialog;
import com.velneria.baseblock.util.InputWindowUtils;
import com.velneria.baseblock.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证/填写信息
 */
public class RealNameAuthenticationCommitInfoAcitivity extends BaseActivity {

    private EditText realNameInput;      // 姓名输入
    private EditText idNumberInput;      // 身份证输入
    private EditText phoneInput;         // 手机号输入
    /**
     * Shown only while the stored user has no phone; refreshPhoneSection switches these rows and
     * the two dividers together.
     */
    private LinearLayout phoneLayout, checkCodeLayout;
    private View phoneDivider,checkCodeDivider;
    private EditText checkCodeInput;     // 验证码输入
    private Button sendCodeButton;       // 获取验证码按钮
    private Button commitButton;         // 提交按钮
    private TextView protocolText;
    private final String countryCode = "86";  // 国家代码 (86 表示中国)
    /**
     * Set from the phone field each time a code is sent or submitted.
     */
    private String phone;                 // 当前输入的手机号
    /**
     * Created once in initView and reused by every countdown; onDestroy cancels it, which also
     * ends its thread.
     */
    private Timer timer;                  // 验证码倒计时计时器
    /**
     * Counts down from 120. TimeTask decrements it on the UI thread, and a valid phone edit or a
     * confirmed send resets it.
     */
    private int countdownSeconds;        // 倒计时秒数
    /**
     * The countdown task most recently scheduled; cancelled when the phone becomes valid again or
     * the count runs out.
     */
    private TimeTask timeTask;
    /**
     * Created only when the user has no bound phone, so onDestroy checks it for null before
     * unregistering.
     */
    private EventHandler smsEventHandler;  // 验证码回调
    private LoadingDialog loadingDialog;
    /**
     * Replaced from UserManager in initView, and with the server copy after each refreshUserInfo.
     */
    private UserBo currentUser = new UserBo(); // 当前用户信息对象
    //手机号验证的正则表达式
    public static final String REG= "^[1]([3][0-9]{1}|[5][0-9]{1}|[8][0-9]{1}|[7][0-9]{1}|[4][0-9]{1})[0-9]{8}$";

    // 实名认证成功/取消的回调码
    public static final int RealNameCancelCode = 0x0272;  // 取消认证
    /**
     * Passed to setResult after a successful submission and user refresh.
     */
    public static final int RealNameSuccessCode = 0x0273;  // 认证成功

    /**
     * 启动实名认证页面
     * @param target 启动来源对象（Activity/Fragment）
     * @param requestCode 请求码
     */
    public static void startForResult(Object target, int requestCode) {
        // Builds the intent from whichever host is given: an Activity, an androidx Fragment
        // through getContext, or a framework Fragment through getActivity; any other object,
        // including null, returns without launching.
        Intent intent;
        if (target instanceof Activity) {
            intent = new Intent((Activity)target, RealNameAuthenticationCommitInfoAcitivity.class);
        } else if (target instanceof Fragment) {
            intent = new Intent(((Fragment)target).getContext(), RealNameAuthenticationCommitInfoAcitivity.class);
        }else if (target instanceof android.app.Fragment){
            intent =new Intent(((android.app.Fragment)target).getActivity(), RealNameAuthenticationCommitInfoAcitivity.class);
        }else{
            return;
        }
        // Launches from the same host type, so the result comes back to that host's
        // onActivityResult with requestCode.
        if (target instanceof Activity) {
            ((Activity)target).startActivityForResult(intent, requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment)target).startActivityForResult(intent, requestCode);
        }else{
            ((android.app.Fragment)target).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动实名认证页面
     * @param context 启动来源Context
     */
    public static void start(Context context) {
        // Plain launch with no request code, for callers that do not need the result.
        Intent intent = new Intent(context, RealNameAuthenticationCommitInfoAcitivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name_authentication_commit_info;
    }

    @Override
    protected void initData() {
        // initView attaches listeners and sets visibility on these views, so they must be found
        // before it runs.
        super.initData();
        // 初始化视图控件
        realNameInput = findViewById(R.id.edit_input_real_name);
        idNumberInput = findViewById(R.id.edit_input_id_number);
        phoneInput = findViewById(R.id.edit_input_phone);
        checkCodeInput = findViewById(R.id.edit_check_code);
        sendCodeButton = findViewById(R.id.btn_send_check_code);
        commitButton = findViewById(R.id.btn_commit);
        phoneLayout = findViewById(R.id.ll_input_phone);
        checkCodeLayout = findViewById(R.id.ll_check_code);
        phoneDivider = findViewById(R.id.view_line_phone);
        checkCodeDivider = findViewById(R.id.view_line_check_code);
        protocolText = findViewById(R.id.checkout_auth_protocol);
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置标题
        setToolbar();
        // 获取当前用户信息
        currentUser = UserManager.getUser(context);
        // One Timer per screen; each confirmed send schedules a fresh TimeTask on it.
        timer = new Timer();
        // 初始化加载对话框
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(getString(R.string.submitting_now_please_later));
        // Touches outside and the back key do not dismiss the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // 刷新手机号输入区域状态
        refreshPhoneSection();
        // 设置点击监听
        sendCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The protocol link goes through the same onClick dispatcher as the two buttons.
        protocolText.setOnClickListener(this);
    }

    /**
     * 根据用户是否已绑定手机号刷新UI状态
     */
    private void refreshPhoneSection() {
        // Reads the stored user again rather than currentUser. The two ifs test opposite
        // conditions on the same phone value, so exactly one branch runs.
        UserBo userBo = UserManager.getUser(this);

        // 如果用户已绑定手机号
        if (!TextUtils.isEmpty(userBo.getUserPhone())) {
            // 隐藏手机号和验证码输入区域
            phoneLayout.setVisibility(View.GONE);
            checkCodeLayout.setVisibility(View.GONE);
            // 隐藏分隔线
            phoneDivider.setVisibility(View.GONE);
            checkCodeDivider.setVisibility(View.GONE);
            // 如果已有实名认证信息，则填充
            if (userBo.getIdVerify() != null) {
                // Saved details are restored only in the bound-phone branch.
                fillRealNameInfo();
            }
        }

        if(TextUtils.isEmpty(userBo.getUserPhone())){
            // 显示手机号和验证码输入区域
            phoneLayout.setVisibility(View.VISIBLE);
            checkCodeLayout.setVisibility(View.VISIBLE);
            // 显示分隔线
            phoneDivider.setVisibility(View.VISIBLE);
            checkCodeDivider.setVisibility(View.VISIBLE);
            //监听输入的手机号，进行校验
            watchPhoneInput();
        }
    }

    /**
     * 填充已存在的实名认证信息
     */
    private void fillRealNameInfo() {
        // Both values are decrypted before either field is set, so an exception in either
        // decryption leaves both fields unchanged. An empty stored value leaves its own field
        // unchanged.
        UserBo.IdVerifyBo idVerify = UserManager.getUser(this).getIdVerify();
        if (idVerify != null) {
            String realName = idVerify.getRealName();
            String idCardNo = idVerify.getIdNumber();
            try {
                // 解密用户信息（三重DES解密）
                String decryptedRealName = Des3Util.decryptWithDefaults(realName);
                String decryptedIdNumber = Des3Util.decryptWithDefaults(idCardNo);
                // 填充到对应输入框
                if (!TextUtils.isEmpty(realName)) {
                    realNameInput.setText(decryptedRealName);
                }
                if (!TextUtils.isEmpty(idCardNo)) {
                    idNumberInput.setText(decryptedIdNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听手机号输入，并控制验证码按钮状态
     */
    private void watchPhoneInput() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 检查手机号格式是否正确
                String str = s.toString();
                // Runs after every edit. For example, 13812345678 (11 digits, second digit 3)
                // matches, while 12812345678 or any 10-digit number does not.
                Pattern pattern = Pattern.compile(REG);
                Matcher match = pattern.matcher(str);
                // Invalid text disables sending, even while a countdown is running.
                if (!match.find()) {
                    // 格式错误禁用按钮
                    sendCodeButton.setEnabled(false);
                } else {
                    // 格式正确启用按钮
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(getResources().getString(R.string.text_check_code));
                    // A valid number cancels any running countdown and resets the count, so the
                    // button can be used again at once, for example after a digit is corrected.
                    if (timeTask != null) {
                        timeTask.cancel();
                    }
                    countdownSeconds = 120;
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
                // Every branch posts its work with runOnUiThread before it touches views or starts
                // the next request.
                if (result == SMSSDK.RESULT_COMPLETE) {

                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        // 验证码校验成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A verified code continues the unbound chain: bind the phone,
                                // refresh the user, then submit the real-name data.
                                bindPhone();
                            }
                        });

                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 验证码发送成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.INSTANCE.showToast(getString(R.string.verification_code_has_sent));
                                // The countdown starts only when the SDK confirms the send; the
                                // button has stayed disabled since the click.
                                countdownSeconds = 120;
                                timeTask = new TimeTask();
                                // Zero delay and a 1000 ms period: the button shows 120, 119 … 1,
                                // and on the 121st tick it is restored.
                                timer.schedule(timeTask, 0, 1000);
                            }
                        });
                    }
                } else {
                    // 请求失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((Throwable) data).printStackTrace();
                                // The failure payload is used as a Throwable whose message is JSON
                                // with a detail field. A message that is not JSON, or has no
                                // detail, falls back to the generic send-failure toast.
                                JSONObject obj = new JSONObject(((Throwable) data).getMessage());
                                ToastUtil.INSTANCE.showToast(obj.getString("detail"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.INSTANCE.showToast(getString(R.string.send_failure_please_try_again_later));
                            }
                        }
                    });
                }
            }
        };
        // The handler is registered with the SDK itself, which is why onDestroy must unregister
        // it.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops SDK callbacks from reaching this screen after it is destroyed;
        // setting the field to null makes a second pass harmless.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
        if (timer != null) {
            // Cancelling the Timer drops any pending countdown task and ends its background
            // thread.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_check_code:
                // 获取验证码
                sendCodeButton.setEnabled(false);
                // The button was disabled just before this call to block repeat sends. It is
                // enabled again when the countdown ends or the phone is edited into a valid
                // number.
                sendVerificationCode();
                break;
            case R.id.btn_commit:
                // 提交按钮
                onCommitClick();
                break;
            // The protocol page URL is built from PropertiesUtil's base URL.
            case R.id.checkout_auth_protocol:
                // 打开实名认证协议页面
                SZBWebViewActivity.start(context,PropertiesUtil.getBaseUrl()+"/shiming_protocol.html");
                break;
        }
    }

    /**
     * 提交按钮点击处理
     */
    private void onCommitClick() {
        // 关闭输入法
        InputWindowUtils.INSTANCE.hideSoftInput(this);
        // 如果用户未绑定手机号，需要先验证手机号
        if (TextUtils.isEmpty(UserManager.getUser(this).getUserPhone())) {
            // The stored user's phone picks the path, the same test refreshPhoneSection used to
            // choose which rows to show.
            validateUnbound();
        } else {
            // 已绑定手机号，直接提交实名认证
            submitRealName();
        }
    }

    /**
     * 验证未绑定手机号用户的所有输入
     */
    private void validateUnbound() {
        // 验证姓名
        if (TextUtils.isEmpty(getRealName())) {
            // Checks run in the order name, ID, phone, code; the first failure shows its toast and
            // nothing is sent.
            ToastUtil.INSTANCE.showToast(getString(R.string.username_cannot_empty));
        } else if (getRealName().length() < 2) {
            // A one-character name is rejected; two or more characters pass.
            ToastUtil.INSTANCE.showToast(getString(R.string.please_fill_your_valid_realname));
        }
        // 验证身份证号
        else if (TextUtils.isEmpty(getIdNumber())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.id_cardno_cannot_empty));
        } else if (!TextUtils.isEmpty(getIdNumber()) && getIdNumber().length() != 18) {
            // The ID rule is length only: exactly 18 characters, so a 15-character number is
            // rejected.
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_correct_id_no));
        }
        // 验证手机号
        else if (TextUtils.isEmpty(getPhone())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.phone_number_cannot_empty));
        } else if (!PhoneJudgeUtils.isPhoneNumber(getPhone())) {
            // At submit time the phone is checked with PhoneJudgeUtils, separately from the
            // watcher's regex.
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_correct_phone_number));
        }
        // 验证验证码
        else if (TextUtils.isEmpty(getCheckCode())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.verification_code_not_be_null));
        } else if (getCheckCode().equals("998") && getPackageName().equals("com.gmedia.dayooapp.demo")) {
            // When the code equals a fixed value and the package name matches one specific build,
            // SMS verification is skipped and the phone is bound directly.
            bindPhone(); // 特殊测试验证码处理
        } else {
            // Otherwise the SDK checks the code, and the result arrives in smsEventHandler.
            submitVerificationCode(); // 提交正常验证码
        }
    }

    /**
     * 绑定手机号到账号
     */
    private void bindPhone() {
        // Uses the phone text as it stands when the verification callback runs.
        String phone = getPhone();
        UserBo user = UserManager.getUser(this);
        // If no user is stored, the flow ends without a message.
        if (user == null) return;

        // 发送绑定手机号请求
        NetworkManager.INSTANCE.getRemoteUserApi()
                .postUserPlatform(user.getUserid(), "phone", phone)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Boolean>(context) {
                    // The stored user is refreshed first, so it holds the new phone before the
                    // real-name data is sent.
                    @Override
                    protected void onSuccess(Boolean b) {
                        // 绑定成功后刷新用户信息
                        refreshUserInfo(new CallBackIF() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                // 关闭加载对话框
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // 提交实名认证
                                submitRealName();
                            }
                        });
                    }
                });
    }

    /**
     * 提交实名认证信息到服务器
     */
    private void submitRealName() {
        // 验证姓名
        if (TextUtils.isEmpty(getRealName())) {
            // These checks repeat validateUnbound's because users with a bound phone come here
            // straight from onCommitClick.
            ToastUtil.INSTANCE.showToast(getString(R.string.user_cannot_empty));
            return;
        }

        // 验证身份证号
        if (TextUtils.isEmpty(getIdNumber())) {
            ToastUtil.INSTANCE.showToast(getString(R.string.id_card_cannot_empty));
            return;
        }

        // 验证姓名长度
        if (getRealName().length() < 2) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_fill_your_valid_realname));
            return;
        }

        // 验证身份证号长度
        if (!TextUtils.isEmpty(getIdNumber()) && getIdNumber().length() != 18) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_enter_correct_id_no));
            return;
        }

        // 获取用户ID
        String uid = UserManager.getUser(this).getUserid();

        // 加密姓名和身份证号（三重DES加密）
        String realName = getRealName();
        String idNumber = getIdNumber();
        String encryptRealName = null;
        String encryptIdNumber=null;
        try {
             // Both values use Des3Util's default settings, the same settings fillRealNameInfo
             // uses to decrypt them.
             encryptRealName = Des3Util.encryptWithDefaults(realName);
             encryptIdNumber = Des3Util.encryptWithDefaults(idNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        assert encryptRealName != null;
        assert encryptIdNumber != null;

        // 发送实名认证请求
        NetworkManager.INSTANCE.getRemoteUserApi()
                .updateUser(encryptRealName, encryptIdNumber, uid)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Object>(context) {
                    // The success result is set only after the refreshed user has been saved, so
                    // the stored data is current when the caller receives RealNameSuccessCode.
                    @Override
                    protected void onSuccess(Object obj) {
                        // 提交成功后刷新用户信息
                        refreshUserInfo(new CallBackIF() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                // 关闭加载对话框
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // 显示成功提示
                                ToastUtil.INSTANCE.showToast(getString(R.string.submit_successfully));
                                // 设置返回结果为成功
                                setResult(RealNameSuccessCode);
                                finish();
                            }
                        });
                    }
                });
    }

    // ============= 输入内容获取方法 ================

    private String getRealName() {
        // Returns the raw, untrimmed text, so spaces count toward the length checks.
        return realNameInput.getText().toString();
    }

    private String getIdNumber() {
        return idNumberInput.getText().toString();
    }

    private String getPhone() {
        return phoneInput.getText().toString();
    }

    private String getCheckCode() {
        return checkCodeInput.getText().toString();
    }

    /**
     * 发送验证码到指定手机号
     */
    private void sendVerificationCode() {
        // Keeps the number used in phone; countryCode fixes every number to +86.
        phone = getPhone();
        SMSSDK.getVerificationCode(countryCode, phone);
    }

    /**
     * 提交验证码进行验证
     */
    private void submitVerificationCode() {
        phone = getPhone();
        // The SDK reports the outcome to smsEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
        SMSSDK.submitVerificationCode(countryCode, phone, getCheckCode());
    }

    /**
     * 刷新用户信息
     * @param callBack 回调接口，用于处理刷新结果
     */
    private void refreshUserInfo(final CallBackIF callBack) {
        // Falls back to the stored user when currentUser has no id, for example the empty UserBo
        // the field starts with.
        if (currentUser.getUserid() == null) {
            currentUser = UserManager.getUser(context);
        }

        NetworkManager.INSTANCE.getRemoteUserApi()
                .getUserInfo(currentUser.getUserid())
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo userBo) {
                        // 更新当前用户信息
                        currentUser = userBo;
                        // 清除旧用户信息
                        UserManager.clearUser(RealNameAuthenticationCommitInfoAcitivity.this.context);
                        // 保存新用户信息
                        UserManager.saveUser(RealNameAuthenticationCommitInfoAcitivity.this.context, userBo);
                        // 回调通知刷新结果
                        if (callBack != null) {
                            // Called only on success and always with true; neither caller reads
                            // the flag.
                            callBack.onResult(true);
                        }
                    }
                });
    }

    /**
     * 回调接口定义
     */
    private interface CallBackIF {
        /**
         * 操作结果回调
         * @param result 是否成功
         */
        void onResult(boolean result);
    }

    /**
     * 验证码倒计时任务类
     */
    class TimeTask extends TimerTask {
        /**
         * Runs on the Timer thread and posts each tick to the UI thread, so the count and the
         * button change only there.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() { // 在主线程执行UI更新
                @Override
                public void run() {
                    // At zero the button is restored and the task cancelled. The decrement below
                    // still runs and leaves the count at -1 until a new send or a valid edit sets
                    // it to 120.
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
