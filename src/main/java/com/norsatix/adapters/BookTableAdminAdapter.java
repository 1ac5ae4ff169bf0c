/*
 * Binds table-booking records to the rows of an admin list, showing customer name, phone, branch,
 * guest count, booking time, an optional preference and a status text taken from the numeric
 * status code. Only a pending booking whose expiredstatus is Valid shows the action icon. A tap,
 * when Utils.isOnline reports a connection, opens a popup menu with accept and reject entries.
 * Each entry opens a confirmation dialog that carries a boolean, and OK turns that boolean into a
 * listener call with the row position. The dialog and its widgets are kept in fields that each
 * showDialog call replaces.
 */
package com.norsatix.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsatix.R;
import com.norsatix.data.BookTableData;
import com.norsatix.listener.OnCartItemClickListener;
import com.norsatix.utils.Toast;
import com.norsatix.utils.Utils;

import java.util.List;

public class BookTableAdminAdapter extends RecyclerView.Adapter<BookTableAdminAdapter.OrderRowHolder> {
	private Context context;
	private List<BookTableData> dataList;
	private OnCartItemClickListener listener;
	private Dialog dialogCancelOrder;
	private Button btnOk, btnCancel;
	private TextView txtMessage;

	public BookTableAdminAdapter(Context context, List<BookTableData> dataList, OnCartItemClickListener listener) {
		this.context = context;
		this.dataList = dataList;
		this.listener = listener;
	}

	@Override
	public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_table_row_admin, parent, false);
		return new BookTableAdminAdapter.OrderRowHolder(view);
	}

	@Override
	public void onBindViewHolder(final BookTableAdminAdapter.OrderRowHolder holder, final int position) {
		String status= "";
		// A preference equal to the text "null", in any letter case, hides both preference views;
		// any other string shows both and fills txtPreference.
		if (dataList.get(position).getPreference().equalsIgnoreCase("null")) {
			holder.txtPreference.setVisibility(View.GONE);
			holder.txtPreference1.setVisibility(View.GONE);
		}else {
			holder.txtPreference.setVisibility(View.VISIBLE);
			holder.txtPreference1.setVisibility(View.VISIBLE);
			holder.txtPreference.setText(dataList.get(position).getPreference());
		}
		holder.txtNoOfGuest.setText(dataList.get(position).getNoOfGuest());
		holder.txtCustName.setText(dataList.get(position).getName());
		holder.txtPhone.setText(dataList.get(position).getPhone());
		holder.txtBranch.setText(dataList.get(position).getBranchName());
		holder.txtBookingTime.setText(dataList.get(position).getBookingTime());

		// Every branch sets both imgActionDelete and txtExpired because recycled holders would
		// otherwise keep an earlier row's state. Example: status 0 with "Expired" hides the icon
		// and shows the label.
		if(dataList.get(position).getStatus() == 0) {
			status= "Pending";

			if(dataList.get(position).getExpiredstatus().equalsIgnoreCase("Valid")){
				holder.imgActionDelete.setVisibility(View.VISIBLE);
				holder.txtExpired.setVisibility(View.GONE);
			}else if(dataList.get(position).getExpiredstatus().equalsIgnoreCase("Expired")){
				holder.imgActionDelete.setVisibility(View.GONE);
				holder.txtExpired.setVisibility(View.VISIBLE);
			} else {
				holder.imgActionDelete.setVisibility(View.GONE);
				holder.txtExpired.setVisibility(View.GONE);
			}

		}else if(dataList.get(position).getStatus() == 1) {
			status= "Accepted";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		} else if(dataList.get(position).getStatus() == 2) {
			status= "Rejected";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		} else if(dataList.get(position).getStatus() == 3) {
			status= "Cancelled";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		}

		// A status outside 0 to 3 leaves this text empty.
		holder.txtStatus.setText(status);

		// Captures the position of this bind and hands it, with the view and the holder, to the
		// private onClick.
		holder.imgActionDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookTableAdminAdapter.this.onClick(position, v, holder);
			}
		});


	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * handles a click on the row's action icon
	 * @param position
	 * @param view
	 * @param holder
	 */
	private void onClick(final int position, View view, OrderRowHolder holder){
		// The listener is only set on imgActionDelete, so this test passes for its taps; when
		// offline, only an error toast appears.
		if (view.getId() == R.id.imgActionDelete){
			if (Utils.isOnline(context)) {
				showPopupMenu(holder.imgActionDelete,position);
			} else {
				Toast.displayError(context,"No Network Available...!Try Later");
			}
		}
	}


	private void showPopupMenu(View view, int position) {
		// inflate menu
		PopupMenu menu = new PopupMenu(context, view);
		MenuInflater menuInflater = menu.getMenuInflater();
		// menu_book_table supplies action_accept and action_reject, the two items that
		// MenuActionItemClickListener acts on.
		menuInflater.inflate(R.menu.menu_book_table, menu.getMenu());
		menu.setOnMenuItemClickListener(new BookTableAdminAdapter.MenuActionItemClickListener(position));
		menu.show();
	}

	private class MenuActionItemClickListener implements PopupMenu.OnMenuItemClickListener {
		int position;

		public MenuActionItemClickListener(int position) {
			this.position=position;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Accept passes true and reject passes false as the dialog's flag; apart from that,
			// the two dialogs differ only in their message.
			switch (item.getItemId()) {

				case R.id.action_accept:
					showDialog(position, "Are you sure want to accept booked table ?",true);
					break;
				case R.id.action_reject:
					showDialog(position, "Are you sure want to reject booked table ?",false);
					break;
			}
			// Returning false tells PopupMenu that the click was not consumed.
			return false;
		}
	}

	/**
	 * The message replaces the layout's text, and value decides which listener method OK calls.
	 */
	private void showDialog(int position, String message, boolean value) {
		dialogCancelOrder = new Dialog(context);
		dialogCancelOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCancelOrder.setContentView(R.layout.dialog_cancel_order);
		dialogCancelOrder.setCancelable(true);
		dialogCancelOrder.show();
		dialogCancelOrder.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Runs after setContentView, so the dialog's findViewById calls can reach message, btnOk
		// and btnCancel.
		mapDialogWidget(position, message, value);
	}

	private void mapDialogWidget(final int position, String message, final boolean value) {
		txtMessage = dialogCancelOrder.findViewById(R.id.message);
		txtMessage.setText(message);
		btnOk = dialogCancelOrder.findViewById(R.id.btnOk);
		btnCancel = dialogCancelOrder.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: accept sets value to true, so OK calls listener.onDelete(position);
				// reject sets it to false, so OK calls listener.onPlusMinus(true, position).
				// Either way the dialog is then dismissed.
				if (value) {
					listener.onDelete(position);
				} else
					listener.onPlusMinus(true, position);
				dialogCancelOrder.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogCancelOrder.dismiss();
			}
		});
	}



	/**
	 * Looks up each row view once per holder, including the customer, phone and branch fields that
	 * the non-admin row lacks.
	 */
	public class OrderRowHolder extends RecyclerView.ViewHolder{
		private TextView txtPreference1, txtPreference, txtExpired, txtNoOfGuest, txtBookingTime, txtStatus, txtCustName, txtPhone, txtBranch;
		private ImageView imgActionDelete;

		public OrderRowHolder(View itemView) {
			super(itemView);
			txtPreference1 = itemView.findViewById(R.id.txtPreference1);
			txtPreference = itemView.findViewById(R.id.txtPreference);
			txtExpired = itemView.findViewById(R.id.txtExpired);
			txtNoOfGuest = itemView.findViewById(R.id.txtNoOfGuest);
			txtBookingTime = itemView.findViewById(R.id.txtBookingTime);
			txtStatus = itemView.findViewById(R.id.txtStatus);
			txtCustName = itemView.findViewById(R.id.txtCustName);
			txtPhone = itemView.findViewById(R.id.txtPhone);
			txtBranch = itemView.findViewById(R.id.txtBranch);
			imgActionDelete = itemView.findViewById(R.id.imgActionDelete);

		}
	}
}
