package com.norsatix.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.SearchData;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter for a single search result list that can mix three row kinds. getItemViewType picks the
 * kind from each entry's tag, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills that holder and wires its clicks to the listener given at construction.
 */
public class SearchAdapter extends RecyclerView.Adapter {
    // Image paths from the server start with "~", which stands for this base URL
    private static final String Main_category_img_path = "http://203.0.113.10:744/aPP/";

    private SharedPreferences pref;
    /**
     * Reloaded from the "Settings" preferences on every bind, so a currency change appears on rows
     * bound after it without rebuilding the adapter.
     */
    private String CurrencyCode = "";
    /**
     * Receives every row click; which of its two methods is called depends on the row tag and, for
     * tag 1 rows, on categoryFlag.
     */
    private MainCategoryItemClickListener listener;

    private SharedPreferences preferences;

    /**
     * Overwritten on each item-row bind with the values of the row being bound, so between binds
     * they hold the data of whichever row was bound last, not of any fixed position.
     */
    public int Spicyness;
    public Boolean Recommended;
    public Boolean New;
    /**
     * Like the fields above, these are reassigned per bind and only read within the same
     * onBindViewHolder call.
     */
    private Double minPrice;
    private Double maxPrice;
    private Double itemPrice;
    private Double revisedSellingPrice;

    /**
     * Read when a tag 1 row is clicked, not when it is bound, so a new value assigned to this
     * public field changes the click behaviour of rows already on screen.
     */
    public Boolean categoryFlag;
    private Context context;
    /**
     * The caller's list is stored by reference, so the caller must call the usual notify methods
     * after changing it for counts and rows to stay in step.
     */
    private List<SearchData> searchDatas;
    private boolean isHistory;
    /**
     * Passed unchanged as the last argument of every sendCategoryID call made from this adapter.
     */
    private String MainCategoryName;



    /**
     * Stores all arguments as given; no layout or preference work happens until rows are created
     * and bound.
     */
    public SearchAdapter(Context context, List<SearchData> searchDatas, boolean isHistory, MainCategoryItemClickListener listener, boolean categoryFlag,String MainCategoryName) {
        this.context = context;
        this.searchDatas = searchDatas;
        this.isHistory = isHistory;
        this.listener = listener;
        this.categoryFlag = categoryFlag;
        this.MainCategoryName = MainCategoryName;

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, which yields only 0, 1 or 2, so one of these
        // three cases handles each row.
        switch (viewType){
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row, parent, false);
                return new SearchHolder(v);
            case 1:
                View vc = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
                return new SearchHolderOne(vc);
            case 2:
                View cs = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_category_row, parent, false);
                return new SearchHolderTwo(cs);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Tags 0, 1 and 2 map to the view type of the same number; any other tag falls back to 0,
        // so such a row gets the item layout and a SearchHolder.
        switch (searchDatas.get(position).getTag()){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Fetched per bind so the currency prefix follows the current saved setting; an absent key
        // gives an empty code and prices then start with a space.
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        Log.e("sa1", String.valueOf(categoryFlag));

        // A null entry still receives a holder from onCreateViewHolder but is left unbound here.
        SearchData obj = searchDatas.get(position);
        if (obj != null) {
            // Each case casts the holder to the class onCreateViewHolder made for the same tag;
            // tags outside 0 to 2 reach default and leave the holder unchanged.
            switch (searchDatas.get(position).getTag()){
                case 0:
                    if (searchDatas.get(position).getTag() == 0) {
                        SearchHolder searchHolder = (SearchHolder) holder;

                        // The label text and colour are set on every bind because recycled holders
                        // may carry values from an earlier row.
                        searchHolder.txtTag.setText("Item");
                        ((SearchHolder) holder).txtTag.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                        // White shows while loading and on failure. Picasso keeps one pending
                        // request per target view, so the fit() request issued next for the same
                        // ImageView is the one whose result ends up displayed.
                        Picasso.with(context).load(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path)).placeholder(R.color.white).error(R.color.white).centerCrop().resize(80, 80).onlyScaleDown().into(searchHolder.imgItem);
                        Picasso.with(context).load(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path)).placeholder(R.color.white).error(R.color.white).fit().into(searchHolder.imgItem);
                        // A description that is null or the literal text "null" in any case (for
                        // example "NULL") is replaced by the nodescription string resource.
                        if(searchDatas.get(position).getDesc() != null && !searchDatas.get(position).getDesc().equalsIgnoreCase(null) && !searchDatas.get(position).getDesc().equalsIgnoreCase("null")) {
                            searchHolder.txtDescription.setText(searchDatas.get(position).getDesc());
                        }
                        else
                        {
                            searchHolder.txtDescription.setText(R.string.nodescription);
                            Log.e("null","print");
                        }

                        // The offer badge and its text are shown together only when a promotion
                        // text is present, and are both hidden otherwise so a recycled row does
                        // not keep an old offer.
                        if(searchDatas.get(position).getPromotionDescription() != null && !searchDatas.get(position).getPromotionDescription().equalsIgnoreCase(null) && !searchDatas.get(position).getPromotionDescription().equalsIgnoreCase("null")) {
                            searchHolder.imgOfferTag.setVisibility(View.VISIBLE);
                            searchHolder.txtOfferDescription.setVisibility(View.VISIBLE);
                            searchHolder.txtOfferDescription.setText(searchDatas.get(position).getPromotionDescription());
                        } else
                        {
                            searchHolder.imgOfferTag.setVisibility(View.GONE);
                            searchHolder.txtOfferDescription.setVisibility(View.GONE);
                        }
                        searchHolder.txtName.setText(searchDatas.get(position).getName());
                        // Recommended and New are compared with true further down, which unboxes
                        // them, so each entry must supply non-null values for both.
                        Spicyness = searchDatas.get(position).getSpicyness();
                        Recommended = searchDatas.get(position).getRecommended();
                        New = searchDatas.get(position).getNew();

                        minPrice = searchDatas.get(position).getMinPrice();
                        maxPrice = searchDatas.get(position).getMaxPrice();
                        itemPrice = searchDatas.get(position).getItemPrice();
                        revisedSellingPrice = searchDatas.get(position).getRevisedSellingPrice();

                        DecimalFormat format = new DecimalFormat("0.00");

                        // With no revised price, only one price is shown: the struck-through base
                        // line is hidden and the revised line shows the item price instead.
                        if (searchDatas.get(position).getRevisedSellingPrice() == null) {
                            // The strike-through flag is cleared with a bitwise AND of the
                            // inverted flag because a recycled holder may still have it set from a
                            // discounted row.
                            searchHolder.txtBasePrice.setPaintFlags(searchHolder.txtBasePrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            searchHolder.txtBasePrice.setVisibility(View.GONE);
                            if (searchDatas.get(position).getItemPrice() != null) {
                                // When both prices are null, the revised price text is cleared.
                                searchHolder.txtRevisedPrice.setText(CurrencyCode+" "+Utils.amountFormator(itemPrice));
                            } else {
                                searchHolder.txtRevisedPrice.setText("");
                            }

                        } else if (searchDatas.get(position).getRevisedSellingPrice() != null) {
                            // With a revised price present, both lines show: the item price struck
                            // through, then the revised price, each as currency code, a space, and
                            // Utils.amountFormator's text. For example item 12.5 and revised 10
                            // show the 12.5 line crossed out above the 10 line.
                            searchHolder.txtBasePrice.setVisibility(View.VISIBLE);
                            // OR adds only the strike-through bit and keeps any other paint flags
                            // the view already has.
                            searchHolder.txtBasePrice.setPaintFlags(searchHolder.txtBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            searchHolder.txtBasePrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(itemPrice)));
                            searchHolder.txtRevisedPrice.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(revisedSellingPrice)));
                        }

                        // Across the four branches each badge ends up visible exactly when its own
                        // flag is true; for example Recommended true and New false shows only
                        // imgRec.
                        if (Recommended == true && New == false) {
                            searchHolder.imgRec.setVisibility(View.VISIBLE);
                            searchHolder.imgNewTag.setVisibility(View.GONE);
                        } else if (New == true && Recommended == false) {
                            searchHolder.imgRec.setVisibility(View.GONE);
                            searchHolder.imgNewTag.setVisibility(View.VISIBLE);
                        } else if (New == true && Recommended == true) {
                            searchHolder.imgNewTag.setVisibility(View.VISIBLE);
                            searchHolder.imgRec.setVisibility(View.VISIBLE);
                        } else {
                            searchHolder.imgRec.setVisibility(View.GONE);
                            searchHolder.imgNewTag.setVisibility(View.GONE);
                        }


                        // Only levels 1 and 2 have icons; 0, negatives and values above 2 hide the
                        // image.
                        if (Spicyness == 1) {
                            searchHolder.imgSpicyOne.setVisibility(View.VISIBLE);
                            searchHolder.imgSpicyOne.setBackgroundResource(R.drawable.spicy);
                        } else if (Spicyness == 2) {
                            searchHolder.imgSpicyOne.setVisibility(View.VISIBLE);
                            searchHolder.imgSpicyOne.setBackgroundResource(R.drawable.extraspicy);
                        } else {
                            searchHolder.imgSpicyOne.setVisibility(View.GONE);
                        }

                        Log.e("isVegNonVegSpec", "onBindViewHolder: "+searchDatas.get(position).getVegNonVegSpecific());
                        // The veg icon's visibility depends only on whether the row is
                        // veg-specific; the veg flag itself is only logged here and does not
                        // change the icon.
                        if (searchDatas.get(position).getVegNonVegSpecific()) {
                            searchHolder.imgVeg.setVisibility(View.VISIBLE);
                            if (!searchDatas.get(position).getVeg()) {
                                Log.e("IsVeg Adapter", "false");

                            } else {
                                Log.e("IsVeg Adapter", "true");

                            }
                        }  else {
                            searchHolder.imgVeg.setVisibility(View.GONE);
                        }


                        // An out-of-stock row swaps the add button for the out-of-stock label, so
                        // no add click can be made for it.
                        if(searchDatas.get(position).getOutOfStock()) {
                            searchHolder.btnAdd.setVisibility(View.GONE);
                            searchHolder.txtOutOfStock.setVisibility(View.VISIBLE);
                        }
                        else {
                            searchHolder.btnAdd.setVisibility(View.VISIBLE);
                            searchHolder.txtOutOfStock.setVisibility(View.GONE);
                        }

                        // Both listeners capture the position this holder was bound at and read
                        // tag and master category id from the list when the click happens.
                        searchHolder.btnAdd.setOnClickListener(view -> listener.sendCategoryID(position, searchDatas.get(position).getTag(),searchDatas.get(position).getMasterCategoryId(),MainCategoryName));
                        searchHolder.imgItem.setOnClickListener(view -> listener.sendCategoryID(position, searchDatas.get(position).getTag(),searchDatas.get(position).getMasterCategoryId(),MainCategoryName));
                    } else {
                        RequestCreator itemImage = Picasso.with(context)
                                .load(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path))
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .centerCrop()
                                .resize(80, 80)
                                .onlyScaleDown();

                        SearchHolder searchHolder = (SearchHolder) holder;

                        itemImage.into(searchHolder.imgItem);

                        Picasso.with(context).load(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path)).placeholder(R.color.white).error(R.color.white).fit().into(searchHolder.imgItem);

                        searchHolder.txtName.setText(searchDatas.get(position).getName());



                        if(searchDatas.get(position).getOutOfStock()) {
                            searchHolder.btnAdd.setVisibility(View.GONE);
                            searchHolder.txtOutOfStock.setVisibility(View.VISIBLE);
                        }
                        else {
                            searchHolder.btnAdd.setVisibility(View.VISIBLE);
                            searchHolder.txtOutOfStock.setVisibility(View.GONE);
                        }
                        searchHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                listener.sendCategoryID(position, searchDatas.get(position).getTag(),searchDatas.get(position).getMasterCategoryId(),MainCategoryName);


                            }
                        });
                        searchHolder.imgVeg.setVisibility(View.GONE);
                        searchHolder.imgSpicyOne.setVisibility(View.GONE);
                        searchHolder.imgNewTag.setVisibility(View.GONE);
                        searchHolder.imgOfferTag.setVisibility(View.GONE);
                        searchHolder.imgRec.setVisibility(View.GONE);
                        searchHolder.txtDescription.setVisibility(View.GONE);
                        searchHolder.txtBasePrice.setVisibility(View.GONE);
                        searchHolder.txtOfferDescription.setVisibility(View.GONE);

                        searchHolder.txtTag.setText("Category");
                        ((SearchHolder) holder).txtTag.setTextColor(ContextCompat.getColor(context, R.color.colorBlueText));
                    }
                    break;
                case 1:
                    if (searchDatas.get(position).getTag() == 1) {
                        // Category rows only set name and description text, then attach a click
                        // handler to the whole row.
                        SearchHolderOne searchHolderOne = (SearchHolderOne) holder;

                        searchHolderOne.txtCategoryName.setText(searchDatas.get(position).getName());
                        // Uses the same null and "null" text rule as item rows for the fallback
                        // description.
                        if(searchDatas.get(position).getDesc() != null && !searchDatas.get(position).getDesc().equalsIgnoreCase(null) && !searchDatas.get(position).getDesc().equalsIgnoreCase("null")) {
                            searchHolderOne.txtCategoryDesc.setText(searchDatas.get(position).getDesc());
                        }
                        else
                        {
                            searchHolderOne.txtCategoryDesc.setText(R.string.nodescription);
                        }
                        Log.e("mastercategoryid==",String.valueOf(searchDatas.get(position).getMasterCategoryId()));

                        // Setting the listener on each bind replaces the one left by the row this
                        // holder showed before.
                        searchHolderOne.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("sa2", String.valueOf(categoryFlag));

                                // When the flag is false the click opens items via getItem with
                                // master category id, item id and master category name; when true
                                // it reports the row through sendCategoryID like the other row
                                // kinds.
                                if(!categoryFlag)
                                {
                                    listener.getItem(searchDatas.get(position).getMasterCategoryId(),searchDatas.get(position).getItemId(),searchDatas.get(position).getMasterCategoryName());
                                }
                                else
                                {
                                    listener.sendCategoryID(position, searchDatas.get(position).getTag(), searchDatas.get(position).getMasterCategoryId(),MainCategoryName);
                                }


                            }
                        });
                    }
                    break;
                case 2:
                    if (searchDatas.get(position).getTag() == 2) {
                        // Main category rows show name, description and an image, and report
                        // clicks through sendCategoryID.
                        SearchHolderTwo searchHolderTwo = (SearchHolderTwo) holder;

                        searchHolderTwo.txtMainCategoryName.setText(searchDatas.get(position).getName());
                        // Same fallback rule as the other row kinds: null or "null" text shows the
                        // nodescription resource.
                        if(searchDatas.get(position).getDesc() != null && !searchDatas.get(position).getDesc().equalsIgnoreCase(null) && !searchDatas.get(position).getDesc().equalsIgnoreCase("null")) {
                            searchHolderTwo.txtMainCategoryDesc.setText(searchDatas.get(position).getDesc());
                        }
                        else
                        {
                            searchHolderTwo.txtMainCategoryDesc.setText(R.string.nodescription);
                        }

                        // The whole row is clickable and sends position, tag, master category id
                        // and MainCategoryName to the listener.
                        searchHolderTwo.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.sendCategoryID(position, searchDatas.get(position).getTag(),searchDatas.get(position).getMasterCategoryId(),MainCategoryName);
                            }
                        });
                        // The path has "~" replaced by the base URL before being checked; a path
                        // reported empty by Utils.isEmpty or equal to a single space goes to the
                        // else branch instead of being loaded.
                        if(!(Utils.isEmpty(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path))) && !(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path)).equalsIgnoreCase(" ") && (searchDatas.get(position).getImgPath().replace("~", Main_category_img_path) != " ")) {
                            Picasso.with(context)
                                    .load(searchDatas.get(position).getImgPath().replace("~", Main_category_img_path))
                                    .placeholder(R.color.white)
                                    .error(R.color.white).fit().into(searchHolderTwo.imgCategory);
                        } else {
                            // Loads a fixed string instead of a server path; the white placeholder
                            // and error colour fill the image view while or if it does not load.
                            Picasso.with(context)
                                    .load("notimageavailable")
                                    .placeholder(R.color.white)
                                    .error(R.color.white).fit().into(searchHolderTwo.imgCategory);
                        }
                    }
                    break;
                // Tags outside 0 to 2 are bound with nothing, so their holder keeps whatever it
                // showed before.
                default:
                    break;
            }
        }
    }

    /**
     * One row per list entry, including null entries.
     */
    @Override
    public int getItemCount() {
        return (searchDatas.size());
    }


    /**
     * Holder for tag 1 rows; caches the two text views from category_row so binding does not
     * search the view tree each time.
     */
    public static class SearchHolderOne extends RecyclerView.ViewHolder {

        private TextView txtCategoryName;
        private TextView txtCategoryDesc;


        public SearchHolderOne(View itemView) {
            super(itemView);

            txtCategoryName =  itemView.findViewById(R.id.txtCategoryName);
            txtCategoryDesc = itemView.findViewById(R.id.txtCategoryDesc);
        }


    }


    /**
     * Holder for tag 2 rows; caches the name, description and image views from main_category_row.
     */
    public static class SearchHolderTwo extends RecyclerView.ViewHolder {
        private TextView txtMainCategoryName;
        private TextView txtMainCategoryDesc;
        private ImageView imgCategory;

        public SearchHolderTwo(View itemView) {
            super(itemView);

            txtMainCategoryName =  itemView.findViewById(R.id.txtMainCategoryName);
            txtMainCategoryDesc = itemView.findViewById(R.id.txtMainCategoryDesc);
            imgCategory = itemView.findViewById(R.id.imgCategory);
        }

    }


    /**
     * Holder for tag 0 rows and for any unknown tag. Being a non-static inner class, each instance
     * keeps a reference to its adapter.
     */
    public class SearchHolder extends RecyclerView.ViewHolder {

        private ImageView imgOfferTag;
        private ImageView imgVeg;
        private ImageView imgItem;
        private ImageView imgSpicyOne;
        private ImageView imgNewTag;
        private ImageView imgRec;
        private TextView txtName;
        private TextView txtOfferDescription;
        private TextView txtDescription;
        private TextView txtRevisedPrice;
        private TextView txtTag;
        private TextView txtBasePrice;
        private TextView txtOutOfStock;
        private Button btnAdd;

        /**
         * Looks up every view from search_result_row once; onBindViewHolder then sets the
         * visibility of each of them on each bind, so a view missing from the layout would fail
         * there.
         */
        public SearchHolder(View itemView) {
            super(itemView);
            imgOfferTag = itemView.findViewById(R.id.imgOfferTag);
            imgVeg = itemView.findViewById(R.id.imgVeg);
            imgItem = itemView.findViewById(R.id.imgItem);
            imgSpicyOne = itemView.findViewById(R.id.imgSpicyOne);
            imgNewTag = itemView.findViewById(R.id.imgNewTag);
            imgRec = itemView.findViewById(R.id.imgRec);
            txtName = itemView.findViewById(R.id.txtName);
            txtOfferDescription = itemView.findViewById(R.id.txtOfferDescription);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtRevisedPrice = itemView.findViewById(R.id.txtRevisedPrice);
            txtTag = itemView.findViewById(R.id.txtTag);
            txtBasePrice = itemView.findViewById(R.id.txtBasePrice);
            txtOutOfStock = itemView.findViewById(R.id.txtOutOfStock);
            btnAdd = itemView.findViewById(R.id.btnAdd);
        }
    }
}
