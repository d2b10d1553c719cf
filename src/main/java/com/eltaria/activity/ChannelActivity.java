package com.eltaria.activity;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.bean.ChannelBo;
import com.eltaria.adapter.MyChannelAdapter;
import com.eltaria.utils.SpHelper;
import com.gmedia.dayooapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑：上方为我的频道，下方为更多频道，点击更多频道中的一项即加入我的频道
 */
public class ChannelActivity extends BaseActivity {
    private GridView myChannelGrid;
    private ListView otherChannelList;
    private MyChannelAdapter otherAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channel;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        myChannelGrid = findViewById(R.id.grid_my_channel);
        otherChannelList = findViewById(R.id.list_other_channel);
        List<List<ChannelBo>> other = toRows(SpHelper.INSTANCE.getMoreChannel());
        List<List<ChannelBo>> mine = toRows(SpHelper.INSTANCE.getMyChannel());
        otherAdapter = new MyChannelAdapter(this, other, mine);
        otherChannelList.setAdapter(otherAdapter);
        showChannels(other, mine);
    }

    /**
     * 刷新两个频道列表，每行最多四个频道
     */
    public void showChannels(List<List<ChannelBo>> other, List<List<ChannelBo>> mine) {
        otherAdapter.setData(other);
        List<String> names = new ArrayList<>();
        for (ChannelBo bo : flatten(mine)) {
            names.add(bo.getName());
        }
        myChannelGrid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * 保存频道，并通知首页重建新闻栏目
     */
    public void updateChannels(List<List<ChannelBo>> other, List<List<ChannelBo>> mine) {
        SpHelper.INSTANCE.setMyChannel(flatten(mine));
        SpHelper.INSTANCE.setMoreChannel(flatten(other));
        sendBroadcast(new Intent(MainActivity.ACTION_CATALOG_CHANGE));
    }

    private static List<List<ChannelBo>> toRows(List<ChannelBo> channels) {
        List<List<ChannelBo>> rows = new ArrayList<>();
        if (channels == null) {
            return rows;
        }
        for (int i = 0; i < channels.size(); i += 4) {
            rows.add(new ArrayList<>(channels.subList(i, Math.min(i + 4, channels.size()))));
        }
        return rows;
    }

    private static List<ChannelBo> flatten(List<List<ChannelBo>> rows) {
        List<ChannelBo> all = new ArrayList<>();
        for (List<ChannelBo> row : rows) {
            all.addAll(row);
        }
        return all;
    }
}
