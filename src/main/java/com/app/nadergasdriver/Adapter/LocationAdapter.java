/*
 * Lists areas. Each row shows the area name above a nested horizontal RecyclerView of that area's
 * blocks. Binding a row creates a new BlockAdapter for the model's block list and attaches it to
 * that row's inner list.
 */
package com.app.nadergasdriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Model.LocationModel;
import com.app.nadergasdriver.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {

    /**
     * Each bind replaces this field, so it points to the adapter of the row bound most recently.
     */
    BlockAdapter blockAdapter;
    Context context;

    private List<LocationModel> locatonList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_blockname;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            tv_blockname =  view.findViewById(R.id.txt_blockname);
            recyclerView =  view.findViewById(R.id.rv_locations);
        }
    }

    public LocationAdapter(Context context, List<LocationModel> locatonList) {
        this.locatonList = locatonList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_locations, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LocationModel list = locatonList.get(position);
        // Shows the area name in txt_blockname. The block names themselves appear in the inner
        // list.
        holder.tv_blockname.setText(list.getArea());
        List<String> blockList = list.getBlocklist();

        blockAdapter = new BlockAdapter(context, blockList);

        // Horizontal, with reverseLayout set to true, so the first block sits at the end edge and
        // later blocks follow toward the start edge. Each bind sets a new layout manager and
        // adapter, so a recycled row shows the new area's blocks.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setAdapter(blockAdapter);
    }

    @Override
    public int getItemCount() {
        // The number of area rows equals the size of the list passed in.
        return locatonList.size();
    }
}
