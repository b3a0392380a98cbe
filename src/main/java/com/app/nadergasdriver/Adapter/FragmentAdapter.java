/*
 * Lists bookings. Each row shows the customer's names, an address built from labelled parts, and
 * the request number. Each row's status picks the booking screen a tap opens and the "route"
 * number sent with it. Only "live" rows also show the booking date and time. Every tap starts the
 * target screen and finishes the hosting Activity, so the context passed in must be an Activity.
 */
package com.app.nadergasdriver.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.Booking_CancelledActivity;
import com.app.nadergasdriver.Activity.Booking_CompletedActivity;
import com.app.nadergasdriver.Activity.Booking_LiveActivity;
import com.app.nadergasdriver.Activity.Booking_PendingActivity;
import com.app.nadergasdriver.Activity.Booking_TomorrowActivity;
import com.app.nadergasdriver.Model.FragmentModel;
import com.app.nadergasdriver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FragmentAdapter extends RecyclerView.Adapter<FragmentAdapter.MyViewHolder> {

    Context context;
    /**
     * Holds the reformatted date of the latest "live" row that was bound. It is shared by all
     * rows, not kept per row.
     */
    String bookdate;
    Typeface typeface,typeface1;

    private List<FragmentModel> customersList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView customer_name, house, number, address, area,booked;
        LinearLayout linearlayout,lin_booking;

        public MyViewHolder(View view) {
            super(view);
            customer_name = view.findViewById(R.id.txt_name);
            house = view.findViewById(R.id.txt_house);
            number = view.findViewById(R.id.txt_number);
            linearlayout = view.findViewById(R.id.linearlayout);
            lin_booking = view.findViewById(R.id.lin_booking);
            booked = view.findViewById(R.id.txt_booked);

        }
    }

    public FragmentAdapter(Context context, List<FragmentModel> customersList) {
        this.context = context;
        this.customersList = customersList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final FragmentModel customer_list = customersList.get(position);

        final String status = customer_list.getStatus();
        holder.customer_name.setText(customer_list.getCustomer_name() + "  " + customer_list.getCustomer_arname());
        // Html.fromHtml renders the bold labels. Each part of the address follows its label, and
        // the parts are separated by commas.
        holder.house.setText(Html.fromHtml("<b> F - </b>" + customer_list.getHouse() + ",<b> Bg - </b>" + customer_list.getBuilding() + ",<b> Rd - </b>" + customer_list.getRoad() + ",<b> Bk - </b>" + customer_list.getBlock() + ",<b> A - </b>" + customer_list.getArea() + ""));
        holder.number.setText("# "+customer_list.getRequest_id() +"");

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_LTD_Light.ttf");
        holder.customer_name.setTypeface(typeface);
        typeface1 = Typeface .createFromAsset(context.getAssets(), "fonts/Avneir_Medium.ttf");
        holder.house.setTypeface(typeface1);

        // Status values and their screens: live opens route 0, tomorrow 1, pending 2, completed 3,
        // cancelled 4. Any other status gets no click listener.
        if(status.equals("live"))
        {
            holder.lin_booking.setVisibility(View.VISIBLE);
            // Reverses the order of the date fields, so a date received as yyyy-MM-dd is shown as
            // dd-MM-yyyy.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String originalString = customer_list.getBooked_date();
            try {
                bookdate = outputFormat.format(inputFormat.parse(originalString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.booked.setText(bookdate+" " + customer_list.getBooked_time());
            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oid = customer_list.getRequest_id();
                    // Sends the request id and the route number for this status. The cast to
                    // Activity then closes the list screen.
                    context.startActivity(new Intent(context, Booking_LiveActivity.class).putExtra("request_id", oid).putExtra("route", 0));
                    ((Activity)context).finish();
                }
            });
        }
        else if(status.equals("cancelled"))
        {

            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oid = customer_list.getRequest_id();
                    // Cancelled bookings open their own screen with route 4.
                    context.startActivity(new Intent(context, Booking_CancelledActivity.class).putExtra("request_id", oid).putExtra("route", 4));
                    ((Activity)context).finish();
                }
            });
        }
        else if(status.equals("completed"))
        {
            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oid = customer_list.getRequest_id();
                    // Completed bookings use route 3.
                    context.startActivity(new Intent(context, Booking_CompletedActivity.class).putExtra("request_id", oid).putExtra("route", 3));
                    ((Activity)context).finish();
                }
            });
        }
        else if(status.equals("tomorrow"))
        {
            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oid = customer_list.getRequest_id();
                    // Tomorrow's bookings use route 1.
                    context.startActivity(new Intent(context, Booking_TomorrowActivity.class).putExtra("request_id", oid).putExtra("route", 1));
                    ((Activity)context).finish();
                }
            });
        }
        else if(status.equals("pending"))
        {
            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oid = customer_list.getRequest_id();
                    // Pending bookings use route 2.
                    context.startActivity(new Intent(context, Booking_PendingActivity.class).putExtra("request_id", oid).putExtra("route", 2));
                    ((Activity)context).finish();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the customer list given to the constructor.
        return customersList.size();
    }
}
