/*
 * Builds a sticky header row that shows a date string, serving as the section header for
 * ResultsSectionItem and TransactionsSectionItem rows. One constructor takes only the date; the
 * other also takes a click listener. When a listener is given, it is attached to the date text
 * each time the row is bound.
 */
package daog.cc.cebutres.Adapter.Items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ResultsHeaderItem extends AbstractHeaderItem<ResultsHeaderItem.MyViewHolder>
{
    Context context;
    String strDate;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private View.OnClickListener onClick;

    public ResultsHeaderItem(Context mContext, String strDate) {
        this.context = mContext;
        this.strDate = strDate;
    }

    public ResultsHeaderItem(Context mContext, String strDate, View.OnClickListener itemClick) {
        this.context = mContext;
        this.strDate = strDate;
        this.onClick = itemClick;
    }

    /**
     * Headers are equal when their date strings are equal, so rows grouped under equal dates share
     * one header as far as the adapter's matching goes.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ResultsHeaderItem) {
            ResultsHeaderItem inItem = (ResultsHeaderItem) o;
            return this.strDate.equals(inItem.strDate);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return strDate.hashCode();
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.item_result_header;
    }

    @Override
    public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter)
    {
        return new MyViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads)
    {
        holder.textDate.setText(strDate);
        // The listener is attached only when one was supplied; with none, setOnClickListener is
        // not called here.
        if (onClick != null){
            holder.textDate.setOnClickListener(onClick);
        }
    }

    /**
     * Exposes the date string on which both equality and hash are based.
     */
    public String getStrDate() {
        return strDate;
    }

    public class MyViewHolder extends FlexibleViewHolder
    {
        private TextView textDate;

        public MyViewHolder(final View view, final FlexibleAdapter adapter)
        {
            // The true flag builds this holder as a sticky header holder for FlexibleAdapter.
            super(view, adapter,true);
            textDate = view.findViewById(R.id.text_date);
        }
    }
}
