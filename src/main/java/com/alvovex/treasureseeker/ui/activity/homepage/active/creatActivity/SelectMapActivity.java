/*
 * Lets the user pick a map while creating an activity, then passes the pick on to route selection.
 * onCreate wires the list and back button, and loadMaps fetches the map list with the stored token
 * and fills the list with map names on the UI thread. A tap sends the map's id, name and picture
 * to Create_ChooseLineActivity under request code 1. When that screen returns RESULT_OK, its data
 * goes back unchanged as this screen's result and this screen closes, so the caller gets the
 * choice without this class reading it.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.map.RsltGetMapListParams;
import com.alvovex.treasureseeker.logic.http.map.MapBizManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.map.GetMapListParams;
import com.alvovex.treasureseeker.model.item.MapItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Create_ChooseLineActivity;

import java.util.ArrayList;

/**
 * 创建活动时选择地图：列出地图，选中后进入路线选择，把选好的地图和路线交回创建活动界面
 */
public class SelectMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Set from the list response; a row position indexes straight into it because the adapter's
     * names are built from it in the same order.
     */
    private ArrayList<MapItem> maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        loadMaps();
    }

    private void loadMaps() {
        showProgress();
        GetMapListParams params = new GetMapListParams();
        // The token comes from preferences, and is an empty string when none is stored.
        params.token = SPreference.getInstance().getValue("token", "");
        MapBizManager.getInstance().getMapList(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams result) {
                // The callback can arrive on another thread, so the progress dialog, toasts and
                // adapter change all run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        // A null result counts as a network failure; a non-zero code shows the
                        // server's desc instead.
                        if (result == null) {
                            showToast(R.string.error_network);
                        } else if (result.code != 0) {
                            showToast(result.desc);
                        } else {
                            // A successful result of this call is cast to RsltGetMapListParams to
                            // reach its maps list.
                            maps = ((RsltGetMapListParams) result).maps;
                            ArrayList<String> names = new ArrayList<String>();
                            for (MapItem map : maps) {
                                names.add(map.name);
                            }
                            listView.setAdapter(new ArrayAdapter<String>(SelectMapActivity.this,
                                    android.R.layout.simple_list_item_1, names));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches the index in maps, since names was filled from maps in order.
        MapItem map = maps.get(position);
        Intent intent = new Intent(this, Create_ChooseLineActivity.class);
        intent.putExtra("map_id", map.mapId);
        intent.putExtra("map_name", map.name);
        intent.putExtra("map_pic", map.pic);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 路线已选好：地图id、地图名、路线和总距离原样交回
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Any other result, such as backing out of route selection, leaves this screen open so
            // another map can be picked.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            finish();
        }
    }
}
