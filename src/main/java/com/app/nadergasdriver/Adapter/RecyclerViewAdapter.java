/*
 * Turns a list of booking records into rows of a list view. A null entry becomes a loading row,
 * and any other entry becomes a booking row. For each booking row, the bind step shows or hides
 * the comments, builds the address as HTML with bold labels, and applies two fonts. The status
 * string then picks the date label, the date text, and the detail activity the row's click opens.
 * That click passes the request id and a numeric route, then finishes the hosting activity, so the
 * context given to the constructor must be an Activity.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both typefaces are reloaded from assets on every bind and kept here only until the next bind
     * overwrites them.
     */
    Typeface typeface;
    Typeface typeface1;
    Context context;
    /**
     * This is shared across rows, but each status branch assigns it before reading it within the
     * same bind call, so a value never carries over to another row.
     */
    String bookdate;


    /**
     * Only 0 selects the booking layout in onCreateViewHolder; any other view type gets the
     * loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * A null element marks a loading slot (see getItemViewType), while a null list makes the
     * adapter report zero rows.
     */
    private List<FragmentModel> customersList;


    /**
     * The context is used for asset fonts and for starting activities, and the click handlers cast
     * it to Activity, so passing an application context would fail on the first click.
     */
    public RecyclerViewAdapter(Context context, List<FragmentModel> customersList) {
        this.context = context;
        this.customersList = customersList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so a null list entry reaches the else branch
        // and gets item_loading.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_item, parent, false);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            // The model is final so each click listener keeps the record that was bound to this
            // row, even after the user scrolls.
            final FragmentModel model = customersList.get(position);
            String status = model.getStatus();

            // An empty comment hides the whole block with GONE, so it takes no space; getComments
            // must not return null, or equals throws NullPointerException.
            if(model.getComments().equals("")){
                ((MyViewHolder) holder).lin_comments.setVisibility(View.GONE);
            }else{
                ((MyViewHolder) holder).lin_comments.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).comments.setText(model.getComments());
            }

            ((MyViewHolder) holder).customer_name.setText(model.getCustomer_name()+"  "+model.getCustomer_arname());
            ((MyViewHolder) holder).house.setText(
                    Html.fromHtml("<b> F - </b>" + model.getHouse() + ",<b> Bg - </b>"
                            + model.getBuilding() + ",<b> Rd - </b>" + model.getRoad() + ",<b> Bk - </b>"
                            + model.getBlock() + ",<b> S - </b>" + model.getSubarea() + ",<b> A - </b>" + model.getArea())
            );
            ((MyViewHolder) holder).number.setText("# " + model.getRequest_id());

            // The light font goes on the name and the medium font on the address; a missing asset
            // file makes createFromAsset throw.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_LTD_Light.ttf");
            ((MyViewHolder) holder).customer_name.setTypeface(typeface);
            typeface1 = Typeface.createFromAsset(context.getAssets(), "fonts/Avneir_Medium.ttf");
            ((MyViewHolder) holder).house.setTypeface(typeface1);

            //////// SETTING THE BOOKED STATUS////////////

            if (status.equals("live")) {
                ((MyViewHolder) holder).lin_booking.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).lbl_book.setText("Booked Date & Time : ");
                ///////// CHANGE BOOKED DATE FORMAT YYYY-MM-DD TO DD-MM-YYYY ////////
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The output keeps the day and month at two digits and moves the year to the end,
                // so yyyy-MM-dd becomes dd-MM-yyyy with the same numbers.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String booked_date = model.getBooked_date();
                try {
                    // Here status must be non-null, since the branch tests call equals on it; a
                    // date that does not match yyyy-MM-dd goes to the catch.
                    bookdate = outputFormat.format(inputFormat.parse(booked_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If parsing fails, the raw server string is shown unchanged, so the row still
                    // displays something.
                    bookdate = booked_date;
                }
                ((MyViewHolder) holder).booked.setText(bookdate + " " + model.getBooked_time());

                ((MyViewHolder) holder).linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String request_id = model.getRequest_id();
                        // Route codes by status are live 0, tomorrow 1, pending 2, completed 3 and
                        // cancelled 4; the list activity is finished right after the new one
                        // starts.
                        context.startActivity(new Intent(context, Booking_LiveActivity.class)
                                .putExtra("request_id", request_id)
                                .putExtra("route", 0));
                        ((Activity) context).finish();
                    }
                });

            } else if (status.equals("cancelled")) {
                ((MyViewHolder) holder).lin_booking.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).lbl_book.setText("Cancelled Date & Time  :  ");
                ///////// CHANGE BOOKED DATE FORMAT YYYY-MM-DD TO DD-MM-YYYY ////////
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Unlike the other statuses, a cancelled row shows only the date, with no booked
                // time appended.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String booked_date = model.getBooked_date();
                try {
                    bookdate = outputFormat.format(inputFormat.parse(booked_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    bookdate = booked_date;
                }
                ((MyViewHolder) holder).booked.setText(bookdate);

                ((MyViewHolder) holder).linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String request_id = model.getRequest_id();
                        // Cancelled bookings open Booking_CancelledActivity with route 4.
                        context.startActivity(new Intent(context, Booking_CancelledActivity.class)
                                .putExtra("request_id", request_id)
                                .putExtra("route", 4));
                        ((Activity) context).finish();
                    }
                });

            } else if (status.equals("completed")) {
                ((MyViewHolder) holder).lin_booking.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).lbl_book.setText("Completed Date & Time : ");
                ///////// CHANGE BOOKED DATE FORMAT YYYY-MM-DD TO DD-MM-YYYY ////////
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String booked_date = model.getBooked_date();
                try {
                    bookdate = outputFormat.format(inputFormat.parse(booked_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    bookdate = booked_date;
                }
                ((MyViewHolder) holder).booked.setText(bookdate + " " + model.getBooked_time());

                ((MyViewHolder) holder).linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String request_id = model.getRequest_id();
                        // Completed bookings open Booking_CompletedActivity with route 3.
                        context.startActivity(new Intent(context, Booking_CompletedActivity.class)
                                .putExtra("request_id", request_id)
                                .putExtra("route", 3));
                        ((Activity) context).finish();
                    }
                });

            } else if (status.equals("tomorrow")) {
                ((MyViewHolder) holder).lin_booking.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).lbl_book.setText("Booked Date & Time : ");
                ///////// CHANGE BOOKED DATE FORMAT YYYY-MM-DD TO DD-MM-YYYY ////////
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String booked_date = model.getBooked_date();
                try {
                    bookdate = outputFormat.format(inputFormat.parse(booked_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    bookdate = booked_date;
                }
                ((MyViewHolder) holder).booked.setText(bookdate + " " + model.getBooked_time());

                ((MyViewHolder) holder).linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String request_id = model.getRequest_id();
                        // Bookings for tomorrow open Booking_TomorrowActivity with route 1.
                        context.startActivity(new Intent(context, Booking_TomorrowActivity.class)
                                .putExtra("request_id", request_id)
                                .putExtra("route", 1));
                        ((Activity) context).finish();
                    }
                });

            } else if (status.equals("pending")) {
                ((MyViewHolder) holder).lin_booking.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).lbl_book.setText("Booked Date & Time : ");
                ///////// CHANGE BOOKED DATE FORMAT YYYY-MM-DD TO DD-MM-YYYY ////////
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                String booked_date = model.getBooked_date();
                try {
                    bookdate = outputFormat.format(inputFormat.parse(booked_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    bookdate = booked_date;
                }
                ((MyViewHolder) holder).booked.setText(bookdate + " " + model.getBooked_time());

                ((MyViewHolder) holder).linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String request_id = model.getRequest_id();
                        // Pending bookings open Booking_PendingActivity with route 2.
                        context.startActivity(new Intent(context, Booking_PendingActivity.class)
                                .putExtra("request_id", request_id)
                                .putExtra("route", 2));
                        ((Activity) context).finish();
                    }
                });
            }
            //////// END OF SETTING THE BOOKED STATUS////////

        } else if (holder instanceof LoadingViewHolder) {
            // A loading row binds no data; it shows the inflated item_loading layout as it is.
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view draws nothing instead of throwing.
        return customersList == null ? 0 : customersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This call indexes the list directly, which is valid because it is only asked for
        // positions below getItemCount.
        return customersList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Caches the child views of booking_item once per holder, so binding does not search the
     * layout on each scroll.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView customer_name, address, area, number, booked, house, lbl_book, comments;
        LinearLayout linearlayout, lin_booking, lin_comments;

        public MyViewHolder(View view) {
            super(view);

            customer_name = view.findViewById(R.id.txt_name);
            house = view.findViewById(R.id.txt_house);
            number = view.findViewById(R.id.txt_number);

            linearlayout=view.findViewById(R.id.linearlayout);
            lin_booking = view.findViewById(R.id.lin_booking);
            booked = view.findViewById(R.id.txt_booked);
            lbl_book = view.findViewById(R.id.lbl_book);
            comments=view.findViewById(R.id.txt_comments);
            lin_comments=view.findViewById(R.id.lin_comments);
        }
    }


    /**
     * Holds the progress bar of item_loading; nothing is set on it when bound.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int postion) {
        //ProgressBar would be displayed

    }

}
