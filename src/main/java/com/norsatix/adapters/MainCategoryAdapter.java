/*
 * Binds a list of category records into RecyclerView rows, each an inflated main_category_layout
 * showing the record's name, description and a Picasso-loaded image. Tapping a row sends four
 * values to the supplied listener: the row's position, the record's category ID, and the parent
 * main-category ID and name given to the constructor, so every row reports the same parent pair.
 * The constructor stores the list reference without copying it, so rows show whatever the caller's
 * list holds at bind time.
 */
package com.norsatix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.MainCategoryData;
import com.norsatix.listener.MainCategoryItemClickListener;
import com.norsatix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.OrderRowHolder> {
    private List<MainCategoryData> dataList;
    private Context context;
    private MainCategoryItemClickListener mainCategoryItemClickListener;
    /**
     * Parent ID and name are never displayed; they are only forwarded unchanged with every row
     * click.
     */
    private int MaincategoryId;
    private String MainCategoryName;

    public MainCategoryAdapter(Context context, List<MainCategoryData> datas, MainCategoryItemClickListener mainCategoryItemClickListener, int MaincategoryId, String MainCategoryName) {
        this.context = context;
        this.dataList = datas;
        this.mainCategoryItemClickListener = mainCategoryItemClickListener;
        this.MaincategoryId = MaincategoryId;
        this.MainCategoryName = MainCategoryName;
    }


    @NonNull
    @Override
    public OrderRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Passing the parent with attachToRoot false lets the layout's own LayoutParams apply,
        // while the RecyclerView attaches the view itself.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_category_layout, parent, false);
        return new OrderRowHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderRowHolder myViewHolder, @SuppressLint("RecyclerView") final int position) {

        myViewHolder.txtMainCategoryName.setText(dataList.get(position).getCategoryname());

        // A description that is null or the literal text "null" shows as an empty string; setting
        // it in both branches also clears text left by a recycled holder.
        if (dataList.get(position).getCategoryDescription() != null && !dataList.get(position).getCategoryDescription().equals("null")) {
            myViewHolder.txtMainCategoryDesc.setText(dataList.get(position).getCategoryDescription());
        } else {
            myViewHolder.txtMainCategoryDesc.setText("");
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, together with that record's
                // category ID and the adapter-wide parent values.
                mainCategoryItemClickListener.sendCategoryID(position, dataList.get(position).getCategoryID(), MaincategoryId, MainCategoryName);
            }
        });

        // "~" in the image path stands for the server's base URL
        if (!Utils.isEmpty(dataList.get(position).getImgPathCategory().replace("~", "http://203.0.113.10:744/aPP/")) && !dataList.get(position).getImgPathCategory().replace("~", "http://203.0.113.10:744/aPP/").equalsIgnoreCase(" ") && !dataList.get(position).getImgPathCategory().replace("~", "http://203.0.113.10:744/aPP/").equals(" ")) {

            // fit() scales the image to the ImageView's bounds, and white is shown both while
            // loading and if the load fails.
            Picasso.with(context).load(dataList.get(position).getImgPathCategory().replace("~", "http://203.0.113.10:744/aPP/")).placeholder(R.color.white).error(R.color.white).fit().into(myViewHolder.imgCategory);
        } else {
            // With no usable path, a fixed string is loaded instead, so the white placeholder and
            // error colour replace any image a recycled row still showed.
            Picasso.with(context).load("notimageavailable").placeholder(R.color.white).error(R.color.white).fit().into(myViewHolder.imgCategory);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return dataList.size();
    }

    /**
     * Looks up the three views once per inflated row so that binding does not search the layout
     * again.
     */
    class OrderRowHolder extends RecyclerView.ViewHolder {

        private TextView txtMainCategoryName, txtMainCategoryDesc;
        private ImageView imgCategory;

        OrderRowHolder(View itemView) {
            super(itemView);
            txtMainCategoryName = itemView.findViewById(R.id.txtMainCategoryName);
            txtMainCategoryDesc = itemView.findViewById(R.id.txtMainCategoryDesc);
            imgCategory = itemView.findViewById(R.id.imgCategory);

        }
    }

}
