/*
 * Lets the user change their signature and avatar and save both through ApiClient2. onCreateView
 * fills the form from the arguments (uid and signature), and a picture chosen in SelectPicActivity
 * is held in avatarPath until save. The save outcome returns as an EditProfileEvent over EventBus,
 * which either shows an error toast or finishes the activity. A text watcher keeps the
 * remaining-characters counter in step with the signature field.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditUserInfoFragment extends BaseFragment {

    private EditText signatureEditText;
    private TextView lengthTextView;
    private SimpleDraweeView avatarImageView;
    /**
     * Signature character limit read from resources; the counter shows this limit minus the
     * current text length.
     */
    private int length;
    private int uid;
    /**
     * Local file path of the newly picked avatar; it stays null until a picture is chosen, which
     * tells save that the avatar is unchanged.
     */
    private String avatarPath;

    public EditUserInfoFragment() {

    }

    public static EditUserInfoFragment newInstance() {
        return new EditUserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_info, container, false);

        view.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_save).setOnClickListener(onClickListener);
        view.findViewById(R.id.fl_avatar).setOnClickListener(onClickListener);
        avatarImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);

        lengthTextView = (TextView) view.findViewById(R.id.tv_signture_length);
        signatureEditText = (EditText) view.findViewById(R.id.et_signture);
        // The watcher is added before the stored signature is set below, so loading that text also
        // updates the counter.
        signatureEditText.addTextChangedListener(textWatcher);

        length = getResources().getInteger(R.integer.signture_length);
        lengthTextView.setText(String.valueOf(length));

        uid = getArguments().getInt("uid");
        // Appending the current time makes each load's URL distinct, so an image cached under an
        // earlier URL is not shown as the avatar.
        String avatar = StringUtils.getAvatarUrl(uid,"big") + "?time=" + System.currentTimeMillis();
        avatarImageView.setImageURI(Uri.parse(avatar));

        String signature = getArguments().getString("signature");
        signatureEditText.setText(signature);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the view's lifetime and is paired with the unregister in
        // onDestroyView, so events reach the fragment only while its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden on every click, whichever control was tapped.
            hideSoftInput();

            String eventId = null;

            int id = v.getId();
            if (id == R.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.tv_save) {
                String signature = signatureEditText.getText().toString();
                // With no new avatar and an unchanged signature there is nothing to send, so the
                // screen just closes and no analytics event is logged.
                if (TextUtils.isEmpty(avatarPath) && getArguments().getString("signature").equals(signature)) {
                    getActivity().onBackPressed();
                } else {
                    // Nothing is returned here; the screen reacts to the outcome only in
                    // onEventMainThread(EditProfileEvent).
                    ApiClient2.editUserProfile(signature, avatarPath);
                    eventId = "编辑资料页_保存";
                }
            } else if (id == R.id.fl_avatar) {
                SelectPicActivity.startForResult(EditUserInfoFragment.this);
                eventId = "编辑资料页_头像";
            }

            if (eventId != null) {
                // When uid is 0, the logged-in user's id is reported instead; for example, uid 0
                // with login id 42 records "42".
                final int finalUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventId, new HashMap<String, String>() {
                    {put("uid", String.valueOf(finalUid));}
                });
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a limit of 30 and a 12-character signature shows 18.
            int leftLength = length - signatureEditText.getText().toString().length();
            lengthTextView.setText(String.valueOf(leftLength));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SelectPicActivity's result is handled. The first selected image becomes the
        // avatar uploaded on the next save.
        if (requestCode == SelectPicActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<ImageItem> paths = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if (paths != null && paths.size() > 0) {
                    avatarPath = paths.get(0).path;
                    avatarImageView.setImageURI(Uri.parse("file://"+avatarPath));
                }
            }
        }
    }

    public void onEventMainThread(EditProfileEvent event) {
        // On failure the server's message is shown when the response carries one, otherwise a
        // fixed fallback text; on success the whole activity closes.
        if (!event.isSuccess()) {
            if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                Toast.makeText(getActivity(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "编辑资料失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            getActivity().finish();
        }
    }

    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Focus moves to the signature field first, so that its window token is the one used
            // to hide the keyboard.
            signatureEditText.requestFocus();
            InputMethodManager im = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(signatureEditText.getWindowToken(),0);
        }
    }
}
