/*
 * A RecyclerView adapter that lists a user's saved addresses and lets the user edit or delete each
 * one from a popup menu on its row. Edit builds a dialog whose city and area spinners are filled
 * from web service lookups: the stored address sets the ids to preselect, a city choice loads its
 * areas, and a valid form is posted back. Delete asks for confirmation and then calls a delete
 * endpoint. The lookup methods share several fields: the spinners, the last fetched lists, the
 * selection index ifId, the match flag mainId and the stored ids. Each completed save or delete is
 * reported to the OnCartItemClickListener with the row position.
 */
package com.norsatix.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.R;
import com.norsatix.data.ProfileData;
import com.norsatix.data.StateModel;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance holds at most one edit dialog and one delete dialog at a time, because
 * their views are kept in fields that each new dialog overwrites.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileRowHolder> {
    private Context context;
    private List<ProfileData> dataList;
    /**
     * Shared by every request in the adapter, so a dismiss from one callback also hides the dialog
     * shown for another request.
     */
    private Dialog progressDialog;
    private Dialog dialogDeliveryAddress;
    private Button btnGpsLocation, btnCancel, btnSaveAddress;
    private EditText edtAddressOne, edtAddressTwo;
    /**
     * Each spinner's position 0 is a placeholder, so list index = spinner position - 1 wherever an
     * id is read back.
     */
    private SearchableSpinner spnCountry, spnState, spnCity, spnArea;
    private TextView txtAddressOneDialog, txtErrorAddressOneDialog, txtAddressTwoDialog, txtErrorAddressTwoDialog, txtErrorSpnCounttry, txtErrorSpnState, txtErrorSpnCity, txtErrorSpnArea, txtAddressOneDialogRed, txtAddressTwoDialogRed;
    private ScrollView scrollViewDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Unlike the id maps, this list keeps the placeholder at index 0, so it is indexed by the raw
     * state spinner position.
     */
    private List<StateModel> stateList;
    private long userId;
    /**
     * Each entry maps JSON fields to strings. Cities and areas use "Id" and "Name", states
     * "StateId" and "Name", countries "CountryId" and "CountryName".
     */
    private ArrayList<HashMap<String, String>> mapCountries, mapState, mapCity, mapArea;
    /**
     * The edit ids hold the stored address's city and area, taken from GetFrontUserAddress, and
     * let the loaders preselect those entries.
     */
    private int stateId, editCityId, editAreaId;
    private OnCartItemClickListener listener;
    private Dialog dialogDelete;
    private int editCountryId,editStateId;
    /**
     * Spinner index to select once a list has loaded. Each loader resets it to 0, the placeholder,
     * and sets it to match index + 1 when a stored id or name matches.
     */
    private int ifId = 0;
    private int cityId;
    /**
     * Names to match against fetched lists. They start empty and are never assigned here, so the
     * progress dialog and the "select manually" toasts in GetState and GetCity depend on them
     * becoming non-empty.
     */
    private String city = "", state = "";
    /**
     * Set to 1 when a fetched name matches city or state. The loader that warns about a missing
     * match clears it again.
     */
    private int mainId = 0;
    /**
     * The progress dialog and loader are built once here and reused, so every request in this
     * adapter shares the same progress UI.
     */
    public ProfileAdapter(Context context, List<ProfileData> dataList, OnCartItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        progressDialog = new MyCustomProgressDialog(context);
        asyncWebServiceLoader = new AsyncWebServiceLoader(context, progressDialog);
        this.listener = listener;
        // Reads the signed-in user's id from private preferences. If the key was never stored it
        // is 0, and that 0 is sent as CreatedBy on edit.
        userId = context.getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE).getLong("FrontUserId", 0);
    }

    @Override
    @NonNull
    public ProfileAdapter.ProfileRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        return new ProfileRowHolder(itemView);
    }
    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ProfileRowHolder holder, final int position) {
        holder.txtAddressLine1.setText(dataList.get(position).getAddressLine1());
        if (Utils.isEmpty(dataList.get(position).getAddressLine2())) {
            holder.txtAddressLine2.setVisibility(View.GONE);
        } else {
            holder.txtAddressLine2.setText(dataList.get(position).getAddressLine2());
            holder.txtAddressLine2.setVisibility(View.VISIBLE);
        }
        // Both branches set visibility explicitly, so a recycled holder never keeps the company
        // badge from a previous row.
        if(dataList.get(position).getCompanyAddress()){
            holder.txtCompanyAdress.setVisibility(View.VISIBLE);
        }
        else {
            holder.txtCompanyAdress.setVisibility(View.GONE);
        }
        holder.txtCity.setText(dataList.get(position).getCity());
        holder.txtState.setText(dataList.get(position).getState());
        holder.txtArea.setText(dataList.get(position).getArea());
        holder.txtCountry.setText(dataList.get(position).getCountry());
        // Only the imgDelete icon gets a listener. It opens the edit/delete menu instead of
        // deleting at once.
        holder.imgDelete.setOnClickListener(view -> onClick(position, view, holder));
    }
    /**
     * Dispatches on the clicked view's id. Any id other than imgDelete does nothing.
     */
    private void onClick(int position, View view, ProfileRowHolder holder) {
        switch (view.getId()) {
            case R.id.imgDelete:
                showPopupMenu(holder.imgDelete, position);
                break;
        }
    }
    /**
     * Builds the per-row menu from menu_profile. Edit always stays available, while delete can be
     * hidden by either rule below.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_profile, popup.getMenu());
        // The last remaining address and the company address cannot be deleted
        if(dataList.size()==1){
            popup.getMenu().findItem(R.id.action_delete).setVisible(false);
        }
        // Checked separately from the size rule, so a company address hides delete even when other
        // addresses exist.
        if(dataList.get(position).getCompanyAddress()){
            popup.getMenu().findItem(R.id.action_delete).setVisible(false);
        }
        // The listener gets the row position, so the chosen action operates on that list entry.
        popup.setOnMenuItemClickListener(new MenuProfileItemClickListener(position));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
    /**
     * Caches the row's views once per holder, so binding does not search the view tree again.
     * txtZipCode is looked up but not filled in onBindViewHolder.
     */
    class ProfileRowHolder extends RecyclerView.ViewHolder {
        TextView txtAddressLine1, txtCompanyAdress, txtAddressLine2, txtCity, txtArea, txtState, txtCountry, txtZipCode;
        ImageView imgDelete;

        ProfileRowHolder(View view) {
            super(view);
            txtAddressLine1 = view.findViewById(R.id.txtAddressLine1);
            txtCompanyAdress = view.findViewById(R.id.txtCompanyAdress);
            txtAddressLine2 = view.findViewById(R.id.txtAddressLine2);
            txtCity = view.findViewById(R.id.txtCity);
            txtArea = view.findViewById(R.id.txtArea);
            txtState = view.findViewById(R.id.txtState);
            txtCountry = view.findViewById(R.id.txtCountry);
            txtZipCode = view.findViewById(R.id.txtZipCode);
            imgDelete = view.findViewById(R.id.imgDelete);
        }
    }
    /**
     * Creates a fresh edit dialog on every call, replacing the field's previous dialog. It is full
     * width and as tall as its content.
     */
    private void showEditDialog(int position) {
        dialogDeliveryAddress = new Dialog(context);
        dialogDeliveryAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeliveryAddress.setContentView(R.layout.dialog_delivery_address);
        dialogDeliveryAddress.setCancelable(true);
        // The dialog animation comes from a style resource and is applied through the window
        // attributes before the dialog is shown.
        dialogDeliveryAddress.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogDeliveryAddress.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Wiring and showing happen in mapDialogWidget, which also starts the loads that fill the
        // form.
        mapDialogWidget(position);
    }
    /**
     * Finds the dialog's views, starts loading the stored address and the city list, and attaches
     * the listeners. The show() at the end happens right away, and the spinners fill in as
     * responses arrive.
     */
    private void mapDialogWidget(int position) {
        btnGpsLocation = dialogDeliveryAddress.findViewById(R.id.btnGpsLocation);
        // The GPS button is hidden in edit mode, so the address can only be typed or picked from
        // the spinners.
        btnGpsLocation.setVisibility(View.GONE);
        txtAddressOneDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialogRed);
        txtAddressTwoDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialogRed);
        txtAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialog);
        txtErrorAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressOneDialog);
        txtAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialog);
        txtErrorAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressTwoDialog);
        txtErrorSpnCounttry = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCounttry);
        txtErrorSpnState = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnState);
        txtErrorSpnCity = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCity);
        txtErrorSpnArea = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnArea);
        edtAddressOne = dialogDeliveryAddress.findViewById(R.id.edtAddressOneDialog);
        edtAddressTwo = dialogDeliveryAddress.findViewById(R.id.edtAddressTwoDialog);
        Utils.setVectorDrawable(edtAddressOne, 0, context.getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(edtAddressTwo, 0, context.getResources().getDrawable(R.drawable.address));
        Utils.setVectorDrawable(btnGpsLocation, 0, context.getResources().getDrawable(R.drawable.ic_action_location));
        btnCancel = dialogDeliveryAddress.findViewById(R.id.btnCancelDialog);
        btnSaveAddress = dialogDeliveryAddress.findViewById(R.id.btnSaveAddressDialog);
        spnCountry = dialogDeliveryAddress.findViewById(R.id.spnCountry);
            spnState = dialogDeliveryAddress.findViewById(R.id.spnState);
        spnCity = dialogDeliveryAddress.findViewById(R.id.spnCity);
        spnArea = dialogDeliveryAddress.findViewById(R.id.spnArea);
        scrollViewDialog = dialogDeliveryAddress.findViewById(R.id.scrollViewDialog);
        // Fetches the stored address. Its callback fills the text fields and the edit ids, then
        // reloads cities so the stored city can be preselected.
        GetFrontUserAddress(position);
        mapCountries = new ArrayList<>();
        spnCity.setEnabled(true);
        // Loads cities for state id 1 straight away. The stored address may not have arrived yet,
        // in which case editCityId still holds the previous value, 0 at first.
        GetCity(1);
        // Areas depend on a chosen city, so the area spinner starts with its placeholder and
        // disabled until the city listener loads areas.
        addData("area", spnArea);
        // Only a country position of 0 or below does anything: it reloads cities for state 1 and
        // resets areas. Any other choice is ignored.
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which is also what GetCountries selects when no
                // stored country matches.
                if (position <= 0) {
                    GetCity(1);
                    spnCity.setEnabled(true);
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A real state choice (position > 0) reloads cities, and selecting the placeholder resets
        // areas. The city request below still passes the fixed id 1, not the stateId chosen here.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    // stateList has the placeholder at index 0, so position maps directly. An
                    // entry with id 0 is treated as no choice.
                    if(stateList.get(position).getId() != 0){
                     stateId = stateList.get(position).getId();
                       Log.e("state id selected",""+stateId);
                       GetCity(1);
                       spnCity.setEnabled(true);
                       spnState.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));}
                       else {
                      Toast.displayMessage(context, "Please select State");
                         }
                }
                else {
                    addData("area", spnArea);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A city choice reads its id from mapCity and loads that city's areas. Choosing the
        // placeholder clears and disables the area spinner.
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    if (mapCity.size() > 0) {
                        spnCity.setEnabled(true);
                        // Spinner position 0 is the "Select City..." placeholder
                        cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected",""+cityId);
                        GetArea(cityId);
                        spnArea.setEnabled(true);
                        spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnCity.setVisibility(View.GONE);
                    }
                } else {
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only clears the area error styling. The chosen area's id is read later in
        // EditUserAddresses.
        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    if (mapArea.size() > 0) {
                        spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnArea.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Typing in the first address field clears its error icon and red label. The second field
        // has no watcher because it is optional.
        edtAddressOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
                txtErrorAddressOneDialog.setVisibility(View.GONE);
                txtAddressOneDialog.setVisibility(View.VISIBLE);
                txtAddressOneDialogRed.setVisibility(View.GONE);

            }
        });
        // Saving posts only after validation passes, and that validation guarantees the city and
        // area positions EditUserAddresses subtracts 1 from are at least 1.
        btnSaveAddress.setOnClickListener(view -> {
            if (validation()) {
                EditUserAddresses(position);
            }
        });
        // Cancel only dismisses the dialog. Nothing typed or selected is sent.
        btnCancel.setOnClickListener(view -> {
            dialogDeliveryAddress.dismiss();
        });
        dialogDeliveryAddress.show();
    }

    // Fills the spinner with a single placeholder entry and disables it
    private void addData(String name, Spinner spinner) {
        List<String> list = new ArrayList<>();
        switch (name) {
            case "city":
                list.add("Select City");
                break;
            case "state":
                list.add("Select State");
                break;
            case "area":
                list.add("Select Area");
                break;

        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setEnabled(false);
    }

    public boolean validation() {
        boolean validInput = true;

        if (Utils.isEmpty(edtAddressOne.getText().toString())) {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, R.drawable.error, 0);
            txtErrorAddressOneDialog.setVisibility(View.VISIBLE);
            txtErrorAddressOneDialog.setText(context.getResources().getString(R.string.empty_field));
            txtAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialogRed.setVisibility(View.VISIBLE);

            validInput = false;
        } else {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
            txtErrorAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialog.setVisibility(View.VISIBLE);
            txtAddressOneDialogRed.setVisibility(View.GONE);
        }
        // Position 0 is the placeholder and -1 means nothing selected. Both fail, and a disabled
        // placeholder-only spinner always fails.
        if (spnCity.getSelectedItemPosition() <= 0) {
            txtErrorSpnCity.setVisibility(View.VISIBLE);
            txtErrorSpnCity.setText(R.string.city_required);
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            validInput = false;
        } else {
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnCity.setVisibility(View.GONE);
        }
        // An area can only be picked after a city is chosen and GetArea has filled the spinner, so
        // this also fails while areas are still loading.
        if (spnArea.getSelectedItemPosition() <= 0) {
            txtErrorSpnArea.setVisibility(View.VISIBLE);
            txtErrorSpnArea.setText(R.string.area_required);
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            validInput = false;
        } else {
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnArea.setVisibility(View.GONE);
        }
        return validInput;
    }

    /**
     * Loads countries, records the spinner index of editCountryId, and fills spnCountry. Entries
     * are appended to mapCountries, which is cleared only when mapDialogWidget rebuilds it.
     */
    public void GetCountries() {
        ifId = 0;
        progressDialog.show();
        List<String> country = new ArrayList<>();
        country.add("Select County...");
        String url = "http://203.0.113.10:744/aPi/api/GetAllCountries?restaurantId=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("All Item Categories", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> value = new HashMap<>();
                        Log.e("CountryId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        // For example, if the stored country is the second entry (i = 1), ifId
                        // becomes 2, which is its spinner position after the placeholder.
                        if (editCountryId == jsonArray.getJSONObject(i).getInt("Id")){
                            ifId = i + 1;
                            Log.e("location",""+i);
                        }
                        value.put("CountryId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        value.put("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        country.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCountries.add(value);

                    }
                } catch (JSONException e) {
                    // Entries parsed before the error stay in the list, and the spinner below is
                    // still filled with them.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);

                }

                // Runs on success and after a parse error alike, so the spinner always gets at
                // least the placeholder.
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, country);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCountry.setAdapter(dataAdapter);
                // Passing false selects without animation. The selection can still reach
                // spnCountry's listener, which reloads cities when the placeholder is selected.
                spnCountry.setSelection(ifId,false);

            }

            @Override
            public void onFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Loads states for a country and fills spnState, preselecting by stored id or, when state is
     * set, by name. It also rebuilds mapState and stateList for the spinner listener.
     */
    public void GetState(int countryId) {
        ifId = 0;
        // The progress dialog is shown only when a state name is set to match, and every dismiss
        // below is guarded the same way.
        if(!state.equalsIgnoreCase("")){
        progressDialog.show();}
        mapState = new ArrayList<>();
        String url = "http://203.0.113.10:744/aPi/api/GetAllStates?countryId=" + countryId + "&restaurantid=1";
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("State list:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                       stateList = new ArrayList<>();
                       // The placeholder entry has id 0, so the spinner listener treats position 0
                       // and any id-0 entry as no state.
                       stateList.add(new StateModel( 0,"Select State...", null));
                       String states[] = new String[jsonArray.length()+ 1];
                       states[0] = "Select State...";
                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (editStateId == jsonArray.getJSONObject(i).getInt("Id")){
                            ifId = i + 1;
                            Log.e("location state",""+i);
                        }
                        HashMap<String, String> value = new HashMap<>();
                        Log.e("StateId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));

                        // A name match is checked after the id match, so when both hit different
                        // entries the later one in the array sets ifId.
                        if (state.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))){
                            ifId = i + 1;
                            mainId = 1;
                        }
                        value.put("StateId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        value.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        stateList.add(new StateModel(jsonArray.getJSONObject(i).getInt("Id"),jsonArray.getJSONObject(i).getString("Name"),jsonArray.getJSONObject(i).getString("Value")));
                        states[i+1] = jsonArray.getJSONObject(i).getString("Name");
                        mapState.add(value);
                        Log.e("mapstatevalue"," "+String.valueOf(mapState.get(i)));
                    }

                    dataAdapter = new ArrayAdapter<>(context,R.layout.spinner_item, states);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    spnState.setAdapter(dataAdapter);
                    // Selects the matched index without animation. ifId 0 leaves the placeholder
                    // selected.
                    spnState.setSelection(ifId,false);
                    dataAdapter.notifyDataSetChanged();
                    if(!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                    // Warns only when a state name was given and no fetched name matched it. On a
                    // match, or when no name was given, mainId is reset for the next lookup.
                    if (mainId == 0 && !state.equalsIgnoreCase("")){
                        Toast.displayError(context,"select state manually");

                    }
                    else {
                        mainId = 0;
                    }
                    // Copies the selected state's id into stateId, e.g. spinner position 2 reads
                    // mapState.get(1). Skipped when nothing beyond the placeholder is selected.
                    if(mapState.size()!=0 && spnState.getSelectedItemPosition() > 0) {
                        stateId = Integer.parseInt(mapState.get(spnState.getSelectedItemPosition() - 1).get("StateId"));
                    }
                    if(!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss(); }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!state.equalsIgnoreCase("")) {
                        progressDialog.dismiss(); }
                }
            }

            @Override
            public void onFailure(String result) {
                if(!state.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads cities for the given state id into mapCity and spnCity, preselecting editCityId or a
     * city name match. The stateId parameter only builds the URL and hides the field of the same
     * name.
     */
    public void GetCity(int stateId) {
        ifId = 0;
        // As in GetState, the progress dialog appears only when a city name is set to match.
        if(!city.equalsIgnoreCase("")){
        progressDialog.show();}
        mapCity = new ArrayList<>();

        String url = "http://203.0.113.10:744/aPi/api/GetAllCities?stateId=" + stateId + "&restaurantid=1";

        List<String> cities = new ArrayList<>();
        cities.add("Select City...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("City list:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // ifId is 1-based over the real entries because position 0 is the
                        // placeholder: a match at i = 0 selects position 1.
                        if (editCityId == jsonArray.getJSONObject(i).getInt("Id")){
                            ifId = i + 1;
                            Log.e("location city",""+i);
                        }
                        HashMap<String, String> value = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));

                        // A case-insensitive name match also sets mainId, which suppresses the
                        // "select city manually" toast below.
                        if (city.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("Name"))){
                            ifId = i + 1;
                            mainId = 1;
                        }
                        value.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        value.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        cities.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCity.add(value);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(!city.equalsIgnoreCase("")) {
                        progressDialog.dismiss();
                    }
                }
                // Rebuilt after the try, so a JSON error still leaves a spinner holding the
                // placeholder plus any cities parsed before the error.
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, cities);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCity.setAdapter(dataAdapter);
                // Selecting a real city here can reach spnCity's listener, which loads that city's
                // areas. This is how the stored area comes to be preselected.
                spnCity.setSelection(ifId,false);
                dataAdapter.notifyDataSetChanged();
                if(!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
                // Shows the warning only when a city name was given and not found. Otherwise
                // mainId is cleared, so a match here does not affect the next lookup.
                if (mainId == 0 && !city.equalsIgnoreCase("")){
                    Toast.displayError(context,"select city manually");

                }
                else {
                    mainId = 0;
                }

            }

            @Override
            public void onFailure(String result) {
                if(!city.equalsIgnoreCase("")) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the areas of one city into mapArea and spnArea, preselecting editAreaId. There is no
     * name matching here, and the progress dialog is not used.
     */
    public void GetArea(int cityId) {
        ifId = 0;
        mapArea = new ArrayList<>();
        String url = "http://203.0.113.10:744/aPi/api/GetAllAreas?cityId=" + cityId;
        List<String> areas = new ArrayList<>();
        areas.add("Select Area...");
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("Area list:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // For example, if the stored area is the first returned (i = 0), ifId is 1
                        // and that area is selected.
                        if (editAreaId == jsonArray.getJSONObject(i).getInt("Id")){
                            ifId = i + 1;
                            Log.e("location area",""+i);
                        }
                        HashMap<String, String> value = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        value.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        value.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        areas.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapArea.add(value);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    scrollViewDialog.setVisibility(View.VISIBLE);

                }
                dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, areas);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnArea.setAdapter(dataAdapter);
                spnArea.setSelection(ifId,false);
                // The dialog's scroll view is made visible once areas load, after a parse error,
                // and on failure, so the form is shown whatever the outcome.
                scrollViewDialog.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(String result) {
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the stored address for this row's customer id and copies it into the dialog. Nothing
     * happens on failure, so the fields stay empty.
     */
    public void GetFrontUserAddress(int position) {
        String url = "http://203.0.113.10:744/aPi/api/GetFrontUserAddress?frontEndCustomerId=" + dataList.get(position).getFrontEndCustomerId();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("GetFrontUserAddressURL:", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("Success")) {
                        // Only the first element of Data is used. An empty array throws
                        // JSONException, which is caught and logged.
                        JSONObject data = object.getJSONArray("Data").getJSONObject(0);
                        edtAddressOne.setText(data.getString("Address1"));
                        // A JSON null comes back from get() as an object whose string form is
                        // "null". That case leaves the second field empty instead of showing the
                        // word.
                        if (!data.get("Address2").toString().equalsIgnoreCase("null")) {
                            edtAddressTwo.setText(data.getString("Address2"));
                        } else {
                            edtAddressTwo.setText("");
                        }
                        // These ids are read by the loaders' match checks. They must be set before
                        // GetCity below so that its response can preselect the stored city.
                        editCountryId=data.getInt("CountryId");
                        editStateId=data.getInt("StateId");
                        editCityId = data.getInt("CityId");
                        editAreaId = data.getInt("AreaId");
                        spnCity.setEnabled(true);
                        // The city reload uses state id 1, the same fixed state the save sends.
                        GetCity(1);
                        // Runs right after GetCity is issued. It puts a placeholder in and
                        // disables the spinner until the city response replaces the adapter.
                        addData("city", spnCity);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Fills the country spinner with a single fixed, disabled entry, then loads the states of
     * country id 1 and enables the state spinner.
     */
    private void GetCountry() {
        List<String> country = new ArrayList<>();
        country.add("Uganda");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, country);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spnCountry.setAdapter(dataAdapter);
        spnCountry.setEnabled(false);
        GetState(1);
        spnState.setEnabled(true);
        spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
    }

    /**
     * Posts the edited address for this row's customer. City and area ids come from the last lists
     * fetched, at spinner position - 1.
     */
    private void EditUserAddresses(int position) {
        progressDialog.show();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("FrontEndCustomerId", "" + dataList.get(position).getFrontEndCustomerId());
        parms.put("Address1", edtAddressOne.getText().toString());
        parms.put("Address2", edtAddressTwo.getText().toString());
        // Phone is sent as a single space rather than omitted.
        parms.put("Phone", " ");
        // Country and state are not selectable here; fixed ids are sent
        parms.put("CountryId", "1");
        parms.put("StateId", "1");
        // Relies on validation() having confirmed both selections are above 0. Position 0 would
        // give index -1 here.
        parms.put("CityId", mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
        parms.put("AreaId", mapArea.get(spnArea.getSelectedItemPosition() - 1).get("Id"));
        parms.put("CreatedBy", String.valueOf(userId));
        Log.e("map", parms.toString());
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/ManageFrontUserProfile", parms, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", "onResponse: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("Message");
                    Log.e("response", message);
                    if (jsonObject.getBoolean("Success")) {
                        Toast.displayError(context, "Address Edited Successfully");
                        dialogDeliveryAddress.dismiss();
                        // After a successful edit the listener is told with true and the row
                        // position. The adapter does not change dataList itself.
                        listener.onPlusMinus(true, position);
                    } else {
                        Toast.displayError(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // Runs after the try, so the progress dialog closes on success, on a
                // server-reported failure and after a parse error.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Keeps the row position taken when the menu opened and routes edit and delete to their
     * dialogs. Both first check that the network is available.
     */
    private class MenuProfileItemClickListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        MenuProfileItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_edit:
                    if (!Utils.isOnline(context)) {
                        Toast.displayError(context, "No Network Available...!Try Later");
                    } else {
                        showEditDialog(position);
                    }
                    break;
                case R.id.action_delete:
                    if (!Utils.isOnline(context)) {
                        Toast.displayError(context, "No Network Available...!Try Later");
                    } else {
                        showDeleteDialog(position);
                    }
                    break;
            }
            // Returning false after handling reports the click as not consumed, for both actions.
            return false;
        }
    }

    /**
     * Reuses the cancel-order layout with its message text replaced. The layout is set before the
     * window size.
     */
    private void showDeleteDialog(int position) {
        dialogDelete = new Dialog(context);
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_cancel_order);
        dialogDelete.setCancelable(true);
        dialogDelete.show();
        dialogDelete.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = dialogDelete.findViewById(R.id.message);
        txtMessage.setText("Do You Really Want to Delete your Address?");
        Button btnOk = dialogDelete.findViewById(R.id.btnOk);
        Button btnCancel = dialogDelete.findViewById(R.id.btnCancel);
        // Starts the delete request, then closes the confirmation at once. The result shows as a
        // toast and through the listener.
        btnOk.setOnClickListener(view -> {
           deleteAddress(position);
            dialogDelete.dismiss();
        });
        btnCancel.setOnClickListener(view -> dialogDelete.dismiss());
    }

    /**
     * Deletes by the row's customer id, looked up in dataList at the given position. Despite its
     * name, the parameter is that position, not an address id.
     */
    private void deleteAddress(int id) {
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/DeleteFrontUserAddress?frontEndCustomerId=" + dataList.get(id).getFrontEndCustomerId();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("response", "onResponse: " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("Message");
                    Log.e("response", message);
                    if (object.getBoolean("Success")) {
                        Toast.displayError(context, "Address Deleted Successfully");
                        // As with edit, a successful delete only reports to the listener. The list
                        // is not changed here, so removing the row is up to the listener.
                        listener.onPlusMinus(true, id);
                    } else {
                        Toast.displayError(context, "Try Agin");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String result) {
                Toast.displayError(context, "Try Agin");
                progressDialog.dismiss();

            }
        });
    }
}
