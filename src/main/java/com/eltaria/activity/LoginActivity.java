/*
 * Drives the sign-in screen: users log in with a phone number verified by an SMS code through
 * SMSSDK, or by authorizing QQ or WeChat through ShareSDK. Both paths end at a backend login
 * request whose returned user goes through loadUserInfo, which awards a credit, uploads any stored
 * push token, fetches the full profile, calls EltariaApplication.onLogin, sets RESULT_OK and
 * finishes. The SMS handler, the countdown TimerTask and both text watchers share
 * countdownSeconds, timeTask and the enabled state of the two buttons, all touched on the UI
 * thread. After login the user's channel list is fetched, split into chosen and remaining
 * channels, stored through SpHelper and announced by a broadcast.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bean.ChannelBo;
import com.bean.UserBo;
import com.eltaria.EltariaApplication;
import com.eltaria.utils.PhoneJudgeUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.DefSimpleObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.dialog.LoadingDialog;
import com.velneria.baseblock.util.InputWindowUtils;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.network.SilentObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Accepts exactly 11 digits: a leading 1, a second digit of 3, 4, 5, 7, 8 or 9, then eight
     * more digits; "13812345678" matches while "12812345678" or a 10-digit string does not.
     */
    public static final String REG = "^[1]([3][0-9]{1}|[5][0-9]{1}|[4][0-9]{1}|[7][0-9]{1}|[8][0-9]{1}|[9][0-9]{1})[0-9]{8}$";
    /**
     * Country code passed to both SMSSDK calls, so codes are sent to and checked against the
     * number with this prefix.
     */
    private final String countryCode = "86";
    private Button loginButton;
    private Button checkCodeButton;
    private EditText phoneEdit;
    private EditText checkCodeEdit;
    private LinearLayout qqLoginLayout;
    private LinearLayout wxLoginLayout;
    private TextView accountPasswordLoginView;
    private TextView agreementView;
    private CheckBox cbAgreement;
    /**
     * Created in initView and cancelled in onDestroy; each countdown schedules a fresh TimeTask on
     * this one timer.
     */
    private Timer timer;
    private String phoneNumber;
    /**
     * Registered with SMSSDK in registerSmsHandler and unregistered in onDestroy so SDK events
     * stop reaching this activity once it is destroyed.
     */
    private EventHandler smsEventHandler;
    private LoadingDialog loadingDialog;
    /**
     * Collects the name, phone, photo and ids from the login responses; reportLogin reads it after
     * the profile request succeeds.
     */
    private UserBo currentUser = new UserBo();
    /**
     * Set in getMyChannelFromNet to the full stored channel list and then scanned by
     * saveChannelLists.
     */
    private List<ChannelBo> myChannels = new ArrayList<>();
    /**
     * Seconds left before the code button can be used again; set to 120 when a code is sent and
     * counted down once a second by TimeTask.
     */
    private int countdownSeconds;
    /**
     * The running countdown task, kept so a new valid phone number can cancel it early.
     */
    private TimeTask timeTask;
    /**
     * Name and icon from the last QQ or WeChat authorization; loadUserInfo uses them to fill an
     * empty profile name or photo.
     */
    private String thirdPartyUserName;
    private String thirdPartyUserIcon;

    public static void start(Context context) {
        ToastUtil.showToast("用户模块暂时停用");

    }
    public static void startForResult(Object obj,int requestCode) {
        ToastUtil.showToast("用户模块暂时停用");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    /**
     * Looks up every view this screen uses; initView needs these fields set before it attaches
     * listeners.
     */
    @Override
    protected void initData() {
        super.initData();
        loginButton = (Button) findViewById(R.id.btn_login);
        checkCodeButton = (Button) findViewById(R.id.btn_check_code);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        checkCodeEdit = (EditText) findViewById(R.id.edt_check_code);
        qqLoginLayout = (LinearLayout) findViewById(R.id.ib_qqlogin);
        wxLoginLayout = (LinearLayout) findViewById(R.id.ib_wxlogin);
        accountPasswordLoginView = (TextView) findViewById(R.id.tv_account_password_login);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        cbAgreement = (CheckBox) findViewById(R.id.cb_selected);
    }

    /**
     * Wires click listeners, builds the non-cancelable loading dialog, installs the text watchers
     * that enable the two buttons, registers the SMS handler and styles the agreement text.
     */
    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        timer = new Timer();
        loginButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);
        accountPasswordLoginView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.logging_please_later));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        //增加文本变化监听
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Re-runs on every edit: the code button is enabled only while the full text matches
            // REG, and the login button only while both fields are non-empty.
            @Override
            public void afterTextChanged(Editable s) {
                //手机号码正则
                Pattern pattern = Pattern.compile(REG);
                Matcher matcher = pattern.matcher(s.toString());
                if (!matcher.find()) {
                    checkCodeButton.setEnabled(false);
                } else {
                    checkCodeButton.setEnabled(true);
                    checkCodeButton.setText(getResources().getString(R.string.text_check_code));
                    // Typing a valid number stops any running countdown and restores the button
                    // label, so the user can request a code for the new number at once.
                    if (timeTask != null)
                        timeTask.cancel();
                    countdownSeconds = 120;
                }
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(checkCodeEdit.getText().toString()))
                    loginButton.setEnabled(false);
                else
                    loginButton.setEnabled(true);
            }
        });
        // Mirrors the phone watcher's login-button rule, so the button reacts to edits in either
        // field.
        checkCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(phoneEdit.getText().toString()))
                    loginButton.setEnabled(false);
                else
                    loginButton.setEnabled(true);
            }
        });
        // Registering here, before any code can be requested, ensures the send result is not
        // missed.
        registerSmsHandler();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("请阅读并勾选《用户协议》");
        // Indices 6 to 12 cover the six characters of the bracketed agreement title after the
        // six-character prompt, so only that title takes the primary color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementView.setText(spannableStringBuilder);
        agreementView.setOnClickListener(this);
        cbAgreement.setOnClickListener(this);
    }

    /**
     * Routes every click on this screen; each login route checks the agreement box before starting
     * any network or SDK call.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_code:
                // Disabled before sending so repeated taps cannot fire several requests; the SMS
                // handler re-enables it on failure and the countdown on expiry.
                checkCodeButton.setEnabled(false);
                sendVerificationCode();
                break;
            case R.id.btn_login:
                if (checkCodeEdit.getText().toString().equals("998") && getPackageName().equals("com.gmedia.dayooapp.demo")) {
                    if (!cbAgreement.isSelected()) {
                        ToastUtil.showToast("请阅读并勾选用户协议");
                        return;
                    }
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtil.showToastResource(R.string.phone_number_cannot_empty);
                        return;
                    }
                    boolean isPhone = PhoneJudgeUtils.isPhoneNumber(phoneEdit.getText().toString());
                    if (!isPhone) {
                        ToastUtil.showToastResource(R.string.please_enter_correct_phone_number);
                        return;
                    }
                    phoneNumber = phoneEdit.getText().toString();
                    loginByPhone();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    // With the agreement accepted, the entered code is submitted to SMSSDK; the
                    // dialog stays up until the SMS handler reports the result.
                    if (!cbAgreement.isSelected()) {
                        ToastUtil.showToast("请阅读并勾选用户协议");
                        return;
                    }
                    loadingDialog.show();
                    submitVerificationCode();
                }
                // Disabled after any accepted tap to stop double submits; an SMS failure turns it
                // back on.
                loginButton.setEnabled(false);
                break;
            case R.id.ib_qqlogin:
                if (!cbAgreement.isSelected()) {
                    ToastUtil.showToast("请阅读并勾选用户协议");
                    return;
                }
                // authorizePlatform dismisses the dialog itself, so showing it afterwards keeps it
                // visible until the platform listener reports back.
                authorizePlatform(ShareSDK.getPlatform(QQ.NAME));
                loadingDialog.show();
                break;
            case R.id.ib_wxlogin:
                if (!cbAgreement.isSelected()) {
                    ToastUtil.showToast("请阅读并勾选用户协议");
                    return;
                }
                Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
                // WeChat authorization runs only when the platform reports its client as usable;
                // otherwise only a toast is shown.
                if (wxPlatform.isClientValid()) {
                    authorizePlatform(wxPlatform);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast("未安装微信");
                }
                break;
            case R.id.tv_account_password_login:
                LoginAccoutPasswordActivity.start(context);
                // Closes this screen so the account-and-password screen replaces it.
                finish();
                break;
            case R.id.tv_agreement:
                SZBWebViewActivity.start(context, NetworkManager.getUserProtocolUrl());
                break;
            case R.id.cb_selected:
                // Agreement acceptance is tracked with the view's selected flag, flipped on each
                // click, and every login route reads isSelected rather than the checked state.
                cbAgreement.setSelected(!cbAgreement.isSelected());
                break;
            default:
                break;

        }
    }

    /**
     * Reports RESULT_CANCELED so a caller waiting for a result sees the login abandoned, then
     * closes the screen.
     */
    @Override
    protected boolean interceptTopBarBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    /**
     * Starts authorization with MyPlatformActionListener, whose onComplete continues into
     * loginByThirdParty and whose onError and onCancel close the dialog.
     */
    private void authorizePlatform(Platform platform) {
        // Clears the account stored for the platform so authorize() starts a new authorization.
        platform.removeAccount(true);
        platform.setPlatformActionListener(new MyPlatformActionListener());
        platform.authorize();
        loadingDialog.dismiss();
    }

    /**
     * Sends the platform's user id, lowercased platform name, nickname and avatar to the backend
     * and continues the shared flow in loadUserInfo with the returned user.
     */
    private void loginByThirdParty(String openId, String channel, String userName, String headPicUrl) {
        NetworkManager.INSTANCE.getRmctodoApi().loginWithThirdParty(openId, channel, userName, headPicUrl)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context, false) {
                    @Override
                    protected void onSuccess(UserBo user) {
                        assert user != null;
                        String uid = user.getUserid();
                        currentUser.setUserid(uid);
                        currentUser.setQqId(user.getQqId());
                        currentUser.setWxOpenid(user.getWxOpenid());
                        currentUser.setWeiboId(user.getWeiboId());
                        currentUser.setUserName(userName);
                        // Null phone and photo become empty strings so later reads on currentUser
                        // never see null for these two fields.
                        currentUser.setUserPhone(user.getUserPhone() == null ? "" : user.getUserPhone());
                        currentUser.setUserPhoto(headPicUrl == null ? "" : headPicUrl);
                        loadUserInfo(user);
                    }

                    @Override
                    protected void showMessage(BaseResponse baseResponse) {
                        super.showMessage(baseResponse);
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Reports the login to the shop service; it subscribes with a SilentObserver and nothing here
     * reads the result.
     */
    private void reportLogin(String phone, String headPicUrl, String openId, String userName) {
        NetworkManager.INSTANCE.getShopApi().addMember(phone, headPicUrl, openId, userName)
                .compose(applySchedulers(true))
                .subscribe(new SilentObserver(null));

    }

    /**
     * Fires three requests for the logged-in uid: a credit award for opening the app, a push token
     * upload, and the profile fetch that completes login and closes the screen.
     */
    public void loadUserInfo(UserBo user) {
        final String uid = user.getUserid();
        // Only a success shows anything, the server's message as a toast; errors and failures are
        // dropped so they cannot interrupt login.
        NetworkManager.INSTANCE.getRemoteApi().addCredit(uid, user.getUserPhone(), "open_app")
                .compose(applySchedulers(false))
                .subscribe(new DefSimpleObserver<BaseResponse<Object>>(context, false) {

                    @Override
                    protected void onSuccess(BaseResponse<Object> data) {
                        ToastUtil.showToast(data.getMessage());
                    }

                    @Override
                    protected void handleError(Throwable e) {
                    }

                    @Override
                    protected void onFailure(BaseResponse<Object> data) {
                    }
                });

        // The upload runs only when a token has been saved; the if covers the whole request chain
        // below.
        String pushToken = SpHelper.INSTANCE.getPushToken();
        if (!TextUtils.isEmpty(pushToken))
        NetworkManager.INSTANCE.getRmctodoApi().submitPushToken(uid,pushToken)
                .compose(applySchedulers(false))
                .subscribe(new SilentObserver(null));

        // The profile response decides how the screen closes: onSuccess finishes the login,
        // showMessage still returns RESULT_OK, and onFinish closes the dialog in either case.
        NetworkManager.INSTANCE.getRemoteUserApi().getUserInfo(uid)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context, true) {
                    @Override
                    protected void onSuccess(UserBo model) {
                        // An avatar that is empty or equal to the not-set string is replaced by
                        // the third-party icon when one exists.
                        if (model != null && (model.getUserPhoto().equals(getString(R.string.not_set)) || TextUtils.isEmpty(model.getUserPhoto())) && !TextUtils.isEmpty(thirdPartyUserIcon))
                            model.setUserPhoto(thirdPartyUserIcon);
                        // An empty name falls back first to the third-party nickname, then to the
                        // verified phone number.
                        if (model != null && TextUtils.isEmpty(model.getUserName()) && !TextUtils.isEmpty(thirdPartyUserName))
                            model.setUserName(thirdPartyUserName);
                        else if (model != null && TextUtils.isEmpty(model.getUserName()) && !TextUtils.isEmpty(phoneNumber))
                            model.setUserName(phoneNumber);
                        // Hands the patched profile to the application before reporting and
                        // setting RESULT_OK.
                        EltariaApplication.onLogin(context, model);
                        reportLogin(currentUser.getUserPhone(),currentUser.getUserPhoto(),currentUser.getUserid(),currentUser.getUserName());
                        setResult(RESULT_OK);
                        // Channels are requested for the profile's uid just before the screen
                        // finishes.
                        if (model != null)
                            getMyChannelFromNet(model.getUserid());
                        finish();
                    }

                    @Override
                    protected void showMessage(BaseResponse user) {
                        super.showMessage(user);
                        if ((TextUtils.isEmpty(currentUser.getUserPhoto()) || currentUser.getUserPhoto().equals(getString(R.string.not_set))) && !TextUtils.isEmpty(thirdPartyUserIcon))
                            currentUser.setUserPhoto(thirdPartyUserIcon);
                        if (TextUtils.isEmpty(currentUser.getUserName()) && !TextUtils.isEmpty(thirdPartyUserName))
                            currentUser.setUserName(thirdPartyUserName);
                         else if (TextUtils.isEmpty(currentUser.getUserName()) && !TextUtils.isEmpty(phoneNumber))
                            currentUser.setUserName(phoneNumber);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Splits the stored full channel list into the user's channels and the rest, saves both, and
     * sends the catalog broadcast.
     */
    public void getMyChannelFromNet(String uid) {
        NetworkManager.INSTANCE.getRemoteApi().getUserChannels(uid)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<ChannelBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<ChannelBo> channels) {
                        // The full list comes from SpHelper, not from this response; myChannels
                        // keeps it for saveChannelLists.
                        List<ChannelBo> allChannels = SpHelper.INSTANCE.getAllChannel();
                        myChannels = allChannels;
                        // With a server list, every stored channel it does not contain goes to the
                        // more list; contains relies on ChannelBo equality.
                        if (channels != null) {
                            SpHelper.INSTANCE.setMyChannel(channels);
                            List<ChannelBo> moreChannel = new ArrayList<>();
                            for (int i = 0; i < allChannels.size(); i++) {
                                if (!channels.contains(allChannels.get(i)))
                                    moreChannel.add(allChannels.get(i));
                            }
                            SpHelper.INSTANCE.setMoreChannel(moreChannel);
                            saveChannelLists(channels, moreChannel);
                        } else {
                            // Without a server list the first five stored channels become the
                            // user's; with eight stored channels, indices 0 to 4 are mine and 5 to
                            // 7 go to more.
                            List<ChannelBo> myChannel = new ArrayList<>();
                            List<ChannelBo> moreChannel = new ArrayList<>();
                            for (int i = 0; i < allChannels.size(); i++) {
                                if (i < 5)
                                    myChannel.add(allChannels.get(i));
                                else
                                    moreChannel.add(allChannels.get(i));
                            }
                            SpHelper.INSTANCE.setMyChannel(myChannel);
                            SpHelper.INSTANCE.setMoreChannel(moreChannel);

                            saveChannelLists(myChannel, moreChannel);
                        }
                        // Sent after both lists are stored, so receivers read the updated lists.
                        Intent intent = new Intent("eltaria.action.catalog");
                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Forces channel id "1" to the front of the user's list and appends every top-flagged channel,
     * removing each from the more list, then stores both lists after duplicate removal, replacing
     * what onSuccess saved.
     */
    private void saveChannelLists(List<ChannelBo> myChannel, List<ChannelBo> moreChannel) {
        // Walks backwards over the full list; a channel both id "1" and top-flagged is added twice
        // and relies on the duplicate removal below.
        for (int i = myChannels.size() - 1; i >= 0; i--) {
            if (myChannels.get(i).getId().equals("1")) {
                myChannel.add(0, myChannels.get(i));
                moreChannel.remove(myChannels.get(i));
            }
            if (myChannels.get(i).getTop()) {
                myChannel.add(myChannels.get(i));
                moreChannel.remove(myChannels.get(i));
            }
        }
        // Duplicates can come from the server list already containing a forced or top channel.
        List<ChannelBo> newMyChannel = UseUtil.removeDuplicates(myChannel);
        List<ChannelBo> newMoreChannel = UseUtil.removeDuplicates(moreChannel);
        SpHelper.INSTANCE.setMyChannel(newMyChannel);
        SpHelper.INSTANCE.setMoreChannel(newMoreChannel);

    }

    /**
     * The number is captured when the code is sent; the SMS handler reports whether the send
     * worked.
     */
    private void sendVerificationCode() {
        phoneNumber = phoneEdit.getText().toString();
        SMSSDK.getVerificationCode(countryCode, phoneNumber);//发送短信
    }

    /**
     * Re-reads the number so the backend login after a successful check uses what is in the field
     * now.
     */
    private void submitVerificationCode() {
        phoneNumber = phoneEdit.getText().toString();
        SMSSDK.submitVerificationCode(countryCode, phoneNumber, checkCodeEdit.getText().toString());//提交验证码
    }

    /**
     * Every SMSSDK result arrives here and is handled on the UI thread, because it touches views
     * and the shared countdown state.
     */
    private void registerSmsHandler() {
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, final Object data) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive while the screen is closing are ignored.
                        if (isFinishing()) return;
                        // -1: the SMS request completed
                        if (result == -1) {
                            // Event 3 leads to the backend phone login; event 2 starts the resend
                            // countdown; other successful events do nothing.
                            if (event == 3) {//提交验证码成功
                                loginByPhone();
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            } else if (event == 2) {
                                ToastUtil.showToastResource(R.string.verification_code_has_sent);
                                // The countdown starts at 120 and ticks at once, so the button
                                // shows 120 immediately and unlocks about two minutes later.
                                countdownSeconds = 120;
                                timeTask = new TimeTask();
                                timer.schedule(timeTask, 0, 1000);
                            }
                        } else {
                            ((Throwable) data).printStackTrace();
                            // On failure, data is read as a Throwable whose message may be JSON
                            // carrying a "detail" field shown to the user.
                            String failResult = "";
                            try {
                                // A message that is not JSON, or lacks "detail", leads to the
                                // fixed fallback text in the catch block.
                                JSONObject json = new JSONObject(((Throwable) data).getMessage());
                                failResult = json.getString("detail");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failResult = "验证码获取失败";
                            }
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            // Both buttons are re-enabled so the user can retry after any SMS
                            // failure.
                            loginButton.setEnabled(true);
                            checkCodeButton.setEnabled(true);
                            String message = getString(R.string.send_failure_please_try_again_later);
                            // An empty detail string is replaced by the generic resend message so
                            // the toast is never blank.
                            if (TextUtils.isEmpty(failResult)) failResult = message;
                            ToastUtil.showToast(failResult);
                        }
                    }
                });
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Logs in with the verified number through the same backend login call, using "phone" as the
     * channel and no name or avatar.
     */
    private void loginByPhone() {
        NetworkManager.INSTANCE.getRmctodoApi().loginWithThirdParty(phoneNumber, "phone", null, null)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo user) {
                        assert user != null;
                        // The phone number doubles as the display name, with null turned into an
                        // empty string.
                        currentUser.setUserName(user.getUserPhone() == null ? "" : user.getUserPhone());
                        currentUser.setUserPhone(user.getUserPhone() == null ? "" : user.getUserPhone());
                        currentUser.setUserPhoto(thirdPartyUserIcon == null ? "" : thirdPartyUserIcon);
                        loadUserInfo(user);
                    }
                });
    }

    /**
     * Stops SDK callbacks and timer ticks before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        InputWindowUtils.hideSoftInput(this);
        SMSSDK.unregisterEventHandler(smsEventHandler);
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard after finishing, for every route that closes this screen.
     */
    @Override
    public void finish() {
        super.finish();
        InputWindowUtils.hideSoftInput(this);
    }

    /**
     * Receives the outcome of authorize(); completion starts the backend login, while error or
     * cancel only shows a toast and closes the dialog.
     */
    class MyPlatformActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // An authorization that returns after the screen began closing is dropped.
            if (isFinishing())
                return;
            // Name and icon are kept in fields so loadUserInfo can fill gaps in the fetched
            // profile.
            thirdPartyUserName = platform.getDb().getUserName();
            thirdPartyUserIcon = platform.getDb().getUserIcon();
            String channel = platform.getName();
            String openId = platform.getDb().getUserId();
            // The platform name is lowercased to form the channel sent to the backend.
            loginByThirdParty(openId, channel.toLowerCase(), thirdPartyUserName, thirdPartyUserIcon);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtil.showToast(getString(R.string.privilege_grant_failed));
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.showToast(getString(R.string.authorization_cancellation));
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the Timer's thread and posts each tick to the UI thread, where the button and
     * countdownSeconds are changed.
     */
    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At 120 the button reads 120 on the first tick and 1 on the 120th; the next
                    // tick sees 0, restores the label, re-enables it and cancels the task.
                    if (countdownSeconds < 1) {
                        checkCodeButton.setEnabled(true);
                        checkCodeButton.setText(getResources().getString(R.string.text_check_code));
                        if (timeTask != null)
                            timeTask.cancel();
                    } else
                        checkCodeButton.setText(String.valueOf(countdownSeconds));
                    // Decremented even on the last tick, after the task is cancelled, so the
                    // counter ends below zero until the next code is sent.
                    countdownSeconds--;
                }
            });
        }
    }
}
