/*
 * Shows up to eight recommended forums as animated bubbles at fixed positions, lets the user
 * toggle them, and sends the chosen forum ids to be followed. Requests go out through ApiClient2
 * and replies come back as EventBus events handled on the main thread, so the fragment registers
 * in onViewCreated and unregisters in onDestroyView. A list reply either rebuilds the bubbles or,
 * when the counts match, re-animates the existing ones with new data. selectedForumIds survives
 * both paths, so forums that reappear stay selected. A successful follow clears the selection and
 * tells MainActivity that forums are followed.
 */
package com.duowan.bbs.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalritra.activity.MainActivity;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.event.AttentionEvent;
import com.duowan.bbs.event.GetRecommendForumListEvent;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.RecommendForumItemView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendForumFragment extends BaseFragment implements View
        .OnClickListener, RecommendForumItemView.OnSelectChangedListener {
    /**
     * Upper bound on bubbles; addForum has layout slots only for indexes 0 to 7.
     */
    private static final int DEFAULT_COUNT = 8;
    /**
     * Reference density: sizes scale by density / 2 at or below it, and the factor is capped at 1
     * above it.
     */
    private static final float DEFAULT_DENSITY = 2.0f;
    /**
     * Forum ids toggled by the bubbles through onSelectChanged, kept in tap order and sent as they
     * are by the follow button.
     */
    private ArrayList<Integer> selectedForumIds = new ArrayList<>();
    private ProgressDialogFragment dialogFragment;
    private FrameLayout forumsLayout;
    private View dataView;
    private LoadDataStateView loadDataStateView;
    /**
     * Display density read in onCreateView; it turns the layout constants in addForum into pixels.
     */
    private float density;

    public static RecommendForumFragment newInstance() {
        return new RecommendForumFragment();
    }

    public RecommendForumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        density = getActivity().getResources().getDisplayMetrics().density;
        View view = inflater.inflate(R.layout.fragment_recommend_forum,
                container, false);
        forumsLayout = (FrameLayout) view.findViewById(R.id.fl_forums);
        view.findViewById(R.id.btn_recommend).setOnClickListener(this);
        view.findViewById(R.id.btn_follow).setOnClickListener(this);
        dataView = view.findViewById(R.id.data_view);
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        // Retry from the error view re-issues the same request, and the reply arrives through the
        // GetRecommendForumListEvent handler.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                loadData();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Register before loading so the reply event cannot arrive before the fragment is
        // subscribed.
        EventBus.getDefault().register(this);
        updateView(LoadDataStateView.STATE_LOADING);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The result comes back only as a GetRecommendForumListEvent, never as a return value.
     */
    private void loadData() {
        ApiClient2.getRecommendForumList();
    }

    /**
     * Creates the bubble for slot index, places it with hard-coded gravity and margins, and
     * animates it in with the forum's data.
     */
    private void addForum(int index, GetRecommendForumListVar.RecommendForum forum) {
        RecommendForumItemView recommendForumItemView = new RecommendForumItemView(getActivity());
        recommendForumItemView.setOnSelectChangedListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gravity = Gravity.LEFT;
        int leftMargin = 0;
        int topMargin = 0;
        int rightMargin = 0;
        int size = 0;
        // The scale factor is min(1, density / 2), so each pixel value is constant * radio *
        // density. For example, density 1.5 gives radio 0.75 and a slot 0 left margin of 0.75 * 40
        // * 1.5 = 45 px; density 3.0 gives radio 1 and 40 * 3 = 120 px.
        float radio = density / DEFAULT_DENSITY > 1.0f ? 1.0f : density / DEFAULT_DENSITY;
        // Each slot fixes a horizontal anchor, a margin from it, a top offset and a bubble size.
        // Top offsets rise from 30 to 318, so the bubbles spread down the 400-high area.
        if (index == 0) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (radio * 40 * density);
            topMargin = (int) (radio * 30 * density);
            size = (int) (radio * 80 * density);
        } else if (index == 1) {
            gravity = Gravity.CENTER_HORIZONTAL;
            topMargin = (int) (radio * 80 * density);
            size = (int) (radio * 50 * density);
        } else if (index == 2) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (radio * 40 * density);
            topMargin = (int) (radio * 34 * density);
            size = (int) (radio * 70 * density);
        } else if (index == 3) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (radio * 60 * density);
            topMargin = (int) (radio * 160 * density);
            size = (int) (radio * 50 * density);
        } else if (index == 4) {
            gravity = Gravity.CENTER_HORIZONTAL;
            topMargin = (int) (radio * 194 * density);
            size = (int) (radio * 60 * density);
        } else if (index == 5) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (radio * 30 * density);
            topMargin = (int) (radio * 194 * density);
            size = (int) (radio * 80 * density);
        } else if (index == 6) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (radio * 64 * density);
            topMargin = (int) (radio * 270 * density);
            size = (int) (radio * 80 * density);
        } else if (index == 7) {
            gravity = Gravity.RIGHT;
            rightMargin = (int) (radio * 100 * density);
            topMargin = (int) (radio * 318 * density);
            size = (int) (radio * 50 * density);
        }
        layoutParams.gravity = gravity;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
        recommendForumItemView.setSize(size);
        // Not tappable until startAnimator's update listener binds the data.
        recommendForumItemView.setSelectable(false);
        forumsLayout.addView(recommendForumItemView, layoutParams);
        // Forums already in selectedForumIds, for example from before a refresh, start out
        // selected.
        boolean selected = selectedForumIds == null ? false : selectedForumIds.contains(forum
                .fid);
        startAnimator(index, recommendForumItemView, forum, selected, true);
    }

    /**
     * Empties the id list and unselects each child; the cast holds because only addForum adds
     * children to forumsLayout.
     */
    private void clearSelected() {
        selectedForumIds.clear();
        int count = forumsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = forumsLayout.getChildAt(i);
            RecommendForumItemView recommendForumItemView = (RecommendForumItemView) child;
            recommendForumItemView.setSelected(false);
        }
    }

    /**
     * Handles a forum list reply and picks the next load state; replies that arrive after the
     * fragment is detached are ignored.
     */
    public void onEventMainThread(GetRecommendForumListEvent event) {
        if (getActivity() != null) {
            // Start from the current state so the branches below overwrite it only when they need
            // to.
            int state = loadDataStateView.getLoadDataState();
            if (event.isSuccess()) {
                ArrayList<GetRecommendForumListVar.RecommendForum> list = event.rsp.Variables.list;
                if (list != null && list.size() > 0) {
                    state = LoadDataStateView.STATE_LOADED;
                    // Reuse path: when the existing bubble count equals the list length, bubble i
                    // is re-animated with item i. For example, 8 bubbles and 8 items are reused,
                    // but 8 bubbles and 10 items are rebuilt because the counts differ, even
                    // though only 8 are shown.
                    if (forumsLayout.getChildCount() != 0 && forumsLayout.getChildCount() ==
                            list.size()) {
                        int count = forumsLayout.getChildCount();
                        for (int i = 0; i < count && i < list.size(); i++) {
                            GetRecommendForumListVar.RecommendForum forum = list.get(i);
                            RecommendForumItemView recommendForumItemView =
                                    (RecommendForumItemView)
                                            forumsLayout.getChildAt(i);
                            boolean selected = selectedForumIds == null ? false :
                                    selectedForumIds.contains(forum.fid);
                            startAnimator(i, recommendForumItemView, list.get(i), selected,
                                    false);
                        }
                    } else {
                        // Rebuild path: drop the old bubbles and add at most DEFAULT_COUNT new
                        // ones.
                        forumsLayout.removeAllViews();
                        int count = Math.min(DEFAULT_COUNT, list.size());
                        for (int i = 0; i < count; i++) {
                            addForum(i, list.get(i));
                        }
                        float radio = density / DEFAULT_DENSITY > 1.0f ? 1.0f : density /
                                DEFAULT_DENSITY;
                        // Fix the area height at radio * 400 * density px so the absolute top
                        // margins fit; density 3.0 gives 1200 px.
                        forumsLayout.setLayoutParams(new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) (radio * 400 *
                                        density)));
                    }
                } else {
                    // A success with a null or empty list shows the empty state.
                    state = LoadDataStateView.STATE_DATA_EMPTY;
                }
            } else {
                // A failure becomes STATE_ERROR only while still in the initial STATE_LOADING. A failed
                // refresh leaves the state, and the bubbles already shown, unchanged.
                if (state == LoadDataStateView.STATE_LOADING) {
                    state = LoadDataStateView.STATE_ERROR;
                }
            }
            updateView(state);
        }
    }

    /**
     * Reply to the follow request from onClick: dismisses the progress dialog if one exists, then
     * either clears the selection or shows a failure toast.
     */
    public void onEventMainThread(AttentionEvent event) {
        if (getActivity() != null) {
            if (dialogFragment != null) {
                dialogFragment.dismissDialog();
            }
            if (event.isSuccess()) {
                clearSelected();
                ((MainActivity) getActivity()).hasFollowedForums(true);
            } else {
                // Prefer the server's message text, and fall back to the generic failure string
                // when any link in that chain is null.
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message
                        .messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable
                            .pic_failed, Toast
                            .LENGTH_SHORT).show();
                } else {
                    AppToast.makeText(getActivity(), R.string.attention_failed, R.drawable
                            .pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A login change makes the same hasFollowedForums call that a successful follow makes.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        ((MainActivity) getActivity()).hasFollowedForums(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Requests a new list; the reply re-animates or rebuilds the bubbles and keeps the
        // selection.
        if (id == R.id.btn_recommend) {
            loadData();
            MobclickAgent.onEvent(getContext(), "选择你喜欢的游戏_换一批");
        } else if (id == R.id.btn_follow) {
            // Does nothing when nothing is selected; otherwise it shows a progress dialog that the
            // AttentionEvent handler dismisses.
            if (selectedForumIds != null && selectedForumIds.size() > 0) {
                dialogFragment = ProgressDialogFragment.newInstance();
                dialogFragment.showDialog(getActivity());
                // Unbox the ids into an int array in selection order for the API call.
                int[] idArray = new int[selectedForumIds.size()];
                for (int i = 0; i < selectedForumIds.size(); i++) {
                    idArray[i] = selectedForumIds.get(i);
                }
                ApiClient2.attentionForums(idArray);
                MobclickAgent.onEvent(getContext(), "选择你喜欢的游戏_加关注");
            }
        }
    }

    @Override
    public void onSelectChanged(int fid) {
        if (selectedForumIds == null) {
            selectedForumIds = new ArrayList<>();
        }
        if (selectedForumIds.contains(fid)) {
            // remove gets the position from indexOf, because remove(int) with the raw fid would
            // treat the id as a list index, not as a value.
            selectedForumIds.remove(selectedForumIds.indexOf(fid));
        } else {
            selectedForumIds.add(fid);
        }
    }

    /**
     * Plays the pop-in (init) or refresh animation on one bubble and binds the forum data while
     * the bubble is at its smallest.
     */
    private void startAnimator(int index, final RecommendForumItemView view,
                               final GetRecommendForumListVar.RecommendForum forum,
                               final boolean isSelected,
                               boolean init) {
        // Property animators exist only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animatorX;
            ObjectAnimator animatorY;
            ObjectAnimator animatorAlpha;
            ObjectAnimator animatorRotation;
            if (init) {
                // Entry: grow from 0 past 1.2 back to 1, fading in and rotating from -30 degrees
                // to 0.
                animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.2f, 1.0f);
                animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f, 1.0f);
                animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 1.0f);
                animatorRotation = ObjectAnimator.ofFloat(view, "rotation", -30.0f, 0.0f, 0.0f);
            } else {
                // Refresh: shrink from full size to 0, then pop back past 1.2 to 1, with alpha and
                // rotation following the same shape, so the content swap happens out of sight.
                animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0f, 1.2f, 1.0f);
                animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0f, 1.2f, 1.0f);
                animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f, 1.0f, 1.0f);
                animatorRotation = ObjectAnimator.ofFloat(view, "rotation", 0f, -30.0f, 0f, 0f);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(init ? 800 : 1000);
            // Stagger 20 ms per slot; slot 7 starts 140 ms after slot 0.
            animatorSet.setStartDelay(index * 20);
            animatorSet.playTogether(animatorX, animatorY, animatorAlpha, animatorRotation);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Bind the data while the view is nearly invisible
            (animatorX).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Binds once scaleX is at most 0.05. On entry that is the first frame (value
                    // 0); on refresh it is the shrink midpoint. Removing the listener stops
                    // setData from running again as the value passes back near 0.
                    if ((float) animation.getAnimatedValue() <= 0.05) {
                        view.setSelectable(true);
                        view.setData(forum, isSelected);
                        animation.removeAllUpdateListeners();
                    }
                }
            });
            animatorSet.start();
        }
    }


    /**
     * Only STATE_LOADED shows the bubbles; every other state hides them and leaves
     * LoadDataStateView to show its own view.
     */
    private void updateView(int state) {
        switch (state) {
            case LoadDataStateView.STATE_LOADED:
                dataView.setVisibility(View.VISIBLE);
                break;
            default:
                dataView.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.updateView(state);
    }
}
