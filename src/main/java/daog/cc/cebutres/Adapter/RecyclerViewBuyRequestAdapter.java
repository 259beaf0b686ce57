/*
 * Shows buy requests, each with date, amount and status, a details button and a confirm button,
 * plus an optional trailing load-more row. getItemCount adds one row when load-more is on, and
 * onBindViewHolder treats the position equal to the data size as that row. It reuses the same
 * layout with its sections switched on or off. Confirming hands the request to the delegate; the
 * adapter itself never changes the list.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Interfaces.OnBuyRequestItemConfirmDelegate;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.List;

public class RecyclerViewBuyRequestAdapter extends RecyclerView.Adapter<RecyclerViewBuyRequestAdapter.RVViewHolder> {
	Context mContext;
	List<BuyRequest> mData;
	/**
	 * Called with the tapped request when its confirm button is pressed.
	 */
	OnBuyRequestItemConfirmDelegate onBuyRequestItemConfirmDelegate;
	boolean isShowLoadMore = false;
	/**
	 * Attached to the load-more row; when it is null, that row still shows but does nothing on
	 * tap.
	 */
	View.OnClickListener loadMoreClick;

	public RecyclerViewBuyRequestAdapter(Context mContext, List<BuyRequest> data,
										 OnBuyRequestItemConfirmDelegate onBuyRequestItemConfirmDelegate,
										 View.OnClickListener loadMoreClick) {
		this.mContext = mContext;
		this.mData = data;
		this.onBuyRequestItemConfirmDelegate = onBuyRequestItemConfirmDelegate;
		this.loadMoreClick = loadMoreClick;
	}

	public static class RVViewHolder extends RecyclerView.ViewHolder {
		private final TextView textInfo, textStatus;
		private final Button btnDescription, btnConfirmRequest;
		private final LinearLayout linearDetails, linearButtons, linearLoadMore;

		public RVViewHolder(View itemView) {
			super(itemView);
			textInfo = itemView.findViewById(R.id.text_info);
			textStatus = itemView.findViewById(R.id.text_status);
			btnDescription = itemView.findViewById(R.id.btn_description);
			btnConfirmRequest = itemView.findViewById(R.id.btn_confirm_request);
			linearDetails = itemView.findViewById(R.id.linear_details);
			linearButtons = itemView.findViewById(R.id.linear_buttons);
			linearLoadMore = itemView.findViewById(R.id.linear_load_more);
		}
	}

	/**
	 * Call this when it changes whether more pages exist; the full refresh adds or drops the extra
	 * row.
	 */
	public void setShowLoadMore(boolean loadMore) {
	    this.isShowLoadMore = loadMore;
	    notifyDataSetChanged();
    }

	@Override
	public RVViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_buy_request, parent, false);
		return new RVViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RVViewHolder holder, final int position) {
	    // Example: with 10 requests and load-more on, the count is 11. Position 10 is the
	    // load-more row and positions 0 to 9 are data.
	    boolean isLoadMore = isShowLoadMore && (position == mData.size());

		// All three sections are set on every bind because holders are recycled between data rows
		// and the load-more row.
		holder.linearDetails.setVisibility(isLoadMore ? View.GONE: View.VISIBLE);
		holder.linearButtons.setVisibility(isLoadMore ? View.GONE: View.VISIBLE);
		holder.linearLoadMore.setVisibility(isLoadMore ? View.VISIBLE: View.GONE);
		if(isLoadMore) {
			if(loadMoreClick != null) holder.linearLoadMore.setOnClickListener(loadMoreClick);
			return;
        }

		holder.textInfo.setText(mData.get(position).getDateRequested() + "\n" + mData.get(position).getAmount());
		holder.textStatus.setText(mData.get(position).getStatus());

		// The buttons are shown again first, since a recycled holder may have hidden them for a
		// cancelled request.
		holder.btnDescription.setVisibility(View.VISIBLE);
		holder.btnConfirmRequest.setVisibility(View.VISIBLE);
		// Any status containing "cancel", in any letter case, hides both buttons and wires no
		// listeners. getStatus must not return null here.
		if(mData.get(position).getStatus().toLowerCase().contains("cancel")) {
			holder.btnDescription.setVisibility(View.GONE);
			holder.btnConfirmRequest.setVisibility(View.GONE);
			return;
		}

		holder.btnDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is trimmed and passed through Utility.renderNextLine before display.
				// A null request or message gives an empty details text.
				String msg="";
				if(mData.get(position)!=null){

					if(mData.get(position).getMessage()!=null){
						msg+=mData.get(position).getMessage();
					}
				}

				Utility.showInfoMessage(mContext, "Details", Utility.renderNextLine(msg.trim()));
			}
		});

		String attachment = mData.get(position).getAttachment();
		// A request with no attachment can still be confirmed. Once it has one, the button is
		// disabled and hidden.
		if(attachment == null || attachment.isEmpty()) {
			holder.btnConfirmRequest.setEnabled(true);
			holder.btnConfirmRequest.setVisibility(View.VISIBLE);
			holder.btnConfirmRequest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBuyRequestItemConfirmDelegate.onBuyRequestItemConfirmed(mData.get(position));
				}
			});
		} else {
			holder.btnConfirmRequest.setEnabled(false);
			holder.btnConfirmRequest.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return mData.size() + (isShowLoadMore ? 1 : 0);
	}
}
