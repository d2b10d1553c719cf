/*
 * Shows the user's real-name verification state from the stored user info. Status 1 and status 2
 * each set their own icon, status text, audit text and modify-button visibility, and any other
 * status leaves the layout defaults. When verification data exists, the encrypted name and ID
 * number are decrypted with Des3Util and shown masked. The modify button opens the commit-info
 * screen for a result, and a matching result closes this screen.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.UserBo;
import com.eltaria.utils.Des3Util;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.ToastUtil;

public class RealNameAuthenticationAcitivity extends BaseActivity {


    private ImageView stateIcon;
    private TextView stateText;
    private TextView realNameView;
    private TextView idNumberView;
    private TextView auditView;
    private Button modifyButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RealNameAuthenticationAcitivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name_authentication;
    }

    @Override
    protected void initData() {
        super.initData();
        stateIcon = findViewById(R.id.iv_user_auth_submit_state);
        stateText = findViewById(R.id.tv_user_auth_show_state);
        realNameView = findViewById(R.id.tv_real_name);
        idNumberView = findViewById(R.id.tv_id_number);
        auditView = findViewById(R.id.tv_user_auth_audit);
        modifyButton = findViewById(R.id.btn_real_name_modify);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        // getUserInfo's result is used directly, so stored user info must be present when this
        // screen opens.
        UserBo.IdVerifyBo idVerifyBo = UserManager.getUserInfo(this).getIdVerify();
        if (idVerifyBo != null) {
            // 1: 已提交，审核中
            if (idVerifyBo.getStatus() == 1) {
                stateIcon.setBackgroundResource(R.drawable.icon_user_auth_submited);
                stateText.setText(getResources().getString(R.string.text_submit_real_name_authentication_info));
                auditView.setText(getResources().getString(R.string.text_commit));
                modifyButton.setVisibility(View.VISIBLE);
            }
            // 2: 认证通过
            if (idVerifyBo.getStatus() == 2) {
                stateText.setText(getResources().getString(R.string.text_real_name_certification_audit));
                stateIcon.setBackgroundResource(R.drawable.icon_user_auth_success);
                auditView.setText(getResources().getString(R.string.text_audit));
                modifyButton.setVisibility(View.GONE);
            }
            showIdVerifyInfo(idVerifyBo);
        }
        // The listener is set whether or not verification data exists.
        modifyButton.setOnClickListener(this);
    }

    private void showIdVerifyInfo(UserBo.IdVerifyBo idVerify) {

        String realName = idVerify.getRealName();
        String idNumber = idVerify.getIdNumber();
        // Both values are decrypted in one try block, so a failure on either leaves both views
        // unchanged and only prints the stack trace.
        try {
            String decryptedName = Des3Util.decryptWithDefaults(realName);
            String decryptedNumber = Des3Util.decryptWithDefaults(idNumber);

            // The emptiness check is on the encrypted value, not the decrypted one.
            if (!TextUtils.isEmpty(realName)) {
                StringBuilder builder = new StringBuilder();
                // Replaces the second character with "*": "ABC" becomes "A*C" and "ABCD" becomes
                // "A*CD".
                if (decryptedName.length() > 2) {
                    builder.append(decryptedName.substring(0, 1)).append("*").append(decryptedName.substring(2));
                    decryptedName = builder.toString();
                } else if (decryptedName.length() == 2) {
                    // A two-character name keeps only its first character: "AB" becomes "A*".
                    builder.append(decryptedName.substring(0, 1)).append("*");
                    decryptedName = builder.toString();
                } else {
                    // For a name of one character or none, a toast appears and the name is still
                    // shown, unmasked.
                    ToastUtil.INSTANCE.showToastResource(R.string.username_invalid);
                }
                realNameView.setText(decryptedName);
            }
            if (!TextUtils.isEmpty(idNumber)) {
                // Matches 6 digits, 11 digits and a final digit or X/x, keeping the first six and
                // the last character, so an 18-character number shows as its first six, eleven
                // asterisks and the final character; a number that does not match is shown as is.
                String asterisk = decryptedNumber.replaceAll("(\\d{6})\\d{11}([\\dXx])", "$1***********$2");
                idNumberView.setText(asterisk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.btn_real_name_modify:
                openModifyRealName();
                break;

            default:
                break;
        }
    }

    private void openModifyRealName() {
        RealNameAuthenticationCommitInfoAcitivity.startForResult(context, requestCode);
    }

    /**
     * Request code passed to the commit-info screen and checked in onActivityResult.
     */
    private static final int requestCode = 601;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Qualified with the class name because the requestCode parameter shadows the static
        // field; only result code 627 for request 601 closes this screen, and any other result
        // keeps it open.
        if (requestCode == RealNameAuthenticationAcitivity.requestCode
                && resultCode == 627) {
            finish();
        }
    }
}
