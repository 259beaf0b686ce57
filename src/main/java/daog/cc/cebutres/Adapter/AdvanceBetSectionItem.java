/*
 * Row item for a sectioned FlexibleAdapter list under a ResultsHeaderItem header, showing a bet's
 * description and its amount as a deduction. One constructor wraps a BetItem. The other makes a
 * load-more placeholder that carries no data and renders blank. Bet rows compare and hash by their
 * data, so the adapter can match rows by content; placeholders compare and hash by identity.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class AdvanceBetSectionItem extends AbstractSectionableItem<AdvanceBetSectionItem.MyViewHolder, ResultsHeaderItem> {
	/**
	 * Stays null for load-more rows, so each use of it is guarded by the loadMore check first.
	 */
	BetItem data = null;
	Context mContext = null;
	boolean loadMore = false;
	/**
	 * Picks a different layout for the final row of a section.
	 */
	boolean last;

	public AdvanceBetSectionItem(ResultsHeaderItem header, Context context, BetItem data, boolean last) {
		super(header);
		this.mContext = context;
		this.data = data;
		this.last = last;
	}

	/**
	 * Always produces a load-more placeholder; no BetItem or context is stored.
	 */
	public AdvanceBetSectionItem(ResultsHeaderItem header, boolean loadMore) {
		super(header);
		this.loadMore = true;
	}

	@Override
	public boolean equals(Object o) {
		// A load-more row equals only itself, so the adapter never merges it with another row.
		if(loadMore) {
			return this == o;
		} else {
			// Two bet rows are equal when their BetItems are equal, even if their headers or
			// layouts differ.
			if (o instanceof AdvanceBetSectionItem) {
				AdvanceBetSectionItem other = (AdvanceBetSectionItem) o;
				return this.data.equals(other.data);
			}
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Load-more items have no data and hash by identity, as they compare.
		return loadMore ? super.hashCode() : data.hashCode();
	}

	@Override
	public int getLayoutRes() {
		if(last) return R.layout.item_transaction_section_last;
		else return R.layout.transacton_section;
	}

	@Override
	public AdvanceBetSectionItem.MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new MyViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AdvanceBetSectionItem.MyViewHolder holder, int position, List<Object> payloads) {
		// Clearing both texts matters because view holders are recycled and may still show a
		// previous bet.
		if(loadMore) {
			holder.textDescription.setText("");
			holder.textAmount.setText("");
			return;
		}
		holder.textDescription.setText(data.getDescription());
		// The "-" prefix shows the bet as money spent; for example, a bet amount of 50 displays as
		// "-50".
		holder.textAmount.setText("-" + data.getBetAmount());
	}

	public class MyViewHolder extends FlexibleViewHolder {
		private TextView textDescription, textAmount;

		public MyViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			textDescription = (TextView) this.itemView.findViewById(R.id.text_description);
			textAmount = (TextView) this.itemView.findViewById(R.id.text_amount);
		}
	}
}
