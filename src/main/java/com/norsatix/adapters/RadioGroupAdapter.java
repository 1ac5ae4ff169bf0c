/*
 * Renders a product's unit choices as a single-choice radio list and reports the picked unit's id
 * to an ItemUnitIdListener. mSelectedItem holds the checked position, 0 by default, so the first
 * unit starts checked. A tap on the row or its button updates it, reports the id and rebinds every
 * row so only the new position shows checked. Each label combines the unit name, an optional
 * description and a price. A revised price replaces the selling price in the label, while the
 * selling price is shown struck through beside it.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.UnitData;
import com.norsatix.listener.ItemUnitIdListener;
import com.norsatix.utils.Utils;

import java.util.ArrayList;

public class RadioGroupAdapter extends RecyclerView.Adapter<RadioGroupAdapter.RadioGroupHolder> {

    Context context;
    private  ArrayList<UnitData> sizeDatas;
    /**
     * A position, not a unit id; it is public so other code can read or preset it. Each bind
     * compares it with the row position to decide which button is checked.
     */
    public int mSelectedItem = 0;
    ItemUnitIdListener mListener;


    public  RadioGroupAdapter(Context context, ArrayList<UnitData> sizeDatas, ItemUnitIdListener mListener){

        this.context=context;
        this.sizeDatas=sizeDatas;
        this.mListener = mListener;


    }
    @NonNull
    @Override
    public RadioGroupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.radio_button_item, viewGroup, false);
        RadioGroupHolder salesRowHolder = new RadioGroupHolder(view);

        return salesRowHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RadioGroupHolder holder, final int position) {
        // Clearing the listener before setChecked keeps a recycled button from firing the listener
        // left by its previous binding and reporting the wrong unit.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked( position == mSelectedItem );

        // The button's view id is replaced by the unit id, which the checked-change listener below
        // reports back.
        holder.radioButton.setId(sizeDatas.get(position).getUnitId());

        // A description equal to the text null, in any case, is treated as absent and left out of
        // the label. Otherwise it goes in parentheses, e.g. Large (Family) - followed by the
        // formatted price.
        if (sizeDatas.get(position).getUnitDescription().equalsIgnoreCase("null")) {
            holder.radioButton.setText(String.format("%s - %s", sizeDatas.get(position).getUnitName(), Utils.amountFormator(sizeDatas.get(position).getSellingPrice())));
        } else {
            holder.radioButton.setText(String.format("%s (%s) - %s", sizeDatas.get(position).getUnitName(), sizeDatas.get(position).getUnitDescription(), Utils.amountFormator(sizeDatas.get(position).getSellingPrice())));
        }

        // Without a revised price, the label keeps the selling price and the struck-through text
        // is emptied. With one, the label shows the revised price and txtBasePrice shows the
        // selling price with strike-through.
        if (sizeDatas.get(position).getRevisedSellingPrice() == null){

            holder.txtBasePrice.setText("");

            if (sizeDatas.get(position).getUnitDescription().equalsIgnoreCase("null")) {
                holder.radioButton.setText(String.format("%s - %s", sizeDatas.get(position).getUnitName(), Utils.amountFormator(sizeDatas.get(position).getSellingPrice())));
            } else {
                holder.radioButton.setText(String.format("%s (%s) - %s", sizeDatas.get(position).getUnitName(), sizeDatas.get(position).getUnitDescription(), Utils.amountFormator(sizeDatas.get(position).getSellingPrice())));
            }

        }else {

            holder.txtBasePrice.setPaintFlags(holder.txtBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (sizeDatas.get(position).getUnitDescription().equalsIgnoreCase("null")) {

                holder.radioButton.setText(String.format("%s - %s", sizeDatas.get(position).getUnitName(),
                        Utils.amountFormator(sizeDatas.get(position).getRevisedSellingPrice())));

                holder.txtBasePrice.setText(Utils.amountFormator(sizeDatas.get(position).getSellingPrice()));

            } else {

                holder.radioButton.setText(String.format("%s (%s) - %s", sizeDatas.get(position).getUnitName(),
                        sizeDatas.get(position).getUnitDescription(), Utils.amountFormator(sizeDatas.get(position).getRevisedSellingPrice())));

                holder.txtBasePrice.setText(Utils.amountFormator(sizeDatas.get(position).getSellingPrice()));

            }
        }

        // Whenever the checked state changes, forces the button back to match mSelectedItem, then
        // reports this row's unit id from the id set above.
        holder.radioButton.setOnCheckedChangeListener((compoundButton, b) -> {
            holder.radioButton.setChecked(position == mSelectedItem);

            mListener.getItemUnitId( holder.radioButton.getId() );

        });


    }

    @Override
    public int getItemCount() {
        return sizeDatas.size();
    }


    class RadioGroupHolder extends  RecyclerView.ViewHolder{

        RadioButton radioButton;
        LinearLayout radioButtonLayout;
        TextView txtBasePrice;
        RadioGroupHolder(@NonNull View itemView) {

            super(itemView);

            radioButtonLayout = itemView.findViewById(R.id.radioButtonLayout);
            txtBasePrice = itemView.findViewById(R.id.txtBasePrice);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            View.OnClickListener l = v -> {

                // Remembers the tapped position, reports its unit id and rebinds every row so the
                // old selection is unchecked and the new one checked.
                mSelectedItem = getAdapterPosition();
                mListener.getItemUnitId(sizeDatas.get(mSelectedItem).getUnitId());
                notifyItemRangeChanged(0, sizeDatas.size());
            };
            // The same handler is set on the row and on the button, so tapping either one selects
            // the unit.
            itemView.setOnClickListener(l);
            radioButton.setOnClickListener(l);
        }
    }
}
