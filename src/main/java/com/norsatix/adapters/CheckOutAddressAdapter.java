/*
 * Binds saved addresses to selectable rows and marks one of them as chosen. The chosen index is
 * fixed when the adapter is built: addList turns it into one boolean per address. Each bind then
 * shows the ic_select image on imgDelete for the row whose flag is true. A tap anywhere on a row
 * reports its position through the listener's onDelete; the adapter never moves the selection
 * itself.
 */
package com.norsatix.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.ProfileData;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CheckOutAddressAdapter extends RecyclerView.Adapter<CheckOutAddressAdapter.CheckoutRowHolder> {
    private List<ProfileData> dataList;
    private OnCartItemClickListener listener;
    /**
     * Has the same length as dataList had at construction and is true only at the selected index;
     * it is never rebuilt, so it matches the list only as it stood then.
     */
    private List<Boolean> bArray;
    public int selectedItem =0;

    public CheckOutAddressAdapter(List<ProfileData> dataList, int selectedItem, OnCartItemClickListener listener) {
        this.dataList = dataList;
        addList(selectedItem);
        this.listener = listener;
        this.selectedItem = selectedItem;
    }
    /**
     * Example: three addresses with selected 1 give false, true, false; a selected value outside 0
     * to size minus 1 leaves every flag false.
     */
    private void addList(int selected) {
        bArray = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (i == selected) {
                bArray.add(true);
            } else {
                bArray.add(false);
            }
        }
    }


    @Override
    public CheckoutRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        return new CheckoutRowHolder(view);
    }

    @Override
    public void onBindViewHolder(CheckoutRowHolder holder, final int position) {
        Log.e("add1", dataList.get(position).getAddressLine1());
        Log.e("add2", dataList.get(position).getAddressLine2());

        holder.txtAddressLine1.setText(dataList.get(position).getAddressLine1());
        // An empty second line hides its view; otherwise the view is shown with the text.
        if (Utils.isEmpty(dataList.get(position).getAddressLine2())) {
            holder.txtAddressLine2.setVisibility(View.GONE);
        } else {
            holder.txtAddressLine2.setVisibility(View.VISIBLE);
            holder.txtAddressLine2.setText(dataList.get(position).getAddressLine2());
        }
        if(dataList.get(position).getCompanyAddress()) {
            holder.txtCompanyAdress.setVisibility(View.VISIBLE);
        } else {
            holder.txtCompanyAdress.setVisibility(View.GONE);
        }
        holder.txtArea.setText(dataList.get(position).getArea());
        holder.txtCity.setText(dataList.get(position).getCity());
        holder.txtZipCode.setText(dataList.get(position).getZipCode());
        holder.txtState.setText(dataList.get(position).getState());
        holder.txtCountry.setText(dataList.get(position).getCountry());
        // Hidden first, so that a recycled row shows the tick only when the flag check below turns
        // it back on.
        holder.imgDelete.setVisibility(View.GONE);

        //noinspection Convert2Lambda
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(position);
            }
        });

        // Only non-selected rows get an explicit white background; the selected row's background
        // is left unchanged.
        if (bArray.get(position)) {
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgDelete.setImageResource(R.drawable.ic_select);
        }else holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the address views once per holder so that every bind reuses them.
     */
    public class CheckoutRowHolder extends RecyclerView.ViewHolder {

        TextView txtAddressLine1, txtAddressLine2, txtCompanyAdress, txtArea, txtCity, txtState, txtCountry, txtZipCode;
        ImageView imgDelete;

        public CheckoutRowHolder(View itemView) {
            super(itemView);
            txtAddressLine1 = itemView.findViewById(R.id.txtAddressLine1);
            txtAddressLine2 = itemView.findViewById(R.id.txtAddressLine2);
            txtCompanyAdress = itemView.findViewById(R.id.txtCompanyAdress);
            txtArea = itemView.findViewById(R.id.txtArea);
            txtCity = itemView.findViewById(R.id.txtCity);
            txtState = itemView.findViewById(R.id.txtState);
            txtCountry = itemView.findViewById(R.id.txtCountry);
            txtZipCode = itemView.findViewById(R.id.txtZipCode);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }

}
