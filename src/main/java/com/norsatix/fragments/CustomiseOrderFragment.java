/*
 * Lets the user set up one menu item before it goes into the cart: the unit, the quantity, the
 * options and a special instruction. The price, description and images come from the host
 * activity's intent extras, and onResume starts a chain of calls: getCustomization reads the
 * cross-sell id, its callback calls getUnits, and getUnits may open a cross-sell dialog. Choosing
 * the suggestion relaunches the activity for that item with fromCrosssell set to 1. On that
 * screen, addToCart saves the request JSON and its amount in the delivery-type preferences instead
 * of posting them. Back on the main item, Add posts that saved line first and then the main item.
 * Option choices live in mapList, which CustomizeOrderAdapter fills through listener.
 */
package com.norsatix.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CustomiseOrderActivity;
import com.norsatix.R;
import com.norsatix.adapters.CustomizeOrderAdapter;
import com.norsatix.adapters.RadioGroupAdapter;
import com.norsatix.data.DBHelper;
import com.norsatix.data.OptionListData;
import com.norsatix.data.OptionValueData;
import com.norsatix.data.UnitData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.CustomizationListener;
import com.norsatix.listener.ItemUnitIdListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomiseOrderFragment extends Fragment implements View.OnClickListener,
        ItemUnitIdListener, BaseSliderView.OnSliderClickListener {

    /**
     * Maps an option group's name to the ids chosen in that group. getCustomization, getUnits and
     * setRecyclerView each replace it with an empty map, so a reload loses any earlier choices.
     */
    public HashMap<String, List<Integer>> mapList;
    /**
     * editor writes to the session preferences and edit to the delivery-type preferences; edit
     * stores the server's orderId after a successful insert.
     */
    SharedPreferences.Editor editor, edit;
    private CustomizeOrderAdapter adapter;
    RadioGroupAdapter mAdapter;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private DBHelper dbHelper;
    private RecyclerView recyclerView;
    RecyclerView radioGroupList;
    private TextView lblCustomize, lblTxt, txtBasePrice, txtRevisedPrice, txtitemname,
            txtQuantity, txtItemName, txtItemPrice, txtItemBasePrice;
    ImageView imgMore, imgIsVeg;
    private ImageView imgFood;
    /**
     * Name of the SharedPreferences file that mappingWidgets reads FrontUserId from.
     */
    String Session = "SilverSpoon";
    /**
     * Name of the SharedPreferences file that holds OrderDate, DeliveryType, NowLater and the
     * saved cross-sell request.
     */
    String DeliveryType = "DeliveryType";
    String orderDate;
    String basePrice = "";
    String itemName = "";
    String revisedSellingPrice = "";
    private SharedPreferences pref;
    String ImagePath = "";
    String itemPrice = "";
    String itemunitName = "";
    String CurrencyCode = "";
    /**
     * isCrossSell has no initialiser, so this boxed Boolean stays null until a customization row
     * carries a non-null IsCrossSell; isVeg starts at false.
     */
    Boolean isCrossSell, isVeg = false;
    ArrayList<String> itemImages;
    private SliderLayout imgItem;
    /**
     * The unit now selected. getUnits sets it to the first unit returned, and RadioGroupAdapter
     * changes it through getItemUnitId.
     */
    int itemUnitId;
    private int id;
    private ArrayList<OptionValueData> optionValueDatas;
    String imagePath;
    private NestedScrollView customiseScroll;
    private RadioGroup radioGroup;
    private Menu cartMenu;
    private ArrayList<UnitData> sizeDatas = new ArrayList<>();
    private EditText edtSpecialInstruction;
    private SharedPreferences preferences;
    private int frontUserId, orderId, orderTypeId;
    /**
     * Stays between 1 and 25 because of the minus and plus handlers, and txtQuantity always shows
     * it; addToCart reads the text, not this field.
     */
    private int quantity = 1;
    /**
     * Item id of the cross-sell suggestion. 0 means there is none, which stops the dialog from
     * opening and makes addToCart send IsCrossSellItem false.
     */
    private int isCrossSellItem = 0;
    /**
     * Is 1 only when btnOk launched this screen for a suggested item; otherwise the intent default
     * of 0 applies.
     */
    private int fromCrosssell;
    /**
     * Makes the dialog open at most once per fragment instance, although onResume fetches
     * everything again on every resume.
     */
    private int dialogCount = 0;
    /**
     * optionListDatas holds every option group, and listDatas holds the groups shown for the
     * chosen unit. The positions that listener receives are indexes into listDatas.
     */
    private ArrayList<OptionListData> optionListDatas, listDatas;
    /**
     * isOrderingForNow turns false only when the NowLater preference equals "later", ignoring
     * case.
     */
    private boolean isOrderingForNow = true, isMoreUnits = false;
    private Dialog dialogIsCrossSell;
    private DecimalFormat formater = new DecimalFormat("0.00");
    /**
     * The price of the chosen options for one unit. getJsonArray adds to it, and each total is
     * (unit price + this) × quantity; for example a 120.00 unit, 30.00 of options and quantity 2
     * give 300.00.
     */
    private Double orderOptionAmount = 0.0;
    private int sizeID = 0;
    /**
     * Callback that CustomizeOrderAdapter uses to store choices. Each position is converted to
     * that group's option name, and the name is the key into mapList.
     */
    private CustomizationListener listener = new CustomizationListener() {
        @Override
        public void addToMap(List<Integer> listData, int pos) {
            // Replaces the group's whole list with the one the adapter passes.
            mapList.put(listDatas.get(pos).getOptionName(), listData);
        }

        @Override
        public void remove(int pos, int itemPos) {
            // The comparison below unboxes the Integer, so values are compared, not references;
            // each removal writes the same list back under the group's name.
            List<Integer> list = mapList.get(listDatas.get(pos).getOptionName());
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == itemPos) {
                        list.remove(j);
                        addToMap(list, pos);
                    }
                }
            }
        }

        @Override
        public void delete(int pos) {
            // Empties the group's stored list in place; a group with no entry is left as it is.
            if (mapList.get(listDatas.get(pos).getOptionName()) != null)
                mapList.get(listDatas.get(pos).getOptionName()).clear();
        }

        @Override
        public List<Integer> getData(int pos) {
            // Returns null when nothing has been stored for that group yet.
            return mapList.get(listDatas.get(pos).getOptionName());
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, then mappingWidgets binds the views and reads the order settings.
        View view = inflater.inflate(R.layout.fragment_customization, container, false);
        mappingWidgets(view);
        // This replaces the session preferences that mappingWidgets assigned to this field;
        // FrontUserId was already read there, so from here on the field points at the Settings
        // file.
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Currency prefix placed before every displayed price; it is empty when nothing is stored.
        CurrencyCode = preferences.getString("CurrencyCode", "");
        return view;
    }

    @SuppressLint({"CommitPrefEdits", "DefaultLocale"})
    private void mappingWidgets(View view) {
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);

        Button btnAddtoCart = view.findViewById(R.id.btnAddToCart);
        recyclerView = view.findViewById(R.id.recyclerview);
        radioGroup = view.findViewById(R.id.radioGroup);
        lblCustomize = view.findViewById(R.id.lblCustomize);
        lblTxt = view.findViewById(R.id.lblTxt);
        txtBasePrice = view.findViewById(R.id.txtBasePrice);
        txtRevisedPrice = view.findViewById(R.id.txtRevisedPrice);
        txtQuantity = view.findViewById(R.id.txtQuantity);
        ImageView imgPlus = view.findViewById(R.id.imgPlus);
        ImageView imgMinus = view.findViewById(R.id.imgMinus);
        imgMore = view.findViewById(R.id.imgMore);
        txtitemname = view.findViewById(R.id.txtitemname);
        imgItem = view.findViewById(R.id.imgItem);
        radioGroupList = view.findViewById(R.id.radioGroupList);
        edtSpecialInstruction = view.findViewById(R.id.edtSpecialInstruction);

        // Limits the special instruction to 100 characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(100);
        edtSpecialInstruction.setFilters(filterArray);

        edtSpecialInstruction.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On Done the field loses focus and the keyboard is hidden; returning false leaves the
        // default editor action handling in place.
        edtSpecialInstruction.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtSpecialInstruction.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(edtSpecialInstruction.getWindowToken(), 0);
            }
            return false;
        });

        btnAddtoCart.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        customiseScroll = view.findViewById(R.id.customiseScroll);
        // The content stays hidden until the first request ends, whether it succeeds, fails or
        // returns bad JSON.
        customiseScroll.setVisibility(View.GONE);

        preferences = getActivity().getSharedPreferences(Session, Context.MODE_PRIVATE);
        pref = getActivity().getSharedPreferences(DeliveryType, Context.MODE_PRIVATE);
        editor = preferences.edit();
        edit = pref.edit();

        dbHelper = new DBHelper(getActivity());
        // Order id from the local database; 0 means no order exists yet, and addToCart then sends
        // no OrderId.
        orderId = dbHelper.getAllOrder();

        txtQuantity.setText(String.format("%d", quantity));
        orderDate = pref.getString("OrderDate", "");
        // The id is stored as a long and cast down to int.
        frontUserId = (int) preferences.getLong("FrontUserId", 0);
        // Uses 1 as the delivery type when none is stored.
        orderTypeId = pref.getInt("DeliveryType", 1);
        String nowLater = pref.getString("NowLater", "");
        if (nowLater.equalsIgnoreCase("later"))
            isOrderingForNow = false;
        // Starts with the empty unit list; getUnits replaces this adapter once the units arrive.
        mAdapter = new RadioGroupAdapter(getContext(), sizeDatas, this);
        radioGroupList.setNestedScrollingEnabled(false);
        radioGroupList.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        // Everything is read again on each resume, so coming back from the cross-sell screen
        // reloads this item. The intent must carry extras, because getExtras() is dereferenced
        // directly.
        super.onResume();
        itemImages = new ArrayList<>();

        basePrice = getActivity().getIntent().getExtras().getString("basePrice", "");
        revisedSellingPrice = getActivity().getIntent().getExtras().getString("revisedPrice", "");
        // Falls back to the resource string when the intent carries no description.
        itemunitName = getActivity().getIntent().getExtras().getString("ItemDescription", getString(R.string.nodescription));
        itemImages = getActivity().getIntent().getExtras().getStringArrayList("imagePath");
        imagePath = getActivity().getIntent().getExtras().getString("imagepath", "");

        Log.e("image", imagePath);
        Log.e("ItemDescription", itemunitName);
        Log.e("basePrice", basePrice);
        Log.e("revisedSellingPrice", revisedSellingPrice);

        // The literal text "null" from the server is shown as an empty name.
        txtitemname.setText(itemunitName.equalsIgnoreCase("null") ? "" : itemunitName);

        // Adds one slider per image path, after turning its leading "~/" into the server's image
        // base. When there are no images, the slider is hidden instead.
        if (itemImages != null && itemImages.size() > 0) {
            imgItem.removeAllSliders();
            for (int k = 0; k < itemImages.size(); k++) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.description("")
                        .image(itemImages.get(k).replace("~/", "http://203.0.113.10:744/aPP/"))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                imgItem.addSlider(textSliderView);
            }
            imgItem.setPresetTransformer(SliderLayout.Transformer.Accordion);
            imgItem.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            imgItem.setCustomAnimation(new DescriptionAnimation());
            // Each slide stays on screen for 3000 ms.
            imgItem.setDuration(3000);
            imgItem.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // With a single image, auto-cycling stops and an empty transformer is installed, so
            // that image does not animate.
            if (itemImages.size() < 2) {
                imgItem.stopAutoCycle();
                imgItem.setPagerTransformer(false, new BaseTransformer() {
                    @Override
                    protected void onTransform(View view, float v) {
                    }
                });
            }
        } else {
            imgItem.setVisibility(View.GONE);
        }

        // Item id defaults to 0 when the intent lacks it.
        id = getActivity().getIntent().getIntExtra("id", 0);
        fromCrosssell = getActivity().getIntent().getIntExtra("fromCrosssell", 0);
        Log.e("fromCrosssell", String.valueOf(fromCrosssell));

        // Starts the request chain, then opens a new database helper and refreshes the cart badge.
        getCustomization(id);
        dbHelper = new DBHelper(getActivity());
        setActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu so that setActionBar can reach the cart item; until this has run,
        // setActionBar does nothing.
        cartMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("DefaultLocale")
    private void setActionBar() {
        if (cartMenu != null) {
            MenuItem menuItem = cartMenu.findItem(R.id.action_cart);
            MenuItemCompat.setActionView(menuItem, R.layout.actionbar_cart_layout);

            RelativeLayout rootView = (RelativeLayout) MenuItemCompat.getActionView(menuItem);

            rootView.setOnClickListener(this);

            TextView txtCartItemCount = rootView.findViewById(R.id.txtCartItemCount);

            if (dbHelper.getTotalQuantity() > 0) {
                txtCartItemCount.setText(String.format("%d", dbHelper.getTotalQuantity()));
                txtCartItemCount.setOnClickListener(this);
                rootView.setVisibility(View.GONE);
            } else {
                txtCartItemCount.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
            }
        }
    }

    private void getCustomization(int id) {
        // Shows progress and resets the collections, then asks the server for the item's
        // cross-sell data using the item id, the order date with its spaces removed and the user
        // id.
        progressDialog.show();
        mapList = new HashMap<>();
        sizeDatas = new ArrayList<>();
        optionListDatas = new ArrayList<>();
        optionValueDatas = new ArrayList<>();

        String CUSTOMIZATION_URL = "http://203.0.113.10:744/aPi/api/GetItemCustomizationsByItemId?itemId=" + id +
                "&date=" + orderDate.replace(" ", "") + "&userId=" + frontUserId;

        Log.e("customURL", "getCustomization: " + CUSTOMIZATION_URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, CUSTOMIZATION_URL, new HashMap<>(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("place order", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("Success")) {
                                JSONArray jsonArray = object.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);

                                    // Every row in Data can set these two fields, so the last row
                                    // with a non-null value wins. A missing key makes jo.get
                                    // throw, and the catch block below handles it.
                                    if (!jo.get("IsCrossSell").toString().equalsIgnoreCase("null")) {
                                        isCrossSell = jo.getBoolean("IsCrossSell");
                                    }
                                    if (!jo.get("ItemCrossSellItemId").toString().equalsIgnoreCase("null")) {
                                        // A non-zero value here is what allows getUnits to offer
                                        // the cross-sell dialog.
                                        isCrossSellItem = jo.getInt("ItemCrossSellItemId");
                                    }
                                    Log.e("corsssell", String.valueOf(isCrossSell));
                                }
                            }
                            customiseScroll.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad response still shows the screen and still goes on to getUnits.
                            customiseScroll.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                        // Runs after both a success and a JSON error; on a network failure the
                        // chain stops here and the units are never loaded.
                        getUnits(id);
                    }

                    @Override
                    public void onFailure(String result) {
                        customiseScroll.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                });
    }

    private void getUnits(int id) {
        // Resets the same collections again and then fetches the item's units.
        progressDialog.show();
        mapList = new HashMap<>();
        sizeDatas = new ArrayList<>();
        optionListDatas = new ArrayList<>();
        optionValueDatas = new ArrayList<>();

        String ITEMLIST_URL = "http://203.0.113.10:744/aPi/api/GetUnitListByItem?itemId=" + id;

        Log.e("UnitURL", "getUnits: " + ITEMLIST_URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, ITEMLIST_URL, new HashMap<>(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("Units", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getBoolean("Success")) {
                                JSONArray jsonArray = object.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UnitData unitData = new UnitData();
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    unitData.setUnitName(jo.getString("UnitName"));
                                    unitData.setUnitId(jo.getInt("UnitId"));
                                    unitData.setUnitPrice(jo.getDouble("UnitPrice"));
                                    unitData.setSellingPrice(jo.getDouble("SellingPrice"));
                                    // RevisedSellingPrice is set only when the server sends a
                                    // value; every later price lookup uses SellingPrice when the
                                    // revised price is null.
                                    if (!jo.getString("RevisedSellingPrice").equalsIgnoreCase("null")) {
                                        unitData.setRevisedSellingPrice(jo.getDouble("RevisedSellingPrice"));
                                    }
                                    unitData.setUnitDescription(jo.getString("UnitDescription"));
                                    sizeDatas.add(unitData);
                                }
                                // The first unit becomes the default selection, and the adapter is
                                // rebuilt because sizeDatas now points to a new list.
                                if (sizeDatas.size() > 0) {
                                    itemUnitId = sizeDatas.get(0).getUnitId();
                                    mAdapter = new RadioGroupAdapter(getContext(), sizeDatas, CustomiseOrderFragment.this);
                                    radioGroupList.setAdapter(mAdapter);
                                }
                            }
                            customiseScroll.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            // The dialog opens only if there is a suggestion, this screen is not
                            // itself the suggested item, no cross-sell request is waiting in
                            // preferences, and the dialog has not been shown before.
                            if (isCrossSellItem != 0 && fromCrosssell != 1 && pref.getString("fromCrosssell", "").equalsIgnoreCase("") && dialogCount == 0) {
                                dialogCount = dialogCount + 1;
                                showCrossSellDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            customiseScroll.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                        // Crosses out the base price and shows the revised one with the currency
                        // code. Both prices come from the intent extras, not from the unit list,
                        // and this also runs after a JSON error.
                        txtBasePrice.setPaintFlags(txtBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        txtRevisedPrice.setText(String.format("%s %s", CurrencyCode, revisedSellingPrice));
                        txtBasePrice.setText(basePrice);
                    }

                    @Override
                    public void onFailure(String result) {
                        customiseScroll.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                });
    }

    private void addToSpinner(ArrayList<UnitData> sizeDatas) {
        // Only logs the number of units.
        Log.e("Unit:", "" + sizeDatas.size());
    }

    private void addToCart() {
        // Reads the order id, date and delivery type again, so an order created since
        // mappingWidgets ran is used.
        orderId = dbHelper.getAllOrder();
        orderDate = pref.getString("OrderDate", "");
        orderTypeId = pref.getInt("DeliveryType", 1);
        progressDialog.show();

        JSONObject json = new JSONObject();
        try {
            // org.json removes a key when its value is null, so a new order is sent with no
            // OrderId key.
            if (orderId == 0)
                json.put("OrderId", null);
            else json.put("OrderId", orderId);

            json.put("OrderTypeId", orderTypeId);
            json.put("OrderDate", orderDate);
            json.put("ItemId", id);
            // Quantity is parsed from the displayed text, which the minus and plus handlers keep
            // equal to quantity.
            json.put("Quantity", (Integer.parseInt(txtQuantity.getText().toString())));
            json.put("ItemUnitId", itemUnitId);
            json.put("SpecialInstruction", edtSpecialInstruction.getText().toString());
            json.put("IsOrderingForNow", isOrderingForNow);

            String fromCrosssell = pref.getString("fromCrosssell", "");
            // The waiting request is marked as a cross-sell line only if a suggestion exists and a
            // request is stored in preferences; this item's id then goes into RefDetailsId.
            if (isCrossSellItem != 0 && !Utils.isEmpty(fromCrosssell)) {
                json.put("IsCrossSellItem", true);
                json.put("RefDetailsId", id);
            } else {
                json.put("IsCrossSellItem", false);
                json.put("RefDetailsId", "");
            }
            json.put("CreatedBy", frontUserId);
            // getJsonArray adds the option prices to orderOptionAmount, so it must run before the
            // next line puts the amount.
            json.put("OrderItemOptionRecord", getJsonArray(mapList));
            json.put("OrderOptionAmount", orderOptionAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The String fromCrosssell above is only in scope inside the try block, so this compares
        // the int field that the intent set.
        if (fromCrosssell == 1) {
            // Cross-sell item: keep the request and its amount until the main item is added
            pref.edit().putString("fromCrosssell", json.toString()).apply();

            // Finds the chosen unit's price, using the revised price when there is one and the
            // selling price otherwise.
            double sellingPrice = 0.0;
            for (int i = 0; i < sizeDatas.size(); i++) {
                if (itemUnitId == sizeDatas.get(i).getUnitId()) {
                    if (sizeDatas.get(i).getRevisedSellingPrice() != null) {
                        sellingPrice = sizeDatas.get(i).getRevisedSellingPrice();
                    } else
                        sellingPrice = sizeDatas.get(i).getSellingPrice();
                }
            }
            // The saved amount is (unit price + options) × quantity; for example (80.00 + 20.00) ×
            // 3 = 300.00, saved as text.
            pref.edit().putString("CrossSellAmount", "" + ((sellingPrice + orderOptionAmount)
                    * Double.valueOf(Integer.parseInt(txtQuantity.getText().toString())))).apply();
            getActivity().onBackPressed();
            progressDialog.dismiss();
        } else {
            // Posts the order line straight to the server for a normal item.
            String url = "http://203.0.113.10:744/aPi/api/InsertOrderTempDetails?RestaurantId=1";
            Log.e("parameter of request", json.toString());
            asyncWebServiceLoader.getJsonRequest(Request.Method.POST, url, json, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        Log.e("result json request atc", object.toString());
                        if (object.getBoolean("Success")) {
                            JSONArray jsonArray = object.getJSONArray("Data");
                            JSONObject object1 = jsonArray.getJSONObject(0);
                            // The server's order id is saved in preferences and in the local
                            // database, so later lines join the same order.
                            edit.putInt("orderId", object1.getInt("OrderId"));
                            edit.commit();
                            int prepTime = object1.getInt("OrderPreparationTime");
                            dbHelper.addOrder(object1.getInt("OrderId"));
                            double sellingPrice = 0.0;
                            for (int i = 0; i < sizeDatas.size(); i++) {
                                if (itemUnitId == sizeDatas.get(i).getUnitId()) {
                                    sellingPrice = sizeDatas.get(i).getRevisedSellingPrice() != null ? sizeDatas.get(i).getRevisedSellingPrice() : sizeDatas.get(i).getSellingPrice();
                                }
                            }
                            Log.e("sizssse", String.valueOf(sizeID));
                            // The line total uses the same formula as the cross-sell amount, for
                            // example (150.00 + 0.00) × 2 = 300.00.
                            double total = (sellingPrice + orderOptionAmount) * Double.valueOf(Integer.parseInt(txtQuantity.getText().toString()));
                            Log.e("toal", "" + total);
                            // Updates the local cart totals that setActionBar's count reads from.
                            dbHelper.addQuantity(quantity, total, prepTime);
                            getActivity().onBackPressed();
                        } else {
                            // When Success is false the user is told to try again and the screen
                            // still closes.
                            Toast.displayMessage(getActivity(), "Try Again...!!!");
                            getActivity().onBackPressed();
                        }
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        // A bad response leaves the screen open so the user can press Add again.
                        e.printStackTrace();
                        Log.e("fail", e.toString());
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String result) {
                    Toast.displayMessage(getActivity(), "Try Again...!!!");
                    getActivity().onBackPressed();
                    progressDialog.dismiss();
                }
            });
        }
    }

    private JSONArray getJsonArray(HashMap<String, List<Integer>> map) {
        // Walks optionListDatas in order, looks up each group's choices by option name, and writes
        // one object per chosen value id. Groups with nothing stored are skipped, and each value's
        // price is added to orderOptionAmount.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < optionListDatas.size(); i++) {
            List<Integer> list = map.get(optionListDatas.get(i).getOptionName());

            if (list != null) {
                for (int optionValueId : list) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ItemOptionsValueId", optionValueId);
                        orderOptionAmount = orderOptionAmount + getAmount(optionValueId);
                        jsonArray.put(jsonObject);
                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonArray;
    }

    private double getAmount(int optionValueId) {
        // Scans optionValueDatas one by one; the last entry with that id wins, and an unknown id
        // adds 0.0.
        double get = 0.0;
        for (int i = 0; i < optionValueDatas.size(); i++) {
            if (optionValueId == optionValueDatas.get(i).getItemOptionValueId()) {
                get = optionValueDatas.get(i).getPrice();
            }
        }
        return get;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        // Handles the Add, minus, plus, more-units and dialog buttons in one place.
        switch (v.getId()) {
            case R.id.btnAddToCart:
                // Posts nothing until getValidation passes. If a cross-sell request is waiting, it
                // is posted first, and its success callback then calls addToCart.
                if (getValidation()) {
                    String fromCrosssell = pref.getString("fromCrosssell", "");
                    if (isCrossSellItem != 0 && !Utils.isEmpty(fromCrosssell)) {
                        addToCartOfCrossSell(fromCrosssell);
                    } else addToCart();
                }
                break;
            case R.id.imgMinus:
                // The progress dialog only flashes around this instant change; quantity never goes
                // below 1.
                progressDialog.show();
                if (quantity > 1) {
                    quantity--;
                    txtQuantity.setText(String.format("%d", quantity));
                }
                progressDialog.dismiss();
                break;
            case R.id.imgPlus:
                // Quantity stops at 25, and a further tap shows an error instead.
                if (quantity < 25) {
                    {
                        progressDialog.show();
                        quantity++;
                        txtQuantity.setText(String.format("%d", quantity));
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.displayError(getActivity(), "You Can not Add Quantity More than 25");
                }
                break;
            case R.id.imgMore:
                // Rebuilds radioGroup with one button per unit. The label is "name - price", or
                // "name (description) - price" when the description is not the text "null", and
                // the price is the revised one when present.
                radioGroup.removeAllViews();
                isMoreUnits = true;
                for (int i = 0; i < sizeDatas.size(); i++) {
                    AppCompatRadioButton rdbtn = new AppCompatRadioButton(getActivity());
                    rdbtn.setTextSize(16);
                    if (sizeDatas.get(i).getUnitDescription().equalsIgnoreCase("null")) {
                        if (sizeDatas.get(i).getRevisedSellingPrice() == null) {
                            rdbtn.setText(String.format("%s - %s", sizeDatas.get(i).getUnitName(), Utils.amountFormator(sizeDatas.get(i).getSellingPrice())));
                        } else {
                            rdbtn.setText(String.format("%s - %s", sizeDatas.get(i).getUnitName(), Utils.amountFormator(sizeDatas.get(i).getRevisedSellingPrice())));
                        }
                    } else {
                        if (sizeDatas.get(i).getRevisedSellingPrice() == null) {
                            rdbtn.setText(String.format("%s (%s) - %s", sizeDatas.get(i).getUnitName(), sizeDatas.get(i).getUnitDescription(),
                                    Utils.amountFormator(sizeDatas.get(i).getSellingPrice())));
                        } else {
                            rdbtn.setText(String.format("%s (%s) - %s", sizeDatas.get(i).getUnitName(), sizeDatas.get(i).getUnitDescription(),
                                    Utils.amountFormator(sizeDatas.get(i).getRevisedSellingPrice())));
                        }
                    }
                    // Each button's view id is the unit id, and the first button starts checked.
                    rdbtn.setId(sizeDatas.get(i).getUnitId());
                    if (i == 0) {
                        rdbtn.setChecked(true);
                    }
                    radioGroup.addView(rdbtn);
                }
                break;
            case R.id.btnOk:
                // Opens the same activity for the suggested item with fromCrosssell set to 1,
                // passing the prices and image that the dialog showed.
                startActivity(new Intent(getActivity(), CustomiseOrderActivity.class)
                        .putExtra("id", isCrossSellItem)
                        .putStringArrayListExtra("imagePath", new ArrayList<>(Collections.singletonList(ImagePath)))
                        .putExtra("name", itemName)
                        .putExtra("fromCrosssell", 1)
                        .putExtra("basePrice", txtItemBasePrice.getText().toString())
                        .putExtra("revisedPrice", txtItemPrice.getText().toString()));
                dialogIsCrossSell.dismiss();
                break;
            case R.id.btnCancel:
                dialogIsCrossSell.dismiss();
                break;
            default:
                break;
        }
    }

    private boolean getValidation() {
        // Checks each required group that the adapter shows, stops at the first group that fails
        // and shows the message in that row. With no adapter, or no required groups, it passes.
        if (adapter != null) {
            for (int i = 0; i < adapter.dataList.size(); i++) {
                OptionListData optionListData = adapter.dataList.get(i);

                if (optionListData.isRequired()) {
                    // For example, with minAllowed 2 and only 1 chosen, this first check fails.
                    if (optionListData.getMinSelected() < optionListData.getMinAllowed()) {
                        String error = "*Minimum number of selections allowed is " + optionListData.getMinAllowed() +
                                " in " + optionListData.getOptionName();
                        setError(i, error);
                        return false;
                    } else if (!optionListData.isAllowMultiple() && optionListData.getMinSelected() == 0) {
                        String error = "*Minimum number of selections allowed is " + optionListData.getMinAllowed() +
                                " in " + optionListData.getOptionName();
                        setError(i, error);
                        return false;
                    } else if (optionListData.getMinAllowed() == 0 && optionListData.getMinSelected() == 0) {
                        String error = "*Minimum number of selections allowed is " + optionListData.getMinAllowed() +
                                " in " + optionListData.getOptionName();
                        setError(i, error);
                        return false;
                    } else if (optionListData.getMinSelected() > optionListData.getMaxAllowed() && optionListData.getMaxAllowed() != 0) {
                        String error = "*Maximum number of selections allowed is " + optionListData.getMaxAllowed() +
                                " in " + optionListData.getOptionName();
                        setError(i, error);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void setError(int i, String error) {
        // Shows the message in that row's txtError and scrolls the list to the row.
        TextView errorView = recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtError);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.scrollToPosition(i);
        errorView.setText(error);
    }

    private void addToCartOfCrossSell(String fromCrosssell) {
        // Parses the saved cross-sell request and marks it as a cross-sell line, with RefDetailsId
        // set to the main item's id. Its quantity comes from that JSON; if parsing fails, an empty
        // object is posted and quantity stays 1.
        progressDialog.show();

        JSONObject json;
        int quantity = 1;
        try {
            json = new JSONObject(fromCrosssell);
            json.put("IsCrossSellItem", true);
            json.put("RefDetailsId", id);
            quantity = json.getInt("Quantity");
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        Log.e("request cross sell", json.toString());
        // An effectively final copy of the quantity, so the callback can use it.
        int finalQuantityCross = quantity;
        asyncWebServiceLoader.getJsonRequest(Request.Method.POST, "http://203.0.113.10:744/aPi/api/InsertOrderTempDetails?RestaurantId=1", json, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Log.e("result json atcocs", object.toString());
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");
                        JSONObject object1 = jsonArray.getJSONObject(0);
                        edit.putInt("orderId", object1.getInt("OrderId"));
                        edit.commit();
                        int prepTime = object1.getInt("OrderPreparationTime");
                        dbHelper.addOrder(object1.getInt("OrderId"));
                        // This amount was saved when the suggested item's screen ran addToCart.
                        double crossSellAmount = Double.parseDouble(pref.getString("CrossSellAmount", ""));
                        dbHelper.addQuantity(finalQuantityCross, crossSellAmount, prepTime);
                        // apply() updates the in-memory preferences at once, so addToCart below
                        // finds no waiting request and posts the main item as a normal line.
                        pref.edit().remove("fromCrosssell").apply();
                        pref.edit().remove("CrossSellAmount").apply();
                        progressDialog.dismiss();
                        addToCart();
                    } else {
                        Toast.displayMessage(getActivity(), "Try Again...!!!");
                        // Every failure path also clears the waiting request, so the next Add
                        // posts only the main item.
                        pref.edit().remove("fromCrosssell").apply();
                        pref.edit().remove("CrossSellAmount").apply();
                        progressDialog.dismiss();
                        getActivity().onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pref.edit().remove("fromCrosssell").apply();
                    pref.edit().remove("CrossSellAmount").apply();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String result) {
                Toast.displayMessage(getActivity(), "Try Again...!!!");
                pref.edit().remove("fromCrosssell").apply();
                pref.edit().remove("CrossSellAmount").apply();
                progressDialog.dismiss();
            }
        });
    }

    private void showCrossSellDialog() {
        // Builds a full-width dialog that cannot be dismissed by tapping outside it; getDialogData
        // shows it only after the suggested item loads.
        dialogIsCrossSell = new Dialog(getActivity());
        dialogIsCrossSell.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogIsCrossSell.setContentView(R.layout.dialog_is_cross_sell);
        dialogIsCrossSell.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogIsCrossSell.setCancelable(false);
        dialogIsCrossSell.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapDialogWidget();
    }

    private void mapDialogWidget() {
        // Binds the dialog's views; both buttons route to onClick.
        imgIsVeg = dialogIsCrossSell.findViewById(R.id.imgIsVeg);
        txtItemName = dialogIsCrossSell.findViewById(R.id.txtName);
        txtItemPrice = dialogIsCrossSell.findViewById(R.id.txtPrice);
        txtItemBasePrice = dialogIsCrossSell.findViewById(R.id.txtBasePrice);
        imgFood = dialogIsCrossSell.findViewById(R.id.imgFood);

        Button btnOk = dialogIsCrossSell.findViewById(R.id.btnOk);
        btnOk.setText("To Add Customize");

        Button btnCancel = dialogIsCrossSell.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        getDialogData();
    }

    private void getDialogData() {
        // Fetches the suggested item by its id to fill the dialog.
        progressDialog.show();
        String ITEMLIST_URL = "http://203.0.113.10:744/aPi/api/GetItemByItemId?itemId=" + isCrossSellItem;

        Log.e("cross-sell", "Cross-sell URL " + ITEMLIST_URL);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, ITEMLIST_URL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");
                        String imagePath1 = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every pass reads row 0, so all of these values come from the first
                            // row.
                            JSONObject jo = jsonArray.getJSONObject(0);
                            if (!jo.get("RevisedSellingPrice").toString().equalsIgnoreCase("null")) {

                                revisedSellingPrice = Utils.amountFormator(jo.getDouble("RevisedSellingPrice"));
                                itemPrice = Utils.amountFormator(jo.getDouble("ItemPrice"));
                            } else {
                                itemPrice = Utils.amountFormator(jo.getDouble("ItemPrice"));
                                // The text "null" marks that there is no revised price. This
                                // overwrites the field that getUnits displays, and onResume reads
                                // it again from the intent.
                                revisedSellingPrice = "null";
                            }

                            if (!jo.get("ImagePath").toString().equalsIgnoreCase("null")) {
                                ImagePath = jo.getString("ImagePath");
                            }
                            itemName = jo.getString("ItemName");
                            isVeg = jo.getBoolean("IsVegItem");
                            imagePath1 = jo.getString("ImagePath");
                        }
                        txtItemName.setText(itemName);

                        // With a revised price, both prices are shown and the base price is
                        // crossed out; otherwise only the base price is shown.
                        if (!revisedSellingPrice.equalsIgnoreCase("null")) {
                            txtItemPrice.setText(String.format("%s %s", CurrencyCode, revisedSellingPrice));
                            txtItemBasePrice.setPaintFlags(txtItemBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            txtItemBasePrice.setText(String.format("%s %s", CurrencyCode, itemPrice));
                        } else {
                            txtItemPrice.setVisibility(View.GONE);
                            txtItemBasePrice.setText(String.format("%s %s", CurrencyCode, itemPrice));
                        }

                        // "~" in the image path becomes the server's image base, and white is
                        // shown while the image loads or if it fails.
                        Picasso.with(getActivity()).load(imagePath1.replace("~", "http://203.0.113.10:744/aPP/"))
                                .placeholder(R.color.white)
                                .error(R.color.white)
                                .into(imgFood);
                        // The dialog appears only when Success is true.
                        dialogIsCrossSell.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                progressDialog.dismiss();
            }
        });
    }

    private void setRecyclerView(int optionID) {
        // Builds listDatas for one unit, starting with a fresh selection map. A group is kept when
        // any option value shares its master id and either belongs to that unit or has unit id -1,
        // meaning all units. For example, for unit 5, group 7 is kept if it has a value with unit
        // 5 or with unit -1.
        mapList = new HashMap<>();
        listDatas = new ArrayList<>();

        for (int i = 0; i < optionListDatas.size(); i++) {
            // Kept multi-choice groups also have their selected count reset to 0; single-choice
            // groups keep theirs.
            if (optionListDatas.get(i).isAllowMultiple()) {
                boolean isVisible = false;
                for (int k = 0; k < optionValueDatas.size(); k++) {
                    if (optionListDatas.get(i).getItemOptionsMasterId() == optionValueDatas.get(k).getItemOptionsMasterId()) {
                        if (optionID == optionValueDatas.get(k).getItemUnitId() || optionValueDatas.get(k).getItemUnitId() == -1) {
                            OptionListData data = optionListDatas.get(i);
                            data.setMinSelected(0);
                            optionListDatas.set(i, data);
                            isVisible = true;
                        }
                    }
                }
                if (isVisible)
                    listDatas.add(optionListDatas.get(i));
            } else {
                boolean isVisible = false;
                for (int k = 0; k < optionValueDatas.size(); k++) {
                    if (optionListDatas.get(i).getItemOptionsMasterId() == optionValueDatas.get(k).getItemOptionsMasterId()) {
                        if (optionID == optionValueDatas.get(k).getItemUnitId() || optionValueDatas.get(k).getItemUnitId() == -1) {
                            isVisible = true;
                        }
                    }
                }
                if (isVisible)
                    listDatas.add(optionListDatas.get(i));
            }
        }

        // The customize labels appear only when at least one group is shown.
        if (listDatas.size() > 0) {
            lblCustomize.setVisibility(View.VISIBLE);
            lblTxt.setVisibility(View.VISIBLE);
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the full value list and the unit id, and it reports choices back
        // through listener.
        adapter = new CustomizeOrderAdapter(getActivity(), listDatas, optionValueDatas, optionID, listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getItemUnitId(int id) {
        itemUnitId = id;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }
}
