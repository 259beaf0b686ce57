/*
 * Shows pending bet entries, each with its number, play type, amount and winning amount, plus a
 * delete button. The adapter works directly on the caller's list. Deleting removes the entry from
 * that same list and redraws all rows, so the owner sees the change without a callback.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.R;

import java.util.List;

public class RecyclerViewBetEntryAdapter extends RecyclerView.Adapter<RecyclerViewBetEntryAdapter.RVViewHolder> {
	Context mContext;
	List<BetEntry> mData;

	public RecyclerViewBetEntryAdapter(Context mContext, List<BetEntry> data) {
		this.mContext = mContext;
		this.mData = data;
	}

	public static class RVViewHolder extends RecyclerView.ViewHolder {
		private TextView textBetNumber, textAmount, textWinningAmount;
		private ImageButton btnDeleteEntry;

		public RVViewHolder(View itemView) {
			super(itemView);
			textAmount = itemView.findViewById(R.id.text_bet_amount);
			textBetNumber = itemView.findViewById(R.id.text_bet_number);
			textWinningAmount = itemView.findViewById(R.id.text_winning_amount);
			btnDeleteEntry = itemView.findViewById(R.id.btn_delete_entry);
		}
	}

	@Override
	public RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_bet_entry, parent, false);
		return new RVViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RVViewHolder holder, int position) {
		// isRambol picks the label; for example, number 123 played rambol shows "123 Rambol", and
		// otherwise "Straight".
		holder.textBetNumber.setText(mData.get(position).getBetNumber() + " " + (mData.get(position).isRambol() ? "Rambol" : "Straight"));
		// The amount is turned into text first, because setText given an int would treat it as a
		// resource id.
		holder.textAmount.setText(String.valueOf(mData.get(position).getAmount()));
		// The winning amount is passed as is, so it must already be text.
		holder.textWinningAmount.setText(mData.get(position).getWinningAmount());

		holder.btnDeleteEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// notifyDataSetChanged rebinds every row, so each delete listener is recreated
				// with its new position after a removal.
				mData.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
}
