/*
 * Binds a list of scheduled bookings to RecyclerView cards, inflating one appoinment_item layout
 * per entry. Each card shows the booking id, the passenger's first name, the pickup and drop
 * addresses, and the appointment time split into a time line and a date line. The holder looks up
 * its views once, when the card is inflated, so binding only sets text and the shared typeface.
 * Tapping a card's cancel icon passes that entry's booking id to the CancelSelect given to the
 * constructor, which decides what cancelling does; the adapter itself never changes mData.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pojo.PendingApptsAppoinments;
import com.app.taxicaredriver.R;
import com.app.utility.SessionManager;
import com.app.utility.Utility;

import java.util.ArrayList;

public class RVAScheduledBooking extends RecyclerView.Adapter<RVAScheduledBooking.MyViewHolder> {
    Context context;
    ArrayList<PendingApptsAppoinments> mData;
    private Typeface clanProNew;
    private SessionManager sessionManager;
    CancelSelect cancelSelect;
    public RVAScheduledBooking(ArrayList<PendingApptsAppoinments> mData, Activity context, CancelSelect cancelSelect) {
        this.mData = mData;
        this.context = context;
        sessionManager = new SessionManager(context);
        // The font is loaded from assets once per adapter and reused for every bound row, rather
        // than being created again on each bind.
        clanProNew = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-News_0.otf");

        this.cancelSelect=cancelSelect;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.appoinment_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_bid.setText(mData.get(position).getBid());
        holder.tv_bid.setTypeface(clanProNew);

        // getApntTime is parsed as yyyy-MM-dd HH:mm:ss and reformatted as HH:mm, so a stored time
        // of 14:07:00 shows as the Time label followed by 14:07.
        holder.tv_time.setText(context.getResources().getString(R.string.Time) + " " + Utility.changeDateTimeFormate(mData.get(position).getApntTime(),"yyyy-MM-dd HH:mm:ss", "HH:mm"));
        holder.tv_time.setTypeface(clanProNew);
        holder.tv_passenger_name.setText(mData.get(position).getFname());
        holder.tv_passenger_name.setTypeface(clanProNew);
        holder.tvPickUp.setText(mData.get(position).getAddrLine1());
        holder.tvPickUp.setTypeface(clanProNew);
        holder.tvDropUp.setText(mData.get(position).getDropLine1());
        holder.tvDropUp.setTypeface(clanProNew);
        // The same stored timestamp is reformatted day-first as dd/MM/yyyy for the date line.
        holder.tv_date.setText(context.getResources().getString(R.string.Date) +" "+ Utility.changeDateTimeFormate(mData.get(position).getApntTime(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        holder.tv_date.setTypeface(clanProNew);
        holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the booking id string leaves the adapter; the callback must look up
                // anything else it needs from that id.
                cancelSelect.onselected(mData.get(position).getBid());

            }
        });

    }

    @Override
    public int getItemCount() {
        // Logged on every call, and RecyclerView calls this repeatedly during layout, so this line
        // appears many times per screen.
        Utility.printLog("get_pending_appts  : count :" + mData.size());
        return mData.size();
    }

    /**
     * Holds the views found in appoinment_item so binding does not search the layout again for
     * each row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        ImageView iv_cancel;
        public TextView tv_bid, tv_time, tv_passenger_name, tvPickUp, tvDropUp, tv_date;
        public CardView cardview;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_bid = itemView.findViewById(R.id.tv_bid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_passenger_name = itemView.findViewById(R.id.tv_passenger_name);
            tvPickUp = itemView.findViewById(R.id.tvPickUp);
            tvDropUp = itemView.findViewById(R.id.tvDropUp);
            tv_date = itemView.findViewById(R.id.tv_date);


            iv_cancel = itemView.findViewById(R.id.iv_cancel);
            cardview = itemView.findViewById(R.id.cardview);



        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the bid of the row whose cancel
     * icon was tapped.
     */
    public interface  CancelSelect
    {
        void onselected(String booking_id);
    }


}
