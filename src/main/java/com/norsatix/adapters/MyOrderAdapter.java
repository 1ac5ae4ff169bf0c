/*
 * Shows a paged list of orders in a RecyclerView. Each row shows the order id, date, amount with
 * the stored currency code, a status label and a delivery time. That time is a live hh:mm:ss
 * countdown, a day count, a fixed text or hidden. The list may end with a blank footer item, added
 * by addLoadingFooter and tracked by isLoadingAdded, which getItemViewType turns into a progress
 * or retry row. Tapping retry on the footer clears the retry state and calls the pagination
 * callback. Tapping a row opens the order detail screen, and tapping delete passes the row's
 * position to the listener. The add, remove and clear helpers change the backing list and notify
 * the adapter once per item.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsatix.MyOrderDetailActivity;
import com.norsatix.R;
import com.norsatix.data.MyOrderData;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.PaginationAdapterCallback;
import com.norsatix.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnCartItemClickListener listener;
    private List<MyOrderData> dataList;
    private Context context;
    DecimalFormat formater = new DecimalFormat("0.00");
    /**
     * Holds the timer most recently started by any bind, across all rows; each row's own timer is
     * kept in its holder instead.
     */
    public CountDownTimer countDownTimer;
    private SharedPreferences preferences;
    /**
     * Remaining minutes of the order being bound; every bind overwrites it, so it only has meaning
     * inside onBindViewHolder.
     */
    private Long remaining_Minutes;
    private String differtime;
    /**
     * View-type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private PaginationAdapterCallback mCallback;
    /**
     * True while the last list item is the blank footer entry rather than a real order.
     */
    private boolean isLoadingAdded = false;
    /**
     * When true, the footer shows its error layout and message instead of the progress bar.
     */
    private boolean retryPageLoad = false;
    private String errorMsg;
    private boolean isAdmin;
    /**
     * Constructor of class
     *
     * @param context context
     * @param dataList list
     */
    public MyOrderAdapter(Context context, List<MyOrderData> dataList, Boolean isAdmin, OnCartItemClickListener listener, PaginationAdapterCallback mCallback) {
        // Keeps a reference to the caller's list, so the helpers below change that same list.
        this.context = context;
        this.dataList = dataList;
        this.isAdmin = isAdmin;
        this.listener = listener;
        this.mCallback = mCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ITEM and LOADING leaves this null; getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View view = inflater.inflate(R.layout.my_order_row, parent, false);
                viewHolder = new OrderRowHolder(view);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type switch, so the footer's blank entry is read here too, but it is
        // only used in the ITEM branch.
        final MyOrderData data = dataList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final MyOrderAdapter.OrderRowHolder orderRowHolder = (MyOrderAdapter.OrderRowHolder) holder;
                // A recycled holder may still run the timer of the order it showed before;
                // cancelling it first stops that timer from writing into this row.
                if (orderRowHolder.timer != null) {
                    orderRowHolder.timer.cancel();
                    orderRowHolder.timer = null;
                }
                // Read on every bind; it supplies the warning threshold and the currency code.
                preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                String orderStatus = "";
                String orderID = String.valueOf(data.getOrderId());
                int status = data.getOrderStatus();
                String orderDate = data.getOrderDate();
                // Server-supplied time text, shown as is for now-orders with status 0.
                String aDefault = data.getTimeRemaining();
                boolean orderingForNow = data.getOrderingForNow();
                double totalAmount = data.getTotalAmount();
                orderRowHolder.txtOrderId.setText(orderID);
                orderRowHolder.txtOrderDate.setText(orderDate);
                remaining_Minutes = data.getRemainingMinutes();

                Log.e("popopopopopop",String.valueOf(orderingForNow));
                // Orders at or below the stored warning threshold, in minutes, get red time text;
                // with no stored value the threshold is 1, so 1 minute left is red and 2 is not.
                // onFinish and the branches below may reset the colour.
                if(remaining_Minutes <= preferences.getInt("WarningOrderTime",1)){
                    orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.holo_red_dark));
                }else{
                    orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                }

                // Orders not for now always get a computed time display; orders for now get one
                // only when their status is nonzero.
                if(orderingForNow == false)
                {
                    // Whole days left: 2900 minutes gives 2 and shows "2 days", while 1000 minutes
                    // gives 0 and starts a countdown of 60,000,000 ms.
                    long day = remaining_Minutes/1440;

                    if(day < 1) {

                        long remainingMillis = TimeUnit.MINUTES.toMillis(remaining_Minutes);
                        // Zero minutes shows Expired at once instead of starting a timer.
                        if (data.getRemainingMinutes() != 0) {

                            // A new timer is started on every bind, and the field keeps only the
                            // latest one. Each holder keeps its own timer, which is cancelled
                            // when the holder is bound again.
                            countDownTimer = orderRowHolder.timer = new CountDownTimer(remainingMillis,
                                    1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Splits the remaining time into clock parts: 3,725,000 ms
                                    // gives 3725 s, 62 min and 1 h, and the modulo steps turn that
                                    // into 01:02:05. Hours wrap at 24, but the day check above
                                    // keeps the total under a day.
                                    Long serviceSeconds = millisUntilFinished / 1000;
                                    Long serviceMinutes = millisUntilFinished / (60 * 1000) % 60;
                                    Long serviceHours = millisUntilFinished / (60 * 60 * 1000) % 24;

                                    serviceSeconds = serviceSeconds % 60;
                                    serviceMinutes = serviceMinutes % 60;

                                    String seconds1= Long.toString(serviceSeconds);
                                    String minutes1= Long.toString(serviceMinutes);
                                    String hours1= Long.toString(serviceHours);

                                    if (serviceHours < 10) {
                                        // Adding the int 0 to a String concatenates, so a single
                                        // digit is padded to two, turning "5" into "05".
                                        hours1 = 0 + hours1;
                                    }

                                    if (serviceMinutes < 10) {
                                        minutes1 = 0 + minutes1;
                                    }
                                    if (serviceSeconds < 10) {
                                        seconds1 = 0 + seconds1;
                                    }
                                    orderRowHolder.txtDeliveryTime.setText(hours1+":"+minutes1+":"+seconds1);
                                }

                                @Override
                                public void onFinish() {
                                    // Replaces the last tick's text and resets the red warning
                                    // colour once the countdown reaches zero.
                                    orderRowHolder.txtDeliveryTime.setText("Expired");
                                    orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                                }
                            }.start();
                        } else {
                            orderRowHolder.txtDeliveryTime.setText("Expired");
                            orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                        }
                    }
                    else {
                        // Shows the whole-day count, such as "3 days", in the normal colour.
                        orderRowHolder.txtDeliveryTime.setText((int)day +" days");
                        orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                    }
                }
                else {
                    // A zero status skips the computed display and shows the server-supplied time
                    // text instead.
                    if(status != 0)
                    {
                        long day = remaining_Minutes/1440;
                        if(day < 1) {
                            long remainingMillis = TimeUnit.MINUTES.toMillis(remaining_Minutes);
                            if (data.getRemainingMinutes() != 0) {

                                // Same countdown as above; it is stored in the holder so the next
                                // bind of this holder cancels it.
                                countDownTimer = orderRowHolder.timer = new CountDownTimer(remainingMillis,
                                        1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        Long serviceSeconds = millisUntilFinished / 1000;
                                        Long serviceMinutes = millisUntilFinished / (60 * 1000) % 60;
                                        Long serviceHours = millisUntilFinished / (60 * 60 * 1000) % 24;

                                        serviceSeconds = serviceSeconds % 60;
                                        serviceMinutes = serviceMinutes % 60;

                                        String seconds1 = Long.toString(serviceSeconds);
                                        String minutes1 = Long.toString(serviceMinutes);
                                        String hours1 = Long.toString(serviceHours);

                                        if (serviceHours < 10) {
                                            hours1 = 0 + hours1;
                                        }

                                        if (serviceMinutes < 10) {
                                            minutes1 = 0 + minutes1;
                                        }
                                        if (serviceSeconds < 10) {
                                            seconds1 = 0 + seconds1;
                                        }
                                        orderRowHolder.txtDeliveryTime.setText(hours1 + ":" + minutes1 + ":" + seconds1);

                                    }

                                    @Override
                                    public void onFinish() {
                                        orderRowHolder.txtDeliveryTime.setText("Expired");
                                        orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                                    }
                                }.start();

                            } else {
                                orderRowHolder.txtDeliveryTime.setText("Expired");
                                orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                            }
                        }
                        else {
                            orderRowHolder.txtDeliveryTime.setText((int)day +" days");
                            orderRowHolder.txtDeliveryTime.setTextColor(ContextCompat.getColor(context, R.color.noti_first));
                        }
                    }
                    else {
                        orderRowHolder.txtDeliveryTime.setText(aDefault);
                    }
                }

                orderRowHolder.txtTotalOrderAmount.setText(Utils.amountFormator(totalAmount));

                // Empty when no currency code has been stored.
                String currencyCode = preferences.getString("CurrencyCode", "");
                orderRowHolder.rs19.setText(currencyCode);

                // The status codes map to display labels. Code 5 and unknown codes keep an empty
                // label, show the delete icon and leave the time views as the recycled holder last
                // set them.
                orderRowHolder.imgActionDelete.setVisibility(View.VISIBLE);
                if (status == 0) {
                    orderStatus = "Pending";
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.VISIBLE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    // Delivered orders need no countdown, so any timer started above is stopped
                    // before the fixed message is set.
                    if (orderRowHolder.timer != null) {
                        orderRowHolder.timer.cancel();
                        orderRowHolder.timer = null;
                    }
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Delivered";
                    orderRowHolder.txtDeliveryTime.setText(R.string.order_delivered_successfully);
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.VISIBLE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.VISIBLE);
                } else if (status == 2) {
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Cancelled";
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.GONE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.GONE);
                } else if (status == 3) {
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Refunded";
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.GONE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.GONE);
                } else if (status == 4) {
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Accepted";
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.VISIBLE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.VISIBLE);
                } else if (status == 6) {
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Delivery Picked";
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.VISIBLE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.VISIBLE);
                } else if (status == 7) {
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                    orderStatus = "Rejected";
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.GONE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.GONE);
                }

                // These checks run after the status branches and override their visibility. Order
                // type 2 hides the time views for any status. Otherwise statuses 2, 3 and 7 hide
                // them, and all others, including 5 and unknown codes, show them.
                if (data.getOrderType() == 2) {
                    orderRowHolder.txtDeliveryTime1.setVisibility(View.GONE);
                    orderRowHolder.txtDeliveryTime.setVisibility(View.GONE);
                } else {
                    if (status == 2 || status == 3 || status == 7){
                        orderRowHolder.txtDeliveryTime1.setVisibility(View.GONE);
                        orderRowHolder.txtDeliveryTime.setVisibility(View.GONE);
                    }else{
                        orderRowHolder.txtDeliveryTime1.setVisibility(View.VISIBLE);
                        orderRowHolder.txtDeliveryTime.setVisibility(View.VISIBLE);
                    }
                }

                orderRowHolder.txtOrderStatus.setText(orderStatus);



                // The position is read at click time, so a row that has moved since binding
                // reports its current place.
                orderRowHolder.imgActionDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDelete(orderRowHolder.getAdapterPosition());
                    }
                });
                // Admins never see the delete icon, nor does an order whose server time text is
                // Expired, whatever the status branch set.
                if (isAdmin || dataList.get(orderRowHolder.getAdapterPosition()).getTimeRemaining().equalsIgnoreCase("Expired"))
                    orderRowHolder.imgActionDelete.setVisibility(View.GONE);
                orderRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast below needs the adapter to have been built with an
                        // AppCompatActivity as its context; the detail screen is started for a
                        // result with request code 0.
                        Intent intent = new Intent(context, MyOrderDetailActivity.class);
                        intent.putExtra("orderid", dataList.get(orderRowHolder.getAdapterPosition()).getOrderId());
                        int orderType = dataList.get(orderRowHolder.getAdapterPosition()).getOrderType();
                        if (orderType == 2)
                            intent.putExtra("timeRemain", "");
                        else {
                            // status is the value captured at bind time, while the time text is
                            // read on click, so a running countdown passes its current hh:mm:ss.
                            if (status == 3 || status == 2 || status == 7)
                                intent.putExtra("timeRemain", "");
                            else
                                intent.putExtra("timeRemain", "" + orderRowHolder.txtDeliveryTime.getText());
                        }
                        ((AppCompatActivity) context).startActivityForResult(intent, 0);
                    }
                });
                break;

            case LOADING:
                MyOrderAdapter.LoadingVH loadingVH = (MyOrderAdapter.LoadingVH) holder;

                // Retry mode shows the error layout with the last stored message, or a generic one
                // if none was ever given.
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
        // Only the last position can be the footer, and only while isLoadingAdded is set; with 11
        // items including a footer, position 10 is LOADING.
        return (position == dataList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void add(MyOrderData data) {
        // Appends at the end and notifies one insertion.
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);
    }

    /**
     * Notifies once per item rather than once for a range.
     */
    public void addAll(List<MyOrderData> myOrderDatas) {
        for (MyOrderData myOrderData : myOrderDatas) {
            add(myOrderData);
        }
    }

    public void remove(MyOrderData myOrderData) {
        // indexOf matches by equals; an item not in the list is ignored.
        int position = dataList.indexOf(myOrderData);
        if (position > -1) {
            dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clears the footer flag first, then removes every entry, a footer included, one notified
        // removal at a time.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The footer is a blank MyOrderData appended as the last item, which getItemViewType
        // treats as the loading row.
        isLoadingAdded = true;
        add(new MyOrderData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes whatever item is last, so it expects addLoadingFooter to have added one; on an
        // empty list getItem(-1) throws.
        int position = dataList.size() - 1;
        MyOrderData item = getItem(position);

        if (item != null) {
            dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public MyOrderData getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Displays pagination retry footer view along with appropriate errorMsg
     *
     * @param show whether to show the retry footer
     * @param errorMsg to display if page load fails
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        // Refreshes only the last item, which is the footer while one is shown.
        retryPageLoad = show;
        notifyItemChanged(dataList.size() - 1);

        // A null message keeps the earlier one, so hiding retry with null does not erase it.
        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    public class OrderRowHolder extends RecyclerView.ViewHolder {
        private TextView txtOrderId, txtOrderDate, txtDeliveryTime, txtDeliveryTime1, txtTotalOrderAmount, rs19,txtOrderStatus;
        private ImageView imgActionDelete;
        /**
         * Countdown owned by this row; it is set when a timer starts and cancelled when the holder
         * is bound again or the order shows as delivered.
         */
        private CountDownTimer timer;

        public OrderRowHolder(View itemView) {
            super(itemView);

            txtOrderId = (TextView) itemView.findViewById(R.id.txtOrderId);
            txtOrderDate = (TextView) itemView.findViewById(R.id.txtOrderDate);
            txtDeliveryTime = (TextView) itemView.findViewById(R.id.txtDeliveryTime);
            txtDeliveryTime1 = (TextView) itemView.findViewById(R.id.txtDeliveryTime1);
            txtTotalOrderAmount = (TextView) itemView.findViewById(R.id.txtTotalOrderAmount);
            rs19 = (TextView) itemView.findViewById(R.id.rs19);
            txtOrderStatus = (TextView) itemView.findViewById(R.id.txtOrderStatus);
            imgActionDelete = (ImageView) itemView.findViewById(R.id.imgActionDelete);

        }
    }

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

            // The retry button and the whole error layout both start a retry.
            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    // Switches the footer back to its progress bar, then asks the pagination
                    // callback to load the page again.
                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }


}
