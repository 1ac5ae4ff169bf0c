/*
 * Shows one dashboard row per order status. Each row has a two-slice pie chart: the status's own
 * percentage and the share left to the other statuses. The status slice and the status name text
 * share a colour taken from COLORS by row position, and the other-statuses slice is always light
 * grey. setPieChart sets the chart up for display only: a thin ring with no legend, slice text,
 * drawn values, description or touch.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.DashboardData;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.DashboardRowHolder> {

    private List<DashboardData> dataList;

    public DashBoardAdapter(Context context, List<DashboardData> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public DashboardRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_row, parent, false);
        DashboardRowHolder vh = new DashboardRowHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(DashboardRowHolder holder, int position) {

        ArrayList<Entry> yvalues = new ArrayList<Entry>();
        // Entry takes the value first and an x index second. Indices 0 and 1 link the two values
        // to the two labels in xVals.
        yvalues.add(new Entry(dataList.get(position).getStatusPercentage(), 0));
        yvalues.add(new Entry(dataList.get(position).getOthersPercentage(), 1));

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(dataList.get(position).getOrderStatusName());
        // The second label is empty, so the other-statuses slice has no name.
        xVals.add("");

        // COLORS has 8 entries, so rows past the eighth cycle through them again.
        setPieChart(yvalues, xVals, holder.pieChart, COLORS[position % COLORS.length]);


        holder.txtName.setText(dataList.get(position).getOrderStatusName());

        // The raw percentage is shown with a space before the sign; for example, 42.5 gives "42.5
        // %".
        holder.txtPercentage.setText(dataList.get(position).getStatusPercentage() + " %");

        holder.txtName.setTextColor(COLORS[position % COLORS.length]);


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public class DashboardRowHolder extends RecyclerView.ViewHolder {

        private PieChart pieChart;

        private TextView txtName, txtPercentage;

        public DashboardRowHolder(View itemView) {
            super(itemView);

            this.pieChart = itemView.findViewById(R.id.pieChart);
            this.txtName = itemView.findViewById(R.id.txtName);
            this.txtPercentage = itemView.findViewById(R.id.txtPercentage);
        }
    }

    private void setPieChart(ArrayList<Entry> values, ArrayList<String> xVals, PieChart pieChart, int colour) {

        PieDataSet dataSet = new PieDataSet(values, "Percentage Value"); // add entries to dataset


        // Slices take colours in order. With two entries only the first two colours are used: the
        // row colour for the status and grey for the other statuses.
        int[] colourArray = {colour, Color.rgb(204, 204, 204), Color.rgb(245, 199, 0),
                Color.rgb(106, 150, 31), Color.rgb(179, 100, 53), Color.rgb(70, 75, 214)};

        dataSet.setColors(colourArray);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(true);
        // Hole and transparent circle are both at 80 percent of the chart radius, which leaves a
        // thin ring.
        pieChart.setTransparentCircleRadius(80f);
        pieChart.setHoleRadius(80f);
        pieChart.setDrawSliceText(false);
        data.setDrawValues(false);

        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        pieChart.setDescription("");

        // With touch off, the chart cannot be rotated and its slices cannot be highlighted.
        pieChart.setTouchEnabled(false);


    }

    /**
     * Colours for the rows. The same entry colours both a row's status slice and its name text.
     */
    private int[] COLORS = {
            Color.rgb(46, 199, 201), Color.rgb(182, 162, 222), Color.rgb(90, 177, 239),
            Color.rgb(255, 185, 128), Color.rgb(216, 122, 128), Color.rgb(141, 152, 179),
            Color.rgb(229, 207, 13), Color.rgb(151,  18,  82)
    };
}
