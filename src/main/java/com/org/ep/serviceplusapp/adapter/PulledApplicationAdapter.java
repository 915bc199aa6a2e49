/*
 * Shows pulled applications as cards with a reference number and pull status, colouring each card
 * by its saved-status code. The adapter reads rows by position from whichever list it currently
 * holds. filterList swaps in a new list and redraws every row. Each holder keeps the reference
 * text's original colours, so a bind can first reset both texts and then let a status branch
 * override them.
 */
package com.org.ep.serviceplusapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.model.PullApplicationModel;

import java.util.ArrayList;
import java.util.List;

public class PulledApplicationAdapter extends RecyclerView.Adapter<PulledApplicationAdapter.MyViewHolder> {
  
    Context context;
  
    /**
     * Stored as given; filterList replaces it, and getItemCount and onBindViewHolder both read
     * whichever list is current.
     */
    private List<PullApplicationModel> pullApplicationModelList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView appRefNo, pulledStatus;
        public LinearLayout relativeLayoutCard;
        public ColorStateList textColors;

        public MyViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            relativeLayoutCard = view.findViewById(R.id.relativeLayoutCard);
            appRefNo = view.findViewById(R.id.appRefNo);
            pulledStatus = view.findViewById(R.id.pulledStatus);
            // Read at construction, before any bind has changed a colour, so it holds the layout's
            // own colours; both text views are reset to these on every bind.
            textColors = appRefNo.getTextColors();
        }
    }


    public PulledApplicationAdapter(Context context, List<PullApplicationModel> pullApplicationModelList) {
        this.pullApplicationModelList = pullApplicationModelList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout parameters apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pulled_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PullApplicationModel pullApplicationModel = pullApplicationModelList.get(position);
        holder.appRefNo.setText(pullApplicationModel.getApplRefNo());
        holder.pulledStatus.setText(pullApplicationModel.getPullStatus());
        // A recycled gray or indigo row's white text goes back to the layout's colour.
        holder.appRefNo.setTextColor(holder.textColors);
        holder.pulledStatus.setTextColor(holder.textColors);

        // Codes map as "1" cyan, "2" yellow, "5" green, "3" gray and "6" indigo; any other code,
        // say "4", falls to the final branch and also gets cyan. Every branch sets the background,
        // so a reused card never keeps an earlier row's colour.
        if (pullApplicationModel.getSavedStatus().equals("1")) {
            //cyan
            holder.cardView.setCardBackgroundColor(Color.CYAN);
        } else if (pullApplicationModel.getSavedStatus().equals("2")) {
            //yellow
            holder.cardView.setCardBackgroundColor(Color.parseColor("#f1c40f"));
        } else if (pullApplicationModel.getSavedStatus().equals("5")) {
            //green
            holder.cardView.setCardBackgroundColor(Color.parseColor("#1abc9c"));
        } else if (pullApplicationModel.getSavedStatus().equals("3")) {
            //gray
            holder.cardView.setCardBackgroundColor(Color.GRAY);
            // Gray here and indigo below are the only branches that override the text colour.
            holder.appRefNo.setTextColor(Color.WHITE);
            holder.pulledStatus.setTextColor(Color.WHITE);
        } else if (pullApplicationModel.getSavedStatus().equals("6")) {
            //indigo
            holder.cardView.setCardBackgroundColor(Color.parseColor("#3F51B5"));
            holder.appRefNo.setTextColor(Color.WHITE);
            holder.pulledStatus.setTextColor(Color.WHITE);
        } else {
            holder.cardView.setCardBackgroundColor(Color.CYAN);
        }

    }

    @Override
    public int getItemCount() {
        return pullApplicationModelList.size();
    }

    /**
     * The list reference is replaced, not copied, and notifyDataSetChanged rebinds all rows
     * because no per-item change is reported; filtering 10 rows down to 3 makes getItemCount
     * return 3.
     */
    public void filterList(ArrayList<PullApplicationModel> filterdNames) {
        this.pullApplicationModelList = filterdNames;
        notifyDataSetChanged();
    }
}
