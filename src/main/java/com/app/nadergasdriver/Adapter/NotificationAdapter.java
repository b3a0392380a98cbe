/*
 * Lists notifications, one row per NotificationModel in the notification_item layout. Each row
 * shows the order number and the address. RecyclerView gets the rows through onCreateViewHolder
 * and onBindViewHolder, and the row count from the list.
 */
package com.app.nadergasdriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Model.NotificationModel;
import com.app.nadergasdriver.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    Context context;

    private List<NotificationModel> notificationList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView order_number, address;
        LinearLayout linearlayout;

        /**
         * Only the two text views are looked up here. The two fields are found once, when the
         * holder is created, and reused for every row bound to it.
         */
        public MyViewHolder(View view) {
            super(view);
            order_number = view.findViewById(R.id.txt_order_number);
            address = view.findViewById(R.id.txt_address);
        }
    }

    public NotificationAdapter(Context context, List<NotificationModel> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final NotificationModel notification_list = notificationList.get(position);
        // Both values come straight from the model at this position, with no formatting.
        holder.order_number.setText(notification_list.getOrder_number());
        holder.address.setText(notification_list.getAddress());


    }

    @Override
    public int getItemCount() {
        // The row count equals the size of the notification list passed to the constructor.
        return notificationList.size();
    }
}
