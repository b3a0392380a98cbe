/*
 * Shows a list of plain strings, one per row. Each row inflates list_block and puts the string
 * into its txt_block text view.
 */
package com.app.nadergasdriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.R;

import java.util.List;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.MyViewHolder> {

    private List<String> blockList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_blockname;

        /**
         * Looks up the text view once, when the holder is created, so binding does not search the
         * view tree again.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_blockname =  view.findViewById(R.id.txt_block);
        }
    }

    public BlockAdapter(Context context, List<String> blockList) {
        this.blockList = blockList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_block, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Shows the string at the given position as it is. The list is read at bind time, so later
        // changes to it appear only after the adapter is notified.
        holder.tv_blockname.setText(blockList.get(position));

    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor.
        return blockList.size();
    }
}
