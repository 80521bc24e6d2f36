/*
 * Binds the app lists into cells like the recommended-app grid, except that the cell at index 5
 * becomes a tile that opens SeeMoreAppsActivity. For other cells a tap opens the entry's link
 * through an ACTION_VIEW intent. A cell's look depends on its position, so the two content layouts
 * are switched on every bind.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity.SeeMoreAppsActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SplashAppAdapter
        extends RecyclerView.Adapter<SplashAppAdapter.MyViewHolder> {
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    private Context context;

    public SplashAppAdapter(Context context, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
        this.context = context;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.splash_row_item2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtname.setText(dName.get(position));
        holder.txtname.setSelected(true);

        Glide.with(context)
                .load(dIcon.get(position))
                .placeholder(R.mipmap.icon)
                .into(holder.imgIcon);
        // The sixth cell is the "see more apps" tile
        if (position == 5) {
            // Both branches set both layouts because RecyclerView reuses holders: a holder bound
            // at index 5 and reused elsewhere would otherwise keep the tile look, and the reverse.
            holder.main_lin.setVisibility(View.GONE);
            holder.main_rel.setVisibility(View.VISIBLE);
        } else {
            holder.main_lin.setVisibility(View.VISIBLE);
            holder.main_rel.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap check uses the same index, so the link stored at index 5 is never
                // opened, though that entry's name and icon are still bound above.
                if(position == 5){
                    context.startActivity(new Intent(context, SeeMoreAppsActivity.class));
                } else {
                    Uri uri = Uri.parse(dLink.get(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        System.gc();

    }

    @Override
    public int getItemCount() {
        // The count follows dLink, so with five or fewer entries no tile appears; with 8 entries,
        // cells 0 to 4 and 6 to 7 open links and cell 5 opens the full list.
        return dLink.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtname,rate_text;
        public ImageView imgIcon;
        public int position = getAdapterPosition();

        LinearLayout main_lin;
        RelativeLayout main_rel;

        public MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.img_thumbnail);
            txtname = view.findViewById(R.id.tv_title);
            rate_text = view.findViewById(R.id.rate_text);
            main_lin = view.findViewById(R.id.main_lin);
            main_rel = view.findViewById(R.id.main_rel);
        }
    }
}
