/*
 * Feeds an order list in a RecyclerView where each entry is an order row, and an optional last
 * entry is a paging footer. The host adds pages through add or addAll and brackets each load with
 * addLoadingFooter and removeLoadingFooter. getItemViewType treats the last list entry as the
 * footer only while isLoadingAdded is set. Each order row shows customer, contact, area and times,
 * is tinted by read state, and for some status codes runs its own countdown that rewrites the
 * remaining-time text every minute. The footer switches between a spinner and a retry message
 * through showRetry, and a tap on it hands control back to the PaginationAdapterCallback.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norsatix.MyOrderDetailActivity;
import com.norsatix.R;
import com.norsatix.data.MyOrderData;
import com.norsatix.utils.PaginationAdapterCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OrderAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Points at whichever row timer was started most recently by any bind; each row also keeps its
     * own in OrderRowHolder.rowTimer, and that one is cancelled on rebind.
     */
    public CountDownTimer countDownTimer;
    private SharedPreferences preferences;
    /**
     * Scratch value shared by every bind; it holds the current row's remaining minutes only
     * between reading and formatting them.
     */
    private Long remaining_Minutes;
    private Context context;
    private List<MyOrderData> dataList;
    private PaginationAdapterCallback mCallback;
    /**
     * Name of the SharedPreferences file that holds the warning threshold read during binding.
     */
    private String BasicSettings = "Settings";

    /**
     * Message shown by the footer in retry mode; it is kept across calls when showRetry receives
     * null.
     */
    private String errorMsg;

    /**
     * View types returned by getItemViewType; only these two are produced, so onCreateViewHolder
     * never meets another value.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Footer state: retryPageLoad picks the error layout over the spinner, and isLoadingAdded
     * marks that the last list entry is the placeholder footer.
     */
    private boolean retryPageLoad = false;
    private boolean isLoadingAdded = false;

    /**
     * The list is used as given, so the add and remove helpers change the caller's list, and each
     * one fires the matching notify call.
     */
    public OrderAdminAdapter(Context context, List<MyOrderData> dataList, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.dataList = dataList;
        this.mCallback = mCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType does
        // not return.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1;
        switch (viewType) {
            case ITEM:
                v1 = inflater.inflate(R.layout.row_admin_orders, parent, false);
                viewHolder = new OrderRowHolder(v1);
                break;
            case LOADING:
                v1 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                final OrderRowHolder orderRowHolder = (OrderRowHolder) holder;


                // Read again on every bind, so the warning threshold follows the currently stored
                // value.
                preferences = context.getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);

                orderRowHolder.txtCustomerName.setText(dataList.get(position).getCustomerName());
                orderRowHolder.txtContactNo.setText(dataList.get(position).getPhone());

                orderRowHolder.txtAreaName.setText(dataList.get(position).getLocationName());
                orderRowHolder.txtOrderTime.setText(dataList.get(position).getOrderDate());

                // Holders are recycled and may keep a previous order's visibility, so the
                // remaining-time row is shown and the expired row hidden first; the status checks
                // below then hide or reveal them.
                orderRowHolder.trRemainTime.setVisibility(View.VISIBLE);
                orderRowHolder.txtRemainingTime.setText(dataList.get(position).getTimeRemaining());
                // A recycled holder may still own a running timer from the order it showed before;
                // cancelling it stops that timer from writing another order's countdown into this
                // row.
                if (orderRowHolder.rowTimer != null) {
                    orderRowHolder.rowTimer.cancel();
                    orderRowHolder.rowTimer = null;
                }
                orderRowHolder.trExpired.setVisibility(View.GONE);


                // Read orders get a different table background from unread ones, which use
                // #ffffff.
                if (dataList.get(position).getRead()) {
                    orderRowHolder.tableDetail.setBackgroundColor(Color.parseColor("#DCDCDC"));
                } else {
                    orderRowHolder.tableDetail.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                // Only status 4 shows the accepted-time row; every other status hides it.
                if (dataList.get(position).getOrderStatus() == 4) {
                    orderRowHolder.trAcceptTime.setVisibility(View.VISIBLE);
                    orderRowHolder.txtAcceptedTime.setText(dataList.get(position).getAcceptedDate());
                } else {
                    orderRowHolder.trAcceptTime.setVisibility(View.GONE);
                }
                // For these statuses the remaining time row is hidden
                if (dataList.get(position).getOrderStatus() == 1 || dataList.get(position).getOrderStatus() == 2
                        || dataList.get(position).getOrderStatus() == 3 || dataList.get(position).getOrderStatus() == 7) {
                    orderRowHolder.trRemainTime.setVisibility(View.GONE);
                }

                // For these statuses the remaining time is shown and counted down
                if (dataList.get(position).getOrderStatus() == 0
                        || dataList.get(position).getOrderStatus() == 4 || dataList.get(position).getOrderStatus() == 5 || dataList.get(position).getOrderStatus() == 6) {
                    // A remaining-time text of Expired, in any case, shows the expired row and
                    // uses the noti_first colour without starting a timer.
                    if (dataList.get(position).getTimeRemaining().equalsIgnoreCase("Expired")) {
                        orderRowHolder.trExpired.setVisibility(View.VISIBLE);
                        orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));

                    } else {
                        remaining_Minutes = dataList.get(position).getRemainingMinutes();
                        // Rows at or under the stored WarningOrderTime minutes are coloured
                        // holo_red_dark. With no stored value the threshold is 1, so 1 minute
                        // turns red and 2 does not.
                        if (remaining_Minutes <= preferences.getInt("WarningOrderTime", 1)) {
                            orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.holo_red_dark));
                        } else {
                            orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                        }
                        // Integer division to whole days: 1500 minutes gives 25 hours, then 1 day,
                        // so the days branch shows 1 days. 90 minutes gives 0 days and starts a
                        // timer.
                        Long lday = remaining_Minutes / 60 / 24;
                        if (lday < 1) {
                            Long rem_timeEpoch = TimeUnit.MINUTES.toMillis(remaining_Minutes);
                            Log.e("Remaining Time", "Rem Time in Millisec" + rem_timeEpoch);
                            // Zero minutes shows Expired at once instead of starting a timer with
                            // no duration.
                            if (dataList.get(position).getRemainingMinutes() != 0) {
                                // Counts down in one-minute steps; the timer is stored on the
                                // holder so a later bind of that holder can cancel it.
                                countDownTimer = orderRowHolder.rowTimer = new CountDownTimer(rem_timeEpoch, 60000) {
                                    public void onTick(long millisUntilFinished) {
                                        Log.e("Milli until finish", "onTick:" + millisUntilFinished);
                                        // A tick reporting 5,400,000 ms gives 5400 s, 90 min, hour
                                        // 1 and min 30, shown as 01:30. Hours stay under 24
                                        // because this branch only runs for less than one day.
                                        Long seconds = millisUntilFinished / 1000;
                                        Long minutes = seconds / 60;
                                        Long hour = minutes / 60;
                                        Long sec = seconds % 60;
                                        Log.e("OrderAdminAdapter", "onTick: " + minutes % 60);
                                        Long min = minutes % 60;//mints reminder

                                        String  realHour=Long.toString(hour);
                                        String  realMin=Long.toString(min);

                                        // Pads single digits so each field has at least two
                                        // digits, e.g. 5 becomes 05.
                                        if(hour<10){
                                            realHour="0"+realHour;
                                        }
                                        if(min<10){
                                            realMin="0"+realMin;
                                        }
                                        orderRowHolder.txtRemainingTime.setText(realHour+":" +  realMin);
                                        Log.e("OrderAdminAdapter", "onTick: " +min);
                                    }

                                    // When the countdown runs out, the row switches to Expired and
                                    // the noti_first colour, matching the static expired case.
                                    public void onFinish() {
                                        orderRowHolder.txtRemainingTime.setText("Expired");
                                        orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                                    }
                                }.start();
                            } else {
                                orderRowHolder.txtRemainingTime.setText("Expired");
                                orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                            }
                        } else {
                            // A day or more shows only the whole-day count and no countdown, so
                            // the text does not change until the row is bound again.
                            int day=(int) (remaining_Minutes / 60 / 24);
                            orderRowHolder.txtRemainingTime.setText(day + " days");
                            orderRowHolder.txtRemainingTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                        }
                    }
                }

                // position is fixed at bind time, so a tap opens the order that was at that index
                // when the row was bound. context must be an AppCompatActivity for the cast to
                // work. The detail screen gets the order id and the remaining-time text, and its
                // result returns with request code 0.
                orderRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MyOrderDetailActivity.class);
                        intent.putExtra("orderid", dataList.get(position).getOrderId());
                        intent.putExtra("timeRemain", dataList.get(position).getTimeRemaining());
                        ((AppCompatActivity) context).startActivityForResult(intent, 0);
                    }
                });


                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;

                // In retry mode the footer shows the error layout with errorMsg, or the generic
                // unknown-error string when no message has been set.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);

                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    context.getString(R.string.error_msg_unknown));

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while isLoadingAdded is true. The
        // placeholder must therefore stay last: remove the footer before appending the next page.
        return (position == dataList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
	   Helpers
	   _________________________________________________________________________________________________
	*/

    /**
     * Show or hide the retry state of the loading footer
     */
    public void showRetry(boolean retryPageLoad, @Nullable String errorMsg) {
        // Rebinds only the last position, which holds the footer while it is shown; a null message
        // leaves the earlier one in place.
        this.retryPageLoad = retryPageLoad;
        notifyItemChanged(dataList.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Add an item
     */
    public void add(MyOrderData itemList) {
        // Appends and notifies for the new last index; addAll repeats this for each item, so each
        // insert gets its own notification.
        dataList.add(itemList);
        notifyItemInserted(dataList.size() - 1);

    }

    /**
     * Add a list of items
     */
    public void addAll(List<MyOrderData> itemList) {
        for (MyOrderData itemData : itemList) {
            add(itemData);
        }
    }

    /**
     * Remove
     */
    public void remove(MyOrderData itemList) {
        // Finds the first entry equal to the argument. A missing entry leaves the list unchanged,
        // and with duplicates only the first one is removed.
        int position = dataList.indexOf(itemList);
        if (position > -1) {
            dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clear
     */
    public void clear() {
        // Clears the footer flag first, so no later view-type lookup treats a leftover last entry
        // as the footer. It then removes entries from the front one at a time, notifying each
        // removal; an empty list skips the loop.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * is Empty
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Add the loading footer
     */
    public void addLoadingFooter() {
        // Appends an empty MyOrderData as the placeholder that getItemViewType reports as LOADING.
        isLoadingAdded = true;
        add(new MyOrderData());

    }

    /**
     * Remove the loading footer
     */
    public void removeLoadingFooter() {
        // Removes whatever entry is last, after clearing the flag, so it must only be called while
        // the placeholder is still the last entry.
        isLoadingAdded = false;

        int position = dataList.size() - 1;
        MyOrderData itemData = getItem(position);

        if (itemData != null) {
            dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Get
     */
    private MyOrderData getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Caches one order row's views plus the countdown currently driving its remaining-time text,
     * so a rebind can stop the old timer.
     */
    public class OrderRowHolder extends RecyclerView.ViewHolder {

        private TextView txtCustomerName, txtContactNo, txtAreaName, txtAcceptedTime, txtRemainingTime, txtOrderRowStatus, txtOrderTime;
        private TableRow trExpired, trAcceptTime, trRemainTime;
        private TableLayout tableDetail;
        private CountDownTimer rowTimer;

        public OrderRowHolder(View itemView) {
            super(itemView);
            this.txtCustomerName = itemView.findViewById(R.id.txtCustomerName);
            this.txtContactNo = itemView.findViewById(R.id.txtContactNo);
            this.txtAreaName = itemView.findViewById(R.id.txtAreaName);
            this.txtAcceptedTime = itemView.findViewById(R.id.txtAcceptedTime);
            this.txtRemainingTime = itemView.findViewById(R.id.txtRemainingTime);
            this.txtOrderRowStatus = itemView.findViewById(R.id.txtOrderRowStatus);
            this.txtOrderTime = itemView.findViewById(R.id.txtOrderTime);
            this.trExpired = itemView.findViewById(R.id.trExpired);
            this.trAcceptTime = itemView.findViewById(R.id.trAcceptTime);
            this.trRemainTime = itemView.findViewById(R.id.trRemainTime);
            this.tableDetail = itemView.findViewById(R.id.tableDetail);

        }
    }

    /**
     * Footer holder; the retry button and the whole error layout both lead to the same retry path.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);

            mProgressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageButton) itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    // Switches the footer back to the spinner before asking the callback to load
                    // the page again.
                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }
}
