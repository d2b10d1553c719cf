/*
 * Binds a phone number to the logged-in user through SMS verification. A valid number typed into
 * the phone field enables the code button, and tapping it asks SMSSDK to send a code. Results come
 * back asynchronously through one registered EventHandler: a sent code starts a 120-second
 * countdown shown on the button by a Timer and TimeTask, and a verified code triggers the server
 * binding. After binding, the user info is reloaded, BIND_SUCCESS is set as the result and the
 * screen closes after two seconds. The handler is registered in initView and unregistered, along
 * with the timer, in onDestroy.
 */
package com.eltaria.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.bean.UserBo
import com.eltaria.EltariaApplication
import com.eltaria.utils.PhoneJudgeUtils
import com.eltaria.utils.SpHelper
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.SilentObserver
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * @desc 绑定手机号
 */
class BindMobilePhoneNumberActivity : BaseActivity() {
    /**
     * Lets refreshUserInfo report whether the user reload succeeded.
     */
    private interface CallBackIF {
        fun onResult(success: Boolean)
    }

    companion object {
        private const val COUNTRY_CODE = "86"
        /**
         * Anchored pattern for 11 digits: '1', then one of 3, 4, 5, 7 or 8, then nine more digits.
         * Because of the anchors, find() only succeeds on the whole input.
         */
        const val REG = "^[1]([3][0-9]{1}|[5][0-9]{1}|[8][0-9]{1}|[7][0-9]{1}|[4][0-9]{1})[0-9]{8}\$"
        /**
         * Result code set after a successful bind; callers started through start() compare their
         * resultCode with it.
         */
        const val BIND_SUCCESS = 1088
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, BindMobilePhoneNumberActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_bind_mobile_phone_number

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    private var eventHandler: EventHandler? = null

    /**
     * Created in initView; onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var timer: Timer
    private var timeTask: TimeTask? = null
    /**
     * Seconds left on the resend countdown; each TimeTask tick decrements it.
     */
    private var countdown: Int = 0
    /**
     * Starts as an empty UserBo. refreshUserInfo replaces it from UserManager when it or its
     * userid is null, then with the server response.
     */
    private var user: UserBo? = UserBo()
    private var phoneNumber: String? = null
    override fun initView() {
        super.initView()
        setToolbar()
        timer = Timer()
        val mBtn = findViewById<Button>(R.id.btn_check_code)
        mBtn.setOnClickListener(this)
        findViewById<Button>(R.id.btn_determine).setOnClickListener(this)
        // Runs after every edit. A matching number enables the button, restores its label, cancels
        // any running TimeTask and resets countdown to 120, so editing mid-countdown (say at 57)
        // allows an immediate new request. A non-matching number disables the button.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pat = Pattern.compile(REG)
                val mat = pat.matcher(s.toString())
                if (!mat.find()) {
                    findViewById<Button>(R.id.btn_check_code).isEnabled = false
                } else {
                    findViewById<Button>(R.id.btn_check_code).isEnabled = true
                    findViewById<Button>(R.id.btn_check_code).text = resources.getString(R.string.text_check_code)
                    timeTask?.cancel()
                    countdown = 120
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        registerSmsHandler()

    }

    private fun registerSmsHandler() {
        eventHandler = object : EventHandler() {
            // Every UI change in this callback is posted through runOnUiThread.
            override fun afterEvent(event: Int, result: Int, data: Any?) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    when (event) {
                        SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                            runOnUiThread {
                                bindPhoneNumber()
                            }
                        }//提交验证码成功
                        // The code was sent: the countdown starts at 120 and ticks every 1000 ms
                        // with no initial delay, so the button shows 120, 119 and so on.
                        SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                            runOnUiThread {
                                ToastUtil.showToast(getString(R.string.verification_code_has_sent))
                                countdown = 120
                                timeTask = TimeTask()
                                timer.schedule(timeTask, 0, 1000)
                            }
                        }
                        SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        }//获取支持的国家列表
                    }
                } else {
                    // On failure, data is cast to Throwable, and its message is parsed as JSON to
                    // show the "detail" field. If the message is not JSON, a fixed error toast is
                    // shown instead.
                    runOnUiThread {
                        ((data) as Throwable).printStackTrace()
                        try {
                            ToastUtil.showToast(JSONObject(data.message).getString("detail"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            ToastUtil.showToast("验证码错误")
                        }
                    }
                }
            }
        }
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_check_code -> {
                // The button is disabled right away so repeated taps do not send several requests.
                // The final TimeTask tick or a valid edit enables it again.
                findViewById<Button>(R.id.btn_check_code).isEnabled = false
                requestVerificationCode()
            }
            R.id.btn_determine -> handleConfirm()
        }
    }

    private fun handleConfirm() {
        if (findViewById<EditText>(R.id.et_check_code).text.toString() == "998" && packageName == "com.gmedia.dayooapp.demo") {
            val msg = Message()
            msg.arg1 = 1
            val et = findViewById<EditText>(R.id.et_phone)
            val phoneNUmber = et.text
            if (TextUtils.isEmpty(phoneNUmber)) {
                ToastUtil.showToast(getString(R.string.phone_number_cannot_empty))
                return
            }
            if (!PhoneJudgeUtils.isPhoneNumber(phoneNUmber.toString())) {
                ToastUtil.showToast(getString(R.string.please_enter_correct_phone_number))
                return
            }
            phoneNumber = phoneNUmber.toString()
            bindPhoneNumber()
        } else {
            // Verification is asynchronous; on success the eventHandler calls bindPhoneNumber.
            submitVerificationCode()
        }
    }


    /**
     * 请求验证码
     */
    private fun requestVerificationCode() {
        val et = findViewById<EditText>(R.id.et_phone)
        phoneNumber = et.text.toString()
        // The outcome arrives later in eventHandler, not as a return value.
        SMSSDK.getVerificationCode(COUNTRY_CODE, phoneNumber)
    }

    /**
     * 提交验证码校验
     */
    private fun submitVerificationCode() {
        val et = findViewById<EditText>(R.id.et_phone)
        phoneNumber = et.text.toString()
        val et2 = findViewById<EditText>(R.id.et_check_code)
        SMSSDK.submitVerificationCode(COUNTRY_CODE, phoneNumber, et2.text.toString())
    }

    /**
     * 绑定手机号
     */
    private fun bindPhoneNumber() {
        // Reads the field again rather than phoneNumber, so the number sent is whatever the field
        // holds at bind time.
        val et = findViewById<EditText>(R.id.et_phone)
        val mobilePhone = et.text.toString()
        // If no user is stored, nothing is posted.
        val user = UserManager.getUserBo(context)
        user?.let {
            NetworkManager.remoteUserApi
                    .postUserPlatform(it.userid, "phone", mobilePhone)
                    .compose(getObservableTransformer())
                    .subscribe(object : DefObserver<Boolean>(context) {
                        override fun onSuccess(t: Boolean?) {
                            // Once the server accepts the binding, the user info is reloaded. The
                            // callback then toasts success, sets BIND_SUCCESS and finishes 2000 ms
                            // later, which leaves the toast visible.
                            refreshUserInfo(object : CallBackIF {
                                override fun onResult(success: Boolean) {
                                    ToastUtil.showToast(getString(R.string.binding_success))
                                    setResult(BIND_SUCCESS)
                                    val handler = Handler()
                                    handler.postDelayed({
                                        this@BindMobilePhoneNumberActivity.finish()
                                    }, 2000)
                                }
                            })
                        }
                    })
        }
    }

    /**
     * Finishes without calling super. The result stays BIND_SUCCESS only if a bind already
     * completed; otherwise it keeps the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Each timer tick updates the button on the UI thread. While countdown is at least 1 the
     * button shows the number; at 0 it is enabled, relabelled and the task cancels itself.
     * Countdown is decremented in both cases, so starting at 120 gives 121 ticks.
     */
    inner class TimeTask : TimerTask() {
        override fun run() {
            runOnUiThread {
                if (countdown < 1) {
                    findViewById<Button>(R.id.btn_check_code).isEnabled = true
                    findViewById<Button>(R.id.btn_check_code).text = resources.getString(R.string.text_check_code)
                    timeTask?.cancel()
                } else {
                    findViewById<Button>(R.id.btn_check_code).text = countdown.toString()
                }
                --countdown
            }
        }

    }

    /**
     * If both a push token and a userid exist, the token is submitted first, without lifecycle
     * binding and with errors ignored. The user info is then fetched, stored, passed to
     * EltariaApplication.onLogin and reported to callback: true on success, false on a server
     * message or an error.
     */
    private fun refreshUserInfo(callback: CallBackIF?) {
        if (user == null || user?.userid == null) {
            user = UserManager.getUserBo(context)
        }
        val userId: String? = user?.userid
        val pushToken = SpHelper.getPushToken()
        if (!TextUtils.isEmpty(pushToken) && !TextUtils.isEmpty(userId)) {
            NetworkManager.rmctodoApi
                    .submitPushToken(userId!!, pushToken!!)
                    .compose(applySchedulers(true))
                    .subscribe(SilentObserver<Any>())
        }
        user?.userid.let {
            NetworkManager.remoteUserApi
                    .getUserInfo(it ?: "")
                    .compose(getObservableTransformer())
                    .subscribe(object : DefObserver<UserBo>(context) {
                        override fun onSuccess(t: UserBo?) {
                            user = t
                            EltariaApplication.onLogin(context, t)
                            callback?.onResult(true)
                        }

                        override fun showMessage(t: BaseResponse<UserBo>) {
                            super.showMessage(t)
                            callback?.onResult(false)
                        }

                        override fun handleError(e: Throwable) {
                            super.handleError(e)
                            callback?.onResult(false)
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the SMS handler registered in initView and stops the timer, together with
        // any scheduled TimeTask.
        SMSSDK.unregisterEventHandler(eventHandler)
        if (::timer.isInitialized) timer.cancel()
        val imm : InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // If the input method is active, the keyboard is hidden using the focused view's window
        // token.
        if (imm.isActive){
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
