/*
 * Supplies image-only rows for a spinner from an array of drawable resource ids. Both the closed
 * view and the dropdown rows inflate spinner_dropdown_img, set the image for the given position
 * and hide the layout's text view. The two differ only in the pixel size given to the image.
 */
package daog.cc.cebutres.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daog.cc.cebutres.R;

class SpinnerImageAdapter extends ArrayAdapter<Integer>{
    Context context;
    Integer[] images;
    Resources res;

    public SpinnerImageAdapter(Context context, Integer[] objects, Resources res) {
        // This layout goes to ArrayAdapter, but getView and getDropDownView below build their own
        // rows from spinner_dropdown_img.
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        this.images = objects;
        this.res = res;
    }

    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; the passed convertView is not reused.
        View ll = inflater.inflate(R.layout.spinner_dropdown_img, null);
        ImageView img = ll.findViewById(R.id.img_game);
        TextView txt = ll.findViewById(R.id.text_game);
        // Dropdown images are sized to 180 by 180 pixels, larger than the 150 used for the closed
        // spinner in getView.
        img.getLayoutParams().width = 180;
        img.getLayoutParams().height = 180;
        img.setImageResource(images[position]);
        txt.setVisibility(View.GONE);
        return ll;
    }

    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.spinner_dropdown_img, null);
        ImageView img = ll.findViewById(R.id.img_game);
        TextView txt = ll.findViewById(R.id.text_game);
        // The item shown in the closed spinner uses a 150 by 150 pixel image.
        img.getLayoutParams().width = 150;
        img.getLayoutParams().height = 150;
        img.setImageResource(images[pos]);
        txt.setVisibility(View.GONE);
        return ll;
    }
}
