/*
 * Shows strings, one per row, in one of two row layouts. The constructors chain from four
 * arguments to three to two, each adding one setting on top of the shorter one. A single optional
 * click listener is attached to every row view when it is created, so that listener must work out
 * the clicked row from the view itself.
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

/**
 * Generic RecyclerView that displays simple String.
 * Item clicks are handled via clickListener.
 */
public class SimpleStringAdapter extends RecyclerView.Adapter  {

    private List<String> mData;
    private LayoutInflater mInflater;
    private View.OnClickListener clickListener;
    /**
     * Fixed at construction and read in onCreateViewHolder, so every row of one adapter uses the
     * same layout.
     */
    private boolean isWhiteText = false;

    // display as white text
    public SimpleStringAdapter(Context context, List<String> data, View.OnClickListener clickListener, boolean isWhite) {
        // The chained call must come first in Java, so the colour flag is set after the other
        // fields.
        this(context, data, clickListener);
        isWhiteText = isWhite;
    }

    // allows custom click method via clickListener
    public SimpleStringAdapter(Context context, List<String> data, View.OnClickListener clickListener) {
        this(context, data);
        this.clickListener = clickListener;
    }

    // no item click
    public SimpleStringAdapter(Context context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // recyclerview_row2 is used when white text was requested, otherwise recyclerview_row.
        int layout = isWhiteText ? R.layout.recyclerview_row2 : R.layout.recyclerview_row;
        View view = mInflater.inflate(layout, parent, false);
        if (clickListener != null) {
            // Attached once per created view, not per bind, because every row shares the same
            // listener.
            view.setOnClickListener(clickListener);
        }
        return new SimpleStringAdapter.RVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        SimpleStringAdapter.RVViewHolder h = (SimpleStringAdapter.RVViewHolder) holder;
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
