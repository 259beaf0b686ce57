/*
 * Lists lottery draw results and groups adjacent results of the same game visually.
 * getItemViewType compares each item's game name with its neighbours to mark it first, middle,
 * last or alone in a run, and onCreateViewHolder inflates a matching layout for that type.
 * onBindViewHolder then fills the drawn numbers, date, time, jackpot, winner count and a game icon
 * chosen by game id. Runs are found only by adjacency, so the list must already keep one game's
 * results together.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;

import java.util.List;

/**
 * Latest Result RecyclerView label adapter
 */
public class RecyclerViewResultsAdapter extends RecyclerView.Adapter<RecyclerViewResultsAdapter.RVViewHolder> {


    List<Result> mData;
    Context mContext;

    public RecyclerViewResultsAdapter(Context context, List<Result> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemViewType(int pos) {
        // Neighbours outside the list stay as empty strings, so the first item never matches a
        // previous one. Example: names A, A, A, B give types 1, 0, 2, 4.
        String previousGame = "";
        if (pos > 0) {
            previousGame = mData.get(pos - 1).getGame().getName();
        }
        String currentGame = mData.get(pos).getGame().getName();
        String nextGame = "";
        if (pos < mData.size() - 1) {
            nextGame = mData.get(pos+1).getGame().getName();
        }

        // Logs every call at error level with the position and the three names.
        Log.e("HOME", pos + " " + previousGame + " - " + currentGame + " - " + nextGame);

        // middle of a group
        if (previousGame.equals(currentGame) && nextGame.equals(currentGame)) {
            // Both neighbours share the name: middle of a run, drawn with the sides layout.
            return 0;
        }

        // first of a group
        if (!previousGame.equals(currentGame) && nextGame.equals(currentGame)) {
            return 1;
        }

        // last of a group
        if (!nextGame.equals(currentGame) && previousGame.equals(currentGame)) {
            return 2;
        }

        // only item
        return 4;
    }


    @Override
    public RecyclerViewResultsAdapter.RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 1 is first, 2 last, 0 middle, and anything else, here only 4, uses the plain item
        // layout.
        if (viewType == 1) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_result_first, parent, false);
        } else if (viewType == 2) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_result_last, parent, false);
        } else if (viewType == 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_result_sides, parent, false);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_result, parent, false);
        }
        return new RecyclerViewResultsAdapter.RVViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RVViewHolder holder, final int position) {

        // lotto number
        String lottoNum = mData.get(position).getLottoNumber();
        // The number block shows only when a number string is present.
        if (lottoNum != null && !lottoNum.isEmpty()) {
            holder.layout.setVisibility(View.VISIBLE);
            // Splits on "-": "12-05-33" gives three parts, so slots 0 to 2 show them and slots 3
            // to 5 are hidden; parts beyond six are ignored.
            String[] stringNumArr = lottoNum.split("-");
            for (int i = 0; i < holder.textDraw.length; i++) {
                TextView tv = holder.textDraw[i];
                // The parent container is hidden, not just the text, so the whole ball disappears;
                // INVISIBLE keeps its spacing.
                View parent = (View) tv.getParent();
                try {
                    String item = stringNumArr[i];
                    // A missing part throws ArrayIndexOutOfBoundsException, a subclass of the
                    // caught IndexOutOfBoundsException, which marks the slot as unused.
                    tv.setText(item);
                    parent.setVisibility(View.VISIBLE);
                } catch (IndexOutOfBoundsException e) {
                    // hide unused textview
                    parent.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.layout.setVisibility(View.GONE);
        }


        // drawdate
        holder.textDrawDate.setText(mData.get(position).getDrawDateString());
        // drawtime
        holder.textTime.setText(mData.get(position).getDrawTime());

        String jackpot = mData.get(position).getJackpot();
        // A null or empty jackpot shows blank; otherwise it is prefixed, for example "5000"
        // becomes "P 5000".
        if (jackpot == null || jackpot.isEmpty()) {
            holder.textJackpot.setText("");
        } else {
            holder.textJackpot.setText("P " + jackpot);
        }

        // winners
        int winners = mData.get(position).getWinners();
        // For example 3 winners shows "W(3)".
        holder.textWinners.setText("W(" + winners + ")");

        // game
        int gameId = mData.get(position).getGame().getId();
        int resId;
        // Game ids 1 to 10 each map to an icon; any other id falls back to the 2D icon.
        switch (gameId) {
            case 1:
                resId = R.drawable.game_2d;
                break;
            case 2:
                resId = R.drawable.game_3d;
                break;
            case 3:
                resId = R.drawable.game_4d;
                break;
            case 4:
                resId = R.drawable.game_658;
                break;
            case 5:
                resId = R.drawable.game_655;
                break;
            case 6:
                resId = R.drawable.game_649;
                break;
            case 7:
                resId = R.drawable.game_645;
                break;
            case 8:
                resId = R.drawable.game_642;
                break;
            case 9:
                resId = R.drawable.game_6d;
                break;
            case 10:
                resId = R.drawable.game_stl;
                break;
            default:
                resId = R.drawable.game_2d;
                break;
        }
        holder.imgGame.setImageResource(resId);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ViewHolder class
    public static class RVViewHolder extends RecyclerView.ViewHolder{
        private AppCompatImageView imgGame;
        private TextView textDrawDate, textTime, textJackpot, textWinners, textDraw[];
        private LinearLayout layout;

        /**
         * One holder type serves all four row layouts, so each layout must contain every id looked
         * up here.
         */
        public RVViewHolder(View itemView) {
            super(itemView);
            imgGame = itemView.findViewById(R.id.img_game);
            textTime = itemView.findViewById(R.id.text_time);
            textDrawDate  = itemView.findViewById(R.id.text_date);
            textJackpot  = itemView.findViewById(R.id.text_jackpot);
            textWinners  = itemView.findViewById(R.id.text_winners);

            layout = itemView.findViewById(R.id.linearLayout3);
            // Exactly six number slots; the bind loop walks this array's length.
            textDraw = new TextView[6];

            textDraw[0]  = itemView.findViewById(R.id.text_draw_1);
            textDraw[1]  = itemView.findViewById(R.id.text_draw_2);
            textDraw[2]  = itemView.findViewById(R.id.text_draw_3);
            textDraw[3]  = itemView.findViewById(R.id.text_draw_4);
            textDraw[4]  = itemView.findViewById(R.id.text_draw_5);
            textDraw[5]  = itemView.findViewById(R.id.text_draw_6);
        }
    }

}
