/*
 * Builds one child row under a BetsHeaderItem, showing a bet's lotto number, game type name and
 * price. The header passed in goes to the base class, which records the section the row belongs
 * to. The adapter creates a MyViewHolder for each recycled view and binds the bet's values into
 * it.
 */
package daog.cc.cebutres.Adapter.Items;

import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.Models.Bet;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class BetsSectionItem extends AbstractSectionableItem<BetsSectionItem.MyViewHolder, BetsHeaderItem>
{
    Bet bet;

    public BetsSectionItem(BetsHeaderItem header,Bet bet){
        super(header);
        this.bet = bet;
    }

    /**
     * Equality and hash rest only on the bet, so the header given at construction plays no part
     * when the adapter matches items.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BetsSectionItem) {
            BetsSectionItem inItem = (BetsSectionItem) o;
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
        return R.layout.item_bet;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        holder.textLottoNumber.setText(bet.getLottoNumber());
        holder.textGameType.setText(bet.getGameType().getName());
        // The price follows a Php prefix, turned into text by ordinary string concatenation.
        holder.textPrice.setText("Php " + bet.getPrice());
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private TextView textLottoNumber,textGameType,textPrice;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            // Unlike the header holder, this one is built without the sticky flag, as an ordinary
            // row.
            super(view, adapter);
            textLottoNumber = view.findViewById(R.id.text_combination);
            textGameType = view.findViewById(R.id.text_type);
            textPrice = view.findViewById(R.id.text_price);
        }
    }
}
