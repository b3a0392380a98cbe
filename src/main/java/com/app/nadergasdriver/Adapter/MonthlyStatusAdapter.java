/*
 * Shows one row per StatusModel, using the same daily_status_item layout as the daily list. Each
 * row shows the model's subtype, name_latin and count. RecyclerView creates holders through
 * onCreateViewHolder and fills them through onBindViewHolder, and the row count comes from the
 * list.
 */
package com.app.nadergasdriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Model.StatusModel;
import com.app.nadergasdriver.R;

import java.util.List;

public class MonthlyStatusAdapter extends RecyclerView.Adapter<MonthlyStatusAdapter.MyViewHolder> {
    Context con;
    BaseClass baseClass = new BaseClass();

    private List<StatusModel> productList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_type, txt_count, txt_weight;

        public MyViewHolder(View view) {
            super(view);
            txt_type = view.findViewById(R.id.txt_type);
            txt_count = view.findViewById(R.id.txt_count);
            txt_weight =  view.findViewById(R.id.txt_weight);

        }
    }

    public MonthlyStatusAdapter(Context con, List<StatusModel> productList) {
        this.con = con;
        this.productList = productList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared layout means a change to daily_status_item changes both the daily and the
        // monthly lists.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_status_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final StatusModel status_list = productList.get(position);
        // The mapping matches the daily adapter: subtype to txt_type, name_latin to txt_weight and
        // count to txt_count.
        holder.txt_type.setText(status_list.getSubtype());
        holder.txt_weight.setText(status_list.getName_latin());
        holder.txt_count.setText(status_list.getCount());

    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, read when RecyclerView asks.
        return productList.size();
    }
}
