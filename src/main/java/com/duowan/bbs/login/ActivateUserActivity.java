/*
 * Registers the forum user for an account that has signed in but has none yet. The yyuid and
 * cookie come in the intent, and the user supplies a nickname and an optional gender through a
 * full-screen popup. Submit sends these through LoginClient behind a progress dialog. A completed
 * login is returned as the activity result; an error shows a toast and leaves the screen open.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseStatFragmentActivity;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.login.internal.LoginClient;
import com.duowan.bbs.login.internal.LoginUtils;

/**
 * Makes the forum user for an account that signed in but has none yet: a nickname and a gender.
 * The logged-in user goes back to the caller as LoginUtils' result.
 */
public class ActivateUserActivity extends BaseStatFragmentActivity implements View.OnClickListener {

    /**
     * Both come from the intent extras. A missing yyuid reads as 0 and a missing cookie as null,
     * and each is passed to activateUser as it is.
     */
    private long yyuid;
    private String udbCookie;
    private EditText nicknameEditText;
    private TextView genderTextView;
    /** 0 unset, 1 male, 2 female. */
    private int gender;
    private PopupWindow genderPopup;
    private ProgressDialogFragment dialogFragment;

    public static Intent getActivateUserIntent(Context context, long yyuid, String udbCookie) {
        return new Intent(context, ActivateUserActivity.class).putExtra("yyuid", yyuid).putExtra("udbCookie", udbCookie);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_user);
        yyuid = getIntent().getLongExtra("yyuid", 0);
        udbCookie = getIntent().getStringExtra("udbCookie");

        findViewById(R.id.iv_back).setOnClickListener(this);
        nicknameEditText = (EditText) findViewById(R.id.et_nickname);
        genderTextView = (TextView) findViewById(R.id.tv_gender);
        genderTextView.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_gender) {
            showGenderPopup();
        } else if (id == R.id.tv_male || id == R.id.tv_female) {
            // Records the pick as 1 or 2 and shows its label. If no choice is made, gender stays 0
            // and is submitted as 0.
            gender = id == R.id.tv_male ? 1 : 2;
            genderTextView.setText(id == R.id.tv_male ? R.string.male : R.string.female);
            // genderPopup is set here, because these ids only belong to views inside the popup it
            // built.
            genderPopup.dismiss();
        } else if (id == R.id.fl_popup) {
            // A tap on fl_popup closes the popup and leaves gender unchanged.
            genderPopup.dismiss();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    private void showGenderPopup() {
        // The popup is built on first use and reused, so a previous choice is not reset.
        if (genderPopup == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_gender, null, false);
            // The popup root gets this listener too, so taps on it go through onClick.
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_male).setOnClickListener(this);
            popupView.findViewById(R.id.tv_female).setOnClickListener(this);
            // Full-screen and focusable, so it covers the window and takes input until it is
            // dismissed.
            genderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            genderPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
        }
        // Anchoring at (0, 0) of the decor view places the full-screen popup over the whole
        // window.
        genderPopup.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    private void submit() {
        // Trimmed first, so a nickname of only spaces counts as empty and is rejected with the
        // hint toast.
        String nickname = nicknameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, R.string.nickname_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new dialog is kept in the field so each listener callback below can dismiss it.
        dialogFragment = ProgressDialogFragment.newInstance();
        dialogFragment.showDialog(this);
        LoginClient.activateUser(nickname, gender, yyuid, udbCookie, new LoginClient.LoginListener() {
            // Shows the server's message and keeps the entered values for another try; the picture
            // arguments are not used here.
            @Override public void onError(int errorType, String errorMsg, String picId, byte[] picData) {
                dialogFragment.dismissDialog();
                Toast.makeText(ActivateUserActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override public void onActivationRequired(long yyuid, String udbCookie) {
                // Only closes the dialog and stays on this screen.
                dialogFragment.dismissDialog();
            }

            @Override public void onComplete(LoginUser user) {
                dialogFragment.dismissDialog();
                // The logged-in user is packed by LoginUtils as the result, and the screen closes.
                setResult(RESULT_OK, LoginUtils.generateLoginResult(user));
                finish();
            }
        });
    }
}
