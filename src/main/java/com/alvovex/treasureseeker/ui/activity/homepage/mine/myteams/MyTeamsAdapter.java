/*
 * Binds TeamItemModel rows into the team list, showing each team's logo through Picasso, its name
 * and its captain's nickname. A row's QR button fetches a share secret for that team from
 * "com.alvovex.Team.share". It then encodes a JSON payload holding the secret and the team id into
 * a QR bitmap and shows it in a dialog. The adapter keeps the list passed in by the activity, so
 * the activity's changes appear after notifyDataSetChanged.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alvovex.http.base.PrivateParams;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.squareup.picasso.Picasso;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeamsAdapter extends BaseAdapter {

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView ivLogo;
        TextView tvTeamName;
        TextView tvCaptainName;
        Button btnQRCode;
    }

    /**
     * The constructor replaces this initial value with the caller's list.
     */
    private List<TeamItemModel> teams = new ArrayList<>();
    private LayoutInflater inflater;

    public MyTeamsAdapter(Context context, List<TeamItemModel> teams) {
        inflater = LayoutInflater.from(context);
        this.teams = teams;
    }

    /**
     * Builds the payload as nested maps, for example type 3 with data holding share and teamId 7.
     * fastjson serialises it, and the resulting string is drawn as a 1200 by 1200 pixel bitmap.
     */
    private void showQrCodeDialog(View view, GetTeamSecretModel model, TeamItemModel team) {
        Map<String, Object> data = new HashMap<>();
        data.put("share", model.getResult().getShare());
        data.put("teamId", team.getTeamId());

        Map<String, Object> qrCodeData = new HashMap<>();
        qrCodeData.put("type", 3);
        qrCodeData.put("data", data);
        Bitmap bitmap = CodeUtils.createImage(JSON.toJSONString(qrCodeData), 1200, 1200, null);
        // Inflated with no parent because the dialog supplies its own container.
        View qrCodeView = inflater.inflate(R.layout.displayqrcode, null);
        ((ImageView) qrCodeView.findViewById(R.id.displayqrcode_qrcode)).setImageBitmap(bitmap);
        new AlertDialog
                .Builder(view.getContext(), R.style.MyTranslationDialog)
                .setView(qrCodeView)
                .show();
    }

    /**
     * No result is cached, so each tap issues a new share request for the row's team.
     */
    private void fetchShareSecret(final View finalView, final TeamItemModel team) {
        HTTPClient.builder()
                .params(new PrivateParams() {
                    public String service = "com.alvovex.Team.share";
                    public int teamId = team.getTeamId();
                })
                .parse(GetTeamSecretModel.class)
                .success(new ISuccess<GetTeamSecretModel>() {
                    @Override
                    public void onSuccess(@NonNull GetTeamSecretModel model) {
                        showQrCodeDialog(finalView, model, team);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int errcode, @NonNull String errmsg) {
                        // The error toast uses the clicked row's context because the adapter keeps
                        // no Context field.
                        Toast.makeText(finalView.getContext(), errmsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .build()
                .get();
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a team across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered. Otherwise the holder stored in
        // the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_teams, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tvTeamName = (TextView) convertView.findViewById(R.id.tv_team_name);
            viewHolder.tvCaptainName = (TextView) convertView.findViewById(R.id.tv_captain_name);
            viewHolder.btnQRCode = (Button) convertView.findViewById(R.id.btn_qr_code);
            // Later in this same call, the bind step replaces this listener, so it is never
            // invoked.
            viewHolder.btnQRCode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(v.getContext(), "二维码", Toast.LENGTH_SHORT).show();
                                }
                            }
            );
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TeamItemModel model = teams.get(position);
        // Loading into the recycled ImageView lets Picasso replace any pending load for the team
        // the row showed before.
        Picasso.get().load(model.getLogo()).into(viewHolder.ivLogo);
        viewHolder.tvTeamName.setText(model.getName());
        // Every team must carry a captain; a null captain throws here.
        viewHolder.tvCaptainName.setText(model.getCaptain().getNickname());
        final View finalView = convertView;
        // The listener is set again on every bind, so a recycled row's button targets the team now
        // at this position, not the team the row was first created for.
        viewHolder.btnQRCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchShareSecret(finalView, model);
                            }
                        }
        );

        return convertView;
    }
}
