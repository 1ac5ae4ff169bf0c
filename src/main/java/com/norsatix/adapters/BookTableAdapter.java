/*
 * Binds table-booking records to RecyclerView rows, showing guest count, booking time, an optional
 * preference and a status text taken from the numeric status code. Only a pending booking whose
 * expiredstatus is Valid shows the action icon. Tapping the icon, when Utils.isOnline reports a
 * connection, opens a popup menu. Its action_delete entry opens a confirmation dialog, and OK
 * there passes the row position to the listener's onDelete. The dialog and its widgets are kept in
 * fields that each showDialog call replaces.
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

public class BookTableAdapter extends RecyclerView.Adapter<BookTableAdapter.OrderRowHolder> {
	private Context context;
	/**
	 * Kept by reference, so getItemCount and every bind read the caller's list; a change the
	 * caller makes shows once the adapter is notified.
	 */
	private List<BookTableData> dataList;
	private OnCartItemClickListener listener;
	/**
	 * Replaced by each showDialog call; the OK and Cancel listeners read this field when tapped,
	 * so they dismiss whichever dialog was created last.
	 */
	private Dialog dialogCancelOrder;
	private Button btnOk, btnCancel;
	private TextView txtMessage;

	public BookTableAdapter(Context context, List<BookTableData> dataList, OnCartItemClickListener listener) {
		this.context = context;
		this.dataList = dataList;
		this.listener = listener;
	}

	@Override
	public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_table_row, parent, false);
		return new BookTableAdapter.OrderRowHolder(view);
	}

	@Override
	public void onBindViewHolder(final BookTableAdapter.OrderRowHolder holder, final int position) {

		String status = "";
		// A preference equal to the text "null", in any letter case, hides both preference views;
		// any other string shows both and puts the text in txtPreference.
		if (dataList.get(position).getPreference().equalsIgnoreCase("null")) {
			holder.txtPreference.setVisibility(View.GONE);
			holder.txtPreference1.setVisibility(View.GONE);
		} else {
			holder.txtPreference.setVisibility(View.VISIBLE);
			holder.txtPreference1.setVisibility(View.VISIBLE);
			holder.txtPreference.setText(dataList.get(position).getPreference());
		}
		holder.txtNoOfGuest.setText(dataList.get(position).getNoOfGuest());
		holder.txtBookingTime.setText(dataList.get(position).getBookingTime());

		// Every branch sets both imgActionDelete and txtExpired, because holders are recycled and
		// would otherwise keep the previous row's state. Example: status 0 with expiredstatus
		// "EXPIRED" matches case-insensitively, so the icon is hidden and the expired label shown;
		// status 1, 2 or 3 hides both.
		if (dataList.get(position).getStatus() == 0) {
			status = "Pending";

			if (dataList.get(position).getExpiredstatus().equalsIgnoreCase("Valid")) {
				holder.imgActionDelete.setVisibility(View.VISIBLE);
				holder.txtExpired.setVisibility(View.GONE);
			} else if (dataList.get(position).getExpiredstatus().equalsIgnoreCase("Expired")) {
				holder.imgActionDelete.setVisibility(View.GONE);
				holder.txtExpired.setVisibility(View.VISIBLE);
			} else {
				holder.imgActionDelete.setVisibility(View.GONE);
				holder.txtExpired.setVisibility(View.GONE);
			}

		} else if (dataList.get(position).getStatus() == 1) {
			status = "Accepted";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		} else if (dataList.get(position).getStatus() == 2) {
			status = "Rejected";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		} else if (dataList.get(position).getStatus() == 3) {
			status = "Cancelled";
			holder.imgActionDelete.setVisibility(View.GONE);
			holder.txtExpired.setVisibility(View.GONE);

		}

		// A status outside 0 to 3 leaves this text empty.
		holder.txtStatus.setText(status);

		// The listener captures the position of this bind and hands it, with the tapped view and
		// the holder, to the private onClick.
		holder.imgActionDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookTableAdapter.this.onClick(position, v, holder);
			}
		});


	}


	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * handles a click on the row's action icon
	 *
	 * @param position
	 * @param view
	 * @param holder
	 */
	private void onClick(final int position, View view, OrderRowHolder holder) {
		// The listener is only set on imgActionDelete, so taps that come from onBindViewHolder
		// pass this id test.
		if (view.getId() == R.id.imgActionDelete) {
			// When offline, an error toast is shown and no menu opens.
			if (Utils.isOnline(context)) {
				showPopupMenu(holder.imgActionDelete, position);
			} else {
				Toast.displayError(context, "No Network Available...!Try Later");
			}
		}
	}


	private void showPopupMenu(View view, int position) {
		// inflate menu
		PopupMenu menu = new PopupMenu(context, view);
		MenuInflater menuInflater = menu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_action, menu.getMenu());
		// MenuActionItemClickListener handles only action_delete, so this retitled entry is the
		// one path to the confirmation dialog.
		menu.getMenu().findItem(R.id.action_delete).setTitle("Cancel Booked Table");
		menu.setOnMenuItemClickListener(new MenuActionItemClickListener(position));
		menu.show();
	}

	/**
	 * Keeps the row position given when the menu was built, because the menu callback receives
	 * only the MenuItem.
	 */
	private class MenuActionItemClickListener implements PopupMenu.OnMenuItemClickListener {
		int position;

		public MenuActionItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {

				case R.id.action_delete:
					showDialog(position);
					break;

			}
			// Returning false tells PopupMenu that the click was not consumed.
			return false;
		}
	}

	private void showDialog(int position) {
		dialogCancelOrder = new Dialog(context);
		dialogCancelOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCancelOrder.setContentView(R.layout.dialog_cancel_order);
		dialogCancelOrder.setCancelable(true);
		dialogCancelOrder.show();
		dialogCancelOrder.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Runs after setContentView, so the dialog's findViewById calls can reach message, btnOk
		// and btnCancel.
		mapDialogWidget(position);
	}

	private void mapDialogWidget(final int position) {
		txtMessage = dialogCancelOrder.findViewById(R.id.message);
		txtMessage.setText(R.string.cancel_tablebooking);
		btnOk = dialogCancelOrder.findViewById(R.id.btnOk);
		btnCancel = dialogCancelOrder.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK reports the captured position through onDelete and then closes the dialog;
				// Cancel only closes it.
				listener.onDelete(position);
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
	 * Looks up each row view once, when the holder is created, so that every bind reuses them.
	 */
	public class OrderRowHolder extends RecyclerView.ViewHolder {
		private TextView txtPreference1, txtPreference, txtExpired, txtNoOfGuest, txtBookingTime, txtStatus;
		private ImageView imgActionDelete;

		public OrderRowHolder(View itemView) {
			super(itemView);
			txtPreference1 = itemView.findViewById(R.id.txtPreference1);
			txtPreference = itemView.findViewById(R.id.txtPreference);
			txtExpired = itemView.findViewById(R.id.txtExpired);
			txtNoOfGuest = itemView.findViewById(R.id.txtNoOfGuest);
			txtBookingTime = itemView.findViewById(R.id.txtBookingTime);
			txtStatus = itemView.findViewById(R.id.txtStatus);
			imgActionDelete = itemView.findViewById(R.id.imgActionDelete);
		}
	}
}
