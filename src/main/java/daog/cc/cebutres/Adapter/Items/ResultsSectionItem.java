/*
 * Builds one draw-result row under a ResultsHeaderItem, showing up to six drawn numbers, the draw
 * date and time, the jackpot, the winner count and a game icon. The lotto number string is split
 * on hyphens and spread over six fixed text views that MyViewHolder looks up once. The icon is
 * picked from the game's numeric id. A last flag given at construction selects a separate layout
 * for the final row of a group.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ResultsSectionItem extends AbstractSectionableItem<ResultsSectionItem.MyViewHolder, ResultsHeaderItem>
{
    Result data;
    Context mContext;
    /**
     * Chooses the layout in getLayoutRes and is fixed at construction.
     */
    boolean last;

    public ResultsSectionItem(ResultsHeaderItem header,Context context,Result data,boolean last){
        super(header);
        this.mContext = context;
        this.data = data;
        this.last = last;
    }

    /**
     * Equality and hash rest only on the Result, so the header and the last flag are ignored when
     * the adapter matches items.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ResultsSectionItem) {
            ResultsSectionItem inItem = (ResultsSectionItem) o;
            return this.data.equals(inItem.data);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        return last ? R.layout.item_result_section_last : R.layout.item_result_section;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        // Each hyphen-separated part fills one slot. For example, 3-15-22 gives three parts, so
        // slots 0 to 2 show them and the parents of slots 3 to 5 are hidden; parts beyond the
        // sixth are never read.
        String[] result = data.getLottoNumber().split("-");
        for (int i = 0; i < holder.textDraw.length; i++){
            // The whole parent view of each number is shown or hidden, not just its text view.
            View linear = (View)holder.textDraw[i].getParent();
            try {
                String str = result[i];
                holder.textDraw[i].setText(str);
                // Setting VISIBLE is needed because a recycled holder may have hidden this slot
                // for an earlier result with fewer parts.
                linear.setVisibility(View.VISIBLE);
            }
            catch(IndexOutOfBoundsException e){
                // Reading past the end of the parts array throws ArrayIndexOutOfBoundsException, a
                // subclass of the caught type, which marks the slot as unused; INVISIBLE keeps the
                // slot's space so the other numbers do not move.
                linear.setVisibility(View.INVISIBLE);
            }
        }
        holder.textDrawDate.setText(data.getDrawDateString());
        holder.textTime.setText(data.getDrawTime());
        String jackpot = data.getJackpot();
        // A null or empty jackpot clears the text, so a recycled view does not keep an earlier
        // jackpot; otherwise the value follows a P prefix.
        if (jackpot != null && !jackpot.isEmpty()){
            holder.textJackpot.setText("P " + jackpot);
        }
        else{
            holder.textJackpot.setText("");
        }
        int winners = data.getWinners();
        // The winner count is shown in brackets, so 2 winners reads W(2).
        holder.textWinners.setText("W(" + winners + ")");

        // Image
        int gameRes = R.drawable.game_2d;
        // Ids 1 to 19 each map to their own drawable; any other id keeps the game_2d default set
        // just above.
        switch(data.getGame().getId()) {
            case 1:
                gameRes = R.drawable.game_ez2_res;
                break;
            case 2:
                gameRes = R.drawable.game_s3_res;
                break;
            case 3:
                gameRes = R.drawable.game_4d;
                break;
            case 4:
                gameRes = R.drawable.game_658;
                break;
            case 5:
                gameRes = R.drawable.game_655;
                break;
            case 6:
                gameRes = R.drawable.game_649;
                break;
            case 7:
                gameRes = R.drawable.game_645;
                break;
            case 8:
                gameRes = R.drawable.game_642;
                break;
            case 9:
                gameRes = R.drawable.game_6d;
                break;
            case 10:
                gameRes = R.drawable.game_stl_luzon_s3_on;
                break;
            case 11:
                gameRes = R.drawable.game_stl_luzon_s2_on;
                break;
            case 12:
                gameRes = R.drawable.game_stlp;
                break;
            case 13:
                gameRes = R.drawable.game_b3_res;
                break;
            case 14:
                gameRes = R.drawable.game_l2_on;
                break;
            case 15:
                gameRes = R.drawable.game_w3_l2_on;
                break;
            case 16:
                gameRes = R.drawable.game_stl_visayas_s2_on;
                break;
            case 17:
                gameRes = R.drawable.game_stl_visayas_s3_on;
                break;
            case 18:
                gameRes = R.drawable.game_stl_mindanao_s2_on;
                break;
            case 19:
                gameRes = R.drawable.game_stl_mindanao_s3_on;
                break;
        }
        holder.imgGame.setImageResource(gameRes);
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private ImageView imgGame;
        private TextView textTime,textDrawDate,textJackpot,textWinners;
        /**
         * Six slots match the six text_draw views, and the bind loop runs over this length, so it
         * caps how many numbers a row can show.
         */
        private TextView[] textDraw = new TextView[6];

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            super(view, adapter);
            imgGame = itemView.findViewById(R.id.img_game);
            textTime = itemView.findViewById(R.id.text_time);
            textDrawDate = itemView.findViewById(R.id.text_date);
            textJackpot = itemView.findViewById(R.id.text_jackpot);
            textWinners = itemView.findViewById(R.id.text_winners);

            textDraw[0] = itemView.findViewById(R.id.text_draw_1);
            textDraw[1] = itemView.findViewById(R.id.text_draw_2);
            textDraw[2] = itemView.findViewById(R.id.text_draw_3);
            textDraw[3] = itemView.findViewById(R.id.text_draw_4);
            textDraw[4] = itemView.findViewById(R.id.text_draw_5);
            textDraw[5] = itemView.findViewById(R.id.text_draw_6);
        }
    }
}
