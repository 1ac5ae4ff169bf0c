/*
 * Shows a mixed menu list where each record is either a sellable item or a category, decided per
 * position by the record's item flag. getItemViewType turns that flag into a view type, which
 * picks the row layout in onCreateViewHolder and the binding branch in onBindViewHolder. Item rows
 * show image, description, promotion, name, unit, prices prefixed with the currency code from the
 * "Settings" preferences, badges and either an add button or out-of-stock text. Tapping an item
 * opens CustomiseOrderActivity with its details when online; tapping a category reports its ID
 * with the adapter's main-category ID to the listener.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.CustomiseOrderActivity;
import com.norsatix.R;
import com.norsatix.data.MenuData;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<MenuData> datas;
    public Context context;
    /**
     * View-type codes; getItemViewType only ever returns ITEM or Category.
     */
    public final int ITEM = 0, Category = 1, MainCategory = 2;
    /**
     * These fields are overwritten on every item bind, so they hold the values of the most
     * recently bound row, not of any particular row.
     */
    public int Spicyness;
    public Boolean Recommended, New;
    public int MainCategoryID;
    private MainCategoryItemClickListener listener;
    /**
     * The price fields are filled per item bind and read straight after in the same bind.
     */
    private Double minPrice, maxPrice, itemPrice, revisedSellingPrice;
    private SharedPreferences pref;

    private SharedPreferences preferences;
    /**
     * Refreshed from preferences at the start of each bind and read again in onClick to strip the
     * prefix from the displayed revised price.
     */
    private String CurrencyCode = "";

    /**
     * MainCategoryID is stored only to be passed along with every category click.
     */
    public MenuListAdapter(Context context, ArrayList<MenuData> datas, MainCategoryItemClickListener listener, int MainCategoryID) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
        this.MainCategoryID = MainCategoryID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.menu_list_row, parent, false);
                return new MenuListViewHolder(view);
            case Category:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.offers_category_row, parent, false);
                return new CategoryViewHolder(view);
            case MainCategory:
                return null;
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Read on every bind, so rows pick up a changed currency when they are rebound; a missing
        // key gives an empty code, so "%s %s" yields a price with a leading space, e.g. " 12.00".
        preferences = context.getSharedPreferences("Settings", context.MODE_PRIVATE);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        switch (getItemViewType(position)) {
            case ITEM:

                final MenuListViewHolder menuHolder = (MenuListViewHolder) holder;

                // "~" in the image path stands for the server's base URL
                if (!Utils.isEmpty(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/")) && !datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") && !(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/") == " ")) {

                    // Item images load at their natural size, unlike category images, which use
                    // fit().
                    Picasso.with(context).load(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/")).placeholder(R.color.white).error(R.color.white).into(menuHolder.imgItem);
                } else {
                    // Loading the white colour resource replaces any image left in a recycled
                    // holder.
                    Picasso.with(context).load(R.color.white).placeholder(R.color.white).error(R.color.white).into(menuHolder.imgItem);
                }


                // Null or the text "null" in any letter case falls back to the nodescription
                // string resource.
                if (datas.get(position).getDesc() != null && !datas.get(position).getDesc().equalsIgnoreCase("null")) {
                    menuHolder.txtDescription.setText(datas.get(position).getDesc());
                } else {
                    menuHolder.txtDescription.setText(R.string.nodescription);
                    Log.e("null", "print");

                }


                // The offer tag and text appear only with a real promotion and are set GONE
                // otherwise, so recycled rows drop badges from earlier items.
                if (datas.get(position).getPromotionDescription() != null && !datas.get(position).getPromotionDescription().equalsIgnoreCase("null")) {
                    menuHolder.imgOfferTag.setVisibility(View.VISIBLE);
                    menuHolder.txtOfferDescription.setVisibility(View.VISIBLE);
                    menuHolder.txtOfferDescription.setText(datas.get(position).getPromotionDescription());

                } else {
                    menuHolder.imgOfferTag.setVisibility(View.GONE);
                    menuHolder.txtOfferDescription.setVisibility(View.GONE);
                }
                menuHolder.txtName.setText(datas.get(position).getName());
                Spicyness = datas.get(position).getSpicyness();
                Recommended = datas.get(position).getRecommended();
                New = datas.get(position).getNew();

                minPrice = datas.get(position).getMinPrice();
                itemPrice = datas.get(position).getItemPrice();
                maxPrice = datas.get(position).getMaxPrice();
                revisedSellingPrice = datas.get(position).getRevisedSellingPrice();


                DecimalFormat Price = new DecimalFormat("0.00");

                // No revised price: the base-price view is hidden and emptied and the item price
                // becomes the shown price, or nothing if the item price is also null.
                if (datas.get(position).getRevisedSellingPrice() == null) {
                    // Clearing strike-through matters because a recycled holder may still carry
                    // the flag set in the other branch.
                    menuHolder.txtBasePrice.setPaintFlags(menuHolder.txtBasePrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    menuHolder.txtBasePrice.setVisibility(View.GONE);
                    menuHolder.txtBasePrice.setText("");
                    if (datas.get(position).getItemPrice() != null) {
                        menuHolder.txtRevisedPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(itemPrice.doubleValue())));

                    } else {
                        menuHolder.txtRevisedPrice.setText("");
                    }


                } else {
                    // With a revised price, the item price is shown struck through as the old
                    // price beside the revised one; itemPrice must be non-null here because
                    // doubleValue is called on it.
                    menuHolder.txtBasePrice.setVisibility(View.VISIBLE);
                    menuHolder.txtBasePrice.setPaintFlags(menuHolder.txtBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    menuHolder.txtBasePrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(itemPrice.doubleValue())));
                    menuHolder.txtRevisedPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(revisedSellingPrice.doubleValue())));

                }


                menuHolder.txtUnitDesc.setText(datas.get(position).getUnitDescription());
                Log.e("Unit", "Unit: " + datas.get(position).getUnitDescription());
                // Each of the four flag combinations sets both badges explicitly, so no visibility
                // carries over from a recycled row; both Boolean flags are unboxed here and must
                // be non-null.
                if (Recommended && !New) {
                    menuHolder.imgRec.setVisibility(View.VISIBLE);
                    menuHolder.imgNewTag.setVisibility(View.GONE);
                } else if (New && !Recommended) {
                    menuHolder.imgRec.setVisibility(View.GONE);
                    menuHolder.imgNewTag.setVisibility(View.VISIBLE);
                } else if (New && Recommended) {
                    menuHolder.imgNewTag.setVisibility(View.VISIBLE);
                    menuHolder.imgRec.setVisibility(View.VISIBLE);

                } else {
                    menuHolder.imgRec.setVisibility(View.GONE);
                    menuHolder.imgNewTag.setVisibility(View.GONE);
                }
                // Out-of-stock rows swap the add button for the out-of-stock text; the image tap
                // below also ignores these rows.
                if (datas.get(position).getOutOfStock()) {
                    menuHolder.btnAdd.setVisibility(View.GONE);
                    menuHolder.txtOutOfStock.setVisibility(View.VISIBLE);
                } else {
                    menuHolder.btnAdd.setVisibility(View.VISIBLE);
                    menuHolder.txtOutOfStock.setVisibility(View.GONE);
                }
                // 1 shows the spicy drawable and 2 the extra-spicy drawable on the same view; any
                // other value hides it.
                if (Spicyness == 1) {
                    menuHolder.imgSpicyOne.setVisibility(View.VISIBLE);
                    menuHolder.imgSpicyOne.setBackgroundResource(R.drawable.spicy);
                } else if (Spicyness == 2) {
                    menuHolder.imgSpicyOne.setVisibility(View.VISIBLE);
                    menuHolder.imgSpicyOne.setBackgroundResource(R.drawable.extraspicy);
                } else {
                    menuHolder.imgSpicyOne.setVisibility(View.GONE);
                }

                Log.e("getVegNonVegSpecific", "onBindViewHolder: " + datas.get(position).getVegNonVegSpecific());
                // The icon shows when the veg/non-veg flag applies and is hidden when it does not.
                if (datas.get(position).getVegNonVegSpecific()) {
                    menuHolder.imgVeg.setVisibility(View.VISIBLE);

                    if (datas.get(position).getVeg()) {
                        Log.e("IsVeg Adapter", "true");
                    } else {
                        Log.e("IsVeg Adapter", "false");
                    }


                } else {
                    menuHolder.imgVeg.setVisibility(View.GONE);
                }

                // Both taps route to onClick, which dispatches on the tapped view's ID, so the
                // button and the image share one path.
                menuHolder.btnAdd.setOnClickListener(view -> onClick(position, view, menuHolder));

                menuHolder.imgItem.setOnClickListener(view -> {
                    if (!(datas.get(position).getOutOfStock() == true)) {
                        onClick(position, view, menuHolder);
                    }
                });
                break;

            case Category:

                final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

                // Category rows reuse the name and description fields of the record.
                categoryHolder.txtMainCategoryName.setText(datas.get(position).getName());
                // Same fallback as item rows: null or "null" shows the nodescription resource.
                if (datas.get(position).getDesc() != null && !datas.get(position).getDesc().equalsIgnoreCase(null) && !datas.get(position).getDesc().equals("null")) {
                    categoryHolder.txtMainCategoryDesc.setText(datas.get(position).getDesc());
                } else {
                    categoryHolder.txtMainCategoryDesc.setText(R.string.nodescription);
                }

                categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("getCategoryId", "" + datas.get(position).getCategoryId());
                        // Category rows always send an empty name, unlike MainCategoryAdapter,
                        // which sends its stored name.
                        listener.sendCategoryID(position, datas.get(position).getCategoryId(), MainCategoryID, "");
                    }
                });

                if (!Utils.isEmpty(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/")) && !datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") && !(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/") == " ")) {

                    // Category images are scaled with fit(), with white shown while loading and on
                    // failure.
                    Picasso.with(context)
                            .load(datas.get(position).getImgPath().replace("~", "http://203.0.113.10:744/aPP/"))
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .fit()
                            .into(categoryHolder.imgCategory);
                } else {
                    // With no usable path, a fixed string is loaded so the white placeholder and
                    // error colour replace any earlier image.
                    Picasso.with(context).load("notimageavailable").placeholder(R.color.white).error(R.color.white).fit().into(categoryHolder.imgCategory);
                }

                // The offer tag and text are shown only with a real promotion, otherwise hidden so
                // recycled rows lose earlier badges.
                if (datas.get(position).getPromotionDescription() != null && !datas.get(position).getPromotionDescription().equalsIgnoreCase(null) && !datas.get(position).getPromotionDescription().equals("null")) {
                    categoryHolder.imgOfferTag.setVisibility(View.VISIBLE);
                    categoryHolder.txtOfferDescription.setVisibility(View.VISIBLE);
                    categoryHolder.txtOfferDescription.setText(datas.get(position).getPromotionDescription());

                } else {
                    categoryHolder.imgOfferTag.setVisibility(View.GONE);
                    categoryHolder.txtOfferDescription.setVisibility(View.GONE);
                }

                break;

        }


    }

    @Override
    public int getItemViewType(int position) {
        // The record's item flag alone picks the row kind: true gives an item row, false a
        // category row, and the same answer drives both creation and binding.
        if (datas.get(position).getItem()) {
            return ITEM;
        } else {
            return Category;
        }
    }

    /**
     * Reacts only to btnAdd and imgItem by ID; any other view falls to default and does nothing.
     */
    private void onClick(int position, View v, MenuListViewHolder holder) {
        switch (v.getId()) {

            case R.id.btnAdd:
            case R.id.imgItem:
                // When offline, an error toast is shown instead of opening the customise screen.
                if (Utils.isOnline(context)) {
                    Intent intent = new Intent(context, CustomiseOrderActivity.class);
                    // The extras combine record fields with text read back from the bound row's
                    // views.
                    intent.putExtra("id", datas.get(position).getItemId());
                    intent.putExtra("name", datas.get(position).getName());
                    intent.putExtra("ItemDescription", datas.get(position).getDesc());
                    intent.putExtra("imagepath", datas.get(position).getImgPath());
                    // The prices are passed as the displayed text, not as numbers; the customise
                    // screen adds the currency code to the revised price itself.
                    intent.putExtra("revisedPrice", holder.txtRevisedPrice.getText().toString().replace(CurrencyCode + " ", ""));
                    // The base price keeps its currency prefix and is empty when there is no
                    // revised price, because binding cleared it. For the revised price, with code
                    // "EUR" a displayed "EUR 9.00" is sent as "9.00".
                    intent.putExtra("basePrice", holder.txtBasePrice.getText().toString());
                    // The key "imagePath" carries the image list and differs only by letter case
                    // from "imagepath", which carries the single path.
                    intent.putStringArrayListExtra("imagePath", datas.get(position).getItemImage());
                    Log.e("base price", holder.txtBasePrice.getText().toString());
                    Log.e("txtRevisedPrice price", holder.txtRevisedPrice.getText().toString());
                    context.startActivity(intent);
                } else {
                    Toast.displayError(context, "No Network Available...!Try Later");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the record count, with item and category rows counted alike.
        return datas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches every view an item row binds, so binding does not search the layout again.
     */
    public class MenuListViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtDescription, txtRevisedPrice, txtBasePrice, txtUnitDesc, txtOutOfStock, txtOfferDescription;
        private ImageView imgRec, imgNewTag, imgSpicyOne, imgVeg, imgOfferTag, imgItem;
        private Button btnAdd;

        public MenuListViewHolder(View itemView) {
            super(itemView);
            imgOfferTag = itemView.findViewById(R.id.imgOfferTag);
            imgVeg = itemView.findViewById(R.id.imgVeg);
            imgItem = itemView.findViewById(R.id.imgItem);
            imgSpicyOne = itemView.findViewById(R.id.imgSpicyOne);
            imgNewTag = itemView.findViewById(R.id.imgNewTag);
            imgRec = itemView.findViewById(R.id.imgRec);
            txtName = itemView.findViewById(R.id.txtName);
            txtRevisedPrice = itemView.findViewById(R.id.txtRevisedPrice);
            txtOfferDescription = itemView.findViewById(R.id.txtOfferDescription);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtBasePrice = itemView.findViewById(R.id.txtBasePrice);

            txtUnitDesc = itemView.findViewById(R.id.txtUnitDesc);

            txtOutOfStock = itemView.findViewById(R.id.txtOutOfStock);
            btnAdd = itemView.findViewById(R.id.btnAdd);
        }
    }

    /**
     * Caches the views of a category row: name, description, image and offer tag and text.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView txtMainCategoryName, txtMainCategoryDesc, txtOfferDescription;
        private ImageView imgCategory, imgOfferTag;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            txtMainCategoryName = itemView.findViewById(R.id.txtMainCategoryName);
            txtMainCategoryDesc = itemView.findViewById(R.id.txtMainCategoryDesc);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            txtOfferDescription = itemView.findViewById(R.id.txtOfferDescription);
            imgOfferTag = itemView.findViewById(R.id.imgOfferTag);

        }
    }
}
