/*
 * Builds a row under a CreditsHeaderItem for one bet, showing its lotto number, game type, draw
 * date, price and purchase date. The adapter inflates the item_result layout and creates a
 * MyViewHolder for it. It then binds the bet's values into the holder, each with a fixed text
 * prefix.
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

public class CreditsSectionItem extends AbstractSectionableItem<CreditsSectionItem.MyViewHolder, CreditsHeaderItem>
{
    Bet bet;

    public CreditsSectionItem(CreditsHeaderItem header,Bet bet){
        super(header);
        this.bet = bet;
    }

    /**
     * Equality and hash depend only on the bet; the header passed to the constructor is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditsSectionItem) {
            CreditsSectionItem inItem = (CreditsSectionItem) o;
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
        return R.layout.item_result;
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
        // Both dates come preformatted from the bet and are shown after Draw: and Purchased:
        // labels, while the price follows a Php prefix.
        holder.textDrawDate.setText("Draw: " + bet.getDrawDateString());
        holder.textPrice.setText("Php " + bet.getPrice());
        holder.textPurchaseDate.setText("Purchased: " + bet.getPurchaseDateString());
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private TextView textLottoNumber,textGameType,textDrawDate,textPrice,textPurchaseDate;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            super(view, adapter);
        }
    }
}
