/*
 * Lists notifications with their name, description and creation date, and opens a screen chosen by
 * notification type when a row is clicked. Type 2 opens feedback with the referenced document id
 * as "value", type 1 opens deal details with it as "promocode", and any other type does nothing.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsatix.DealsDetailActivity;
import com.norsatix.FeedbackActivity;
import com.norsatix.R;
import com.norsatix.data.NotificationData;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.OrderRowHolder> {
    private Context context;
    private List<NotificationData> dataList;

    /**
     * This is the constructor for the adapter class
     */
    public NotificationAdapter(Context context, List<NotificationData> dataList) {
        // Keeps a reference to the given list, which is read on every bind and click.
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.notification_row, parent, false);
        return new OrderRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderRowHolder holder, final int position) {
        holder.txtName.setText(dataList.get(position).getNotificationName());
        holder.txtDescription.setText(dataList.get(position).getDescription());
        holder.txtDate.setText(dataList.get(position).getCreatedDate());

        // The listener captures the bind-time position, so a click reads whatever item is at that
        // index in the list when it happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again for each comparison, and the referenced id is passed as
                // an extra to the chosen screen.
                if (dataList.get(position).getNotificationType() == 2)
                    context.startActivity(new Intent(context, FeedbackActivity.class).putExtra("value", dataList.get(position).getRefDocId()));
                else if (dataList.get(position).getNotificationType() == 1)
                    context.startActivity(new Intent(context, DealsDetailActivity.class).putExtra("promocode", dataList.get(position).getRefDocId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class OrderRowHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtDescription, txtDate;

        public OrderRowHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        }
    }
}
