/*
 * Shows a grid of share targets and hands a tapped target to ShareHelper for Weibo, WeChat or QQ
 * sharing. start() puts the title, a canned description, the url and the image into the intent.
 * onCreate() reads them back into one ShareParams, builds the grid through init() and addViews(),
 * and registers the activity as ShareHelper's listener. Each grid cell carries its ShareItem as
 * the view tag; onClick() stores it so onComplete() can pass it to onShareComplete(). Subclasses
 * can replace or extend the items, column count and click and completion hooks.
 */
package duowan.com.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseShareActivity implements View.OnClickListener, ShareHelper.ShareListener {
    private static final int COLUMNS = 3;
    public static final String SHARE_IMAGE = "image";
    public static final String SHARE_URL = "url";

    private GridLayout gridLayout;

    private ShareItem shareItem;
    private ShareParams shareParams;
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_DESCRIPTION = "description";

    /**
     * The context must be a FragmentActivity because of the cast after startActivity, and title
     * must be non-null because the indexOf checks dereference it.
     */
    public static void start(Context context, Intent intent, String title, String description, String url, String image) {
        intent.putExtra(SHARE_TITLE, title);
        // The passed description is ignored; a canned text is picked from the title instead
        String remark;
        // The first matching rule wins: one exact title match, then substring checks in this
        // order, with a general remark as the fallback.
        if ("战斗力排行榜(月排行)".equals(title)) {
            remark = "快来看看你排在第几位？";
        } else if (title.indexOf("单场战绩") != -1) {
            remark = "老司机教你打坦克，来看看我的战绩！";
        } else if (title.indexOf("近30场战斗数据") != -1) {
            remark = "30场数据，精确分析近期战力！";
        } else if (title.indexOf("近100场战斗数据") != -1) {
            remark = "100场数据，精确分析近期战力";
        } else if (title.indexOf("拥有的勋章") != -1) {
            remark = "我的勋章成就已达成，你呢？";
        } else if (title.indexOf("的坦克数据") != -1) {
            remark = "我是坦克老司机，带你参观一下我的车库！";
        } else {
            remark = "老司机教学，学学他们的经验！";
        }
        intent.putExtra(SHARE_DESCRIPTION, remark);
        intent.putExtra(SHARE_URL, url);
        intent.putExtra(SHARE_IMAGE, image);
        // Passing 0, 0 to overridePendingTransition right after starting turns off the window
        // animation; onBackPressed does the same on exit.
        context.startActivity(intent);
        ((FragmentActivity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // All setup happens only when the activity has an intent.
        if (getIntent() != null) {
            String title = getIntent().getStringExtra(SHARE_TITLE);
            String description = getIntent().getStringExtra(SHARE_DESCRIPTION);
            String url = getIntent().getStringExtra(SHARE_URL);
            String image = getIntent().getStringExtra(SHARE_IMAGE);
            // appKey, scope and redirectUrl are filled in later by onClick, for each platform,
            // just before sharing.
            this.shareParams = new ShareParams(title, description, url, image, null);
            // Tapping the backdrop closes the activity through the root_view case in onClick.
            findViewById(R.id.root_view).setOnClickListener(this);
            this.gridLayout = (GridLayout) findViewById(R.id.gridlayout);
            init();
            findViewById(R.id.tv_cancel).setOnClickListener(this);
            ShareHelper.setShareListener(this);
        }
    }

    private void init() {
        List<ShareItem> items = getItems();
        if (items == null) {
            items = getDefaultItems();
        }
        if (items != null && items.size() > 0) {
            int columnCount = getColumns();
            // Rows are the ceiling of items divided by columns: 5 default items with 3 columns
            // give 1 full row plus 1 for the remainder, so 2 rows.
            int rowCount = 0 + (items.size() / columnCount);
            this.gridLayout.setRowCount(rowCount + (items.size() % columnCount == 0 ? 0 : 1));
            this.gridLayout.setColumnCount(columnCount);
            addViews(items);
        }
    }

    private void addViews(List<ShareItem> items) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < items.size(); i++) {
            ShareItem item = items.get(i);
            // Inflating against the grid with attachToRoot false still gives the view GridLayout
            // layout params; addView attaches it below.
            TextView tv = (TextView) inflater.inflate(R.layout.share_item, this.gridLayout, false);
            // The item id becomes the view id that onClick switches on, so extra items need ids
            // outside the built-in cases to reach onShareClick.
            tv.setId(item.id);
            tv.setTag(item);
            tv.setText(item.titleResource);
            // The drawable goes in the top slot, above the label.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableResource, 0, 0);
            tv.setOnClickListener(this);
            this.gridLayout.addView(tv);
        }
    }

    /**
     * The add order sets the grid order: wechat, pengyouquan, weibo, qzone, qq, then any extra
     * items.
     */
    private List<ShareItem> getDefaultItems() {
        List<ShareItem> list = new ArrayList<>();
        ShareItem pengyouquan = new ShareItem(R.id.pengyouquan, R.drawable.share_to_pengyouquan_selector, R.string.pengyouquan, 0);
        ShareItem qq = new ShareItem(R.id.qq, R.drawable.share_to_qq_selector, R.string.qq, 0);
        ShareItem qzone = new ShareItem(R.id.qzone, R.drawable.share_to_qzone_selector, R.string.qzone, 0);
        ShareItem wechat = new ShareItem(R.id.wechat, R.drawable.share_to_wechat_selector, R.string.wechat, 0);
        ShareItem weibo = new ShareItem(R.id.weibo, R.drawable.share_to_weibo_selector, R.string.weibo, 0);
        list.add(wechat);
        list.add(pengyouquan);
        list.add(weibo);
        list.add(qzone);
        list.add(qq);
        List<ShareItem> extra = getExtraItems();
        if (extra != null && extra.size() > 0) {
            list.addAll(extra);
        }
        return list;
    }

    /**
     * A non-null list replaces the default items entirely; null makes init fall back to
     * getDefaultItems.
     */
    public List<ShareItem> getItems() {
        return null;
    }

    /**
     * Appended after the five defaults, and only used when getItems returns null.
     */
    public List<ShareItem> getExtraItems() {
        return new ArrayList<>();
    }

    /**
     * Rows are recounted from existing children plus the new items: 5 existing and 2 new with 3
     * columns give 7/3 = 2 rows, plus 1 for the remainder, so 3. gridLayout must already be set by
     * onCreate.
     */
    public void addItems(List<ShareItem> shareItems) {
        if (shareItems != null && shareItems.size() > 0) {
            int columnCount = getColumns();
            int rowCount = 0 + ((shareItems.size() + this.gridLayout.getChildCount()) / columnCount);
            this.gridLayout.setRowCount(rowCount + ((shareItems.size() + this.gridLayout.getChildCount()) % columnCount == 0 ? 0 : 1));
            this.gridLayout.setColumnCount(columnCount);
            addViews(shareItems);
        }
    }

    /**
     * index is a child position, not an item id, and only its upper bound is checked. The selected
     * label is used only when titleSelectedResource is positive; otherwise titleResource is shown.
     */
    public void setItemSelected(int index, boolean selected) {
        if (index < this.gridLayout.getChildCount()) {
            TextView child = (TextView) this.gridLayout.getChildAt(index);
            child.setSelected(selected);
            ShareItem bean = (ShareItem) child.getTag();
            if (selected && bean.titleSelectedResource > 0) {
                child.setText(bean.titleSelectedResource);
            } else {
                child.setText(bean.titleResource);
            }
        }
    }

    /**
     * Override to change the column count; both init and addItems read it.
     */
    public int getColumns() {
        return COLUMNS;
    }

    /**
     * Hook for cells whose id matches none of the built-in targets.
     */
    public void onShareClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exits with no window animation, matching start().
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only grid cells carry a ShareItem tag, so backdrop and cancel clicks keep the last
        // stored item.
        if (v.getTag() != null && (v.getTag() instanceof ShareItem)) {
            this.shareItem = (ShareItem) v.getTag();
        }
        switch (v.getId()) {
            case R.id.weibo /* 2131361797 */:
                // Weibo also needs scope and redirect URL on the params; when registration returns
                // false, nothing is shared.
                if (ShareHelper.registerWB(this, ShareConfig.WB_APP_KEY)) {
                    this.shareParams.appKey = ShareConfig.WB_APP_KEY;
                    this.shareParams.scope = ShareConfig.SCOPE;
                    this.shareParams.redirectUrl = ShareConfig.REDIRECT_URL;
                    ShareHelper.preShareToWB(this.shareParams);
                    return;
                }
                return;
            case R.id.wechat /* 2131361796 */:
            case R.id.pengyouquan /* 2131361793 */:
                if (ShareHelper.registerWX(this, ShareConfig.WX_APP_KEY1)) {
                    this.shareParams.appKey = ShareConfig.WX_APP_KEY1;
                    // The mode argument is 0 for wechat and 1 for pengyouquan.
                    ShareHelper.preShareToWX(this.shareParams, v.getId() == R.id.wechat ? 0 : 1);
                    return;
                }
                return;
            case R.id.qq /* 2131361794 */:
            case R.id.qzone /* 2131361795 */:
                if (ShareHelper.registerQQ(this, ShareConfig.QQ_APP_ID)) {
                    this.shareParams.appKey = ShareConfig.QQ_APP_ID;
                    // The mode argument is 1 for qq and 0 for qzone.
                    ShareHelper.preShareToQQ(this.shareParams, v.getId() != R.id.qzone ? 1 : 0);
                    return;
                }
                return;
            case R.id.root_view /* 2131361969 */:
            case R.id.tv_cancel /* 2131361971 */:
                onBackPressed();
                return;
            default:
                onShareClick(v);
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onShareComplete(ShareItem shareItem) {
    }

    @Override
    public void onComplete() {
        // Only reported after a share cell has been tapped; the stored item stays set afterwards
        // and always holds the last tapped cell.
        if (this.shareItem != null) {
            onShareComplete(this.shareItem);
        }
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCancel() {
    }
}
