/*
 * Shows the cart loaded from a web service, lets the user change item quantities or delete rows,
 * and checks the cart total against stored limits before opening checkout. onCreateView reads the
 * limits and delivery type from shared preferences, then mappingWidgets wires the views and calls
 * GetOrderDetails, which rebuilds myDataset and the adapter from the returned JSON. Plus, minus
 * and delete events from the adapter's listener go to IncreaseDecreaseItemQuantity or
 * deleteItemEntry; on success these update the local database through dbHelper, reload the cart,
 * and notify the hosting MainActivityBottomNavigation when isFromMenu is set. Both edit calls put
 * orderId into their URL, and orderId is only set by GetOrderDetails, so a load must run before
 * any edit.
 */
package com.norsatix.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.CheckOutDetailActivity;
import com.norsatix.MainActivityBottomNavigation;
import com.norsatix.R;
import com.norsatix.SelectLoginActivity;
import com.norsatix.adapters.CartAdapter;
import com.norsatix.data.CartData;
import com.norsatix.data.DBHelper;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener {
    /**
     * Starts null and is replaced by a new CartAdapter at the start of every GetOrderDetails call
     * and again for every row it parses.
     */
    private RecyclerView.Adapter mAdapter;
    public List<Integer> OrderDetailsIdList;
    private ScrollView cartScroll;
    private RecyclerView mRecyclerView;
    private List<CartData> myDataset;
    private TextView txtCartError, txtCartTotal;
    private SharedPreferences preferences;
    /**
     * Set from the SubTotal field of the parsed rows in GetOrderDetails and compared against the
     * min and max limits when the checkout button is pressed.
     */
    private double CartTotal;
    private int userId;
    /**
     * All three are read from the "Settings" preferences with a default of 0; the checkout checks
     * treat a MaxOrderAmount of 0 as no upper limit.
     */
    private float MaxOrderAmount,MinimumDeliveryAmount,MinimumTakoutAmount;
    /**
     * Read from dbHelper.getAllOrder() on each GetOrderDetails call and sent as the order id in
     * the load, delete and quantity URLs.
     */
    private int orderId;
    private String CurrencyCode;
    private MyCustomProgressDialog progressDialog;
    /**
     * 1 selects the delivery rules and button text; any other value selects the takeout rules.
     */
    private int DeliveryType;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Kept as a field so onClick can dismiss it when its cancel button, btn_signout_cancel, is
     * routed back to this fragment.
     */
    private Dialog DeleteItem;
    private DBHelper dbHelper;
    /**
     * Holds the most recent limit alert, so the shared onClick can dismiss it when btnOk is
     * pressed.
     */
    private Dialog dialogAlert;
    /**
     * Only set to true from the fragment arguments; when true, every cart change also calls
     * setDataChangeOfCart on the host activity, which is cast to MainActivityBottomNavigation.
     */
    private boolean isFromMenu=false;
    ImageView imgNoData;
    /**
     * Receives row events from CartAdapter, with position indexing myDataset; the size checks
     * ignore events that arrive while the list is empty, such as just after a reload has cleared
     * it.
     */
    private OnCartItemClickListener onCartItemClickListener = new OnCartItemClickListener() {
        @Override
        public void onPlusMinus(Boolean isPlus, int position) {
            if (myDataset.size() > 0) {
                if (isPlus) {
                    // Quantity is stored as a string and parsed on each press; a row already at 25
                    // shows an error instead of sending a request.
                    if (Integer.parseInt(myDataset.get(position).getQuantity()) < 25) {
                        // The unit price is derived from the row's subtotal, e.g. a subtotal of
                        // 30.0 for quantity "3" gives 10.0, which dbHelper uses to adjust its
                        // stored totals.
                        Double UnitRate = myDataset.get(position).getSubTotal() / Double.valueOf(myDataset.get(position).getQuantity());

                        IncreaseDecreaseItemQuantity(myDataset.get(position).getOrderDetailsId(), true, UnitRate);
                        if (isFromMenu)
                            ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();
                    } else {
                        Toast.displayError(getActivity(), getString(R.string.cantadd_morethan25));
                    }
                } else {

                    // Decreasing has no lower bound here; the server response and dbHelper decide
                    // what happens to a row at quantity 1.
                    Double UnitRate = myDataset.get(position).getSubTotal() / Double.valueOf(myDataset.get(position).getQuantity());
                    IncreaseDecreaseItemQuantity(myDataset.get(position).getOrderDetailsId(), false, UnitRate);
                    if(isFromMenu)
                        ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();
                }
            }
        }

        @Override
        public void onDelete(int position) {
            if (myDataset.size() > 0) {
                deleteItemDialog(position);
            }
        }
    };

    // allow vector drawables loaded from resources
    static {
        // Runs once when the class loads, so vector drawables set from resources work on older
        // platform versions before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Passes isFromMenu through the arguments bundle so it survives fragment re-creation;
     * mappingWidgets reads it back.
     */
    public static CartFragment newInstance(boolean isFromMenu){
        CartFragment fa=new CartFragment();
        Bundle b=new Bundle();
        b.putBoolean("isFromMenu",isFromMenu);
        fa.setArguments(b);
        return fa;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Read from its own preferences file; a missing value defaults to 1, the delivery path.
        DeliveryType = getActivity().getSharedPreferences("DeliveryType", Context.MODE_PRIVATE).getInt("DeliveryType", 1);

        MinimumDeliveryAmount = preferences.getFloat("MinimumDeliveryAmount", 0);
        MaxOrderAmount = preferences.getFloat("MaxOrderAmount", 0);
        MinimumTakoutAmount = preferences.getFloat("MinimumTakoutAmount", 0);
        CurrencyCode = preferences.getString("CurrencyCode", "");

        // Must run after the limits and CurrencyCode are read, because mappingWidgets starts the
        // cart load, whose callbacks format amounts with CurrencyCode.
        mappingWidgets(view);

        return view;
    }

    private void mappingWidgets(View view) {




        mRecyclerView = view.findViewById(R.id.checkoutRecycler);
        imgNoData=view.findViewById(R.id.imgNoData);
        // Reassigns preferences from "Settings" to "SilverSpoon"; after this point the field only
        // serves the user id read below.
        preferences = this.getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        // A stored id of 0, also the default when no id is saved, makes the checkout button open
        // the login dialog instead of checking limits.
        userId = (int) preferences.getLong("FrontUserId", 0);

        TextView txtAddItem = view.findViewById(R.id.txtAddItem);

        // Hides the add-item link when the host activity was started with isFromCart true, the
        // same extra showLoginDialog puts on its login intent.
        if (getActivity().getIntent().hasExtra("isFromCart")) {
            if (getActivity().getIntent().getBooleanExtra("isFromCart", false)) {
                txtAddItem.setVisibility(View.GONE);
            }
        }

        txtCartTotal = view.findViewById(R.id.txtCartTotal);

        txtCartError = view.findViewById(R.id.txtCartError);

        txtAddItem.setOnClickListener(this);

        Button btnGoToCheckOut = view.findViewById(R.id.btnGoToCheckOut);
        btnGoToCheckOut.setOnClickListener(this);

        if (DeliveryType == 1) {
            btnGoToCheckOut.setText(getString(R.string.choose_delivery_address));
        } else {
            btnGoToCheckOut.setText("Choose pickup location");
        }


        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(llm);
        // mAdapter is still null here; GetOrderDetails sets the real adapter once data arrives.
        mRecyclerView.setAdapter(mAdapter);
        cartScroll = view.findViewById(R.id.cartScroll);
        // The cart content stays hidden until the load callback finishes, whether it succeeds,
        // fails or hits a parse error.
        cartScroll.setVisibility(View.GONE);

        Utils.setVectorDrawable(btnGoToCheckOut, 2, getResources().getDrawable(R.drawable.arrow_white));
        dbHelper = new DBHelper(getActivity());
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);


        // Read before GetOrderDetails so the edit callbacks already know whether to notify the
        // host activity.
        if(getArguments()!=null){
            if(getArguments().containsKey("isFromMenu")){
                if(getArguments().getBoolean("isFromMenu",false)){
                    isFromMenu=getArguments().getBoolean("isFromMenu",false);
                }
            }
        }

        GetOrderDetails(); // get cart details

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtAddItem: // cart back press event
                getActivity().onBackPressed();
                break;

            case R.id.btnGoToCheckOut:
                Log.e("MaxDeliveryAmount", "" + MaxOrderAmount);
                Log.e("MinimumDeliveryAmount", "" + MinimumDeliveryAmount);

                // Example for delivery with MinimumDeliveryAmount 10, MaxOrderAmount 0 and
                // CartTotal 25: the combined check fails because 0 < 25, the minimum check passes,
                // and since MaxOrderAmount is 0 the checkout activity opens anyway.
                if (userId != 0) {
                    if (DeliveryType == 1) {

                        // Both bounds are inclusive, so a total equal to the minimum or maximum
                        // goes straight to checkout.
                        if (MinimumDeliveryAmount <= CartTotal && MaxOrderAmount >= CartTotal) {
                            txtCartError.setVisibility(View.GONE);

                            Intent i = new Intent(getActivity(), CheckOutDetailActivity.class);
                            getActivity().startActivity(i);
                            getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);

                        } else {
                            if (MinimumDeliveryAmount > CartTotal) {
                                txtCartError.setText(String.format("*Order must be more then %s %s", CurrencyCode, Utils.amountFormator(MinimumDeliveryAmount)));
                                showAlertDialog("*Order must be more then " + CurrencyCode + " " + Utils.amountFormator(MinimumDeliveryAmount));
                            } else if (MaxOrderAmount < CartTotal) {

                                // A zero maximum means no limit is configured, so the total is
                                // allowed through.
                                if (MaxOrderAmount == 0) {
                                    txtCartError.setVisibility(View.GONE);

                                    Intent j = new Intent(getActivity(), CheckOutDetailActivity.class);
                                    getActivity().startActivity(j);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                                } else {
                                    txtCartError.setText(String.format("*Order must be less then %s %s", CurrencyCode, Utils.amountFormator(MaxOrderAmount)));
                                    showAlertDialog("*Order must be less then " + CurrencyCode + " " + Utils.amountFormator(MaxOrderAmount));
                                }

                            } else {
                                txtCartError.setVisibility(View.GONE);

                                Intent i = new Intent(getActivity(), CheckOutDetailActivity.class);
                                getActivity().startActivity(i);
                                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                            }

                        }
                    } else {
                        // takeout
                        if (MinimumTakoutAmount > CartTotal) {
                            // Takeout checks MinimumTakoutAmount instead of the delivery minimum,
                            // and unlike the delivery branch it leaves txtCartError unchanged.
                            showAlertDialog("*Order must be more then " + CurrencyCode + " " + Utils.amountFormator(MinimumTakoutAmount));
                        } else {

                            // Same maximum rule as delivery: exceeding MaxOrderAmount only blocks
                            // checkout when the maximum is nonzero.
                            if (MaxOrderAmount < CartTotal) {

                                if (MaxOrderAmount == 0) {

                                    txtCartError.setVisibility(View.GONE);

                                    Intent j = new Intent(getActivity(), CheckOutDetailActivity.class);
                                    getActivity().startActivity(j);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                                } else {
                                    txtCartError.setText(String.format("*Order must be less then %s %s", CurrencyCode, Utils.amountFormator(MaxOrderAmount)));
                                    showAlertDialog("*Order must be less then " + CurrencyCode + " " + Utils.amountFormator(MaxOrderAmount));
                                }

                            } else {
                                txtCartError.setVisibility(View.GONE);

                                Intent i = new Intent(getActivity(), CheckOutDetailActivity.class);
                                getActivity().startActivity(i);
                                getActivity().overridePendingTransition(R.anim.enter, R.anim.no_anim);
                            }
                        }
                    }

                } else {
                    showLoginDialog();
                }


                break;

            // Routed here because mapAlertDialogWidget sets this fragment as the OK button's
            // listener.
            case R.id.btnOk:
                dialogAlert.dismiss();
                break;

            // Cancel button of the delete dialog; the confirm button has its own listener in
            // mapDialogWidgetDeleteItem.
            case R.id.btn_signout_cancel:
                DeleteItem.dismiss();
                break;
        }
    }


    /**
     * Each call builds a new dialog; its OK button closes it and starts SelectLoginActivity with
     * isFromCart true.
     */
    private void showLoginDialog() {

        final Dialog dialogLoginAlert = new Dialog(getActivity());
        dialogLoginAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoginAlert.setContentView(R.layout.dialog_login_alert);
        dialogLoginAlert.setCancelable(true);
        dialogLoginAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogLoginAlert.show();
        // The window is sized after show() so the dialog spans the full screen width with content
        // height.
        dialogLoginAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btn =  dialogLoginAlert.findViewById(R.id.btnOkDialog);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogLoginAlert.dismiss();

                startActivity(new Intent(getActivity(), SelectLoginActivity.class).putExtra("isFromCart", true));

            }
        });
    }

    /**
     * Replaces dialogAlert on every call, so only the newest alert is reachable through the field.
     */
    private void showAlertDialog(String msg) {
        dialogAlert = new Dialog(getActivity());
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlert.setContentView(R.layout.dialog_maxlimit);
        dialogAlert.setCancelable(true);
        dialogAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogAlert.show();

        dialogAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Fills in the message only after the dialog is shown and sized; the message text is not
        // built here but passed in by the checkout checks in onClick.
        mapAlertDialogWidget(msg);
    }

    private void mapAlertDialogWidget(String msg) {

        TextView txt_title = dialogAlert.findViewById(R.id.txtLimit);
        Button btn_Ok = dialogAlert.findViewById(R.id.btnOk);

        txt_title.setText(msg);

        btn_Ok.setOnClickListener(this);

    }

    /**
     * Shows the progress dialog, creates new lists so a repeated load never duplicates rows, then
     * requests the order and rebuilds the list from the response; every path of the callback
     * dismisses the progress dialog.
     */
    public void GetOrderDetails() {
        progressDialog.show(); // open custom progress dialog box
        // create fresh lists
        myDataset = new ArrayList<>();
        OrderDetailsIdList = new ArrayList<>();

        mAdapter = new CartAdapter(getActivity(), myDataset, onCartItemClickListener); // initialize cart adapter

        // fetch order id from local database
        orderId = dbHelper.getAllOrder();


        Log.e("orderIdGetOrderDetails:", "" + orderId);

        // Restaurant id is fixed at 1, and area and branch are sent as 0 with express delivery
        // off.
        String orderDetailsURL = "http://203.0.113.10:744/aPi/api/GetOrderDetails?orderId=" + orderId +
                "&restaurantId=1" +  // restaurant id is fixed
                "&areaId=0&branchid=0&IsExpressDelivery=false"; // webservice API

        // GET request with an empty parameter map; results arrive in the RequestCallback below.
        asyncWebServiceLoader.getStringResult(Request.Method.GET, orderDetailsURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("OrderList", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Data is read before Success, so a response without a Data array throws and
                    // ends in the catch block, not the empty-cart branch.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");

                    Boolean Success = jsonObject.getBoolean("Success");
                    if (Success) {
                        imgNoData.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Joins name and unit, e.g. ItemName "Tea" with ItemUnitName "Cup"
                            // gives "Tea (Cup)".
                            String itemName = jsonArray.getJSONObject(i).getString("ItemName") + " (" + jsonArray.getJSONObject(i).getString("ItemUnitName") + ")";// get item name and its unit name
                            String itemQuantity = jsonArray.getJSONObject(i).getString("Quantity"); // get item quantity
                            String itemPrice = Utils.amountFormator(jsonArray.getJSONObject(i).getDouble("Price")); // get item price
                            int orderDetailsId = jsonArray.getJSONObject(i).getInt("OrderDetailsId");
                            Log.e("OrderDetailsId", "" + orderDetailsId);


                            // CartTotal is overwritten on each row, so after the loop it holds the
                            // SubTotal of the last row; a zero or negative SubTotal is shown as
                            // 0.0.
                            if (jsonArray.getJSONObject(i).getDouble("SubTotal") > 0) {

                                CartTotal = jsonArray.getJSONObject(i).getDouble("SubTotal"); // cart subtotal amount
                            } else {
                                CartTotal = 0.0;
                            }

                            // The label is refreshed inside the loop, so it always shows the
                            // CartTotal value just computed.
                            txtCartTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(CartTotal))); // set text to cart subtotal amount

                            Boolean IsVegItem = jsonArray.getJSONObject(i).getBoolean("IsVegItem");
                            Boolean IsVegNonVegSpecific = jsonArray.getJSONObject(i).getBoolean("IsVegNonVegSpecific");
                            Double OrderOptionAmount = jsonArray.getJSONObject(i).getDouble("OrderOptionAmount");

                            String OptioInfo="";

                            // OrderItemOptionRecord is only used when present and an array; in
                            // every other case the row gets an empty option string.
                            if (jsonArray.getJSONObject(i).has("OrderItemOptionRecord")) {


                                if (jsonArray.getJSONObject(i).get("OrderItemOptionRecord") instanceof JSONArray) { // check instance for  json array


                                    if (jsonArray.getJSONObject(i).getJSONArray("OrderItemOptionRecord") != null) {


                                        JSONArray items = jsonArray.getJSONObject(i).getJSONArray("OrderItemOptionRecord");

                                        for (int j = 0; j < items.length(); j++) {
                                            // Each option adds "+ master - value - currency
                                            // price"; entries are joined with a comma and newline,
                                            // with nothing after the last one.
                                            OptioInfo += ("+ " + items.getJSONObject(j).getString("OptionMasterName") + " - " +
                                                    items.getJSONObject(j).getString("OptionValueName") + " - " + CurrencyCode +
                                                    Utils.amountFormator(items.getJSONObject(j).getDouble("ItemOptionPrice")) + (j < items.length() - 1 ? ",\n" : ""));
                                        }
                                    } else {
                                        OptioInfo = "";

                                    }
                                } else {
                                    OptioInfo = "";
                                }
                            } else {
                                OptioInfo = "";
                            }


                            // Row subtotal is (Price + OrderOptionAmount) * Quantity, e.g. price
                            // 5.0 with options 1.5 and quantity "2" gives 13.0; the onPlusMinus
                            // handler later divides this by the quantity to get the unit rate.
                            myDataset.add(new CartData(IsVegNonVegSpecific,IsVegItem, itemName, itemQuantity, "  x  " + itemPrice, (jsonArray.getJSONObject(i).getDouble("Price") + OrderOptionAmount) * Integer.parseInt(itemQuantity), OptioInfo, orderDetailsId)); // add item to recycler view data list
                            // A new adapter is set after each row is added, so the list is redrawn
                            // once per row.
                            mAdapter = new CartAdapter(getActivity(), myDataset, onCartItemClickListener); // loading data into views
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged(); // notify about data changes

                        }
                    } else {
                        // When the server reports no success the list is hidden and the empty-cart
                        // image and a zero total are shown.
                        OrderDetailsIdList.clear();
                        mRecyclerView.setVisibility(View.GONE);
                         imgNoData.setVisibility(View.VISIBLE);
                        txtCartTotal.setText(String.format("%s %s", CurrencyCode, Utils.amountFormator(0.0)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.displayError(getActivity(), "" + e);
                }
                // Runs after both the success and the parse-error paths, so the content is
                // revealed and the spinner closed either way.
                cartScroll.setVisibility(View.VISIBLE);
                progressDialog.dismiss(); // dismiss progress dialog

            }

            @Override
            public void onFailure(String result) {
                // On network failure the content is still shown, with whatever the list held
                // before this call began.
                cartScroll.setVisibility(View.VISIBLE);
                progressDialog.dismiss();

            }
        });


    }

    /**
     * Builds a confirmation dialog for the row at position; the row index is captured for the
     * confirm button's listener.
     */
    private void deleteItemDialog(final int position) {
        DeleteItem = new Dialog(getActivity());
        DeleteItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DeleteItem.setContentView(R.layout.dialog_signout);
        DeleteItem.setCancelable(true);


        DeleteItem.show();
        Window window = DeleteItem.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Wires the buttons only after show(), since findViewById on the dialog needs its content
        // view set.
        mapDialogWidgetDeleteItem(position);
    }

    private void mapDialogWidgetDeleteItem(final int position) {
        TextView txt_title =  DeleteItem.findViewById(R.id.txtTitle);
        txt_title.setText(R.string.wantto_deleteitem);
        Button btn_yes =  DeleteItem.findViewById(R.id.btn_signout);
        Button btn_no =  DeleteItem.findViewById(R.id.btn_signout_cancel);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the delete request and closes the dialog right away; the request's result
                // is handled in deleteItemEntry's callback.
                deleteItemEntry(position, v); // function to delete unwanted cart item
                DeleteItem.dismiss();
            }
        });
        btn_no.setOnClickListener(this);
    }

    /**
     * Sends the delete for one row, then on success updates dbHelper, reloads the cart and either
     * notifies the host or closes the activity when the cart is empty.
     */
    private void deleteItemEntry(final int position, final View v) {
        progressDialog.show();//open progress dialog


        Log.e("orderIdDeleteItemEntry", "" + orderId);
        // Uses the OrderDetailsId of the row at position, with restaurant id 1 and order type 0.
        String deleteorderDetailsURL = "http://203.0.113.10:744/aPi/api/DeleteOrderDetails?OrderDetailId=" +
                myDataset.get(position).getOrderDetailsId() +    // order details id for the perticular position
                "&restaurantid=1&orderid=" + orderId + "&ordertype=0"; // webservice API

        asyncWebServiceLoader.getStringResult(Request.Method.GET, deleteorderDetailsURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("deleteItemEntry:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean Success = jsonObject.getBoolean("Success");
                    if (Success) {


                        // With one row left the order id passed to dbHelper.deleteItem is 0;
                        // otherwise the first element of the response's Message array is used as
                        // the order id.
                        if (myDataset.size() == 1) {

                            dbHelper.deleteItem(Integer.parseInt(myDataset.get(position).getQuantity()), Double.valueOf(myDataset.get(position).getSubTotal()), 0);
                        } else {
                            int orderId = jsonObject.getJSONArray("Message").getInt(0);
                            dbHelper.deleteItem(Integer.parseInt(myDataset.get(position).getQuantity()), Double.valueOf(myDataset.get(position).getSubTotal()), orderId);
                        }
                        JSONArray msg = jsonObject.getJSONArray("Message");
                        for (int i = 0; i < msg.length(); i++) {
                            Log.e("msg", "" + msg.getString(i));

                        }


                        // Reloads the cart; the load runs asynchronously, so the quantity checks
                        // below read dbHelper, not the reloaded list.
                        GetOrderDetails(); // function to get updated order details

                        // The host is notified in both branches; only when the stored total
                        // quantity is zero and the fragment is not hosted from the menu is the
                        // activity finished.
                        if (dbHelper.getTotalQuantity() > 0) {
                            if(isFromMenu)
                            ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();
                        } else {

                            if(isFromMenu)
                            ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();

                            if (dbHelper.getTotalQuantity() <= 0) {

                                if (!isFromMenu) {
                                    getActivity().finish();
                                }
                            }
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.displayError(getActivity(), "" + e);
                    progressDialog.dismiss();
                    // v is the confirm button passed in from the dialog; it is re-enabled on both
                    // the error path and the normal path below.
                    v.setEnabled(true);
                }
                progressDialog.dismiss();
                v.setEnabled(true);
            }

            @Override
            public void onFailure(String result) {
                // On failure the server message is shown and no local data changes.
                Toast.displayError(getActivity(), "" + result);
                progressDialog.dismiss();

            }
        });
    }

    /**
     * Sends a plus or minus request for one row and, on success, applies the change to dbHelper
     * using the unit price computed by the listener.
     */
    public void IncreaseDecreaseItemQuantity(int orderDetailsId, final Boolean isIncrease, final double UnitPrice) {
        progressDialog.show();
        Log.e("OrderIdIncreaseDecrease", "" + orderId);
        // Restaurant id is fixed at 1; isIncrease is sent as the literal "true" or "false".
        String IncreaseDecreaseItemQuantityURL = "http://203.0.113.10:744/aPi/api/IncreaseDecreaseItemQuantity?restaurantId=1" +
                "&orderId=" + orderId + // restaurant id is fixed
                "&orderDetailsId=" + orderDetailsId + "&isIncrease=" + isIncrease; // webservice API to increase/decrease quantity of selected item

        asyncWebServiceLoader.getStringResult(Request.Method.GET, IncreaseDecreaseItemQuantityURL, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("IncreaseDecreaseItem:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean Success = jsonObject.getBoolean("Success");
                    if (Success) {
                        // Each Message element is read as an order id string and parsed to an int,
                        // so a non-numeric element ends the update with a NumberFormatException.
                        JSONArray msg = jsonObject.getJSONArray("Message");
                        for (int i = 0; i < msg.length(); i++) {
                            String orderId = msg.getString(i);
                            Log.e("msg", "" + orderId);
                            GetOrderDetails();

                            if (isIncrease) {
                                dbHelper.increaseItem(UnitPrice, Integer.parseInt(orderId));
                            } else {

                                // Decreasing when the stored total quantity is 1 passes 0 as the
                                // order id, the same rule deleteItemEntry uses for the last row.
                                if (dbHelper.getTotalQuantity() == 1) {
                                    dbHelper.decreaseItem(UnitPrice, 0);
                                } else {

                                    dbHelper.decreaseItem(UnitPrice, Integer.parseInt(orderId));
                                }

                            }

                        }


                        // Same follow-up as after a delete: notify the host when hosted from the
                        // menu, and finish the activity when the stored quantity reaches zero and
                        // it is not.
                        if (dbHelper.getTotalQuantity() > 0) {
                            if(isFromMenu)
                                ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();
                        } else {


                            if(isFromMenu)
                                ((MainActivityBottomNavigation)getActivity()).setDataChangeOfCart();

                            if (dbHelper.getTotalQuantity() <= 0) {

                                if (!isFromMenu) {
                                    getActivity().finish();
                                }
                            }
                        }


                    }


                } catch (JSONException e) {
                    // A parse error only logs and closes the spinner; the list and dbHelper keep
                    // their previous state.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(String result) {
                // On failure the error text is shown and neither the list nor dbHelper is changed.
                Toast.displayError(getActivity(), "" + result);
                progressDialog.dismiss();
            }
        });
    }
}
