/*
 * Shows an application's tracking history, one row per UserApplicationTrack with its task name,
 * applicant status and task remarks. The list passed to the constructor is only read by position;
 * there is no click handling or filtering.
 */
package com.org.ep.serviceplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.model.UserApplicationTrack;

import java.util.ArrayList;

public class TrackApplicationAdaptor extends RecyclerView.Adapter<TrackApplicationAdaptor.ViewHolder> {

    private Context mContext;
    private ArrayList<UserApplicationTrack> mUserApplicationTrackArrayList;

    public TrackApplicationAdaptor(Context mContext, ArrayList<UserApplicationTrack> mUserApplicationTrackArrayList) {
        this.mContext = mContext;
        this.mUserApplicationTrackArrayList = mUserApplicationTrackArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trackstatus_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each value is joined to "" so setText gets a String whatever the getter returns; a null
        // remark shows as "null".
        holder.remark.setText("" + mUserApplicationTrackArrayList.get(position).getTask_remarks());
        holder.taskname.setText("" + mUserApplicationTrackArrayList.get(position).getTask_name());
        holder.statusname.setText("" + mUserApplicationTrackArrayList.get(position).getApplicant_status());
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return mUserApplicationTrackArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView remark, statusname, taskname;

        public ViewHolder(View itemView) {
            super(itemView);
            remark = itemView.findViewById(R.id.remark);
            statusname = itemView.findViewById(R.id.statusname);
            taskname = itemView.findViewById(R.id.taskname);

        }
    }

}
