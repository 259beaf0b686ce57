/*
 * Shows strings one per row in the fixed layout recyclerview_row3, with the same pattern as
 * SimpleStringAdapter but no white-text option. The two-argument constructor leaves rows
 * unclickable, and the three-argument one adds a listener that is shared by every row view and
 * attached when the view is created.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.R;

import java.util.List;

public class SimpleStringLessSpacingAdapter extends RecyclerView.Adapter  {

    /**
     * Held by reference; getItemCount and each bind read it directly.
     */
    private List<String> mData;
    private LayoutInflater mInflater;
    private View.OnClickListener clickListener;

    // allows custom click method via clickListener
    public SimpleStringLessSpacingAdapter(Context context, List<String> data, View.OnClickListener clickListener) {
        // The chained call sets the inflater and data first, then the listener is stored.
        this(context, data);
        this.clickListener = clickListener;
    }

    // no item click
    public SimpleStringLessSpacingAdapter(Context context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row3, parent, false);
        // With no listener, rows take no clicks; otherwise the same listener goes on every created
        // view.
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        return new SimpleStringLessSpacingAdapter.RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        SimpleStringLessSpacingAdapter.RVViewHolder h = (SimpleStringLessSpacingAdapter.RVViewHolder) holder;
        String item = mData.get(position);
        h.textStatus.setText(item);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ViewHolder class
    public static class RVViewHolder extends RecyclerView.ViewHolder{
        private TextView textStatus;

        public RVViewHolder(View itemView) {
            super(itemView);
            textStatus = itemView.findViewById(R.id.text_view_single_text);
        }
    }


}
