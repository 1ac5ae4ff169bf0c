/*
 * Shows promo codes in a RecyclerView. Each row gets the code twice, its detail text, and a coupon
 * image loaded by Picasso, and a tap opens DealsDetailActivity for that coupon. The image path is
 * made absolute by replacing every tilde with a fixed server base before loading.
 */
package com.norsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.DealsDetailActivity;
import com.norsatix.R;
import com.norsatix.data.PromoCodeData;
import com.norsatix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.OrderRowHolder> {

    private Context context;
    private List<PromoCodeData> dataList;

    public PromoCodeAdapter(Context context, List<PromoCodeData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from( viewGroup.getContext() ).inflate(
                R.layout.promocode_row, viewGroup, false );
        OrderRowHolder orderRowHolder = new OrderRowHolder( view );
        return orderRowHolder;
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {

        // Copy of the bind position for the click listener, so a tap uses the index this row had
        // when it was bound.
        final int pos = position;

        holder.txtPromoCode.setText(dataList.get(position).getPromoCode());

        holder.txtPromoDetail.setText(dataList.get(position).getCodeDetail());

        holder.txtCode.setText(dataList.get(position).getPromoCode());

        // Paths that are empty or a single space after the replacement load a fixed name instead
        // of a coupon address, with white as both placeholder and error fill; every other path
        // loads from the rewritten address.
        if (Utils.isEmpty( dataList.get(position).getImgCouponPath().replace( "~", "http://203.0.113.80:744/aPP/" ) ) ||
                dataList.get(position).getImgCouponPath().replace( "~", "http://203.0.113.80:744/aPP/" ).equalsIgnoreCase( " " )
                || dataList.get(position).getImgCouponPath().replace( "~","http://203.0.113.80:744/aPP/" ) == " ") {
            Picasso.with( context ).load( "notimageavailable" ).placeholder( R.color.white ).error( R.color.white ).fit().into( holder.imgDeal );
        } else {
            // fit() scales the image to the size of imgDeal, so loading waits until that view has
            // been measured.
            Picasso.with( context ).load( dataList.get(position).getImgCouponPath().replace( "~", "http://203.0.113.80:744/aPP/" ) ).placeholder( R.color.white ).error( R.color.white ).fit().into( holder.imgDeal );
        }

        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the detail screen with the coupon id under the promocode extra; no result
                // is requested back.
                context.startActivity( new Intent( context, DealsDetailActivity.class ).putExtra( "promocode",
                        dataList.get(pos).getCouponId() ) );
            }
        } );
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class OrderRowHolder extends RecyclerView.ViewHolder {

        private TextView txtPromoCode, txtPromoDetail, txtCode ;
        private ImageView imgDeal;

        public OrderRowHolder(View itemView) {
            super( itemView );
            this.txtPromoCode = itemView.findViewById( R.id.txtPromoCode );
            this.txtPromoDetail = itemView.findViewById( R.id.txtPromoDetail );
            this.txtCode = itemView.findViewById( R.id.txtCode );
            this.imgDeal = itemView.findViewById( R.id.imgDeal );
        }
    }

}
