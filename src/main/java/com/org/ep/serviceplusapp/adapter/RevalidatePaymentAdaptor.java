/*
 * Lists applications whose payment can be revalidated, showing id, service name, service id,
 * current process id and an underlined reference number in each row. Tapping the reference number
 * passes the row's position to the RevalidatePaymentInterface given at construction. The bean list
 * is only read by position, never changed here.
 */
package com.org.ep.serviceplusapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.interfaces.RevalidatePaymentInterface;
import com.org.ep.serviceplusapp.model.ApplicationListBeans;

import java.util.ArrayList;

public class RevalidatePaymentAdaptor extends RecyclerView.Adapter<RevalidatePaymentAdaptor.ViewHolder> {
    private Context mContext;
    private ArrayList<ApplicationListBeans> mApplicationListBeans;
    RevalidatePaymentInterface mRevalidatePaymentInterface;

    public RevalidatePaymentAdaptor(Context mContext, RevalidatePaymentInterface mRevalidatePaymentInterface,
                                    ArrayList<ApplicationListBeans> mApplicationListBeans) {
        this.mContext = mContext;
        this.mApplicationListBeans = mApplicationListBeans;
        this.mRevalidatePaymentInterface = mRevalidatePaymentInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.revalidatepayment_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Prefixing "" turns the getter's value into a String whatever its type, so setText never
        // gets a bare int taken as a resource id, and a null value shows as "null".
        holder.applid.setText("" + mApplicationListBeans.get(position).getApplId());
        holder.serviceName.setText("" + mApplicationListBeans.get(position).getServiceName());
        holder.serviceid.setText("" + mApplicationListBeans.get(position).getServiceId());
        holder.currprocid.setText("" + mApplicationListBeans.get(position).getCurrProcId());
        holder.applrefno.setText("" + mApplicationListBeans.get(position).getApplRefNo());
        // OR-ing keeps the existing paint flags and adds underline; setting it again on a reused
        // holder changes nothing.
        holder.applrefno.setPaintFlags(holder.applrefno.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//make under score

        holder.applrefno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound, an index into
                // mApplicationListBeans rather than the bean, so the receiver must look the row up
                // in the same list.
                mRevalidatePaymentInterface.paymentValidateListClick(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mApplicationListBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView applid, serviceid, currprocid, applrefno, serviceName;

        public ViewHolder(View itemView) {
            super(itemView);
            applrefno = itemView.findViewById(R.id.appl_ref_no);
            currprocid = itemView.findViewById(R.id.curr_proc_id);
            serviceName = itemView.findViewById(R.id.service_name);
            applid = itemView.findViewById(R.id.appl_id);
            serviceid = itemView.findViewById(R.id.service_id);
        }
    }

}
