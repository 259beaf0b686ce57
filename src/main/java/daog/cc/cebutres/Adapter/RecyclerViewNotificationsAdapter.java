/*
 * Renders one switch row per notification topic, taking titles from mData, topic codes from
 * codeNames and starting states from switchState, all matched by index. Turning a switch on or off
 * subscribes to or unsubscribes from a Firebase Messaging topic named by the code plus
 * Constants.NOTIFICATION_SANDBOX, and records the choice in the Session. Each bind also hides the
 * divider under the last row and tints the switch, with the tint parts applied only on API levels
 * that support them.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import daog.cc.cebutres.Constants;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import java.util.List;

public class RecyclerViewNotificationsAdapter extends RecyclerView.Adapter<RecyclerViewNotificationsAdapter.RVViewHolder>{


    /**
     * Parallel lists: getItemCount uses mData's size, so codeNames and switchState must hold at
     * least as many entries.
     */
    List <String> mData, codeNames;
    List<Boolean> switchState;
    Context mContext;
    Session session;

    public RecyclerViewNotificationsAdapter(Context mContext, List<String> mData, List<String> codeNames,
                                            List<Boolean> switchState, Session session) {
        this.switchState = switchState;
        this.mContext = mContext;
        this.mData = mData;
        this.codeNames = codeNames;
        this.session = session;
    }

    @Override
    public RecyclerViewNotificationsAdapter.RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
        return new RVViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RVViewHolder holder, final int position) {
        holder.textTitle.setText(mData.get(position));
        // switchState gives the starting value; the listener writes the user's choice to the
        // Session and back to this list. The earlier bind's listener is dropped first, so setting
        // the state of a rebound row fires nothing.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setChecked(switchState.get(position));
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchState.set(position, isChecked);
                // Topic key example: code "x" becomes "x" followed by the sandbox suffix; the same
                // key is used for the Session and for Firebase.
                if (isChecked) {
                    session.clearNotification(codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                    FirebaseMessaging.getInstance().subscribeToTopic(codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                } else {
                    session.setNotification(codeNames.get(position) + Constants.NOTIFICATION_SANDBOX, false);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(codeNames.get(position) + Constants.NOTIFICATION_SANDBOX);
                }
            }
        });

        // hide the divider on the last cell
        if (codeNames.size() - 1 == position) {
            // The last row is detected with codeNames' size; INVISIBLE keeps the divider's space
            // so row heights stay equal.
            holder.imgDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.imgDivider.setVisibility(View.VISIBLE);
        }

        // change switch color for disabled state
        int states[][] = { { -android.R.attr.state_enabled }, { android.R.attr.state_checked }, {} };
        // ColorStateList picks the first state set that matches: disabled first, then checked, and
        // the empty set matches everything else, so the thumb is the tint colour when disabled or
        // checked and light gray when enabled and off.
        int colors[] = { mContext.getResources().getColor(R.color.fab_bg_tint), mContext.getResources().getColor(R.color.fab_bg_tint), Color.LTGRAY };

        // change track and thumb tint for APIs >= 23 and 24
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // setThumbTintList exists only from API 23, so older devices keep the default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.switchButton.setThumbTintList(colorStateList);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Track colours: disabled gets the tint colour, every other state light gray, blended
            // over the track with OVERLAY; applied only from API 24.
            int trackStates[][] = { { -android.R.attr.state_enabled }, {} };
            int trackColors[] = { mContext.getColor(R.color.fab_bg_tint), Color.LTGRAY };
            ColorStateList trackColorStateList = new ColorStateList(trackStates, trackColors);
            holder.switchButton.setTrackTintList(trackColorStateList);
            holder.switchButton.setTrackTintMode(PorterDuff.Mode.OVERLAY);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ViewHolder class
    public static class RVViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgDivider;
        private Switch switchButton;
        private TextView textTitle;
        public RVViewHolder(View itemView) {
            super(itemView);
            imgDivider = itemView.findViewById(R.id.img_divider);
            textTitle = itemView.findViewById(R.id.text_notification_name);
            switchButton = itemView.findViewById(R.id.switch_notification);
        }
    }

}
