/*
 * Binds cart entries to rows that show the food name, unit price, quantity, an optional option
 * name, a veg-type icon and a subtotal prefixed by a currency code. The currency code is read once
 * from shared preferences. Taps on the delete, minus and plus icons go to the
 * OnCartItemClickListener as onDelete or onPlusMinus with the row position; the adapter itself
 * never changes the list. A tapped quantity button stays disabled until its row is bound again.
 */
package com.norsatix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.CartData;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Utils;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartRowHolder>  {
    private List<CartData> dataList;
    private OnCartItemClickListener listener;
    /**
     * Read once in the constructor from the "Settings" preferences, with an empty string as the
     * default, so a later change in the setting needs a new adapter.
     */
    private String CurrencyCode;

    public CartAdapter(Context context, List<CartData> dataList, OnCartItemClickListener listener) {
        this.dataList= dataList;
        this.listener= listener;
        SharedPreferences pref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        CurrencyCode = pref.getString("CurrencyCode", "");

    }
    @NonNull
    @Override
    public CartRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewtype) {
        Log.e("CartAdapter", "onCreateViewHolder of CartAdapter Called");
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
        return new CartRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CartAdapter.CartRowHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.txtFoodName.setText(dataList.get(position).getFoodName());
        // Example: with CurrencyCode "USD", the text is "USD " followed by Utils.amountFormator's
        // result for the subtotal as a double; with an empty code, the text starts with a space.
        holder.txtSubTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(dataList.get(position).getSubTotal().doubleValue())));
        holder.txtItemQuantity.setText(dataList.get(position).getQuantity());
        // An empty option name hides the option row;
        // only a non-empty one makes it visible.
        if(dataList.get(position).getOptionName().length()>0) {
            holder.txtOptionRecord.setText(dataList.get(position).getOptionName());
            holder.LinearOptionRecord.setVisibility(View.VISIBLE);
        } else {
            holder.LinearOptionRecord.setVisibility(View.GONE);
        }
        // Only a veg-specific item shows imgType; getVegItem is only logged and does not change
        // the icon here. INVISIBLE, unlike GONE, keeps the icon's space in the row.
        if (dataList.get(position).getVegSpecific()) {
            holder.imgType.setVisibility(View.VISIBLE);
            if (dataList.get(position).getVegItem()) {
                Log.e("IsVeg Adapter", "true");
            } else {
                Log.e("IsVeg Adapter", "false");
            }
        } else {
            holder.imgType.setVisibility(View.INVISIBLE);
        }
        holder.txtPrice.setText(dataList.get(position).getPrice());
        // Both quantity buttons are re-enabled on every bind, because a tap disables the tapped
        // one. A disabled view ignores taps, so a second tap does nothing until the row is bound
        // again.
        holder.imgMinusQuantity.setEnabled(true);
        holder.imgAddQuantity.setEnabled(true);
        holder.imgDeleteSingleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete asks in a dialog first; a "no" leaves every button of the row usable.
                listener.onDelete(position);
            }
        });
        holder.imgMinusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imgMinusQuantity.setEnabled(false);
                // Minus sends false and plus sends true as the first argument of onPlusMinus.
                listener.onPlusMinus(false,position);
            }
        });
        holder.imgAddQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imgAddQuantity.setEnabled(false);
                listener.onPlusMinus(true,position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return dataList.size();
    }
    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class CartRowHolder extends RecyclerView.ViewHolder {
        TextView txtSubTotal;
        TextView txtFoodName;
        TextView txtPrice;
        TextView txtItemQuantity;
        ImageView imgType;
        ImageView imgDeleteSingleItem;
        ImageView imgMinusQuantity;
        ImageView imgAddQuantity;
        LinearLayout LinearOptionRecord;
        TextView txtOptionRecord;

        CartRowHolder(View view){
            super(view);
            txtSubTotal = view.findViewById(R.id.txtSubTotal);
            txtFoodName = view.findViewById(R.id.txtFoodName);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtItemQuantity = view.findViewById(R.id.txtItemQuantity);
            imgType = view.findViewById(R.id.imgType);
            imgDeleteSingleItem = view.findViewById(R.id.imgDeleteSingleItem);
            imgMinusQuantity = view.findViewById(R.id.imgMinusQuantity);
            imgAddQuantity = view.findViewById(R.id.imgAddQuantity);
            LinearOptionRecord = view.findViewById(R.id.LinearOptionRecord);
            txtOptionRecord = view.findViewById(R.id.txtOptionRecord);
        }
    }
}
