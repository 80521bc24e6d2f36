/*
 * Binds the recommended-app lists into grid cells: each cell shows a name and an icon loaded with
 * Glide, and a tap opens that app's link through an ACTION_VIEW intent.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecommandAppAdapter
        extends RecyclerView.Adapter<RecommandAppAdapter.MyViewHolder> {
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    private Context context;

    /**
     * Stores the caller's list references; dName and dIcon need at least as many entries as dLink,
     * since getItemCount uses dLink and binding reads the other two at the same index.
     */
    public RecommandAppAdapter(Context context, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {
        this.context = context;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommand_row_item2, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtname.setText(dName.get(position));
        // A TextView must be selected for a marquee ellipsize to scroll a long name.
        holder.txtname.setSelected(true);

        // The app's own icon is shown until the remote icon loads.
        Glide.with(context)
                .load(dIcon.get(position))
                .placeholder(R.mipmap.icon)
                .into(holder.imgIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(dLink.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // ActivityNotFoundException is thrown when no installed app handles the link;
                    // the user then gets a toast instead of a crash.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        System.gc();

    }

    @Override
    public int getItemCount() {
        return dLink.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtname;
        public ImageView imgIcon;
        public int position = getAdapterPosition();

        public MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.img_thumbnail);
            txtname = view.findViewById(R.id.tv_title);
        }
    }
}
