/*
 * Shows a list of Claim records, one row per claim, with a summary, the status, a details button
 * and a second button whose role depends on the claim. Pending claims get a Cancel button: after
 * confirmation it sends the stored token and claim id through ApiService and, on success, asks the
 * hosting ClaimsActivity to reload. Other claims with an image URL get a Receipt button, and the
 * rest hide it. The Activity given to the constructor must be a ClaimsActivity, because the cancel
 * path casts to it.
 */
package daog.cc.cebutres.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Activities.ClaimsActivity;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.List;

/**
 * Display Claims RecyclerView adapter
 */
public class RecyclerViewClaimsAdapter extends RecyclerView.Adapter<RecyclerViewClaimsAdapter.RVViewHolder>  {


    /**
     * Held by reference, not copied, so getItemCount and every bind read the caller's list
     * directly.
     */
    List<Claim> mData;
    Activity mContext;
    private ApiService service;

    public RecyclerViewClaimsAdapter(Activity context, List<Claim> data) {
        mContext = context;
        mData = data;
        // One ApiService per adapter, reused for every cancel request from any row.
        service = new ApiService(mContext);
    }

    @Override
    public RecyclerViewClaimsAdapter.RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_claim, parent, false);
        return new RecyclerViewClaimsAdapter.RVViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RVViewHolder holder, final int position) {
        // Three labelled lines joined with newlines, for example a reference number, a date string
        // and a description.
        holder.textInfo.setText("Reference #: " + mData.get(position).getRefno() +
                "\nDate: " + mData.get(position).getDateString() + "\nDesciption: " + mData.get(position).getDescription());
        holder.textStatus.setText(mData.get(position).getStatus());
        // The listener is set again on every bind so a recycled holder never keeps the previous
        // row's handler.
        holder.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read when clicked, not at bind time; a null message becomes an
                // empty string so the dialog always gets text.
                String str = mData.get(position).getMessage() != null ? mData.get(position).getMessage() : "";
                Utility.showInfoMessage(mContext, "Details", str);
            }
        });

        // cancellable only for pending
        if (mData.get(position).getStatus().toLowerCase().equals("pending")) {
            // The status is lowercased before comparing, so "Pending" and "PENDING" both count as
            // pending.
            holder.btnReceipt.setText("Cancel");
            holder.btnReceipt.setVisibility(View.VISIBLE);
            // Throws ClassCastException at bind time if the adapter was built with any other
            // Activity.
            final ClaimsActivity claimsActivity = (ClaimsActivity) mContext;
            holder.btnReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showConfirmation(mContext, "Confirm cancellation", "Are you sure you want to cancel your claim?", new Runnable() {
                        @Override
                        public void run() {
                            // The token is read from the "Prefs" preferences only after the user
                            // confirms, and is null if none was stored.
                            String token = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("token", null);
                            if (claimsActivity != null) {
                                // Progress is shown before the request and cleared in both
                                // callbacks, so it never stays on after a reply.
                                claimsActivity.showProgress(true);
                                service.cancelClaim(token, mData.get(position).getClaimId(), new Result.ResultCallback<String>() {
                                    @Override
                                    public void resultResponse(String response) {
                                        claimsActivity.showProgress(false);
                                        // The activity reloads the whole list instead of editing
                                        // this row, so the new status comes from the server.
                                        claimsActivity.reloadClaims();
                                    }
                                    @Override
                                    public void onError(String error) {
                                        claimsActivity.showProgress(false);
                                        Utility.showErrorMessage(mContext, error);
                                    }
                                });
                            }
                        }
                    }, null);
                }
            });
        } else if (mData.get(position).getImageUrl() != null){
            holder.btnReceipt.setText("Receipt");
            holder.btnReceipt.setVisibility(View.VISIBLE);
            // The URL is captured at bind time, so the click shows the receipt of the claim bound
            // then.
            final String imageUrl = mData.get(position).getImageUrl();
            holder.btnReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showReciept(mContext, "Details", imageUrl);
                }
            });
        } else {
            // GONE also frees the button's space, and it is needed because a recycled holder may
            // still show an earlier row's button.
            holder.btnReceipt.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ViewHolder class
    public static class RVViewHolder extends RecyclerView.ViewHolder{
        private TextView textStatus, textInfo;
        private Button btnDescription, btnReceipt;

        public RVViewHolder(View itemView) {
            super(itemView);
            textStatus = itemView.findViewById(R.id.text_status);
            textInfo = itemView.findViewById(R.id.text_info);
            btnDescription  = itemView.findViewById(R.id.btn_description);
            btnReceipt = itemView.findViewById(R.id.btn_receipt);
        }
    }

}
