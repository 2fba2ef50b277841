package com.ss.android.article.base.feature.user.account;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.app.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The phone account requests of the account screens: send a code, log in, register, reset or
 * change the password, bind or change the phone, and a new captcha. Each runs in the background
 * and answers on the given handler with message 10 (done) or 11 (failed) carrying its response.
 */
public class AccountPresenter {
    static final String SEND_CODE_URL = Constants.url("/2/user/mobile/send_code/");
    static final String LOGIN_URL = Constants.url("/2/user/mobile/login/");
    static final String REGISTER_URL = Constants.url("/2/user/mobile/register/");
    static final String RESET_PASSWORD_URL = Constants.url("/2/user/mobile/reset_password/");
    static final String CHANGE_PASSWORD_URL = Constants.url("/2/user/mobile/change_password/");
    static final String BIND_MOBILE_URL = Constants.url("/2/user/mobile/bind/");
    static final String CHANGE_MOBILE_URL = Constants.url("/2/user/mobile/change/");
    static final String REFRESH_CAPTCHA_URL = Constants.url("/2/user/mobile/refresh_captcha/");

    /** The answer of a request: its error, and the captcha the server asks for, if any. */
    public static class AccountResponse {
        public int errorCode;
        public String errorMessage;
        /** The captcha image (Base64) when the server asks for one. */
        public String captchaData;
        public int captchaScenario;
        /** The error line to show over a new captcha. */
        public String prompt;

        public boolean isCaptchaRequired() {
            return !TextUtils.isEmpty(captchaData);
        }

        /** The account the answer carries (a bind, a change of mobile or password) becomes the app's. */
        void readData(JSONObject data) {
            AccountManager.getInstance().postMessage(Message.obtain(null, AccountManager.MSG_LOGIN, data));
        }
    }

    /** A code was sent to the phone; interval is the seconds before another may be sent. */
    public static class MobileResponse extends AccountResponse {
        public String mobile;
        public int interval = 60;

        @Override
        void readData(JSONObject data) {
            interval = data.optInt("retry_time", interval);
        }
    }

    public static class CaptchaResponse extends AccountResponse {
        public String imageData;

        @Override
        void readData(JSONObject data) {
            imageData = data.optString("captcha", "");
        }
    }

    /** A login: the user id (or phone) to remember and the user data of the session. */
    public static class LoginResponse extends AccountResponse {
        public String userId;
        public JSONObject userInfo;

        @Override
        void readData(JSONObject data) {
            userInfo = data;
            userId = data.optString("mobile", data.optString("user_id", ""));
        }
    }

    public static class ResetPasswordResponse extends AccountResponse {
        public JSONObject userInfo;

        @Override
        void readData(JSONObject data) {
            userInfo = data;
        }
    }

    public static class RegisterLoginResponse extends AccountResponse {
        public JSONObject userInfo;

        @Override
        void readData(JSONObject data) {
            userInfo = data;
        }
    }

    public static class ChangePasswordResponse extends AccountResponse {
    }

    public static class BindResponse extends AccountResponse {
    }

    public static class ChangeMobileResponse extends AccountResponse {
    }

    private final Context context;

    public AccountPresenter(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /** Sends a code for a scenario (1 register, 4/5 reset, 8/9 bind, 14 change password, ...). */
    public void sendCode(MessageHandler handler, String mobile, String captcha, int scenario) {
        sendCode(handler, mobile, null, captcha, scenario);
    }

    /** Sends a code to a new phone number; originalMobile is the number it replaces. */
    public void sendCode(MessageHandler handler, String mobile, String originalMobile, String captcha, int scenario) {
        MobileResponse response = new MobileResponse();
        response.mobile = mobile;
        List<RequestParam> params = params(mobile, captcha, scenario);
        if (!TextUtils.isEmpty(originalMobile)) {
            params.add(new RequestParam("old_mobile", originalMobile));
        }
        execute(handler, SEND_CODE_URL, params, response);
    }

    public void login(MessageHandler handler, String mobile, String password, String captcha) {
        List<RequestParam> params = params(mobile, captcha, 3);
        params.add(new RequestParam("password", password));
        execute(handler, LOGIN_URL, params, new LoginResponse());
    }

    public void register(MessageHandler handler, String mobile, String code, String password, String captcha) {
        execute(handler, REGISTER_URL, codeParams(mobile, code, password, captcha, 2), new RegisterLoginResponse());
    }

    public void resetPassword(MessageHandler handler, String mobile, String code, String password, String captcha) {
        execute(handler, RESET_PASSWORD_URL, codeParams(mobile, code, password, captcha, 6), new ResetPasswordResponse());
    }

    public void changePassword(MessageHandler handler, String code, String password, String captcha) {
        execute(handler, CHANGE_PASSWORD_URL, codeParams(null, code, password, captcha, 15), new ChangePasswordResponse());
    }

    public void bindMobile(MessageHandler handler, String mobile, String code, String password, String captcha) {
        execute(handler, BIND_MOBILE_URL, codeParams(mobile, code, password, captcha, 9), new BindResponse());
    }

    /** Checks the code sent to the new number and moves the account to it. */
    public void verifyCode(MessageHandler handler, String mobile, String code, String captcha) {
        execute(handler, CHANGE_MOBILE_URL, codeParams(mobile, code, null, captcha, 21), new ChangeMobileResponse());
    }

    /** Asks for another captcha image of the scenario. */
    public void refreshCaptcha(MessageHandler handler, int scenario) {
        execute(handler, REFRESH_CAPTCHA_URL, params(null, null, scenario), new CaptchaResponse());
    }

    /** Shows the error of a failed request, unless a captcha dialog shows it. */
    public void handleResponse(Activity activity, AccountResponse response) {
        if (activity == null || response == null || response.isCaptchaRequired() || activity.isFinishing()) {
            return;
        }
        String message = response.errorMessage;
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(response.errorCode == 12 ? R.string.ss_error_no_connections : R.string.ss_error_unknown);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private List<RequestParam> params(String mobile, String captcha, int scenario) {
        List<RequestParam> params = new ArrayList<RequestParam>();
        if (!TextUtils.isEmpty(mobile)) {
            params.add(new RequestParam("mobile", mobile));
        }
        if (!TextUtils.isEmpty(captcha)) {
            params.add(new RequestParam("captcha", captcha));
        }
        params.add(new RequestParam("type", String.valueOf(scenario)));
        AccountManager account = AccountManager.getInstance();
        if (account.isLogin()) {
            params.add(new RequestParam("session_key", account.getSessionKey()));
        }
        return params;
    }

    private List<RequestParam> codeParams(String mobile, String code, String password, String captcha, int scenario) {
        List<RequestParam> params = params(mobile, captcha, scenario);
        params.add(new RequestParam("code", code));
        if (password != null) {
            params.add(new RequestParam("password", password));
        }
        return params;
    }

    private void execute(final MessageHandler handler, final String url, final List<RequestParam> params,
            final AccountResponse response) {
        new Thread("AccountPresenter") {
            @Override
            public void run() {
                boolean ok = false;
                if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                    response.errorCode = 12;
                } else {
                    try {
                        JSONObject json = new JSONObject(NetworkUtils.executePost(64 * 1024, url, params));
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        if ("success".equals(json.optString("message"))) {
                            response.readData(data);
                            ok = true;
                        } else {
                            response.errorCode = data.optInt("error_code", 18);
                            response.errorMessage = data.optString("description", "");
                            response.captchaData = data.optString("captcha", "");
                            response.captchaScenario = data.optInt("captcha_type", scenarioOf(params));
                            response.prompt = response.errorMessage;
                        }
                    } catch (Exception e) {
                        response.errorCode = 18;
                    }
                }
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, ok ? 10 : 11, response));
                }
            }
        }.start();
    }

    private static int scenarioOf(List<RequestParam> params) {
        for (RequestParam p : params) {
            if ("type".equals(p.getName())) {
                return Integer.parseInt(p.getValue());
            }
        }
        return 0;
    }
}
