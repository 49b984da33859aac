/*
 * Player search screen that switches between live search results and a history of players the user
 * has opened. Each text change with non-empty text sends WotApi.searchPlayer, and the matches
 * arrive as a PlayerInfoEvent that replaces listData. Empty text shows cacheListData instead. The
 * history is read as JSON from a private file in onCreate and written back in onDestroy. An item
 * click opens PlayerInfoActivity for whichever list is showing. Returning from that screen clears
 * the text, which brings the history back.
 */
package com.dalritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.comm.PlayerInfo;
import com.dalritra.event.PlayerInfoEvent;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FindFightingActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for PlayerInfoActivity; onActivityResult matches it to reset the search field.
     */
    private static final int RC_FINDFIGHTING = 1;

    private TextView backView;
    private EditText searchTxt;
    private Button searchBtn;
    private ImageView searchImg;
    private Button cancelBtn;
    public ListView listView;
    private LinearLayout searchLy;
    private FrameLayout clearLy;
    private TextView clearTxt;
    private ImageView clearImg;

    private FindFightingAdapter adapter;
    private long currenTime;
    /**
     * When true, the next text change is swallowed once and the flag is reset, so no search or
     * history refresh happens for it.
     */
    private boolean isChangeReturn = false;

    private ArrayList<PlayerInfo> listData;
    private ArrayList<PlayerInfo> cacheListData; // 战友列表缓存记录数据

    private static final String FILENAME = "temp_data.txt";
    private static final Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_fighting);

        initView();

        // Starts empty so later code always has a list, even when there is no file or it holds
        // nothing.
        cacheListData = new ArrayList<PlayerInfo>();
        String str = read();
        if (str != null && !str.equals("")) {
            try {
                // A parse failure is swallowed, and the screen starts with an empty history.
                cacheListData = gson.fromJson(str, new TypeToken<ArrayList<PlayerInfo>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
    }

    private void initView() {
        // Subscribes to PlayerInfoEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        backView = (TextView) findViewById(R.id.find_back);
        searchTxt = (EditText) findViewById(R.id.search_txt);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchImg = (ImageView) findViewById(R.id.search_img);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        searchLy = (LinearLayout) findViewById(R.id.search_ly);
        clearLy = (FrameLayout) findViewById(R.id.clear_ly);
        clearTxt = (TextView) findViewById(R.id.clear_txt);
        clearImg = (ImageView) findViewById(R.id.clear_img);
        listView = (ListView) findViewById(R.id.listView);

        findViewById(R.id.delete_img).setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // 注册文本输入框的监听事件
        searchTxt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, so typing "ab" sends a search for "a" and then one for "ab", and
            // deleting back to "" shows the history.
            public void afterTextChanged(Editable edit) {
                String editStr = edit.toString();

                if (isChangeReturn) {
                    isChangeReturn = false;
                } else {
                    if (editStr.equals("")) {
                        showCacheData();
                    } else {
                        currenTime = System.currentTimeMillis();
                        WotApi.searchPlayer(editStr);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlayerInfoEvent event) {
        // A result that arrives after the field was emptied is dropped, so a late response cannot
        // replace the history view.
        if (!searchTxt.getText().toString().equals("")) {
            // Failed searches are ignored and the current list stays.
            if (event.isSuccess()) {
                // Null data means no match: the list is emptied and the banner shows the "no
                // records found" text without the clear icon.
                if (event.rsp.data != null) {
                    listData = event.rsp.data;
                    clearLy.setVisibility(View.GONE);
                    adapter = new FindFightingAdapter(listData, R.layout.find_fighting_item, this);
                    listView.setAdapter(adapter);
                } else {
                	listView.setAdapter(null);
                	clearListData();
                    showClearLy(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.getView(position, view, listView);

        // The position belongs to whichever list is shown: non-empty listData means search
        // results, otherwise the history rows.
        if (listData != null && listData.size() > 0) {
            String pn = listData.get(position).pn;
            int zone = listData.get(position).zone;
            PlayerInfoActivity.start(this, pn, zone, RC_FINDFIGHTING);

            // History entries are unique by pn only, so the same pn with another zone is not added
            // a second time.
            if (!isRepeat(pn)) {
                cacheListData.add(new PlayerInfo(pn, zone));
            }
        } else if (cacheListData.size() > 0) {
            // Opening a history entry leaves the history order unchanged.
            String pn = cacheListData.get(position).pn;
            int zone = cacheListData.get(position).zone;
            PlayerInfoActivity.start(this, pn, zone, RC_FINDFIGHTING);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_FINDFIGHTING) {
            // Emptying the text fires afterTextChanged with "", which shows the history, now
            // including any player just added.
            searchTxt.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_img:
                // Because && binds tighter than ||, this clears when the field has text, or when
                // the banner is not visible.
                if (searchTxt.getText() != null && !searchTxt.getText().toString().equals("") || clearLy.getVisibility() != View.VISIBLE) {
                    searchTxt.setText("");
                }
                break;
            case R.id.find_back:
                finish();
                break;
            case R.id.search_btn:
                // Reveals the search bar, focuses the field and opens the keyboard; the
                // setText("") below then shows the history.
                searchTxt.setFocusable(true);
                searchTxt.setFocusableInTouchMode(true);
                searchTxt.setCursorVisible(true);
                searchTxt.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchTxt, 0);
                searchLy.setVisibility(View.VISIBLE);
                searchBtn.setVisibility(View.GONE);
                searchImg.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                searchTxt.setText("");

                WotApplication.reportTimesEvent(WotApplication.FINDFIGHT_CLICK);
                break;
            case R.id.cancel_btn:
                // Hides the keyboard and search bar and restores the search button; search results
                // are dropped but the history is kept.
                searchTxt.setCursorVisible(false);
                inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                searchLy.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                searchImg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                clearListData();
                break;
            case R.id.clear_img:
                // Wipes both lists, so onDestroy then writes an empty history to the file.
                clearListData();
                cacheListData.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing listData first makes item clicks read from the history; the banner with the clear
     * icon appears only when there is history to clear.
     */
    private void showCacheData() {
        if (listData != null)
            listData.clear();

        if (cacheListData.size() > 0) {
            showClearLy(true);
        } else {
            clearLy.setVisibility(View.GONE);
        }

        adapter = new FindFightingAdapter(cacheListData, R.layout.find_fighting_item, this);
        listView.setAdapter(adapter);
    }

    /**
     * Linear scan comparing pn only; returns true at the first match.
     */
    public boolean isRepeat(String pn) {
        boolean flg = false;

        for (int i = 0; i < cacheListData.size(); i++) {
            if (cacheListData.get(i).pn.equals(pn)) {
                flg = true;
                break;
            }
        }
        return flg;
    }

    /**
     * true shows the clear-history banner with its icon, and false shows the "no records found"
     * message without it.
     */
    private void showClearLy(boolean isClearImg) {
        clearLy.setVisibility(View.VISIBLE);
        if (isClearImg) {
            clearImg.setVisibility(View.VISIBLE);
            clearTxt.setText("清除缓存记录");
        } else {
            clearImg.setVisibility(View.GONE);
            clearTxt.setText("没有查询到相关记录");
        }
    }

    /**
     * Empties and drops the search results, hides the banner and tells the adapter its data
     * changed, so rows bound to that list disappear.
     */
    private void clearListData() {
        clearLy.setVisibility(View.GONE);

        if (listData != null) {
            listData.clear();
            listData = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (listView != null) {
            listView.invalidate();
        }
    }

    /**
     * Reads the whole file in one call sized by available(). Any exception, such as the file not
     * existing on first run, yields null, which onCreate treats as no history.
     */
    private String read() {
        String res = null;
        try {
            FileInputStream inputStream = openFileInput(FILENAME);
            byte[] input = new byte[inputStream.available()];
            inputStream.read(input);
            inputStream.close();
            // Decoded with the default charset, the same one write uses through getBytes().
            res = new String(input);
        } catch (Exception e) {
        }
        return res;
    }

    private void write(String content) {
        try {
            // Deleting before opening in append mode makes the write replace the old contents
            // rather than add to them.
            this.deleteFile(FILENAME);//先删除
            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_APPEND);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Empty history is saved as "", which onCreate skips without parsing.
        if (cacheListData != null && cacheListData.size() > 0) {
            String json = gson.toJson(cacheListData);
            write(json);
        } else {
            write("");
        }
        // Unsubscribes before the activity is torn down, so no late PlayerInfoEvent reaches views
        // that are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
