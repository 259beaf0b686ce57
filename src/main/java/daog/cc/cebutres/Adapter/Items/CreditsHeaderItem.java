/*
 * Builds a sticky header row holding two buttons, one for credit and one for coins, whose labels
 * and click listeners are all supplied by the caller. The item keeps those four values, and the
 * adapter creates a MyViewHolder that finds both buttons. Each bind then copies the labels and
 * listeners onto the buttons. CreditsSectionItem rows use this class as their header type.
 */
package daog.cc.cebutres.Adapter.Items;

import android.view.View;
import android.widget.Button;

import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class CreditsHeaderItem extends AbstractHeaderItem<CreditsHeaderItem.MyViewHolder>
{
    String buttonCreditText, buttonCoinsText;
    View.OnClickListener buttonCreditClick, buttonCoinsClick;

    public CreditsHeaderItem(String buttonCreditText,View.OnClickListener buttonCreditClick,String buttonCoinsText,View.OnClickListener buttonCoinsClick)
    {
        this.buttonCreditText = buttonCreditText;
        this.buttonCreditClick = buttonCreditClick;
        this.buttonCoinsClick = buttonCoinsClick;
        this.buttonCoinsText = buttonCoinsText;
    }

    /**
     * Only the credit button label decides equality and hash, so two headers with the same credit
     * label but different coin labels or listeners count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditsHeaderItem) {
            CreditsHeaderItem inItem = (CreditsHeaderItem) o;
            return this.buttonCreditText.equals(inItem.buttonCreditText);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return buttonCreditText.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_credit_buttons;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        // All four values are set on every bind, so a recycled holder shows the labels and
        // listeners of the item being bound.
        holder.buttonAddCredit.setText(buttonCreditText);
        holder.buttonAddCoin.setText(buttonCoinsText);
        holder.buttonAddCredit.setOnClickListener(buttonCreditClick);
        holder.buttonAddCoin.setOnClickListener(buttonCoinsClick);
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private Button buttonAddCredit, buttonAddCoin;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            // The true flag builds this holder as a sticky header holder for FlexibleAdapter.
            super(view, adapter, true);
            buttonAddCredit = view.findViewById(R.id.button_add_credit);
            // Listeners are attached here from the item that created the holder, and again on each
            // bind, so a holder rebound to another item takes that item's.
            buttonAddCredit.setOnClickListener(buttonCreditClick);
            buttonAddCoin = view.findViewById(R.id.button_add_coins);
            buttonAddCoin.setOnClickListener(buttonCoinsClick);
        }
    }
}
