/*
 * Shows the cities from two resource arrays and returns the tapped one to the caller. The optional
 * "city" extra is shown as the current city when it is non-empty. The arrays are read in parallel,
 * so the name at position i pairs with the location at position i. Back closes the screen without
 * setting a result.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * Picks a city for the treasure map. The cities and their centres ("latitude,longitude") come
 * from the arrays city_names and city_locations; a tap on a row picks one. The pick goes back as
 * the extras "city" and "location".
 */
public class ChooseCityActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String[] names;
    private String[] locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        ((TextView) findViewById(R.id.title)).setText(R.string.choose_city);
        String currentCity = getIntent().getStringExtra("city");
        // A missing or empty extra leaves the current-city text as the layout has it.
        if (!TextUtils.isEmpty(currentCity)) {
            ((TextView) findViewById(R.id.current_city)).setText(getString(R.string.current_city, currentCity));
        }

        names = getResources().getStringArray(R.array.city_names);
        locations = getResources().getStringArray(R.array.city_locations);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        findViewById(R.id.tittle_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("city", names[position]);
        // Needs city_locations to have an entry at every position of city_names, in the same
        // order.
        data.putExtra("location", locations[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}
