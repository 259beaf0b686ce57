/*
 * Builds a transaction row under a ResultsHeaderItem date header, showing a description and an
 * amount, or an empty placeholder row when the load-more constructor is used. A last flag picks a
 * separate layout for the final row and can be changed later through setLast. Because a
 * placeholder has no Transaction, equals, hashCode and bindViewHolder each check the placeholder
 * flag before touching data.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class TransactionsSectionItem extends AbstractSectionableItem<TransactionsSectionItem.MyViewHolder, ResultsHeaderItem>
{
    Transaction data;
    Context mContext;
    boolean last;
    /**
     * Set only by the placeholder constructor; while it is true, data stays null.
     */
    boolean loadMore;

    public TransactionsSectionItem(ResultsHeaderItem header,Context context,Transaction data,boolean last){
        super(header);
        this.mContext = context;
        this.data = data;
        this.last = last;
    }

    // Placeholder item for the "load more" row; the flag value is ignored
    public TransactionsSectionItem(ResultsHeaderItem header,boolean loadMore){
        super(header);
        this.loadMore = true;
    }

    @Override
    public boolean equals(Object o) {
        // A placeholder equals only itself.
        if (loadMore){
            return this == o;
        }
        if (o instanceof TransactionsSectionItem) {
            TransactionsSectionItem inItem = (TransactionsSectionItem) o;
            // Real rows compare by Transaction only, so the header and the last flag do not affect
            // matching.
            return this.data.equals(inItem.data);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A placeholder has no data and hashes by identity, as it compares.
        return loadMore ? super.hashCode() : data.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        // A placeholder keeps last false unless setLast is called, so by default it gets the
        // standard layout.
        return last ? R.layout.item_transaction_section_last : R.layout.transacton_section;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        // A placeholder shows no description or amount.
        if (loadMore){
            holder.textDescription.setText("");
            holder.textAmount.setText("");
            return;
        }
        holder.textDescription.setText(data.getDescription());
        // A non-null debit is shown as given; otherwise the credit is shown with a minus sign in
        // front, so a credit of 50 reads -50.
        if (data.getDebit() != null){
            holder.textAmount.setText(data.getDebit());
        }
        else{
            holder.textAmount.setText("-" + data.getCredit());
        }

    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private TextView textDescription,textAmount;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            super(view, adapter);
            textDescription = itemView.findViewById(R.id.text_description);
            textAmount = itemView.findViewById(R.id.text_amount);
        }
    }

    /**
     * Changes which layout getLayoutRes returns from then on.
     */
    public void setLast(boolean last) {
        this.last = last;
    }
}
