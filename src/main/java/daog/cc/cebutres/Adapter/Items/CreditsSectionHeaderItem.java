/*
 * Builds a sectionable row that shows a single credit string in one text view. It is created with
 * no header, so it stands in the list on its own rather than inside a section. The adapter creates
 * a MyViewHolder that finds the text view, and each bind writes the stored string into it.
 */
package daog.cc.cebutres.Adapter.Items;

import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class CreditsSectionHeaderItem extends AbstractSectionableItem<CreditsSectionHeaderItem.MyViewHolder, CreditsHeaderItem>
{
    String credit;

    public CreditsSectionHeaderItem(String credit)
    {
        // Passing null leaves the item without a header, unlike the other section items here,
        // which each take one.
        super(null);
        this.credit = credit;
    }

    /**
     * Items with equal credit strings are equal and hash alike, so the adapter treats them as the
     * same row.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditsSectionHeaderItem) {
            CreditsSectionHeaderItem inItem = (CreditsSectionHeaderItem) o;
            return this.credit.equals(inItem.credit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return credit.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_credit_header;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        // Each bind rewrites the text, so a recycled holder shows this item's credit string.
        holder.textCredit.setText(credit);
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private TextView textCredit;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            super(view, adapter);
            textCredit = itemView.findViewById(R.id.text_credit_header);
        }
    }
}
