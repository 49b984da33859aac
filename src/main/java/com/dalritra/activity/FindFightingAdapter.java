/*
 * Adapts a list of PlayerInfo to list rows: each row is inflated from the layout given at
 * construction and filled with the player's name and a server label looked up in WotApi.ZONE_STR
 * by the player's zone. The adapter keeps the caller's list object, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.dalritra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritra.R;
import com.dalritra.api.WotApi;
import com.dalritra.comm.PlayerInfo;

import java.util.ArrayList;

/**
 * Rows of players (search results or the history): the player's name and server.
 */
public class FindFightingAdapter extends BaseAdapter {
    private final ArrayList<PlayerInfo> data;
    private final int layoutRes;
    private final Context context;

    public FindFightingAdapter(ArrayList<PlayerInfo> data, int layoutRes, Context context) {
        this.data = data;
        this.layoutRes = layoutRes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PlayerInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a new one is inflated, and it is not attached to parent
        // because the list adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        // zone indexes ZONE_STR directly, so a zone outside the array throws here.
        PlayerInfo player = data.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(player.pn);
        ((TextView) convertView.findViewById(R.id.server)).setText(WotApi.ZONE_STR[player.zone]);
        return convertView;
    }
}
