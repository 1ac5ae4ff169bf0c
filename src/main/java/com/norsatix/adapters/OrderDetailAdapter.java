/*
 * Lists the items of one order in a RecyclerView, one row per entry. Each row shows the quantity,
 * the name with its unit, the chosen option, and the price prefixed by the stored currency code.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.MyOrderData;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderRowHolder> {


    DecimalFormat formater=new DecimalFormat("0.00");
    private Context context;
    /**
     * Used directly as given; the adapter neither copies nor changes it.
     */
    private List<MyOrderData> dataList;

    public OrderDetailAdapter(Context context, List<MyOrderData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public OrderRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.order_detail_row, viewGroup, false);
        OrderRowHolder orderRowHolder = new OrderRowHolder(view);
        return orderRowHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderRowHolder holder, int position) {

        // The currency code is read from the Settings preferences on every bind, so a changed code
        // appears on the next rebind without a new adapter.
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String CurrencyCode = preferences.getString("CurrencyCode", "");

        holder.txtQuantity.setText(dataList.get(position).getQuantiy());

        // The unit name goes in parentheses after the item name, e.g. Tea with unit Cup reads Tea(
        // Cup ).
        holder.txtItemName.setText(dataList.get(position).getName()+"( "+dataList.get(position).getItemUnitName()+" )");

        holder.txtOption.setText(dataList.get( position ).getOption());

        // The code and the price are joined with a single space.
        holder.txtPrice.setText( CurrencyCode + " " +dataList.get( position ).getPrice() );

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class OrderRowHolder extends RecyclerView.ViewHolder {

        private TextView txtQuantity, txtItemName, txtPrice, txtOption;

        public OrderRowHolder(@NonNull View itemView) {
            super( itemView );

            this.txtQuantity = itemView.findViewById( R.id.txtQuantity );
            this.txtItemName = itemView.findViewById( R.id.txtItemName );
            this.txtPrice = itemView.findViewById( R.id.txtPrice );
            this.txtOption = itemView.findViewById( R.id.txtOption );
        }
    }
}
