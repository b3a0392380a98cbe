/*
 * Lists the products of an order in the list_orderdetail layout. Each row shows the product's
 * name, price, quantity, weight with its unit, and an image loaded with Picasso. RecyclerView gets
 * the rows through onCreateViewHolder and onBindViewHolder, and the row count from the list.
 */
package com.app.nadergasdriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Model.ProductModel;
import com.app.nadergasdriver.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
    Context con;
    BaseClass baseClass = new BaseClass();

    private List<ProductModel> productList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_pdtname, txt_qty, txt_weight, txt_total;
        ImageView pdt_image;

        public MyViewHolder(View view) {
            super(view);
            txt_pdtname = view.findViewById(R.id.txt_pdtname);
            txt_qty = view.findViewById(R.id.txt_qty);
            txt_weight = view.findViewById(R.id.txt_weight);
            txt_total =  view.findViewById(R.id.txt_total);
            pdt_image =  view.findViewById(R.id.pdt_img);
        }
    }

    public ProductAdapter(Context con, List<ProductModel> productList) {
        this.con = con;
        this.productList = productList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orderdetail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final ProductModel order_list = productList.get(position);
        holder.txt_pdtname.setText(order_list.getProduct_name());
        // Puts "BD " before the price, so a price of 5.500 shows as "BD 5.500".
        holder.txt_total.setText("BD "+order_list.getPrice());
        holder.txt_qty.setText(order_list.getQuantity());
        // Weight and unit are joined with no space between them, so 12 and kg show as "12kg".
        holder.txt_weight.setText(order_list.getWeight()+order_list.getUnit());
        // Picasso loads the image from the model's images value and sets it into the row's
        // ImageView when it arrives. A row that is reused gets the new product's load.
        Picasso.with(con).load(order_list.getImages()).into(holder.pdt_image);


    }

    @Override
    public int getItemCount() {
        // The row count follows the product list given to the constructor.
        return productList.size();
    }
}
