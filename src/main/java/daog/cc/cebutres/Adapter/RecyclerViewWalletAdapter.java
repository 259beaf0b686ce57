/*
 * Builds one list from two sections: first a row per CoinType with its name, balance and icon,
 * then one menu-style row with a disclosure arrow per string in stringData. Positions below
 * mData's size are coins, and the rest index into stringData after subtracting the coin count.
 * Every row reports its raw adapter position to the OnItemClickListener, so the caller must split
 * positions by the coin count the same way.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.R;

import java.util.List;

/**
 * Wallet RecyclerView adapter
 */
public class RecyclerViewWalletAdapter extends RecyclerView.Adapter<RecyclerViewWalletAdapter.RVViewHolder> {


    List<CoinType> mData;
    List<String> stringData;
    Context mContext;
    /**
     * Receives every row click; called with the raw position, not a section index.
     */
    OnItemClickListener listener;

    public RecyclerViewWalletAdapter(Context context, List<CoinType> data, List<String> stringData,
                                     OnItemClickListener listener) {
        this.stringData = stringData;
        mContext = context;
        mData = data;
        this.listener = listener;
    }

    @Override
    public RecyclerViewWalletAdapter.RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_wallet, parent, false);
        return new RecyclerViewWalletAdapter.RVViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RVViewHolder holder, final int position) {
        int numCoins = mData.size();
        // Example: 2 coins and 3 strings make 5 rows; position 3 maps to stringData index 1.
        if (position < numCoins) {
            CoinType coin = mData.get(position);
            String value = coin.getName() + " " + coin.getCoinBalance();
            holder.textTitle.setText(value);
            // Size and style are set on every bind because holders move between sections: coins
            // use 20sp bold, strings 16sp normal.
            holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.textTitle.setTypeface(holder.textTitle.getTypeface(), Typeface.BOLD);

            if (coin.getImagePath() != null && coin.getImagePath().length() > 0) {
                String imageURL = coin.getImagePath();
                // Volley treats 0 as no limit for width and height, so the bitmap is decoded at
                // full size; errors are ignored. The earlier row's image is cleared first.
                holder.imageView.setImageDrawable(null);
                ImageRequest request = new ImageRequest(imageURL,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // Written only if the holder still shows this row.
                                if (holder.getAdapterPosition() == position)
                                    holder.imageView.setImageBitmap(bitmap);
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_CENTER,null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                HttpRequestHelper.getRequestQueue(mContext).add(request);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // Coins without an image path show the built-in diamond icon.
                holder.imageView.setImageResource(R.drawable.icon_diamond);
            }

            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageDisclosure.setVisibility(View.GONE);
            holder.imgDivider.setVisibility(View.VISIBLE);


        } else {

            int pos = position - mData.size();
            holder.textTitle.setText(stringData.get(pos));
            holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.textTitle.setTypeface(Typeface.create(holder.textTitle.getTypeface(), Typeface.NORMAL));
            holder.imageView.setVisibility(View.GONE);
            holder.imageDisclosure.setVisibility(View.VISIBLE);
            // The divider is hidden only under the last string row; every coin row keeps it.
            holder.imgDivider.setVisibility(pos == stringData.size() - 1 ? View.GONE : View.VISIBLE);
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size() + stringData.size();
    }

    /**
     * Implemented by the caller to act on a clicked row by its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // ViewHolder class
    public static class RVViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgDivider;
        private LinearLayout linearLayout;
        private TextView textTitle;
        private AppCompatImageView  imageView, imageDisclosure;

        public RVViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linear_wallet_item);
            imageView = itemView.findViewById(R.id.image_coin);
            imageDisclosure = itemView.findViewById(R.id.image_disclosure);
            imgDivider = itemView.findViewById(R.id.img_divider);
            // The title is read from the view with id text_notification_name in the wallet row
            // layout.
            textTitle = itemView.findViewById(R.id.text_notification_name);
        }
    }

}
