/*
 * Shows the lines of a checkout order in a RecyclerView. Each row has the quantity, food name and
 * unit, a subtotal with a currency code in front, an optional option line and a type icon. The
 * currency code is read once from the "Settings" preferences in the constructor, so a later change
 * to that setting shows only in adapters built after it. Rows come straight from the list passed
 * in, and the adapter keeps a reference to that list.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.CheckoutData;

import java.util.List;

public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutAdapter.CheckoutRowHolder> implements View.OnClickListener {

    private List<CheckoutData> dataList;
    private String CurrencyCode;


    public CheckoutAdapter(Context context, List<CheckoutData> dataList) {
        this.dataList=dataList;
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // With no stored "CurrencyCode" the field stays null, and String.format prints a null
        // argument as the text null.
        this.CurrencyCode=preferences.getString("CurrencyCode",null);

    }

    @NonNull
    @Override
    public CheckoutRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.chekout_row,parent,false);
        return new CheckoutRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckoutRowHolder checkoutRowHolder, int position) {

        // Example: quantity 2, name Tea and unit Cup give "2 x Tea(Cup)", with no space before the
        // bracket.
        checkoutRowHolder.txtFoodName.setText(dataList.get(position).getQuantity()+" x "+dataList.get(position).getFoodName() + "(" + dataList.get(position).getItemUnitName() + ")" );
        // With code USD and a subtotal of 4.5 this shows "USD 4.5". The subtotal is printed as %s
        // renders it, not through the amount formatter.
        checkoutRowHolder.txtSubTotal.setText(String.format("%s %s", CurrencyCode, dataList.get(position).getSubTotal()));
        // The option row is shown only for rows with options and hidden otherwise.
        // getOptionName must not be null.
        if(dataList.get(position).getOptionName().length()>0)
        {
            checkoutRowHolder.txtOptionRecord.setText(dataList.get(position).getOptionName());
            checkoutRowHolder.LinearOptionRecord.setVisibility(View.VISIBLE);
        }else
        {
            checkoutRowHolder.LinearOptionRecord.setVisibility(View.GONE);
        }
        // Only veg-specific items show the icon. Other rows set it INVISIBLE, which keeps its
        // space in the layout, so every row has the same layout.
        if(dataList.get(position).getVegSpecific())
        {
            checkoutRowHolder.imgType.setVisibility(View.VISIBLE);
            if(dataList.get(position).getVegItem())
            {
            }else
            {
            }

        }else
        {
            checkoutRowHolder.imgType.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the row's child views once, when the row is inflated, so each later bind reuses
     * them.
     */
    class CheckoutRowHolder extends RecyclerView.ViewHolder{

        TextView txtUnitName,txtSubTotal,txtFoodName,txtItemQuantity,txtOptionRecord;
        ImageView imgType;
        LinearLayout LinearOptionRecord;
        CheckoutRowHolder(View view)
        {
            super(view);
            txtSubTotal=(TextView)view.findViewById(R.id.txtSubTotal);
            txtFoodName=(TextView)view.findViewById(R.id.txtFoodName);
            txtItemQuantity=(TextView)view.findViewById(R.id.txtItemQuantity);
            imgType=(ImageView)view.findViewById(R.id.imgType);
            LinearOptionRecord=(LinearLayout)view.findViewById(R.id.LinearOptionRecord);
            txtOptionRecord=(TextView)view.findViewById(R.id.txtOptionRecord);
        }
    }

}
