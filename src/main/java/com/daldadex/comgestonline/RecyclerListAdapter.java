/*
 * Shows a list of string maps as RecyclerView rows. Each row is inflated from list_entidades, and
 * onBindViewHolder copies the map's "pidcli", "name" and "ncom" values into three text views. The
 * constructor stores the caller's list itself, not a copy, so later changes show once the adapter
 * is notified.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> modelList;

    ArrayList courseImg, courseName;

    public RecyclerListAdapter(Context context, ArrayList<HashMap<String, String>> modelList){
        this.context = context;
        this.modelList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent lets the layout parameters of list_entidades apply, and false leaves
        // the RecyclerView to attach the row itself.
        View v = inflater.inflate(R.layout.list_entidades, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The map is fetched by position on every bind, so the text follows the list's current
        // contents.
        holder.pid.setText(modelList.get(position).get("pidcli"));
        holder.name.setText(modelList.get(position).get("name"));
        holder.con.setText(modelList.get(position).get("ncom"));
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView images;
        TextView name,pid,con;

        public ViewHolder(View view) {
            super(view);
            // The three views are looked up once per holder and reused each time the row is
            // rebound.
            pid = (TextView)view.findViewById(R.id.pid);
            name = (TextView)view.findViewById(R.id.name);
            con = (TextView)view.findViewById(R.id.con);
        }
    }
}
