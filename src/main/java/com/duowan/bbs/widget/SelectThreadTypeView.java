/*
 * A picker panel for a thread type: a WheelView lists the type names and a completion button
 * confirms the choice. The wheel's callback keeps selectedIndex in step with the scrolled item.
 * The button then reports the id parsed from threadTypes and the name at that index. setTypes must
 * run before the button is pressed, since both lists are read there. When no listener is set, the
 * button just hides the panel.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择主题类型
 */
public class SelectThreadTypeView extends LinearLayout implements View.OnClickListener {

    private WheelView wheelView;
    private List<String> threadTypes;
    private List<String> threadTypeNames;
    private int selectedIndex;

    public void setOnSelectTypeListener(OnSelectTypeListener onSelectTypeListener) {
        this.onSelectTypeListener = onSelectTypeListener;
    }

    private OnSelectTypeListener onSelectTypeListener;

    public interface OnSelectTypeListener {
        void onSelected(int selectedId, String selectedType);
    }

    public SelectThreadTypeView(Context context) {
        this(context, null);
        // The two-argument constructor only inflates the layout, so this path wires up the views
        // itself; when built from XML, onFinishInflate does it.
        init();
    }

    public SelectThreadTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.select_thread_type_view,
                this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        findViewById(R.id.tv_complete).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                SelectThreadTypeView.this.selectedIndex = selectedIndex;
            }
        });
    }

    /**
     * threadTypes and threadTypeNames are parallel lists read at the same index, selectedIndex
     * included.
     */
    public void setTypes(ArrayList<String> threadTypes, ArrayList<String> threadTypeNames, int selectedIndex) {
        this.threadTypes = threadTypes;
        this.threadTypeNames = threadTypeNames;
        wheelView.setItems(threadTypeNames, "");
        // Stored after the wheel gets its items, but the wheel is not scrolled here;
        // selectCurrentType does that.
        this.selectedIndex = selectedIndex;
    }

    public void selectCurrentType() {
        wheelView.setSeletion(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                if (onSelectTypeListener != null) {
                    // The type string must parse as an int, or parseInt throws
                    // NumberFormatException; an index outside the lists throws as well.
                    onSelectTypeListener.onSelected(Integer.parseInt(threadTypes.get(selectedIndex)),
                            threadTypeNames.get(selectedIndex));
                } else {
                    setVisibility(GONE);
                }
                break;
        }
    }
}
