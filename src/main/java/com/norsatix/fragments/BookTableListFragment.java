/*
 * Shows the signed-in user's table bookings from a remote web service and lets the user book a new
 * table or cancel one. Each resume builds a fresh progress dialog and loader, then fetches
 * bookings into the shared `data` list and gives them to a new adapter. The adapter's delete
 * callback cancels the booking at that row and reloads the list. The floating button opens a
 * booking dialog that fetches branches into a searchable spinner, checks guest count and branch,
 * then posts the booking. onCreateView must run before onResume, because the request callbacks use
 * the views bound in mappingWidgets.
 */
package com.norsatix.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsatix.R;
import com.norsatix.adapters.BookTableAdapter;
import com.norsatix.data.BookTableData;
import com.norsatix.http.AsyncWebServiceLoader;
import com.norsatix.http.RequestCallback;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;
import com.norsatix.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTableListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = BookTableListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private BookTableAdapter adapter;
    private FloatingActionButton fabBookTable;
    /**
     * Rows behind the adapter. Each reload replaces this with a new list and hands it to a new
     * adapter once the response arrives; changeStatus indexes into it by adapter position.
     */
    private List<BookTableData> data;
    private Dialog dialogBookTable;
    private SharedPreferences preferences;
    private TextView txtNoOfGuest, txtErrorNoOfGuest, txtPreference, txtErrorPreference, txtDateTimeA, txtDateTime, txtErrorBranch, txtNoOfHours, txtErrorNoOfHours;
    private EditText edtNoOfGuest, edtPreference, edtNoOfHours;
    private Button btnBookTable;
    private MyCustomProgressDialog progressDialog;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private ConnectivityManager connectivityManager;
    private ArrayAdapter<String> branchAdapter;
    private SearchableSpinner spnRestaurantBranch;
    /**
     * Read from preferences as a long and narrowed to int; it is 0 when no id is stored, and it is
     * sent as both the booking owner and the cancelling user.
     */
    private int userId;
    /**
     * One map per branch with "Name" and "Id", in the same order as the spinner entries after the
     * placeholder, so spinner position p matches index p - 1 here.
     */
    private ArrayList<HashMap<String, String>> mapRestaurantBranchList;
    /**
     * Scratch values copied from a calendar just before a picker dialog is built.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private Calendar temp_Calender1;
    private String formattedTime;
    /**
     * Calendar behind the booking time: set one hour ahead when the dialog opens, then changed by
     * the time picker.
     */
    private Calendar c;
    private String time;
    /**
     * Date part of the label as month-day-year, without zero padding, written by setDateTime and
     * its picker callback.
     */
    private String date;
    private String formattedDate;
    private ImageView imgNoData;
    static {
        // Runs once when the class loads and lets vector drawables from resources be used in
        // widgets such as the compound drawables set below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both objects are rebuilt against the current activity before addCouponData, which needs
        // them to show the dialog and send the request.
        progressDialog = new MyCustomProgressDialog(getActivity());
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        // Reloads the bookings every time the fragment resumes, not only the first time.
        addCouponData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_table_list, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View view) {

        // Empty list so the adapter has rows to bind before the first response arrives.
        data = new ArrayList<BookTableData>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The list stays hidden until a response with at least one booking makes it visible.
        recyclerView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BookTableAdapter(getActivity(), data, listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        imgNoData = (ImageView) view.findViewById(R.id.imgNoData);
        imgNoData.setVisibility(View.GONE);

        fabBookTable = (FloatingActionButton) view.findViewById(R.id.fabBookTable);
        fabBookTable.setOnClickListener(this);
        preferences = getActivity().getSharedPreferences("SilverSpoon", Activity.MODE_PRIVATE);
        // A stored value outside the int range is truncated by the cast.
        userId = (int) preferences.getLong("FrontUserId", 0);
        Log.e("userid", "" + userId);
    }

    /**
     * Fetches the user's bookings with a GET and turns each element of "Data" into a
     * BookTableData. It then shows the list, or the no-data image when the array is empty, and
     * binds a new adapter to the result.
     */
    private void addCouponData() {
        data = new ArrayList<BookTableData>();
        // The query carries the user id from preferences and a restaurant id fixed at 1, the same
        // value the other requests use.
        String url = "http://203.0.113.10:744/aPi/api/GetTableBookingDetails?frontuserId=" + userId + "&restaurantid=" + 1;
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response", "" + response);

                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // When "Success" is false the list stays empty and only the dialog is
                    // dismissed; the list and image keep their previous visibility.
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                BookTableData bookTableData = new BookTableData();
                                bookTableData.setPreference(jsonObject.getString("Preference"));
                                // The guest count comes as an int and is stored as text, so 4
                                // becomes "4".
                                bookTableData.setNoOfGuest(""+jsonObject.getInt("NoOfGuest"));
                                bookTableData.setTableBookigId(jsonObject.getInt("TableBookigId"));
                                bookTableData.setBookingTime(jsonObject.getString("BookingTimeString"));
                                bookTableData.setExpiredstatus(jsonObject.getString("Expiredstatus"));
                                // Numeric status taken as it stands; the cancel request in
                                // changeStatus sends status 3.
                                bookTableData.setStatus(jsonObject.getInt("StatusEnum"));

                                data.add(bookTableData);

                                // Set inside the loop, so any non-empty array shows the list and
                                // hides the no-data image.
                                recyclerView.setVisibility(View.VISIBLE);
                                imgNoData.setVisibility(View.GONE);
                                progressDialog.dismiss();
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            imgNoData.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recyclerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
                // Runs after every parse outcome, so the adapter always gets the current list;
                // that list is empty when "Success" was false.
                adapter = new BookTableAdapter(getActivity(), data, listener);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String response) {
                // A failed request shows the list with its previous adapter and leaves the rows
                // unchanged.
                recyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the cart-item callback interface: onDelete cancels the booking at that position, and
     * onPlusMinus has no effect here.
     */
    private OnCartItemClickListener listener = new OnCartItemClickListener() {
        @Override
        public void onDelete(int position) {
            changeStatus(position);

        }

        @Override
        public void onPlusMinus(Boolean isPlus, int position) {
        }
    };

    /**
     * One handler serves the floating button in the fragment layout and the date field and book
     * button in the dialog layout, all registered with this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabBookTable:
                bookTableDialog();
                break;
            case R.id.txtDateTime:
                setDateTime();
                break;
            case R.id.btnBookTable:
                // The dialog closes only when validation passes; otherwise it stays open with its
                // error markers. bookTableApi reads the widget values at once, before dismiss
                // runs.
                if (validation()) {
                    bookTableApi();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnBookTable.getWindowToken(), 0);
                    dialogBookTable.dismiss();
                }
                break;
        }
    }

    /**
     * Builds a new dialog on every tap, so the widget fields are rebound to the new dialog's
     * views.
     */
    private void bookTableDialog() {
        dialogBookTable = new Dialog(getActivity());
        dialogBookTable.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBookTable.setContentView(R.layout.fragment_book_table);
        dialogBookTable.setCancelable(true);
        dialogBookTable.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogBookTable.show();
        // The window is set to full width and content height.
        dialogBookTable.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mapHelpDialogWidget();
    }

    /**
     * Binds the dialog widgets, sets the default booking time, adds live checks for the guest and
     * preference fields, and then starts the branch fetch.
     */
    private void mapHelpDialogWidget() {
        txtNoOfGuest = (TextView) dialogBookTable.findViewById(R.id.txtNoOfGuest);
        txtErrorNoOfGuest = (TextView) dialogBookTable.findViewById(R.id.txtErrorNoOfGuest);
        spnRestaurantBranch = (SearchableSpinner) dialogBookTable.findViewById(R.id.spnRestaurantBranch);
        spnRestaurantBranch.setOnItemSelectedListener(this);
        txtDateTimeA = (TextView) dialogBookTable.findViewById(R.id.txtDateTimeA);
        txtPreference = (TextView) dialogBookTable.findViewById(R.id.txtPreference);
        txtErrorPreference = (TextView) dialogBookTable.findViewById(R.id.txtErrorPreference);
        txtErrorBranch = (TextView) dialogBookTable.findViewById(R.id.txtErrorBranch);
        edtNoOfGuest = (EditText) dialogBookTable.findViewById(R.id.edtNoOfGuest);
        edtPreference = (EditText) dialogBookTable.findViewById(R.id.edtPreference);
        // On Done, focus is cleared and the keyboard hidden; returning false lets default action
        // handling continue.
        edtPreference.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edtPreference.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPreference.getWindowToken(), 0);
            }
            return false;
        });
        txtDateTime = (TextView) dialogBookTable.findViewById(R.id.txtDateTime);
        Utils.setVectorDrawable(edtNoOfGuest,0,getResources().getDrawable(R.drawable.ic_noguest));
        Utils.setVectorDrawable(txtDateTime,0,getResources().getDrawable(R.drawable.ic_date));
        btnBookTable = (Button) dialogBookTable.findViewById(R.id.btnBookTable);
        edtPreference.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtDateTime.setOnClickListener(this);
        btnBookTable.setOnClickListener(this);
        c = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        // Raises the 12-hour field by one; the lenient calendar carries into the next half-day, so
        // 11:30 becomes 12:30 in the afternoon. For example, at 14:20 the label shows the date,
        // then "15:20 PM".
        c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 1);
        formattedTime = df1.format(c.getTime());
        // The time is formatted as 24-hour HH:mm, and the AM/PM suffix comes from HOUR_OF_DAY, so
        // it is "AM" only before 12.
        txtDateTime.setText(String.format("%s %s", formattedTime, c.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM"));
        // Runs the same guest check as validation after every edit, so the error marker follows
        // the text as it is typed.
        edtNoOfGuest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (Utils.isEmpty(edtNoOfGuest.getText().toString())) {
                    txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                    edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, R.drawable.error, 0);
                    txtErrorNoOfGuest.setText(getString(R.string.empty_field));
                    txtErrorNoOfGuest.setVisibility(View.VISIBLE);
                } else {
                    int value = Integer.parseInt(edtNoOfGuest.getText().toString());
                    // Zero or negative counts such as "0" show error_noof_guests instead of the
                    // empty-field message.
                    if (value <= 0) {
                        edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, R.drawable.error, 0);
                        txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                        txtErrorNoOfGuest.setText(getString(R.string.error_noof_guests));
                        txtErrorNoOfGuest.setVisibility(View.VISIBLE);
                    } else {
                        edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, 0, 0);
                        txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                        txtErrorNoOfGuest.setVisibility(View.GONE);
                    }
                }

            }

        });

        // Any edit to the preference clears its error icon and message; validation itself never
        // sets them.
        edtPreference.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtPreference.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtPreference.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorPreference.setVisibility(View.GONE);

            }

        });
        // Called last, after the spinner is bound, because the response callback sets the
        // spinner's adapter.
        getRestaurantsBranch();
    }

    /**
     * Builds the spinner entries with the placeholder at index 0 followed by each branch name. The
     * id list is reset here so its order matches the spinner.
     */
    private void getRestaurantsBranch() {
        mapRestaurantBranchList = new ArrayList<HashMap<String, String>>();
        List spinnerArray = new ArrayList();
        spinnerArray.add("Select Restaurant Branch");
        String url = "http://203.0.113.10:744/aPi/api/GetBranchListByRestaurantId?restaurantId=" + 1;
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("ResponseRestBranch", response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("Name", jsonArray.getJSONObject(i).getString("LocationName"));
                            map.put("Id", "" + jsonArray.getJSONObject(i).getInt("RestaurantLocationId"));
                            spinnerArray.add(jsonArray.getJSONObject(i).getString("LocationName"));
                            mapRestaurantBranchList.add(map);
                        }
                        // The spinner gets the fetched entries only when "Success" is true; after
                        // a parse error or a failed request, the new dialog's spinner is left
                        // without them.
                        branchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerArray);
                        branchAdapter.setDropDownViewResource(R.layout.spinner_item);
                        spnRestaurantBranch.setAdapter(branchAdapter);
                        branchAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    } else {
                        // With no branches, the spinner holds only the placeholder and is
                        // disabled, so branch validation keeps failing.
                        addData("restaurantbranch", spnRestaurantBranch);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds a one-entry placeholder adapter for the key "restaurantbranch"; any other key gives
     * an empty adapter. The spinner is disabled either way.
     */
    private void addData(String regionspinner, Spinner spnRestaurantBranch) {
        List spinnerArray = new ArrayList();
        switch (regionspinner) {
            case "restaurantbranch":
                spinnerArray.add("Select Restaurant Branch");
                break;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerArray);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnRestaurantBranch.setAdapter(adapter);
        spnRestaurantBranch.setEnabled(false);
    }

    /**
     * Posts the form fields as request parameters, sending BookingTime as the label text exactly
     * as shown. On success it shows a message and reloads the list; otherwise it shows the first
     * entry of the "Message" array.
     */
    private void bookTableApi() {
        HashMap<String, String> map = new HashMap<>();
        map.put("NoOfGuest", edtNoOfGuest.getText().toString());
        map.put("Preference", edtPreference.getText().toString());
        map.put("BookingTime", txtDateTime.getText().toString());
        // spinner position 0 is the "Select Restaurant Branch" placeholder
        map.put("BranchId", mapRestaurantBranchList.get(spnRestaurantBranch.getSelectedItemPosition() - 1).get("Id"));
        map.put("RestaurantId", "1");
        // The booking's creator is the user id read from preferences.
        map.put("CreatedBy", "" + userId);
        Log.e("TableBookingData", map.toString());
        progressDialog.show();
        asyncWebServiceLoader.getStringResult(Request.Method.POST, "http://203.0.113.10:744/aPi/api/ManageTableBooking", map, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("BookTableResponse", response);

                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    if (object.getBoolean("Success")) {
                        JSONArray jsonArray = object.getJSONArray("Data");
                        Toast.displayError(getActivity(), "You have Successfully Booked Table");
                        addCouponData();
                    } else {
                        // A reply without a "Message" array throws and goes to the catch below,
                        // which shows no message.
                        JSONArray jsonArray = object.getJSONArray("Message");
                        String messgae = jsonArray.getString(0);
                        Toast.displayError(getActivity(), messgae);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // Runs after every parse outcome, so the dialog is dismissed even when no
                // exception was thrown.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Checks every field instead of stopping at the first failure, so all error markers update in
     * one pass. Returns true only for a positive guest count and a real branch; preference and
     * time are not checked.
     */
    private boolean validation() {
        boolean isvalid = true;
        if (Utils.isEmpty(edtNoOfGuest.getText().toString())) {
            isvalid = false;
            txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
            edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, R.drawable.error, 0);
            txtErrorNoOfGuest.setText(getString(R.string.empty_field));
            txtErrorNoOfGuest.setVisibility(View.VISIBLE);
        } else {
            // The text is parsed as a decimal int; a count of 0 or less fails.
            int value = Integer.parseInt(edtNoOfGuest.getText().toString());
            if (value <= 0) {
                isvalid = false;
                edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, R.drawable.error, 0);
                txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), R.color.holo_red_dark));
                txtErrorNoOfGuest.setText(getString(R.string.error_noof_guests));
                txtErrorNoOfGuest.setVisibility(View.VISIBLE);
            } else {
                edtNoOfGuest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_noguest, 0, 0, 0);
                txtNoOfGuest.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
                txtErrorNoOfGuest.setVisibility(View.GONE);
            }
        }
        // Position 0 is the placeholder, and -1 means nothing is selected; both count as missing.
        if (spnRestaurantBranch.getSelectedItemPosition() <= 0) {
            isvalid = false;
            spnRestaurantBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdown_error));
            txtErrorBranch.setVisibility(View.VISIBLE);
            txtErrorBranch.setText(getResources().getString(R.string.empty_field));
        } else {
            spnRestaurantBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorBranch.setVisibility(View.GONE);
        }
        return isvalid;
    }

    /**
     * Opens a date picker on today, with the minimum date set one second before now so earlier
     * days cannot be chosen. The date string is filled with today first, so setting only a time
     * still gives a full label.
     */
    private void setDateTime() {
        final Calendar dateTime = Calendar.getInstance();
        mYear = dateTime.get(Calendar.YEAR);
        mMonth = dateTime.get(Calendar.MONTH);
        mDay = dateTime.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the + 1: month index 2 and day 5 give "3-5-" followed
        // by the year.
        date = mMonth + 1 + "-" + mDay + "-" + mYear;
        // The callback updates only the date string and the local calendar, not c; the label
        // changes only when the time picker fires.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            date = monthOfYear + 1 + "-" + dayOfMonth + "-" + year;
            dateTime.set(Calendar.YEAR, year);
            dateTime.set(Calendar.MONTH, monthOfYear);
            dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        // Both dialogs open together, with the date dialog shown last.
        setTimePicker();
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker preset from c. The choice updates c's hour and minute, keeping
     * c's own day, and rewrites the label with the current date string.
     */
    private void setTimePicker() {
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        temp_Calender1 = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                (view, hourOfDay, minute) -> {
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    time = df.format(c.getTime());
                    // Picking 7:05 PM gives hourOfDay 19, so the label ends "19:05 PM"; 9:00 AM
                    // gives "09:00 AM".
                    txtDateTime.setText(String.format("%s %s %s", date, time, hourOfDay < 12 ? "AM" : "PM"));

                }, mHour, mMinute, false);

        timePickerDialog.show();
    }

    /**
     * Sends a GET for the booking at this adapter position with status 3 and the user id. On
     * success it reloads the list; on error, a bad reply or failure it shows "Try Again". The
     * position must be a valid index into data.
     */
    private void changeStatus(int position) {
        progressDialog.show();
        String url = "http://203.0.113.10:744/aPi/api/UpdateTableBookingStatus?tableBookingId=" + data.get(position).getTableBookigId() + "&status=" + 3 + "&userid=" + userId;
        Log.e("url cancel status", url);
        asyncWebServiceLoader.getStringResult(Request.Method.GET, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Response", "" + response);

                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    Boolean bool = object.getBoolean("Success");
                    if (bool) {
                        Toast.displayError(getActivity(), "Booked table Cancelled Successfully");
                        addCouponData();
                    } else {
                        Toast.displayError(getActivity(), "Try Again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.displayError(getActivity(), "Try Again");
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                Toast.displayError(getActivity(), "Try Again");
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking a real branch clears the branch error; picking the placeholder leaves the marker
        // as it was.
        if (position > 0) {
            spnRestaurantBranch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dropdownblack));
            txtErrorBranch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
