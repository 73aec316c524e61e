/*
 * Binds a list of MapItem to item_map rows for a ListView. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, fills the texts, and loads the picture with Picasso,
 * preferring the thumbnail. The list is kept by reference, so later changes to it show after
 * notifyDataSetChanged.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.item.MapItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the maps near by: picture, name, place and the number of activities on the map.
 */
public class MapAdapter extends BaseAdapter {

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView pic;
        TextView name;
        TextView locationName;
        TextView activityNum;
    }

    private Context context;
    private ArrayList<MapItem> maps;

    public MapAdapter(Context context, ArrayList<MapItem> maps) {
        this.context = context;
        this.maps = maps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, so the list view asks for no rows.
        return maps == null ? 0 : maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled row brings its holder in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_map, parent, false);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.map_pic);
            holder.name = (TextView) convertView.findViewById(R.id.map_name);
            holder.locationName = (TextView) convertView.findViewById(R.id.map_location);
            holder.activityNum = (TextView) convertView.findViewById(R.id.map_activity_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MapItem item = maps.get(position);
        holder.name.setText(item.name);
        holder.locationName.setText(item.locationName);
        // activityNum is formatted into the map_activity_num string.
        holder.activityNum.setText(context.getString(R.string.map_activity_num, item.activityNum));
        // A non-empty thumb wins over the full picture; with thumb "" and pic "a.jpg", "a.jpg" is
        // loaded.
        String pic = TextUtils.isEmpty(item.thumb) ? item.pic : item.thumb;
        if (TextUtils.isEmpty(pic)) {
            // Setting the placeholder here also clears the image a recycled row showed for an
            // earlier map.
            holder.pic.setImageResource(R.drawable.img_pleaceholder);
        } else {
            Picasso.get().load(pic).placeholder(R.drawable.img_pleaceholder).into(holder.pic);
        }
        return convertView;
    }
}
