/*
 * Builds the sticky header row for one bet in a FlexibleAdapter list, showing the game name, the
 * draw date and a game icon, with the amount text cleared. BetsSectionItem rows name this class as
 * their header type. The adapter asks the item for its layout, creates a MyViewHolder that finds
 * the four views once, and then calls bindViewHolder to fill them from the bet.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import daog.cc.cebutres.Models.Bet;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class BetsHeaderItem extends AbstractHeaderItem<BetsHeaderItem.MyViewHolder>
{
    Context context;
    Bet bet;

    public BetsHeaderItem(Context mContext,Bet bet){
        this.context = mContext;
        this.bet = bet;
    }

    /**
     * Two headers are equal when their bets are equal, and hashCode uses the same bet, so the
     * adapter treats headers built for equal bets as one header.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BetsHeaderItem) {
            BetsHeaderItem inItem = (BetsHeaderItem) o;
            return this.bet.equals(inItem.bet);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return bet.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_bet_buttons;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        holder.textGame.setText(bet.getGame().getName());
        holder.textAmount.setText("");
        // The draw date is written as the full month name, a two-digit day and a four-digit year,
        // in the device's default locale.
        String strDate = new SimpleDateFormat("MMMM dd, yyyy").format(bet.getDrawDate());
        holder.textDate.setText(strDate);
        // The icon is chosen from the game's image code; any code other than the five listed
        // leaves gameRes at 0 when it is passed to setImageResource.
        int gameRes = 0;
        switch (bet.getGame().getImgUrl()) {
            case "2d":
                gameRes = R.drawable.game_2d;
                break;
            case "3d":
                gameRes = R.drawable.game_3d;
                break;
            case "4d":
                gameRes = R.drawable.game_4d;
                break;
            case "6d":
                gameRes = R.drawable.game_6d;
                break;
            case "642":
                gameRes = R.drawable.game_642;
                break;
        }
        holder.imgGame.setImageResource(gameRes);
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private ImageView imgGame;
        private TextView textGame,textDate,textAmount;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            // The true flag builds this holder as a sticky header holder for FlexibleAdapter.
            super(view, adapter, true);
            imgGame = view.findViewById(R.id.img_game);
            textGame = view.findViewById(R.id.text_game);
            textDate = view.findViewById(R.id.text_date);
            textAmount = view.findViewById(R.id.text_bet);
        }
    }
}
