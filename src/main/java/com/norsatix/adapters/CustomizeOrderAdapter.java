/*
 * Builds one row per option group for customising an item. At bind time each row is filled with
 * radio buttons for a single-choice group or check boxes for a multiple-choice group. A value
 * belongs to a row when its master id matches the group's and its unit id equals the item's unit
 * or is -1. Selections leave through the CustomizationListener, keyed by row position: getData
 * reads the ids stored for a row, addToMap writes a row's list back, and remove drops one id. Each
 * selection change also moves the group's minSelected counter in the shared dataList.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.OptionListData;
import com.norsatix.data.OptionValueData;
import com.norsatix.listener.CustomizationListener;
import com.norsatix.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomizeOrderAdapter extends RecyclerView.Adapter<CustomizeOrderAdapter.OrderRowHolder> {
    private Context context;
    public List<OptionListData> dataList;
    private List<OptionValueData> valueDatas;
    /**
     * Unit of the item being customised. A value whose unit id differs from this one, and is not
     * -1, is left out of every row.
     */
    private int ItemUnitId;
    DecimalFormat formater = new DecimalFormat("0.00");
    private CustomizationListener listener;

    public CustomizeOrderAdapter(Context context, List<OptionListData> datas, List<OptionValueData> valueData, int ItemUnitId,
                                 CustomizationListener listener) {
        this.context = context;
        this.dataList = datas;
        this.valueDatas = valueData;
        this.ItemUnitId = ItemUnitId;
        this.listener = listener;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customization_row, parent, false);
        return new OrderRowHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int i) {
        holder.txtItemName.setText(dataList.get(i).getOptionName());
        // The listener is removed before clearCheck because clearing fires the change callback.
        // Without this, rebinding a recycled holder would run the previous bind's callback and
        // alter stored selections.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();
        holder.radioGroup.removeAllViews();
        // Walks backwards so that removing a child does not shift the indices still to be visited.
        // Only CheckBox children go; other children of linearOption stay.
        for (int c = holder.linearOption.getChildCount() - 1; c >= 0; c--) {
            if (holder.linearOption.getChildAt(c) instanceof CheckBox) {
                holder.linearOption.removeViewAt(c);
            }
        }
        // The name text is set again on every bind, so a recycled row never keeps an asterisk from
        // a required group.
        if (dataList.get(i).isRequired()) {
            holder.txtItemName.setText(dataList.get(i).getOptionName() + " *");
        }
        if (!dataList.get(i).isAllowMultiple()) {
            // k counts the matching values, so that in a required group only the first matching
            // radio button is checked by default.
            int k = 0;
            for (int j = 0; j < valueDatas.size(); j++) {
                if (dataList.get(i).getItemOptionsMasterId() == valueDatas.get(j).getItemOptionsMasterId() &&
                        (ItemUnitId == valueDatas.get(j).getItemUnitId() || valueDatas.get(j).getItemUnitId() == -1)) {
                    final AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
                    radioButton.setTextSize(16);
                    radioButton.setText(valueDatas.get(j).getOptionName() + " (" + Utils.amountFormator(valueDatas.get(j).getPrice()) + ")");
                    radioButton.setId(valueDatas.get(j).getItemOptionValueId());
                    // The same kind of listener is set again for each matching value, and only the
                    // last one set runs. It reads the group's checked id, not the id of the button
                    // it was created with.
                    holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            // Buttons carry option value ids as view ids, so what gets stored is
                            // value ids, not positions.
                            int selectedId = group.getCheckedRadioButtonId();
                            OptionListData data = dataList.get(i);
                            // minSelected goes up by one on every change within the group,
                            // including a move from one checked button to another.
                            data.setMinSelected(data.getMinSelected() + 1);
                            dataList.set(i, data);
                            List<Integer> integerList = listener.getData(i);
                            if (integerList == null) {
                                integerList = new ArrayList<>();
                            }
                            // After this step the list holds exactly one id, the new selection,
                            // which replaces any earlier one.
                            if (integerList.size() == 0) {
                                integerList.add(selectedId);
                            } else {
                                integerList.clear();
                                integerList.add(selectedId);
                            }

                            // Writes the list back under row position i, the same key that getData
                            // reads.
                            listener.addToMap(integerList, i);
                        }
                    });
                    // Views are added on every bind and removed at the start of the next bind,
                    // so rebinding a recycled holder does not repeat the buttons.
                    holder.radioGroup.addView(radioButton);
                    k++;
                    if (dataList.get(i).isRequired()) {
                        if (k == 1) {
                            // The button is already in the group and the listener is set, so
                            // checking it here fires the listener. The default choice is stored,
                            // and minSelected raised, at bind time.
                            radioButton.setChecked(true);
                        }
                    }
                }
            }
        } else {
            for (int j = 0; j < valueDatas.size(); j++) {
                if (dataList.get(i).getItemOptionsMasterId() == valueDatas.get(j).getItemOptionsMasterId() &&
                        (ItemUnitId == valueDatas.get(j).getItemUnitId() || valueDatas.get(j).getItemUnitId() == -1)) {
                    // Each box takes the full width, with 10 px margins above and below and 15 px
                    // left padding. These are raw pixels, not dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setTextSize(16);
                    params.setMargins(0, 10, 0, 10);
                    checkBox.setLayoutParams(params);
                    checkBox.setPadding(15, 0, 0, 0);
                    checkBox.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.checkbox_background));
                    // The view id is the option value id, so the listener finds out which value
                    // was toggled from buttonView.getId().
                    checkBox.setId(valueDatas.get(j).getItemOptionValueId());
                    checkBox.setText(valueDatas.get(j).getOptionName() + " (" + Utils.amountFormator(valueDatas.get(j).getPrice()) + ")");
                    List<Integer> storedIds = listener.getData(i);
                    // The stored state is restored before the listener is attached. Rebinding
                    // therefore does not count a restored selection a second time or store it
                    // again.
                    checkBox.setChecked(storedIds != null && storedIds.contains(checkBox.getId()));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            holder.txtError.setVisibility(View.GONE);

                            if (isChecked) {
                                OptionListData data = dataList.get(i);
                                data.setMinSelected(data.getMinSelected() + 1);
                                dataList.set(i, data);
                                List<Integer> integerList = listener.getData(i);
                                if (integerList == null) {
                                    integerList = new ArrayList<>();
                                }
                                if (integerList.size() == 0) {
                                    integerList.add(buttonView.getId());
                                } else {
                                    boolean isAddable = true;
                                    // isAddable stays true only when no stored id matches this one,
                                    // so an id is added once.
                                    for (int k = 0; k < integerList.size(); k++) {
                                        // The stored Integer is unboxed to int here, so the ids
                                        // are compared by value.
                                        if (integerList.get(k) == buttonView.getId()) {
                                            isAddable = false;
                                        }
                                    }
                                    if (isAddable) {
                                        integerList.add(buttonView.getId());
                                    }
                                }

                                listener.addToMap(integerList, i);

                            } else {
                                // Unchecking lowers minSelected by one and asks the listener to
                                // drop only this id from row i's list.
                                OptionListData data = dataList.get(i);
                                data.setMinSelected(data.getMinSelected() - 1);
                                dataList.set(i, data);
                                listener.remove(i, buttonView.getId());
                            }
                        }
                    });

                    // The box is checked before it is added to the layout, and the listener is
                    // already set, so a default value not yet stored is recorded at bind time.
                    if(valueDatas.get(j).getDefault() && !checkBox.isChecked())
                        checkBox.setChecked(true);
                      holder.linearOption.addView(checkBox);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds a row's views. radioGroup and linearOption are emptied and refilled on every bind.
     */
    public class OrderRowHolder extends RecyclerView.ViewHolder {
        private TextView txtItemName, txtError;
        private RadioGroup radioGroup;
        private LinearLayout linearOption;

        public OrderRowHolder(View itemView) {
            super(itemView);
            txtItemName = itemView.findViewById(R.id.txtName);
            txtError = itemView.findViewById(R.id.txtError);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            linearOption = itemView.findViewById(R.id.linearOption);
        }
    }
}
