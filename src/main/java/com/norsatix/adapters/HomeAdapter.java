/*
 * Lists menu items in a RecyclerView with a name, an image and a price. When an item's add button
 * is pressed and the device is online, it opens CustomiseOrderActivity for that item. An item with
 * a revised selling price shows that price and strikes through the regular price beneath it.
 * Without a revised price, only the regular price shows, with no strike. The add button passes the
 * on-screen price texts along with the item's id, name, description and image path.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.CustomiseOrderActivity;
import com.norsatix.R;
import com.norsatix.data.MenuData;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<MenuData> mMenuDatas;
    private SharedPreferences preferences;
    private SharedPreferences pref;

    public HomeAdapter(Context context, ArrayList<MenuData> menuDatas) {
        this.mContext = context;
        this.mMenuDatas = menuDatas;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_home, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder itemViewHolder, final int i) {
        // Preferences are read on every bind, so a changed currency code shows at the next bind. A
        // missing code becomes an empty string.
        preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Double RevisedSellingPrice = mMenuDatas.get(i).getRevisedSellingPrice();
        String CurrencyCode = preferences.getString("CurrencyCode", "");
        itemViewHolder.textViewFlourName.setText(mMenuDatas.get(i).getName());
        // A null revised price means there is no discount, and the regular price goes into
        // textViewDiscPrice on its own.
        if (RevisedSellingPrice == null) {
            itemViewHolder.textViewPrice.setVisibility(View.GONE);
            itemViewHolder.textViewPrice.setText("");
            // The & ~ clears only the strike bit and leaves the other paint flags as they were.
            itemViewHolder.textViewDiscPrice.setPaintFlags(itemViewHolder.textViewDiscPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            itemViewHolder.textViewDiscPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(mMenuDatas.get(i).getItemPrice())));
        } else {
            itemViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            // Both prices take the form code, space, amount. The add button relies on that form
            // when it strips the code and the space off the revised price.
            itemViewHolder.textViewPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(RevisedSellingPrice)));
            // The strike flag is cleared on the other branch, so a recycled view shows a plain
            // price without the line.
            itemViewHolder.textViewDiscPrice.setPaintFlags(itemViewHolder.textViewDiscPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemViewHolder.textViewDiscPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(mMenuDatas.get(i).getItemPrice())));
        }
        // getImgPath must not be null, because replace is called on it directly. The '~' in it is
        // expanded to the server base address.
        Picasso.with(mContext).load(mMenuDatas.get(i).getImgPath().
                replace("~", "http://203.0.113.10:744/aPP/"))
                .placeholder(R.color.white)   // optional
                .error(R.color.white)      // optional
                .into(itemViewHolder.imageViewFlour);

        // The lambda captures this bind's position i and CurrencyCode, which it uses when the
        // button is clicked.
        itemViewHolder.buttonAdd.setOnClickListener(view -> {
            if (Utils.isOnline(mContext)) {
                Intent intent = new Intent(mContext, CustomiseOrderActivity.class);
                intent.putExtra("id", mMenuDatas.get(i).getItemId());
                intent.putExtra("name", mMenuDatas.get(i).getName());
                intent.putExtra("ItemDescription", mMenuDatas.get(i).getDesc());
                intent.putExtra("imagepath", mMenuDatas.get(i).getImgPath());
                // The prices are passed as the text shown on screen, not as numbers; the customise
                // screen adds the currency code to the revised price itself. When there is no
                // revised price, revisedPrice is empty.
                intent.putExtra("revisedPrice",  itemViewHolder.textViewPrice.getText().toString().replace(CurrencyCode + " ", ""));
                // Unlike revisedPrice, basePrice keeps its currency code in front.
                intent.putExtra("basePrice", itemViewHolder.textViewDiscPrice.getText().toString());
                mContext.startActivity(intent);
            } else {
                // Offline, no screen opens and only an error message is shown.
                Toast.displayError(mContext, "No Network Available...!Try Later");
            }

        });


    }

    @Override
    public int getItemCount() {
        return mMenuDatas.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewFlour;
        TextView textViewFlourName, textViewPrice, textViewDiscPrice;
        Button buttonAdd;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewFlour = itemView.findViewById(R.id.img_flour);
            textViewFlourName = itemView.findViewById(R.id.text_flour);
            textViewPrice = itemView.findViewById(R.id.text_flour_price);
            textViewDiscPrice = itemView.findViewById(R.id.text_disc_price);
            buttonAdd = itemView.findViewById(R.id.btn_add);
        }
    }
}
