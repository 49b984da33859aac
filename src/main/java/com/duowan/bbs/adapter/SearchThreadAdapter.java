/*
 * Lists thread search results. Each row shows the subject and a message excerpt with every
 * occurrence of the current keyword colored, plus the forum name and date, and tapping a row opens
 * the thread by its tid. setKeyword compiles the keyword once into a case-insensitive literal
 * pattern, and matcherKeyword reuses it on each bind, so rows bound before a keyword is set show
 * no highlighting. Header and footer positions are delegated to the base adapter.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.comm.SearchThreadListVar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchThreadAdapter extends BaseRecyclerViewAdapter<SearchThreadListVar.SearchThreadItem> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView forumTextView;
        public TextView timeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
            contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
            forumTextView = (TextView) itemView.findViewById(R.id.tv_forum);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position stored in the row's tag during bind and opens the thread for that
            // item's tid.
            int position = (int) v.getTag();
            ThreadActivity.start(context, getItem(position).tid);
        }
    };

    /**
     * Null until a non-empty keyword is set. While null, matcherKeyword returns the text without
     * spans.
     */
    private Pattern keywordPattern;

    public void setKeyword(String keyword) {
        // A null or empty keyword leaves the existing pattern unchanged.
        if (!TextUtils.isEmpty(keyword)) {
            // Pattern.quote makes characters such as "." or "+" in the keyword match literally,
            // and CASE_INSENSITIVE lets "abc" also match "ABC".
            keywordPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        }
    }


    public SearchThreadAdapter(Context context) {
        super(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER_FOOTER)
            return super.onCreateViewHolder(parent, viewType);
        else {
            return new ViewHolder(inflater.inflate(R.layout.search_thread_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER_FOOTER) {
            super.onBindViewHolder(viewHolder, position);
        } else {
            SearchThreadListVar.SearchThreadItem item = getItem(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);
            holder.titleTextView.setText(matcherKeyword(item.subject));
            // An empty or null message hides the content line, so recycled rows do not show a
            // previous excerpt.
            if (!TextUtils.isEmpty(item.message)) {
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(matcherKeyword(item.message));
            } else {
                holder.contentTextView.setVisibility(View.GONE);
            }
            // The forum name is wrapped by the thread_forum_format string.
            holder.forumTextView.setText(context.getString(R.string.thread_forum_format, item.forumname));
            holder.timeTextView.setText(item.dateline);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every data row shares view type 1, which selects the result layout.
        if (isFooterOrHeaderViewType(position))
            return VIEW_TYPE_HEADER_FOOTER;
        else
            return 1;
    }


    /**
     * Copies the text into a SpannableStringBuilder and colors every match of keywordPattern. For
     * example, keyword "ab" in "xAbyab" colors the ranges 1–3 and 4–6.
     */
    private SpannableStringBuilder matcherKeyword(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        if (keywordPattern != null) {
            Matcher matcher = keywordPattern.matcher(text);
            while (matcher.find()) {
                // With SPAN_INCLUSIVE_INCLUSIVE, text inserted at either edge of a span takes the
                // span's color.
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_result_key)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ssb;
    }

}
