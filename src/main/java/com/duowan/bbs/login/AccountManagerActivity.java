/*
 * Lists the accounts saved on the device and rebuilds that list on every resume and after every
 * change. A tap on a row switches to that account, and edit mode shows delete icons. Deleting the
 * current account logs it out, while deleting another removes it from the saved list. Adding an
 * account goes to the login screen, and the list is refreshed when this screen resumes.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseStatFragmentActivity;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The accounts logged in on this device: tap one to switch to it, edit to delete some, add
 * another through the login screen, or log the current one out.
 */
public class AccountManagerActivity extends BaseStatFragmentActivity implements View.OnClickListener {

    private ViewGroup accountLayout;
    private TextView editTextView;
    /**
     * When true, every row shows its delete icon. The edit button flips it and redraws.
     */
    private boolean editing;

    public static Intent getAccountManagerIntent(Context context) {
        return new Intent(context, AccountManagerActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        findViewById(R.id.iv_back).setOnClickListener(this);
        editTextView = (TextView) findViewById(R.id.tv_edit);
        editTextView.setOnClickListener(this);
        accountLayout = (ViewGroup) findViewById(R.id.ll_account);
        findViewById(R.id.rl_account_add).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Rebuilding here makes an account added through the login screen appear on return.
        updateView();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_edit) {
            editing = !editing;
            updateView();
        } else if (id == R.id.rl_account_add) {
            startActivity(LoginActivity.getLoginIntent(this));
        } else if (id == R.id.ll_logout) {
            // Logs the current account out and closes the screen without setting a result.
            LoginController.getInstance().logout();
            finish();
        }
    }

    private void updateView() {
        editTextView.setText(editing ? R.string.complete : R.string.account_manager_edit);
        // Rows are rebuilt from scratch each time, so the old rows are cleared first to avoid
        // duplicates.
        accountLayout.removeAllViews();
        ArrayList<LoginUser> accounts = LoginController.getInstance().loadAccountList();
        // A null account list is treated as empty, which leaves the layout blank instead of
        // failing.
        for (final LoginUser account : accounts == null ? Collections.<LoginUser>emptyList() : accounts) {
            // Worked out once per row; the click listeners below capture it, so a row's role stays
            // fixed until the next rebuild.
            final boolean current = account.getUserId() == LoginStatus.getLoginUser().getUserId();
            View item = getLayoutInflater().inflate(R.layout.account_manager_item_view, accountLayout, false);
            item.findViewById(R.id.iv_edit).setVisibility(editing ? View.VISIBLE : View.GONE);
            item.findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Deleting the row of the account in use logs it out instead of dropping it
                    // from the list.
                    if (current) {
                        LoginController.getInstance().logout();
                    } else {
                        // deleteFromAccountList takes a set of ids, so the single id is wrapped in
                        // one.
                        LoginController.getInstance().deleteFromAccountList(new HashSet<>(Collections.singleton(account.getUserId())));
                    }
                    // Redraws at once so the deleted or logged-out row changes immediately.
                    updateView();
                }
            });
            ((SimpleDraweeView) item.findViewById(R.id.iv_avatar)).setImageURI(Uri.parse(StringUtils.getAvatarUrl(account.getUserId(), "middle")));
            ((TextView) item.findViewById(R.id.tv_nickname)).setText(account.getUserName());
            item.findViewById(R.id.iv_current).setVisibility(current ? View.VISIBLE : View.GONE);
            item.findViewById(R.id.ll_account_item).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap on the current account does nothing. Any other account is logged in,
                    // and the caller gets RESULT_OK as the screen closes.
                    if (!current) {
                        LoginController.getInstance().login(account);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            accountLayout.addView(item);
        }
    }
}
