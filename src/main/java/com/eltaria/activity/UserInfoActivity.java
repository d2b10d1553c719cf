/*
 * Shows the current user's profile and lets it be edited, with entry points to phone binding, QQ
 * and WeChat binding, real-name verification, login password and logout. Each edit goes straight
 * into the in-memory userBo and its label, and sets modified. saveUserInfo later posts all fields
 * at once. Leaving while modified asks whether to save, and declining restores only the nickname.
 * The avatar path runs from camera or album, through a crop into a cache file, to an upload whose
 * returned URL is stored on userBo. Picker options come from four server lists loaded on open,
 * while each third-party binding goes to the server immediately.
 */
package com.eltaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bean.ConstantMapBo;
import com.bean.UserBo;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.eltaria.EltariaApplication;
import com.eltaria.utils.CacheCleanUtils;
import com.eltaria.utils.PicUtil;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.view.MyDatePickerDialog;
import com.gmedia.dayooapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.baseblock.util.image.ImageLoaders;
import com.velneria.network.BaseSimpleObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The activity itself is the click listener for every profile row and every dialog control, and
 * onClick picks the action by the ID of the tapped view.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private static final int REQUEST_TAKE_PHOTO  = 0x529;
    private static final int REQUEST_PICK_IMAGE  = 0x52a;
    private static final int REQUEST_CROP_IMAGE  = 0x52b;
    private static final int REQUEST_REGION  = 0x52c;
    private static final int REQUEST_EDUCATION  = 0x52d;
    private static final int REQUEST_VOCATION  = 0x52e;
    private static final int REQUEST_DIALECT  = 0x52f;
    /**
     * Phone binding has its own code, and its result is accepted on the result code 1088 rather
     * than RESULT_OK.
     */
    private static final int REQUEST_BIND_PHONE  = 2310;

    /**
     * Starts the screen with a plain intent and no extras, because the profile is read from
     * UserManager once the screen is set up.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, UserInfoActivity.class);
        context.startActivity(starter);
    }

    /**
     * Each profile row pairs a clickable layout with the view that shows its current value; labels
     * are updated directly whenever an edit is applied.
     */
    private RelativeLayout headLayout;
    private ImageView headImage;

    private RelativeLayout nameLayout;
    private TextView nameText;

    private RelativeLayout sexLayout;
    private TextView sexText;

    private RelativeLayout birthdayLayout;
    private TextView birthdayText;

    private RelativeLayout regionLayout;
    private TextView regionText;

    private RelativeLayout eduLayout;
    private TextView eduText;

    private RelativeLayout vocationLayout;
    private TextView vocationText;

    private RelativeLayout dialectLayout;
    private TextView dialectText;

    private RelativeLayout loginPasswordLayout;
    private RelativeLayout realNameLayout;
    private TextView realNameText;

    private RelativeLayout bindPhoneLayout;
    private TextView phoneText;
    private ImageView phoneArrowIcon;

    private RelativeLayout bindOtherLayout;
    private ImageView qqImage;
    private ImageView weixinImage;
    private ImageView weiboImage;

    private Button exitButton;

    /**
     * Working copy of the profile, loaded in refreshUserInfo; every edit is written here, and
     * saveUserInfo posts it as it stands.
     */
    private UserBo userBo;
    /**
     * Captured in initView and written back to userBo when changes are discarded or a save fails,
     * so only the nickname can be rolled back.
     */
    private String originalName;//最初的昵称

    /**
     * Option lists for the four list pickers, filled asynchronously by getConstantMap; each stays
     * null until its own response arrives.
     */
    private List<ConstantMapBo> languageList;
    private List<ConstantMapBo> regionList;
    private List<ConstantMapBo> eduList;
    private List<ConstantMapBo> vocationList;

    /**
     * Both dialogs are created once in initBindDialogs and only shown and dismissed afterwards.
     */
    private EditText nameEdit;
    private BottomSheetDialog bindBottomSheet;
    private AlertDialog nameDialog;

    /**
     * Bound-state icons inside the bottom sheet, kept in step with the row icons qqImage,
     * weixinImage and weiboImage.
     */
    private ImageView qqBindImage;
    private ImageView wechatBindImage;
    private ImageView weiboBindImage;

    /**
     * Rebuilt on every tap in showBirthdayPicker; its positive button reads the chosen date back
     * from the picker.
     */
    private DatePickerDialog birthdayDialog;//生日选择对话框

    /**
     * Crop output in the cache directory; cropUri points at it, and uploadAvatar sends this file.
     */
    private File cropFile;
    private Uri cameraUri;//拍照返回的Uri
    private Uri cropUri;//裁剪返回的Uri

    /**
     * Set when an edit is applied to userBo (a bound account is saved at once and does not set it).
     */
    private boolean modified;//信息有修改?

    /**
     * Only looks up views. initView relies on these fields, and initBindDialogs reads nameText, so
     * the lookups must already be in place when those run.
     */
    @Override
    protected void initData() {
        super.initData();
        headLayout = findViewById(R.id.layout_head);
        headImage = findViewById(R.id.img_head);

        nameLayout = findViewById(R.id.layout_name);
        nameText = findViewById(R.id.text_name);

        sexLayout = findViewById(R.id.layout_sex);
        sexText = findViewById(R.id.text_sex);

        birthdayLayout = findViewById(R.id.layout_birthday);
        birthdayText = findViewById(R.id.text_birthday);

        regionLayout = findViewById(R.id.layout_region);
        regionText = findViewById(R.id.text_region);

        eduLayout = findViewById(R.id.layout_edu);
        eduText = findViewById(R.id.text_edu);

        vocationLayout = findViewById(R.id.layout_vocation);
        vocationText = findViewById(R.id.text_vocation);

        dialectLayout = findViewById(R.id.layout_dialect);
        dialectText = findViewById(R.id.text_dialect);


        loginPasswordLayout = findViewById(R.id.layout_login_password);
        realNameLayout = findViewById(R.id.layout_real_name_authentication);
        realNameText = findViewById(R.id.text_real_name_authentication);

        bindPhoneLayout = findViewById(R.id.layout_bindphone);
        phoneText = findViewById(R.id.text_phone);
        phoneArrowIcon = findViewById(R.id.iv_phone);

        bindOtherLayout = findViewById(R.id.layout_bindother);
        qqImage = findViewById(R.id.img_qq);
        weixinImage = findViewById(R.id.img_weixin);
        weiboImage = findViewById(R.id.img_weibo);

        exitButton = findViewById(R.id.btn_exit);

    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();

        // The camera writes into temp_avatar.jpg and the crop into temp_avatar_crop.jpg, both in
        // the cache directory; onDestroy deletes them.
        File tempAvatar = null;
        tempAvatar = new File(getCacheDir(), "temp_avatar.jpg");
        cropFile = new File(getCacheDir(), "temp_avatar_crop.jpg");


        // Both files are exposed as content URIs under the app's FileProvider authority so the
        // camera and crop activities can write to them; the authority string must match the
        // provider the app declares.
        cameraUri = FileProvider.getUriForFile(context,
                "com.gmedia.dayooapp.provider", tempAvatar);
        cropUri = FileProvider.getUriForFile(context,
                "com.gmedia.dayooapp.provider", cropFile);
        // Read from the current user before refreshUserInfo loads userBo, so it holds the nickname
        // as it was when the screen opened.
        originalName = UserManager.getCurrentUser(this).getUserName();
        initBindDialogs();
        refreshUserInfo();
        // Starts the four option-list requests right away. A list row tapped before its response
        // arrives passes a null list to the list screen.
        getConstantMap();

        // Every row uses the same listener; the view ID decides the action in onClick.
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        eduLayout.setOnClickListener(this);
        vocationLayout.setOnClickListener(this);
        dialectLayout.setOnClickListener(this);
        loginPasswordLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        bindOtherLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);

    }

    /**
     * @Description: 初始化修改昵称，第三方帐号绑定有关的对话框
     */
    private void initBindDialogs() {
        // Both dialog views are inflated once and kept for the life of the screen, so the edit
        // field and sheet icons can be reached later through the fields.
        View nameView = View.inflate(this, R.layout.ppw_name_changed, null);//修改昵称
        View bindView = View.inflate(this, R.layout.ppw_bindohter, null);//绑定其他账号

        TextView sureText = nameView.findViewById(R.id.text_sure);
        TextView cancleText =  nameView.findViewById(R.id.text_cancle);
        nameEdit = nameView.findViewById(R.id.et_name);
        // This runs before refreshUserInfo, so the label still holds its layout text here; the
        // field is refilled from the label each time the name dialog opens.
        nameEdit.setText(nameText.getText().toString());

        LinearLayout layoutQQ = bindView.findViewById(R.id.layout_bindqq);
        LinearLayout layout_wechat = bindView.findViewById(R.id.layout_bindwechat);
        LinearLayout layout_weibo = bindView.findViewById(R.id.layout_bindweibo);

        qqBindImage = bindView.findViewById(R.id.img_bind_qq);
        wechatBindImage = bindView.findViewById(R.id.img_bind_wechat);
        weiboBindImage = bindView.findViewById(R.id.img_bind_weibo);

        nameDialog = new AlertDialog.Builder(context)
                .setView(nameView)
                .create();

        bindBottomSheet = new BottomSheetDialog(context);
        bindBottomSheet.setContentView(bindView);

        // The five controls inside the dialogs also route to onClick, where their IDs select the
        // cancel, confirm and per-platform bind cases.
        cancleText.setOnClickListener(this);
        sureText.setOnClickListener(this);
        layoutQQ.setOnClickListener(this);
        layout_wechat.setOnClickListener(this);
        layout_weibo.setOnClickListener(this);
    }

    /**
     * Loads userBo from UserManager and fills every label from it. It is called only from
     * initView, so later edits update labels directly instead of calling this again.
     */
    private void refreshUserInfo() {
        userBo = UserManager.getUser(this, true);

        // The avatar is loaded from the stored photo URL.
        ImageLoaders.Companion.ofActivity(this).loadString(userBo.getUserPhoto()).into(headImage);

        //昵称
        if (!TextUtils.isEmpty(userBo.getUserName())) {
            // An empty nickname falls back to the phone number; with both empty the label keeps
            // its layout text.
            nameText.setText(userBo.getUserName());
        } else if (TextUtils.isEmpty(userBo.getUserName()) && !TextUtils.isEmpty(userBo.getUserPhone())) {
            nameText.setText(userBo.getUserPhone());
        }

        //性别
        if (!TextUtils.isEmpty(userBo.getSex())) {
            // Sex is stored as a string code: "0" shows male and any other non-empty value shows
            // female, matching the "0" and "1" written by the sex picker.
            if (userBo.getSex().equals("0")) {
                sexText.setText(getString(R.string.text_male));
            } else {
                sexText.setText(getString(R.string.text_female));
            }
        }

        //生日
        if (!TextUtils.isEmpty(userBo.getBirthDay()) && !userBo.getBirthDay().equals("0") && !userBo.getBirthDay().equals(getString(R.string.not_set))) {
            // The birthday is a millisecond timestamp held as a string; "0" and the not_set text
            // count as unset and leave the label alone.
            String birthday = UseUtil.getDateString(Long.parseLong(userBo.getBirthDay()));
            birthdayText.setText(birthday);
        }

        // Dialect, region, profession and education are shown as plain text when set; an empty
        // value or the not_set text keeps the layout's default label.
        if (!TextUtils.isEmpty(userBo.getDialect()) && !userBo.getDialect().equals(getString(R.string.not_set))) {
            dialectText.setText(userBo.getDialect());
        }

        if (!TextUtils.isEmpty(userBo.getRegion()) && !userBo.getRegion().equals(getString(R.string.not_set))) {
            regionText.setText(userBo.getRegion());
        }

        if (!TextUtils.isEmpty(userBo.getProfession()) && !userBo.getProfession().equals(getString(R.string.not_set))) {
            vocationText.setText(userBo.getProfession());
        }

        if (!TextUtils.isEmpty(userBo.getEducation()) && !userBo.getEducation().equals(getString(R.string.not_set))) {
            eduText.setText(userBo.getEducation());
        }

        //绑定手机
        if (!TextUtils.isEmpty(userBo.getUserPhone())) {
            // Masks the middle four of eleven digits, for example 13812345678 becomes 138****5678;
            // a number that does not contain such a run is shown unchanged.
            phoneText.setText(userBo.getUserPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));//手机号隐藏中间，以*代替
            phoneText.setTextColor(ContextCompat.getColor(context, R.color.userinfo_text_color));
        } else {
            phoneText.setText(getString(R.string.need_binding_mobile_phone_number));
            phoneText.setTextColor(ContextCompat.getColor(context, R.color.calendar_date_bg));

        }

        //实名认证状态
        if (userBo.getIdVerify() != null) {
            // Status 0, 1 and 2 each select one label string; any other status, or a null
            // verification record, leaves the label as the layout set it.
            if (userBo.getIdVerify().getStatus() == 0) {
                realNameText.setText(getResources().getString(R.string.text_unauthorized));
            }
            if (userBo.getIdVerify().getStatus() == 1) {
                realNameText.setText(getResources().getString(R.string.text_commit));
            }
            if (userBo.getIdVerify().getStatus() == 2) {
                realNameText.setText(getResources().getString(R.string.text_certification));
            }
        }

        //刷新绑定信息
        refreshBindState();
    }

    /**
     * @Description: 刷新绑定信息
     */
    private void refreshBindState() {
        //qq
        if (!TextUtils.isEmpty(userBo.getQqId())) {
            // Each platform updates two icons, the row on the page and its twin in the bottom
            // sheet, so both agree after this runs.
            qqImage.setImageResource(R.mipmap.ic_setting_qq);
            qqBindImage.setImageResource(R.mipmap.ic_setting_qq);
        } else {
            qqImage.setImageResource(R.mipmap.ic_setting_qq_unbind);
            qqBindImage.setImageResource(R.mipmap.ic_setting_qq_unbind);
        }
        //微信
        if (!TextUtils.isEmpty(userBo.getWxOpenid())) {
            weixinImage.setImageResource(R.mipmap.ic_setting_wechat);
            wechatBindImage.setImageResource(R.mipmap.ic_setting_wechat);
        } else {
            weixinImage.setImageResource(R.mipmap.ic_setting_wechat_unbind);
            wechatBindImage.setImageResource(R.mipmap.ic_setting_wechat_unbind);
        }
        //微博
        if (!TextUtils.isEmpty(userBo.getWeiboId())) {
            weiboImage.setImageResource(R.mipmap.ic_setting_weibo);
            weiboBindImage.setImageResource(R.mipmap.ic_setting_weibo);
        } else {
            weiboImage.setImageResource(R.mipmap.ic_setting_weibo_unbind);
            weiboBindImage.setImageResource(R.mipmap.ic_setting_weibo_unbind);
        }

        //手机绑定
        if (TextUtils.isEmpty(userBo.getUserPhone())) {
            // The phone row is clickable only while no phone is bound; once a number exists the
            // row is disabled and its arrow hidden.
            bindPhoneLayout.setEnabled(true);
            phoneArrowIcon.setVisibility(View.VISIBLE);
        } else {
            bindPhoneLayout.setEnabled(false);
            phoneArrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean interceptTopBarBack(View v) {
        // Returning true tells the base class the tap was handled, so the screen stays until a
        // dialog button is chosen.
        if(modified){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.modified_confirmation_information))
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the nickname is put back; other fields already written to
                            // userBo keep their new values when the screen closes.
                            userBo.setUserName(originalName);
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing is left to the success callback in saveUserInfo; if the save
                            // fails, the screen stays open.
                            saveUserInfo();
                        }
                    })
                    .show();
            return true;
        }
        // Without pending changes the base class handles the tap as usual.
        return super.interceptTopBarBack(v);
    }

    @Override
    public void onBackPressed() {
        // The same prompt as interceptTopBarBack, for the system back key. super is never called,
        // so finish is the only way this screen closes from here.
        if(modified){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.modified_confirmation_information))
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userBo.setUserName(originalName);
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveUserInfo();
                        }
                    })
                    .show();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.text_cancle:
                nameDialog.dismiss();
                break;
            case R.id.text_sure:
                // The check is on the trimmed text, so whitespace-only input is rejected. It is
                // stored trimmed on userBo, while the label shows it as typed.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtil.showToast(getString(R.string.hint_input_new_nickname));
                    return;
                }
                nameText.setText(nameEdit.getText().toString());
                userBo.setUserName( nameEdit.getText().toString().trim());
                nameDialog.dismiss();

                modified = true;
                break;
            case R.id.layout_bindwechat:
                // Binding is offered only while no WeChat openid is stored, and authorization
                // needs the WeChat client, which isClientValid checks.
                if (TextUtils.isEmpty(userBo.getWxOpenid())) {
                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    if (platform.isClientValid()) {
                        // The listener receives the authorization result and, on completion, hands
                        // the platform's user ID to bindPlatform.
                        platform.setPlatformActionListener(new myPlatformActionListener());
                        platform . authorize ();
                    } else {
                        ToastUtil.showToast("未安装微信");
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.account_has_bound_wx));
                }
                break;
            case R.id.layout_bindqq:
                // QQ authorization starts without the client check that the WeChat branch does.
                if (TextUtils.isEmpty(userBo.getQqId())) {
                    Platform platform = ShareSDK.getPlatform(QQ.NAME);
                    platform.setPlatformActionListener(new myPlatformActionListener());
                    platform.authorize();
                } else {
                    ToastUtil.showToast(getString(R.string.account_has_bound_qq));
                }
                break;
            case R.id.layout_bindweibo:
                // Weibo only shows a toast; no authorization is started.
                ToastUtil.showToast(getString(R.string.binding_weibo_temporarily_not_opening_stay_tuned));
                break;
            case R.id.layout_bindphone:
                // Started for a result; onActivityResult reacts to REQUEST_BIND_PHONE.
                BindMobilePhoneNumberActivity.Companion.start(this, REQUEST_BIND_PHONE);
                break;
            case R.id.layout_bindother:
                bindBottomSheet.show();
                break;
            case R.id.btn_exit:
                // Logs out through the application and closes without the unsaved-changes prompt,
                // so pending edits are dropped.
                EltariaApplication.onLogout(context);
                finish();
                break;
            case R.id.layout_head://头像
                new AlertView.Builder()
                        .setContext(context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.text_please_select_picture_upload))
                        .setMessage((String) null)
                        .setCancelText(getString(R.string.text_cancel))
                        .setOthers(new String[]{getString(R.string.text_item_taking_pictures), "从相册中选择"})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 opens the camera and position 1 the album, in the
                                // order of the options above; any other position does nothing.
                                if (position == 0) {
                                    takePhoto();
                                } else if (position == 1) {
                                    pickImageFromAlbum();
                                }
                            }
                        })
                        .build()
                        .setCancelable(true)
                        .show();
                break;
            case R.id.layout_name://昵称
                // Refilling only when the dialog is hidden means each opening starts from the
                // label, so text abandoned with cancel is not carried over.
                if (!nameDialog.isShowing()) {
                    nameEdit.setText(nameText.getText().toString());
                    nameDialog.show();
                }
                break;
            case R.id.layout_sex:
                // The option order fixes the stored codes: position 0 stores "0" and position 1
                // stores "1", which refreshUserInfo reads back.
                final String[] options = new String[]{getString(R.string.text_male),
                        getString(R.string.text_female)};
                new AlertView.Builder()
                        .setContext(context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.text_sex_selection))
                        .setMessage((String) null)
                        .setCancelText(getString(R.string.text_cancel))
                        .setOthers(options)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    sexText.setText(getString(R.string.text_male));
                                    userBo.setSex("0");

                                    modified = true;
                                } else if (position == 1) {
                                    sexText.setText(getString(R.string.text_female));
                                    userBo.setSex("1");

                                    modified = true;
                                }
                            }
                        })
                        .build()
                        .setCancelable(true)
                        .show();
                break;
            case R.id.layout_birthday:
                showBirthdayPicker();
                break;
            case R.id.layout_dialect://方言
                // Each list row passes its option list with its own request code, and the chosen
                // text comes back in onActivityResult.
                ConstantListActivity.Companion.start(this,REQUEST_DIALECT, languageList);
                break;
            case R.id.layout_region://地区
                ConstantListActivity.Companion.start(this,REQUEST_REGION, regionList);
                break;
            case R.id.layout_edu://学历
                ConstantListActivity.Companion.start(this,REQUEST_EDUCATION, eduList);
                break;
            case R.id.layout_vocation:
                ConstantListActivity.Companion.start(this,REQUEST_VOCATION, vocationList);
                break;
            case R.id.layout_real_name_authentication://实名认证
                openRealNameAuth();
                break;
            case R.id.layout_login_password://登录密码，设置登录密码
                // The password screen opens only when UserManager reports a logged-in session;
                // otherwise the tap is ignored.
                if(UserManager.isLoggedIn()){
                    SetLoginPasswordActivity.start(context);
                }
                break;
            default:
                break;
        }

    }

    private void clearCache() {
        CacheCleanUtils.clearWebViewCookies(this);
    }

    /**
     * @Description: 打开实名认证界面
     */
    private void openRealNameAuth() {
        // Reads the verification state from UserManager's current user rather than userBo. Status
        // 1 or 2 opens the details screen, while a null record or any other status opens the
        // submission form.
        UserBo.IdVerifyBo bo = UserManager.getCurrentUser(this).getIdVerify();
        if(bo!= null && (bo.getStatus() == 1 || bo.getStatus() == 2)){//展示认证信息界面
            RealNameAuthenticationAcitivity.start(context);
        }else {
            RealNameAuthenticationCommitInfoAcitivity.start(context);
        }
    }



    /**
     * @Description: 弹出生日选择
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int day = 0;

        String birthday = userBo.getBirthDay();

        // An empty string or the server's not_set default falls back to today. A stored "0" is
        // parsed like any other millisecond value, unlike in refreshUserInfo, where "0" counts as unset.
        if (!TextUtils.isEmpty(birthday) && !birthday.equals(getString(R.string.not_set))) {
            year = UseUtil.getYear(Long.parseLong(birthday));
            // DatePicker months run from 0 to 11, so the month from UseUtil.getMonth is taken as
            // one-based and shifted down, for example 3 becomes 2.
            month = UseUtil.getMonth(Long.parseLong(birthday))-1;
            day = UseUtil.getDay(Long.parseLong(birthday));
        } else {
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is already zero-based, so no shift is needed here.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The date listener is null; the positive button reads the date from the picker instead.
        birthdayDialog =  new MyDatePickerDialog(this, null, year, month, day);
        birthdayDialog .setTitle(getString(R.string.choose_birthday));
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        birthdayDialog .getDatePicker().setMaxDate(System.currentTimeMillis());
        birthdayDialog .setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_finish), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker picker = birthdayDialog .getDatePicker();
                // Builds an unpadded date such as 1990-3-7 from the zero-based picker month plus
                // one; the label shows this text as built.
                String date = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth() ;
                birthdayText.setText(date);

                // The numeric fields of SimpleDateFormat accept the unpadded digits, so 1990-3-7
                // parses to midnight of that day in the device's default time zone, stored as a
                // millisecond string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    long time = format.parse(date).getTime();
                    userBo.setBirthDay(time+"");
                    modified = true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        birthdayDialog .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        birthdayDialog.show();
    }

    /**
     * Receives ShareSDK authorization callbacks for QQ and WeChat; only a completed authorization
     * leads to a server call, while errors and cancels just show a toast.
     */
    class myPlatformActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // The platform's stored user ID after authorization is the open ID sent to the server,
            // and the platform name decides the server code.
            String openId = platform.getDb().getUserId();
            bindPlatform(platform.getName(), openId);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            ToastUtil.showToast(getString(R.string.binding_failure));
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastUtil.showToast(getString(R.string.operation_has_cancelled));
        }
    }

    /**
     * @Description: 绑定第三方账号
     */
    private void bindPlatform(String name, String openId) {
        // Maps ShareSDK platform names to server codes, QQ to "qq" and WeChat to "wx". Any other
        // name is sent as an empty code, and onSuccess then changes no ID or icon.
        final String platform;
        if(name.equals(QQ.NAME)){
            platform = "qq";
        }else if(name.equals(Wechat.NAME)){
            platform = "wx";
        }else{
            platform = "";
        }
        String userId = userBo.getUserid();
        // The binding is saved on the server here, independently of saveUserInfo and without
        // setting modified.
        NetworkManager.INSTANCE.getRmctodoApi().postUserPlatform(userId,platform,openId).compose(getObservableTransformer())
                .subscribe(new DefObserver<Boolean>(context) {
                    @Override
                    protected void onSuccess(Boolean data) {
                        // Only the ID of the bound platform is set on userBo, and both of its
                        // icons switch to the bound image.
                        if("qq".equals(platform)){
                            userBo.setQqId(openId);
                            qqImage.setImageResource(R.mipmap.ic_setting_qq);
                            qqBindImage.setImageResource(R.mipmap.ic_setting_qq);
                        }
                        if("wx".equals(platform)){
                            userBo.setWxOpenid(openId);
                            weixinImage.setImageResource(R.mipmap.ic_setting_wechat);
                            wechatBindImage.setImageResource(R.mipmap.ic_setting_wechat);
                        }
                        ToastUtil.showToast(getString(R.string.binding_success));
                        // The server refresh is asynchronous, so the icons above and userBo are set
                        // directly rather than waiting for it.
                        refreshUserFromServer();
                        // The sheet is closed only after a successful bind; on failure it stays
                        // open for another try.
                        if(bindBottomSheet!= null && bindBottomSheet.isShowing())
                        bindBottomSheet.dismiss();
                    }
                });
    }

    /**
     * Fetches the user again and stores the result through UserManager; this screen's userBo is
     * not replaced, so no label changes from the response.
     */
    private void refreshUserFromServer() {
        String userId = userBo.getUserid();
        NetworkManager.INSTANCE.getRemoteUserApi().getUserInfo(userId).compose(getObservableTransformer())
                .subscribe(new DefObserver<UserBo>(context) {
                    @Override
                    protected void onSuccess(UserBo data) {
                        UserManager.saveUser(context,data);
                    }
                });
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {

        // Sends the cropped file as multipart part "upfile" with its file name and a generic
        // octet-stream type; the request runs once subscribed below.
        Observable<BaseResponse<String>> userPhotoCall = NetworkManager.INSTANCE.getUptodoApi()
                .uploadIcon(MultipartBody.Part.createFormData("upfile", cropFile.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), cropFile)));
        userPhotoCall.compose(getObservableTransformer()).subscribe(new DefObserver<String>(context) {
            @Override
            protected void onSuccess(String data) {
                // A non-empty response is taken as the new photo URL. It is only stored on userBo,
                // so the profile keeps the old photo until saveUserInfo posts it.
                if (!TextUtils.isEmpty(data)) {
                    modified = true;

                    String url = data;
                    userBo.setUserPhoto(url);
                    // The avatar is shown from the local crop file rather than the URL.
                    // try-with-resources closes the stream, and an IOException is only logged.
                    try (InputStream in = getContentResolver().openInputStream(cropUri)) {
                        headImage.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showToast(getString(R.string.picture_upload_fails_please_try_again_later));
                }
            }
        });
    }

    private  void pickImageFromAlbum() {
        // ACTION_PICK with an image MIME type, wrapped in a chooser; the chosen content URI comes
        // back under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择头像"),
                REQUEST_PICK_IMAGE);
    }

    private  void takePhoto() {

        // Asks for the camera permission first. The grant result is handled inside isSuccess,
        // which starts the capture into cameraUri when granted and shows a toast otherwise;
        // onSuccess and the loading and toast hooks are left empty.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSimpleObserver<Boolean>(null,false){

                    @Override
                    protected boolean isSuccess(Boolean aBoolean) {
                        if(aBoolean){
                            Intent intent = UseUtil.createImageCaptureIntent(context,cameraUri);
                            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        }else {
                            ToastUtil.showToast("权限不足");
                        }
                        return false;
                    }

                    @Override
                    protected void onSuccess(Boolean aBoolean) {
                    }

                    @Override
                    public void showLoading(WeakReference reference, CharSequence message) {
                    }

                    @Override
                    public void showToast(WeakReference reference, CharSequence message) {
                    }
                });
    }

    /**
     * Posts the whole profile in one request; it is the only place the edited profile fields are
     * sent to the server.
     */
    private void saveUserInfo(){

        // Each field is sent as it currently stands on userBo.
        Observable<BaseResponse<Boolean>> observable = NetworkManager.INSTANCE.getRmctodoApi()
                .postUserInfo(userBo.getUserid(),
                        userBo.getUserName(),
                        userBo.getUserPhoto(),
                        userBo.getSex(),
                        userBo.getBirthDay(),
                        userBo.getRegion(),
                        userBo.getEducation(),
                        userBo.getProfession(),
                        userBo.getDialect());

        observable.compose(getObservableTransformer()).subscribe(new DefObserver<Boolean>(context){

            @Override
            protected void onSuccess(Boolean data) {
                // On success the updated user is handed to EltariaApplication.onLogin, and the
                // screen closes.
                EltariaApplication.onLogin(context,userBo);
                LogUtil.log("UserManager.saveUserInfo:"+data);
                finish();
            }

            @Override
            protected void showMessage(Object o) {
                // Forwards to the BaseResponse overload, so both message paths also restore the
                // nickname.
                showMessage((BaseResponse) o);
            }

            @Override
            protected void showMessage(BaseResponse
                                               resp) {
                super.showMessage(resp);
                // A rejected save puts the original nickname back on userBo. The label and the
                // other edited fields keep their new values and modified stays true, so leaving
                // asks again.
                userBo.setUserName(originalName);
            }

            @Override
            protected void handleError(Throwable e) {
                super.handleError(e);
                userBo.setUserName(originalName);
            }
        });
    }

    /**
     * Starts four independent requests keyed "Lan", "Rgn", "Edu" and "Pro", filling the dialect,
     * region, education and vocation lists. They can finish in any order, each sets only its own
     * field, and a failed one leaves its field null.
     */
    public void getConstantMap() {
        NetworkManager.INSTANCE.getRemoteApi().getConstantMap("Lan")
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<List<ConstantMapBo>>(context,false) {
                    @Override
                    protected void onSuccess(List<ConstantMapBo> data) {
                        languageList = data;
                    }
                });
        NetworkManager.INSTANCE.getRemoteApi().getConstantMap("Rgn").compose(getObservableTransformer())
                .subscribe(new DefObserver<List<ConstantMapBo>>(context,false) {
                    @Override
                    protected void onSuccess(List<ConstantMapBo> data) {
                        regionList = data;
                    }
                });
        NetworkManager.INSTANCE.getRemoteApi().getConstantMap("Edu").compose(getObservableTransformer())
                .subscribe(new DefObserver<List<ConstantMapBo>>(context,false) {
                    @Override
                    protected void onSuccess(List<ConstantMapBo> data) {
                        eduList = data;
                    }
                });
        NetworkManager.INSTANCE.getRemoteApi().getConstantMap("Pro").compose(getObservableTransformer())
                .subscribe(new DefObserver<List<ConstantMapBo>>(context,false) {
                    @Override
                    protected void onSuccess(List<ConstantMapBo> data) {
                        vocationList = data;
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PICK_IMAGE
                && resultCode == Activity.RESULT_OK) {
            // The album result carries the chosen image's URI in data; a null data is ignored.
            if (null != data) {
                Uri uri = data.getData();

                // Deleting the old crop output first makes the crop activity write a fresh file,
                // so an image left from an earlier crop is not reused.
                getContentResolver().delete(cropUri, null, null);
                // 裁剪图片
                startActivityForResult(PicUtil.createCropIntent(context,uri, cropUri), REQUEST_CROP_IMAGE);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO
                && resultCode == Activity.RESULT_OK) {
            // The camera wrote into cameraUri, so data is not read; the photo is cropped from that
            // URI into cropUri.
            getContentResolver().delete(cropUri, null, null);
            // 裁剪图片
            startActivityForResult(PicUtil.createCropIntent(context,cameraUri, cropUri), REQUEST_CROP_IMAGE);

        } else if (requestCode == REQUEST_CROP_IMAGE
                && resultCode == Activity.RESULT_OK) {

            // Announces that the content at cropUri has changed before that file is uploaded.
            getContentResolver().notifyChange(cropUri, null);

            uploadAvatar();

        }
        else if (requestCode == REQUEST_REGION
                && resultCode == Activity.RESULT_OK) {

            // The list screen returns the chosen text under "item".
            String text = data.getExtras().getString("item");
            // The label and userBo get the returned text, and modified marks the change for the
            // leave prompt.
            regionText.setText(text);
            userBo.setRegion(text);
            modified = true;

        } else if (requestCode == REQUEST_EDUCATION
                && resultCode == Activity.RESULT_OK) {

            // Same pattern as the region result; on RESULT_OK data and its extras are expected to
            // be present.
            String text = data.getExtras().getString("item");
            eduText.setText(text);
            userBo.setEducation(text);
            modified = true;

        } else if (requestCode == REQUEST_VOCATION
                && resultCode == Activity.RESULT_OK) {

            String text = data.getExtras().getString("item");
            vocationText.setText(text);
            userBo.setProfession(text);
            modified = true;

        } else if (requestCode == REQUEST_DIALECT
                && resultCode == Activity.RESULT_OK) {

            String text = data.getExtras().getString("item");
            dialectText.setText(text);
            userBo.setDialect(text);
            modified = true;

        }else if(requestCode == REQUEST_BIND_PHONE){
            // Checked on the result code 1088 alone; any other code, RESULT_OK included, skips the
            // refresh. refreshBindState reads the current userBo, which is not reloaded here.
            if(resultCode == 1088) {
                //绑定成功
                refreshBindState();
            }
        }

        // super runs after the handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes both temporary files when the screen is destroyed so no avatar image stays in
        // the cache.
        getContentResolver().delete(cropUri, null, null);
        getContentResolver().delete(cameraUri, null, null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }
}
