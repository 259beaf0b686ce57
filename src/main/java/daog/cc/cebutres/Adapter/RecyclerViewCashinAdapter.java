/*
 * Lists plain strings, each row with a copy button, and hands every click to one listener supplied
 * by the caller. The adapter does nothing on click itself. It tags both the row and its copy
 * button with the row's position, so the shared listener can read getTag() to find which string
 * was chosen. The listener can also check the clicked view's id to tell a copy tap from a row tap.
 */
package daog.cc.cebutres.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.R;

import java.util.ArrayList;

public class RecyclerViewCashinAdapter extends RecyclerView.Adapter<RecyclerViewCashinAdapter.RVViewHolder> {
    /**
     * Held as an Activity, but used here only to get a LayoutInflater.
     */
    Activity mContext;
    ArrayList<String> mData;
    View.OnClickListener clickListener;

    public RecyclerViewCashinAdapter(Activity mContext, ArrayList<String> data, View.OnClickListener clickListener) {
        this.mContext = mContext;
        this.mData = data;
        this.clickListener = clickListener;
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        private TextView textInfo;
        private AppCompatImageButton btnCopy;
        private LinearLayout linearLayout;

        public RVViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linear_cell);
            textInfo = itemView.findViewById(R.id.text_info);
            btnCopy = itemView.findViewById(R.id.btn_copy);
        }
    }

    @Override
    public RecyclerViewCashinAdapter.RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_cashin, parent, false);
        return new RecyclerViewCashinAdapter.RVViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewCashinAdapter.RVViewHolder holder, int position) {
        holder.textInfo.setText(mData.get(position));
        // Tags are set on every bind because recycled holders keep the tag of the row they showed
        // before. The listener gets the position back as an Integer.
        holder.btnCopy.setOnClickListener(clickListener);
        holder.btnCopy.setTag(position);

        holder.linearLayout.setOnClickListener(clickListener);
        holder.linearLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
