package com.alvovex.treasureseeker.ui.activity.homepage.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a city for the treasure map. The cities and their centres ("latitude,longitude") come
 * from the arrays city_names and city_locations; typing filters the list. The pick goes back as
 * the extras "city" and "location".
 */
public class ChooseCityActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<String> names;
    private String[] locations;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        ((TextView) findViewById(R.id.title)).setText(R.string.choose_city);
        String currentCity = getIntent().getStringExtra("city");
        if (!TextUtils.isEmpty(currentCity)) {
            ((TextView) findViewById(R.id.current_city)).setText(getString(R.string.current_city, currentCity));
        }

        names = Arrays.asList(getResources().getStringArray(R.array.city_names));
        locations = getResources().getStringArray(R.array.city_locations);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>(names));
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tittle_back).setOnClickListener(this);

        ((EditText) findViewById(R.id.city_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String city = adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("city", city);
        data.putExtra("location", locations[names.indexOf(city)]);
        setResult(RESULT_OK, data);
        finish();
    }
}
