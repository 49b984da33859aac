/*
 * Full-screen, frameless dialog for reporting content: the user picks one reason from a radio
 * group and may add free text, and the combined string goes to an OnReportListener. The checked
 * button's label is stored in reportContent whenever it changes, so the report button only appends
 * the feedback and hands the text on. showDialog replaces any earlier instance under the same tag.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.bbs.R;

public class ReportPopupMenu extends DialogFragment implements View.OnClickListener{

    private OnReportListener mListener;
    private EditText mReportFeedback;

    public interface OnReportListener {
        void onReport(String content);
    }

    public void setOnReportListener(OnReportListener listener){
        this.mListener = listener;
    }

    public ReportPopupMenu() {
    }

    public static ReportPopupMenu newInstance(){
        ReportPopupMenu fragment = new ReportPopupMenu();
        // No frame; onActivityCreated also clears the window background and makes the window fill
        // the screen.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME,0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_view, container, false);
        // Consume clicks on the content area
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_report);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                reportContent = ((RadioButton)group.findViewById(checkedId)).getText().toString();
            }
        });
        // Checking the first item fires the listener above, so reportContent holds the first
        // reason's label before the user chooses anything.
        radioGroup.check(R.id.btn_report_item_1);
        mReportFeedback = (EditText) view.findViewById(R.id.et_report);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_report).setOnClickListener(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes a dialog already shown under "report_dialog" in the same transaction, and adds it to
     * the back stack so Back pops the dialog.
     */
    public void showDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("report_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        show(ft, "report_dialog");
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports cancellation only when a target fragment was set with setTargetFragment.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Label of the checked reason, later extended with the free-text feedback.
     */
    private String reportContent;

    @Override
    public void onClick(View v) {
        // Hide the keyboard for both buttons before the dialog goes away.
        hideSoftInput();
        int id = v.getId();
        if(id == R.id.btn_cancel){
            dismissAllowingStateLoss();
        }else if(id == R.id.btn_report){
            // With no listener, the report button neither sends nor dismisses.
            if(mListener != null){
                if(!TextUtils.isEmpty(mReportFeedback.getText())){
                    // Appends the feedback after a comma; for example, label "Spam" and text "ads"
                    // give "Spam,ads".
                    reportContent += "," + mReportFeedback.getText().toString();
                }
                // Dismiss before calling back, allowing state loss so this still works after state
                // has been saved.
                dismissAllowingStateLoss();
                mListener.onReport(reportContent);
            }
        }
    }

    public void hideSoftInput(){
        Activity activity = (Activity)getContext();
        if(activity != null){
            mReportFeedback.requestFocus();
            InputMethodManager m = (InputMethodManager) activity.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(mReportFeedback.getWindowToken(), 0);
        }
    }

}
