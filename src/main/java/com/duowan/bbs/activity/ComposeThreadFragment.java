/*
 * Runs the screen for writing a new forum thread or editing an existing post, with a title, rich
 * content, image attachments, an optional thread type and @-mentions. Which mode applies comes
 * from the fragment arguments: a nonzero forum id means a new thread, and a tid/pid pair means
 * edit mode, which first loads the post through ApiClient2 and receives it as an EventBus event.
 * Sending follows a fixed chain of callbacks. New local images are uploaded first, server
 * attachments the user removed are deleted next, and only then is the thread published or the post
 * saved. The keyboard, the picture panel and the type panel are kept mutually exclusive through
 * shared visibility and selection state.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.bean.URLs;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.DeleteAttachEvent;
import com.duowan.bbs.event.EditPostEvent;
import com.duowan.bbs.event.GetPostEvent;
import com.duowan.bbs.event.PublishThreadEvent;
import com.duowan.bbs.event.UploadAttachEvent;
import com.duowan.bbs.login.LoginController;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.widget.AddPicView;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.ImageEditText;
import com.duowan.bbs.widget.SelectThreadTypeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 发起主题
 */
public class ComposeThreadFragment extends BaseFragment {

    /**
     * Argument keys. PID and TID are filled only by the edit factory; the others only by the
     * new-thread factory.
     */
    private static final String PID = "pid";

    private static final String TID = "tid";

    private static final String TYPE_ID = "type_id";
    private static final String FID = "fid";

    private static final String TYPES_KEYS = "types_keys";

    private static final String TYPES_VALUES = "types_values";

    private static final String TYPE_ID_REQUIRED = "type_id_required";

    private static final int GET_POST_PROGRESS_DIALOG_REQUEST = 1;

    /**
     * Forum id. A nonzero value means a new thread is being published; it stays 0 in edit mode.
     */
    private int mFid;

    /**
     * Selected thread type id. Values of 0 or less count as no type chosen.
     */
    private int mTypeId;

    /**
     * When true, compose() refuses to send until a positive type id is selected.
     */
    private boolean mTypeIdRequired;

    /**
     * Thread id of the post being edited. A value above 0 switches the header title and triggers
     * the post load in onViewCreated.
     */
    private int mTid;

    private int mPid;

    /**
     * Written by the global layout listener and read by the touch listener, so a tap only re-opens
     * the keyboard when it is currently hidden.
     */
    private boolean isKeyboardShowed;

    private View finishComposeView;

    private View picView;

    private TextView selectTypeTextView;

    private TextView badgeTextView;

    private EditText titleEditText;

    private ImageEditText contentEditText;

    private AddPicView addPicView;

    private SelectThreadTypeView selectThreadTypeView;

    /**
     * Progress dialog shared by the post load and the send flow; handleError and the load handler
     * dismiss whichever one is current.
     */
    private ProgressDialogFragment dialogFragment;

    /**
     * Copied from the loaded post. A value of 1 makes the title mandatory in textWatcher and is
     * returned to the caller after a successful edit.
     */
    private int mFirst;

    /**
     * Attachments the server already held when the post was loaded; submit() compares them with
     * the current selection to find what to delete.
     */
    private ArrayList<ViewThreadVar.ForumAttachment> mImageList;

    /**
     * @param typeIdRequired :分类是否必须，
     */
    public static ComposeThreadFragment newInstance(int fid,
            int typeId,
            String[] typesKeys,
            String[] typesValues,
            boolean typeIdRequired) {
        // Factory for a new thread in forum fid. typesKeys and typesValues are parallel arrays of
        // type ids and display names; if their lengths differ, initTypes hides the type selector.
        ComposeThreadFragment fragment = new ComposeThreadFragment();
        Bundle args = new Bundle();
        args.putInt(FID, fid);
        args.putInt(TYPE_ID, typeId);
        args.putStringArray(TYPES_KEYS, typesKeys);
        args.putStringArray(TYPES_VALUES, typesValues);
        args.putBoolean(TYPE_ID_REQUIRED, typeIdRequired);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for editing a post. FID is left unset, so mFid reads as 0 and the fragment works in
     * edit mode.
     */
    public static ComposeThreadFragment newInstance(int tid, int pid) {
        ComposeThreadFragment fragment = new ComposeThreadFragment();
        Bundle args = new Bundle();
        args.putInt(TID, tid);
        args.putInt(PID, pid);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads both argument sets with defaults of 0 and false, so whichever factory was not used
     * leaves its fields at those defaults.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mFid = getArguments().getInt(FID, 0);
        mTypeId = getArguments().getInt(TYPE_ID, 0);
        mTypeIdRequired = getArguments().getBoolean(TYPE_ID_REQUIRED, false);

        mTid = getArguments().getInt(TID, 0);
        mPid = getArguments().getInt(PID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The header shows the edit title when mTid is above 0, and the compose title otherwise.
        View view = inflater.inflate(R.layout.fragment_compose_thread, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mTid > 0 ? R.string.edit_thread_title : R.string.compose_thread_title);
        // The send button starts disabled; textWatcher enables it once the required fields have
        // text.
        finishComposeView = view.findViewById(R.id.tv_compose);
        finishComposeView.setEnabled(false);
        finishComposeView.setOnClickListener(clickListener);

        titleEditText = (EditText) view.findViewById(R.id.et_thread_title);
        titleEditText.addTextChangedListener(textWatcher);
        titleEditText.setOnTouchListener(onTouchListener);


        contentEditText = (ImageEditText) view.findViewById(R.id.et_thread_content);
        contentEditText.addTextChangedListener(textWatcher);
        contentEditText.setOnTouchListener(onTouchListener);


        view.findViewById(R.id.iv_emotion).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_at).setOnClickListener(clickListener);

        picView = view.findViewById(R.id.iv_pic);

        badgeTextView = (TextView) view.findViewById(R.id.tv_badge);
        badgeTextView.setVisibility(View.GONE);

        view.findViewById(R.id.fl_pic).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_video).setOnClickListener(clickListener);

        addPicView = (AddPicView) view.findViewById(R.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.AddPicViewCallback() {
            @Override
            public void onClick(ImageItem item) {
                String src = item.path.startsWith("/") ? "file://" + item.path : item.path;
                contentEditText.insertImage(src);
            }

            @Override
            public void onDelete(ImageItem item) {
                String src = item.path.startsWith("/") ? "file://" + item.path : item.path;
                contentEditText.removeImage(src);
            }

            @Override
            public void showPicCount(int count) {
                // Shows the picture count on the badge only while at least one picture is
                // selected.
                if (count > 0) {
                    badgeTextView.setVisibility(View.VISIBLE);
                    badgeTextView.setText(String.valueOf(count));
                } else {
                    badgeTextView.setVisibility(View.GONE);
                }

            }
        });
        addPicView.setVisibility(View.GONE);

        selectTypeTextView=  (TextView) view.findViewById(R.id.tv_select_type);
        selectTypeTextView.setOnClickListener(clickListener);

        selectThreadTypeView=  (SelectThreadTypeView) view.findViewById(R.id.select_type_view);
        selectThreadTypeView.setOnSelectTypeListener(new SelectThreadTypeView.OnSelectTypeListener() {
            @Override
            public void onSelected(int typeId, String name) {
                // Closes the panel first, then records the chosen id and shows its name on the
                // selector button.
                toggleSelectTypeViewVisible();
                mTypeId = typeId;
                selectTypeTextView.setText(name);

            }
        });
        selectThreadTypeView.setVisibility(View.GONE);

        // In edit mode these arrays are null, so the selector stays hidden until the loaded post
        // supplies its own types.
        String[] typesKeys = getArguments().getStringArray(TYPES_KEYS);
        String[] typesValues = getArguments().getStringArray(TYPES_VALUES);
        initTypes(typesKeys, typesValues);

        // Detects the soft keyboard by how far the visible window frame falls short of the root
        // view height. For example, a 1920 px root with a visible frame of 1000 px gives a
        // difference of 920, which is more than 480 (a quarter), so the keyboard counts as shown.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                isKeyboardShowed = heightDifference > screenHeight / 4;
            }
        });
        return view;
    }

    /**
     * 处理点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Every click hides the keyboard first, so a panel that opens afterwards never competes
        // with it.
        @Override
        public void onClick(View v) {

            // 关闭键盘
            hideSoftInput();

            // Holds the analytics event name. Branches that leave it null are not reported.
            String event = null;
            int i = v.getId();
            if (i == R.id.iv_back) { // 点击返回键
                getActivity().onBackPressed();
            }
            else if (i == R.id.tv_compose) {
                compose();
                event = "发帖页_发送";
            }
            else if (i == R.id.iv_emotion) {
            }
            else if (i == R.id.iv_at) {
                SelectFriendActivity.startForResult(getActivity());
                event = "发帖页_at";
            }
            else if (i == R.id.fl_pic) {
                togglePicViewViewVisible();
                event = "发帖页_图片";
            }
            else if (i == R.id.iv_video) {
            }
            else if (i == R.id.tv_select_type) {
                toggleSelectTypeViewVisible();
                // toggleSelectTypeViewVisible posts its show runnable with the same 100 ms delay
                // just before this one, so the type view is already visible when it is asked to
                // select the current type.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectThreadTypeView.selectCurrentType();
                    }
                }, 100);


                event = "发帖页_选择主题分类";
            }

            // Reports the event with the logged-in user's id as the only extra attribute.
            if (event != null) {
                MobclickAgent.onEvent(getContext(), event, new HashMap<String, String>() {{
                    put("uid", String.valueOf(LoginStatus.getLoginUser().getUserId()));
                }});
            }

        }
    };

    /**
     * 初始化主题分类并显示选中的分类
     */
    private void initTypes(String[] types, String[] typeNames) {
        // Type ids and names are paired by index, so a length mismatch or a missing array hides
        // the selector.
        if (types == null || typeNames == null || types.length != typeNames.length) {
            selectTypeTextView.setVisibility(View.GONE);
            return;
        }
        selectTypeTextView.setVisibility(View.VISIBLE);
        // Index 0 is filled with a "0" id and a placeholder name. For example, ids [3,5] become
        // [0,3,5], so mTypeId 5 selects index 2 and mTypeId 0 selects the placeholder.
        ArrayList<String> threadTypes = new ArrayList<>(Arrays.asList(types));
        threadTypes.add(0, "0");
        ArrayList<String> threadTypeNames = new ArrayList<>(Arrays.asList(typeNames));
        threadTypeNames.add(0, getResources().getString(R.string.select_thread_type));
        int selectedIndex = threadTypes.indexOf(String.valueOf(mTypeId));
        selectTypeTextView.setText(threadTypeNames.get(selectedIndex));
        selectThreadTypeView.setTypes(threadTypes, threadTypeNames, selectedIndex);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so post-load events reach only a
        // fragment whose view exists.
        EventBus.getDefault().register(this);

        // In edit mode a progress dialog is shown whose target is this fragment, and then the post
        // is requested. The reply arrives as a GetPostEvent.
        if (mTid != 0) {
            dialogFragment = ProgressDialogFragment.newInstance();
            dialogFragment.setTargetFragment(this, GET_POST_PROGRESS_DIALOG_REQUEST);
            dialogFragment.showDialog(getActivity());
            ApiClient2.getPost(new GetPostReq(mTid, mPid));
        }
    }

    /**
     * 处理获取帖子内容的结果
     * @param event
     */
    public void onEventMainThread(GetPostEvent event) {

        // The event bus delivers every GetPostEvent, so replies for any other tid/pid are ignored.
        if (event.req.tid != mTid || event.req.pid != mPid) {
            return;
        }

        if (dialogFragment != null) dialogFragment.dismissDialog();

        // A failed load shows the server message when there is one, or a generic error, and then
        // closes the screen because there is nothing to edit.
        if (!event.isSuccess()) {
            if (event.rsp != null && event.rsp.Message != null) {
                AppToast.makeText(getContext(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                AppToast.makeText(getContext(), R.string.load_error_subtitle, Toast.LENGTH_SHORT).show();
            }
            getActivity().finish();
            return;
        }

        // Keeps the loaded attachments in mImageList so submit() can later find which ones were
        // removed.
        mFirst = event.rsp.Variables.first;
        HashMap<String, String> aidToUrl = new HashMap<String, String>();
        mImageList = event.rsp.Variables.imagelist;
        if (event.rsp.Variables.imagelist != null) {
            ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
            for (ViewThreadVar.ForumAttachment forumAttachment : event.rsp.Variables.imagelist) {
                String imgUrl = forumAttachment.url + forumAttachment.attachment;
                // Relative attachment URLs are prefixed with the API host, so the editor and the
                // picture panel both work with absolute URLs.
                if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                    imgUrl = URLs.URL_API_HOST + imgUrl;
                }
                imageItems.add(new ImageItem(imgUrl, false));
                aidToUrl.put(forumAttachment.aid, imgUrl);
            }
            addPicView.setSelectedPicList(imageItems);
        }

        titleEditText.setText(event.rsp.Variables.subject);
        // aidToUrl lets the content editor relate the attachment ids in the loaded message to the
        // image URLs built above.
        contentEditText.setText(event.rsp.Variables.message, aidToUrl);

        mTypeId = event.rsp.Variables.typeid;
        // Type settings now come from the loaded post and replace the argument values. With no
        // threadtypes, a type is not required.
        mTypeIdRequired = event.rsp.Variables.threadtypes != null ? event.rsp.Variables.threadtypes.required : false;
        if (event.rsp.Variables.threadtypes != null && event.rsp.Variables.threadtypes.types != null) {
            // The map's keys and values are passed as parallel arrays; initTypes then sets the
            // selector text again from the selected index.
            selectTypeTextView.setText(event.rsp.Variables.threadtypes.types.get(String.valueOf(mTypeId)));

            String[] types = event.rsp.Variables.threadtypes.types.keySet().toArray(new String[0]);
            String[] typesNames = event.rsp.Variables.threadtypes.types.values().toArray(new String[0]);
            initTypes(types, typesNames);
        } else {
            initTypes(null, null);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理返回的图片、好友数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are read. A cancelled picker or friend selector leaves the state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // SelectPicActivity's result carries the picked image list, which replaces the current
            // selection; SelectFriendActivity's carries one selected friend.
            if (requestCode == SelectPicActivity.REQUEST_CODE) {
                ArrayList<ImageItem> pic = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                addPicView.setSelectedPicList(pic);
            }
            else if (requestCode == SelectFriendActivity.REQUEST_CODE) {
                GetFriendVar.FriendItem friendItem = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                atFriend(friendItem.username);
            }

        }
        // This code belongs to the load progress dialog targeted in onViewCreated. Any result for
        // it closes the screen, whatever resultCode says.
        if (requestCode == GET_POST_PROGRESS_DIALOG_REQUEST) {
            getActivity().finish();
        }
    }

    /**
     * 发帖
     */
    private void compose() {
        // 关闭键盘 以及视图还原
        resetView();

        // A required type blocks sending while the id is 0 or less; no login check or request
        // happens in that case.
        if (mTypeId <= 0 &&  mTypeIdRequired) {
            AppToast.makeText(getActivity(), "请选择主题分类", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        } else {
            // A logged-out user is sent to login, and nothing is submitted.
            if (!LoginStatus.getLoginUser().isLogin()) {
                startActivity(LoginController.getLoginIntent(getActivity()));
            } else {
                // The dialog stays open through the whole send chain; handleError or finishing the
                // activity ends it.
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                submit();
            }
        }

    }

    /**
     * 发帖错误信息
     * @param rsp
     */
    private void handleError(Rsp rsp) {
        // Skipped once the fragment is detached, because the callbacks can arrive after the screen
        // has closed.
        if (getActivity() != null) {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog();
            }
            // The server message is preferred. Otherwise one of two fixed messages is chosen by
            // whether mFid is set, meaning a new thread or an edit.
            if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
                AppToast.makeText(getContext(),
                        rsp.Message.messagestr,
                        R.drawable.pic_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                AppToast.makeText(getContext(),
                        mFid != 0 ? "发帖失败" : "编辑失败",
                        R.drawable.pic_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上传附件
     */
    private void submit() {
        // Maps each absolute URL of an attachment loaded from the server to its aid. These are the
        // same URLs used for the picture panel items in the load handler.
        final HashMap<String, String> urlIdMap = new HashMap<String, String>();
        if (mImageList != null) {
            for (ViewThreadVar.ForumAttachment forumAttachment : mImageList) {
                String imgUrl = forumAttachment.url + forumAttachment.attachment;
                if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                    imgUrl = URLs.URL_API_HOST + imgUrl;
                }
                urlIdMap.put(imgUrl, forumAttachment.aid);
            }
        }
        final ArrayList<ImageItem> attachlist = addPicView.getSelectedPicList();
        // The aids to delete are the loaded ones minus those still selected. Removing a null key
        // for new local items has no effect.
        HashSet<String> idsToDelete = new HashSet<String>(urlIdMap.values());
        for (ImageItem item : attachlist) {
            idsToDelete.remove(urlIdMap.get(item.path));
        }
        String[] deleteAids = idsToDelete.toArray(new String[0]);


        // Items with absolute local paths have not been uploaded yet; items with URLs already have
        // server aids.
        final ArrayList<ImageItem> newAttachs = new ArrayList<ImageItem>();
        for (ImageItem item : attachlist) {
            if (item.path.startsWith("/")) {
                newAttachs.add(item);
            }
        }

        // With nothing to upload, every selected item already has an aid, so the list is built
        // now. Otherwise the upload callback fills it.
        final ArrayList<String> attachIds = new ArrayList<>();
        if (newAttachs.size() == 0) {
            for (ImageItem item : attachlist) {
                attachIds.add(urlIdMap.get(item.path));
            }
        }

        // Runs after any upload. Publishing goes ahead only if the deletion succeeds.
        ApiClient2.Listener<DeleteAttachEvent> deleteAttachListener = new ApiClient2.Listener<DeleteAttachEvent>() {
            @Override
            public void onResult(DeleteAttachEvent event) {
                if (event.isSuccess()) {
                    publicThread(attachIds);
                } else {
                    handleError(event.rsp);
                }
            }
        };

        // Chain order: upload the new images, then delete the removed aids, then publish. For
        // example, loaded aids 11 (urlA) and 12 (urlB) with urlA and /x.jpg selected give
        // deleteAids [12]; an upload returning [20] gives attachIds [11,20], then 12 is deleted
        // and the thread is published.
        ApiClient2.Listener<UploadAttachEvent> uploadAttachListener = new ApiClient2.Listener<UploadAttachEvent>() {
            @Override
            public void onResult(UploadAttachEvent event) {
                if (event.isSuccessed) {
                    // Pairs the i-th returned id with the i-th new attachment, so the upload
                    // result must keep the order of newAttachs.
                    for (int i = 0; i < event.attachIds.size(); i ++) {
                        urlIdMap.put(newAttachs.get(i).path, event.attachIds.get(i));
                    }

                    for (ImageItem item : attachlist) {
                        attachIds.add(urlIdMap.get(item.path));
                    }


                    // Deletion, if needed, comes after the upload so that publishing always waits
                    // for both.
                    if (deleteAids.length > 0) {
                        ApiClient2.deleteAttach(new DeleteAttachReq(mTid, mPid, deleteAids),
                                deleteAttachListener);
                    } else {
                        publicThread(attachIds);
                    }
                } else {
                    handleError(event.rsp);
                }
            }
        };

        // Chooses the first step of the chain; with no new and no removed images, publishing
        // happens directly.
        if (newAttachs.size() > 0) {
            ApiClient2.uploadAttach(newAttachs, uploadAttachListener);
        } else if (deleteAids.length > 0) {
            ApiClient2.deleteAttach(new DeleteAttachReq(mTid, mPid, deleteAids), deleteAttachListener);
        } else {
            publicThread(attachIds);
        }

    }

    /**
     * 发布或编辑帖子
     */
    private void publicThread(final ArrayList<String> attachIds) {
        String subject = titleEditText.getText().toString();
        // 图片地址与附件ID的对应关系
        HashMap<String, String> urlIdMap = new HashMap<>();
        // attachIds follows the order of the selected picture list, so index i pairs each picture
        // with its aid.
        for (int i = 0; i < addPicView.getSelectedPicList().size(); i ++) {
            ImageItem item = addPicView.getSelectedPicList().get(i);
            String path = item.path.startsWith("/") ? "file://" + item.path : item.path;
            urlIdMap.put(path, attachIds.get(i));
        }
        // The editor receives the URL-to-aid map in order to build the message text that is sent.
        String message = contentEditText.formatText(urlIdMap);

        // A nonzero mFid publishes a new thread and opens it on success. Otherwise the post is
        // edited, and tid, pid and first are returned to the caller.
        if (mFid != 0) {
            ApiClient2.publishThread(new PublishThreadReq(subject, message, mFid, mTypeId, attachIds),
                    new ApiClient2.Listener<PublishThreadEvent>() {
                        @Override
                        public void onResult(PublishThreadEvent event) {
                            if (event.isSuccess()) {
                                if (getActivity() != null) {
                                    ThreadActivity.start(getActivity(), event.rsp.Variables.tid);
                                    getActivity().finish();
                                }
                            } else {
                                handleError(event.rsp);
                            }
                        }
                    });
        } else {
            // 编辑帖子

            ApiClient2.editPost(new EditPostReq(mTid, mPid, subject, message, mTypeId, attachIds), new ApiClient2.Listener<EditPostEvent>() {
                @Override
                public void onResult(EditPostEvent event) {
                    if (event.isSuccess()) {
                        if (getActivity() != null) {
                            // Gives the caller the edited post's tid, pid and first flag along
                            // with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("tid", mTid);
                            intent.putExtra("pid", mPid);
                            intent.putExtra("first", mFirst);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        handleError(event.rsp);
                    }
                }
            });
        }



    }

    /**
     * Shared by the title and content fields: a tap that lifts while the keyboard is hidden closes
     * both panels and re-opens the keyboard.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (!isKeyboardShowed)  {
                    if(addPicView.getVisibility() == View.VISIBLE) {
                        addPicView.setVisibility(View.GONE);
                        picView.setSelected(false);
                    }
                    if (selectThreadTypeView.getVisibility() == View.VISIBLE) {
                        selectThreadTypeView.setVisibility(View.GONE);
                        selectTypeTextView.setSelected(false);
                    }
                    showSoftInput();
                }
            }
            // Returning false lets the EditText still handle the touch itself, for focus and caret
            // placement.
            return false;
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
            // A title is required for a new thread or when editing a thread's first post, and
            // content is always required. For example, when editing a reply (mFirst 0), only the
            // content must be non-empty.
            boolean isTitleRequired = mFid != 0 || mFirst == 1;
            if ((isTitleRequired && TextUtils.isEmpty(titleEditText.getText()))
                    || TextUtils.isEmpty(contentEditText.getText())) {
                finishComposeView.setEnabled(false);
            } else {
                finishComposeView.setEnabled(true);
            }
        }
    };

    /**
     * Used before sending so no panel or keyboard stays open while the progress dialog is shown.
     */
    private void resetView() {
        hideSoftInput();
        if(addPicView.getVisibility() == View.VISIBLE) {
            addPicView.setVisibility(View.GONE);
            picView.setSelected(false);
        }
        if (selectTypeTextView.getVisibility() == View.VISIBLE) {
            selectThreadTypeView.setVisibility(View.GONE);
            selectTypeTextView.setSelected(false);
        }
    }

    /**
     * 切换发帖图片视图是否显示
     */
    private void togglePicViewViewVisible() {
        // Hides the keyboard, then shows the picture panel 100 ms later and closes the type panel,
        // so only one of them is visible at a time.
        if (addPicView.getVisibility() == View.GONE) {
             hideSoftInput();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPicView.setVisibility(View.VISIBLE);
                    selectThreadTypeView.setVisibility(View.GONE);
                }
            }, 100);

        } else {
            addPicView.setVisibility(View.GONE);
        }
        // The icon's selected state flips whichever way the panel goes, and the type button is
        // always deselected.
        picView.setSelected(! picView.isSelected());
        selectTypeTextView.setSelected(false);
    }

    /**
     * 切换选择主题分类视图是否显示
     */
    private void toggleSelectTypeViewVisible() {
        // Mirrors the picture-panel toggle: the keyboard is hidden, and 100 ms later the type
        // panel is shown and the picture panel closed.
        if (selectThreadTypeView.getVisibility() == View.GONE) {
            hideSoftInput();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectThreadTypeView.setVisibility(View.VISIBLE);
                    addPicView.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            selectThreadTypeView.setVisibility(View.GONE);
        }
        // The selector flips its selected state and the picture icon is always deselected, keeping
        // at most one highlighted.
        selectTypeTextView.setSelected(!selectTypeTextView.isSelected());
        picView.setSelected(false);
    }

    /**
     * 显示键盘
     */
    private void showSoftInput() {
        // Does nothing without a focused view, because the input method call needs that view's
        // window token.
        Activity activity = (Activity) getContext();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        }
    }

    /**
     * 在光标处插入 @好友
     * @param username
     */
    private void atFriend(String username) {

        // The mention is inserted at the start of the current selection in the content field.
        int index = contentEditText.getSelectionStart();
        String str = "@" + username + " ";
        SpannableString spannableString = new SpannableString(str);
        // The color span covers the whole "@name " text. INCLUSIVE_EXCLUSIVE means text typed at
        // its start takes the color and text typed after its end does not.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_thread_at_color)), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentEditText.getEditableText().insert(index, spannableString);

    }


}
