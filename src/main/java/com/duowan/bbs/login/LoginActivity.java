/*
 * Drives the login screen: text in both the account and password fields enables the login button,
 * and login() sends them through LoginClient, whose listener reports success, a required
 * activation step or an error. An error can carry a challenge type. updateCode stores that type in
 * errorType and picId and shows the matching code row, and the next login() picks its call variant
 * from errorType. The processing flag is set while a request or activation is pending, and
 * updateView uses it to disable input. A logged-in user is handed to LoginController and returned
 * to the caller as the activity result.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseStatFragmentActivity;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.login.internal.LoginClient;
import com.duowan.bbs.login.internal.LoginUtils;
import com.duowan.bbs.widget.ClearableEditText;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseStatFragmentActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {

    /**
     * Request code for the activation screen; onActivityResult acts only on this code.
     */
    private static final int RC_ACTIVATE_USER = 1;

    private Button loginButton;
    private ClearableEditText accountEditText;
    private ClearableEditText passwordEditText;
    /**
     * Code row widgets. The row and its divider are hidden for challenge types 0 and 1, the image
     * shows only for type 2, and the SMS link shows only for type 5.
     */
    private View codeContainer;
    private EditText codeEditText;
    private ImageView codeImageView;
    private TextView codeText;
    private View codeDivider;

    /**
     * True from the start of a login until its error, its completion or the activation result.
     * While set, updateView disables both fields and the button, so a second request cannot be
     * sent.
     */
    private boolean processing;

    /**
     * Challenge type from the last login error, reset to 0 when the account changes; login() uses
     * it to choose which LoginClient call to make.
     */
    private int errorType;
    /**
     * Image id returned with a type 2 challenge and sent back along with the typed code.
     */
    private String picId;

    /**
     * Progress dialog of the latest login; each login() call replaces it.
     */
    private ProgressDialogFragment dialogFragment;

    public static Intent getLoginIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //back
        findViewById(R.id.iv_back).setOnClickListener(this);

        //register
        findViewById(R.id.tv_register).setOnClickListener(this);

        //forget password
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        //login button
        loginButton = (Button)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        //account
        accountEditText = (ClearableEditText)findViewById(R.id.et_account);
        accountEditText.setOnClearTextListener(this);
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Resetting to type 0 hides the code row, so the next login for the edited account
            // goes through the plain account and password call.
            @Override public void afterTextChanged(Editable s) {
                //account变化时，要重设验证码
                updateCode(0, null, null);
                updateView();
            }
        });
        accountEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        //password
        passwordEditText = (ClearableEditText)findViewById(R.id.et_password);
        passwordEditText.setOnClearTextListener(this);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable s) {
                updateView();
            }
        });
        passwordEditText.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));

        //code
        codeContainer = findViewById(R.id.ll_code);
        codeEditText = (EditText)findViewById(R.id.et_code);
        codeImageView = (ImageView)findViewById(R.id.iv_code);
        codeImageView.setOnClickListener(this);
        codeText = (TextView)findViewById(R.id.tv_code);
        codeText.setOnClickListener(this);
        codeDivider = findViewById(R.id.divider_code);

        // Sets the initial state, in which the button stays disabled until both fields have text.
        updateView();

        LoginClient.init(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_ACTIVATE_USER:
                processing = false;
                updateView();
                // Reached when the activation screen returns. processing is cleared first so the
                // form is usable again if the returned user is not logged in; in that case
                // complete() leaves the screen open.
                LoginUser user = LoginUtils.getLoginResultFromIntent(data);
                complete(user);
                break;
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//back
            onBackPressed();
        } else if (id == R.id.tv_register) {//register
            // Registration and password recovery open in a web view with a fixed page and title,
            // and each click is logged as an analytics event.
            WebActivity.start(this, "https://zc.yy.com/reg/wap/reg4Wap.do?appid=5031&mode=wap&action=2",
                    getString(R.string.register));
            MobclickAgent.onEvent(this, "register_click");
        } else if (id == R.id.btn_login) {//login button
            login();
        } else if (id == R.id.tv_forget_password) {//forget password
            WebActivity.start(this, "https://aq.yy.com/p/pwd/fgt/m/index.do", getString(R.string.forget_password));
            MobclickAgent.onEvent(this, "forget_password_click");
        } else if (id == R.id.iv_code) {//change code image
            changeCode();
        } else if (id == R.id.tv_code) {//get sms code
            getSmsCode();
        }
    }

    /**
     * Clearing goes through setText(null), which also fires the account watcher, so clearing the
     * account also drops any pending code challenge.
     */
    @Override public boolean onClearText(View v) {
        int id = v.getId();
        if (id == R.id.et_account) {
            accountEditText.setText(null);
            updateView();
        } else if (id == R.id.et_password) {
            passwordEditText.setText(null);
            updateView();
        }
        return true;
    }

    /**
     * Hides the keyboard from whichever view has focus; with no focused view there is nothing to
     * hide.
     */
    private void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Shows the progress dialog and locks the form before calling LoginClient. The error callback
     * undoes the lock, while the activation branch leaves it locked until onActivityResult.
     */
    private void login() {
        hideSoftInput();

        dialogFragment = ProgressDialogFragment.newInstance();
        dialogFragment.showDialog(this);
        processing = true;
        updateView();

        LoginClient.LoginListener listener = new LoginClient.LoginListener() {
            // The new challenge, if any, replaces the old one before the form unlocks, so the code
            // row matches the next attempt; the server message is then shown and logged.
            @Override public void onError(int errorType, String errorMsg, String picId, byte[] picData) {
                dismissDialog();
                updateCode(errorType, picId, picData);
                processing = false;
                updateView();
                Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(LoginActivity.this, "login_error", errorMsg);
            }

            @Override public void onActivationRequired(long yyuid, String udbCookie) {
                dismissDialog();
                // The activation screen gets the ids from this attempt, and its result comes back
                // to onActivityResult under RC_ACTIVATE_USER.
                Intent intent = ActivateUserActivity.getActivateUserIntent(LoginActivity.this, yyuid, udbCookie);
                startActivityForResult(intent, RC_ACTIVATE_USER);
            }

            @Override public void onComplete(LoginUser user) {
                complete(user);
            }
        };
        // Example: if the last error had type 2, this sends the account, password, picId and typed
        // code. Types 3 to 5 send only the typed code. Type 0, type 1 and any other value use the
        // plain account and password call.
        switch (errorType) {
            default:
                LoginClient.loginUdb(accountEditText.getText().toString(), passwordEditText.getText().toString(), listener);
                break;
            case 2: //image code
                LoginClient.loginUdb(accountEditText.getText().toString(), passwordEditText.getText().toString(),
                        picId, codeEditText.getText().toString(), listener);
                break;
            case 3: //mobile token
                LoginClient.loginUdbWithMobileToken(codeEditText.getText().toString(), listener);
                break;
            case 4: //hardware token
                LoginClient.loginUdbWithHWToken(codeEditText.getText().toString(), listener);
                break;
            case 5: //sms code
                LoginClient.loginUdbWithSmsCode(codeEditText.getText().toString(), listener);
                break;
        }
    }

    private void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
    }

    /**
     * Only a user with a positive id counts. That user is registered with LoginController,
     * returned as the RESULT_OK payload, and the screen closes; for any other user the dialog is
     * just dismissed.
     */
    private void complete(LoginUser user) {
        dismissDialog();
        if (user != null && user.isLogin()) {
            LoginController.getInstance().login(user);
            setResult(RESULT_OK, LoginUtils.generateLoginResult(user));
            finish();
            MobclickAgent.onEvent(this, "login_complete");
        }
    }

    private void changeCode() {
        // The new image arrives through onError, which replaces the challenge and clears the typed
        // code; the other two callbacks are ignored.
        LoginClient.refreshIdentifyCode(new LoginClient.LoginListener() {
            @Override public void onComplete(LoginUser user) {
            }

            @Override public void onActivationRequired(long yyuid, String udbCookie) {
            }

            @Override public void onError(int errorType, String errorMessage, String picId, byte[] picData) {
                updateCode(errorType, picId, picData);
            }
        });
    }

    private void getSmsCode() {
        // Requests an SMS code for the current account and password; only failures are reported,
        // as a toast.
        LoginClient.getSmsCode(accountEditText.getText().toString(), passwordEditText.getText().toString(), new LoginClient.LoginListener() {
            @Override public void onComplete(LoginUser user) {
            }

            @Override public void onActivationRequired(long yyuid, String udbCookie) {
            }

            @Override public void onError(int errorType, String errorMessage, String picId, byte[] picData) {
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the challenge for the next login() and rebuilds the code row. The typed code is
     * always cleared and the hint follows the type; a type with no case below keeps the previous
     * hint and image state.
     */
    private void updateCode(int errorType, String picId, byte[] picData) {
        this.errorType = errorType;
        this.picId = picId;

        codeEditText.setText("");
        switch (errorType) {
            case 2: //image code
                codeEditText.setHint(R.string.code_hint);
                // Marking the bitmap at the default density (160 dpi) makes Android scale it up on
                // denser screens instead of drawing it at raw pixel size.
                Bitmap bm = BitmapFactory.decodeByteArray(picData, 0, picData.length);
                bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                codeImageView.setImageBitmap(bm);
                codeImageView.setVisibility(View.VISIBLE);
                codeText.setVisibility(View.GONE);
                break;
            case 3: //mobile token
                codeEditText.setHint(R.string.code_mobile_token_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case 4: //hardware token
                codeEditText.setHint(R.string.code_hw_token_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case 5: //sms code
                codeEditText.setHint(R.string.code_sms_hint);
                codeImageView.setVisibility(View.GONE);
                codeText.setVisibility(View.VISIBLE);
                break;
        }

        //0和1时不需要输入验证码
        codeContainer.setVisibility((errorType == 0 || errorType == 1)
                ? View.GONE
                : View.VISIBLE);
        // The divider follows the same rule as the row, so both appear or vanish together.
        codeDivider.setVisibility((errorType == 0 || errorType == 1)
                ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Recomputes the enabled state and the delete icon from processing and the field contents, and
     * runs after every change to either. Example: with account "a", an empty password and no
     * request pending, both fields are enabled, only the account shows the delete icon, and the
     * button is disabled.
     */
    private void updateView() {
        accountEditText.setEnabled(!processing);
        accountEditText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, accountEditText.getText().length() > 0 ? R.drawable.delete : 0, 0);
        passwordEditText.setEnabled(!processing);
        passwordEditText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, passwordEditText.getText().length() > 0 ? R.drawable.delete : 0, 0);
        loginButton.setEnabled(!processing && !TextUtils.isEmpty(accountEditText.getText()) && !TextUtils
                .isEmpty(passwordEditText.getText()));
    }


}
