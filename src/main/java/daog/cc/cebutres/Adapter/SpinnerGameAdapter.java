/*
 * Spinner adapter over game image resource ids: the closed spinner shows only the selected game's
 * image, while dropdown rows show the image and the game name. images and games are read at the
 * same position, so games needs at least as many entries as images. Both methods inflate a fresh
 * row on every call and do not reuse the recycled view passed in.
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

import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.R;

import java.util.List;

// custom spinner to display images
class SpinnerGameAdapter extends ArrayAdapter<Integer> {

    Context context;
    Resources res;
    Integer[] images;
    /**
     * Supplies the names in the dropdown, matched to images by index.
     */
    List<Game> games;

    public SpinnerGameAdapter(Context context, Integer[] images,
                              Resources res, List<Game> games) {
        // The images array is passed up, so the item count is images.length.
        super( context, android.R.layout.simple_spinner_item, images);
        this.context = context;
        this.images = images;
        this.res = res;
        this.games = games;
    }

    @Override
    public View getDropDownView(int pos, View v, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the row is built from the layout without parent layout
        // parameters.
        View row = inflater.inflate(R.layout.spinner_dropdown_img, null);

        ImageView imageView  = row.findViewById(R.id.img_game);
        TextView textView  = row.findViewById(R.id.text_game);

        imageView.setImageResource(images[pos]);
        textView.setText(games.get(pos).getName());

        // setPadding takes pixels, so this is 50 px on each side, not density-scaled.
        int spacing = 50;
        textView.setPadding(spacing, spacing, spacing, spacing);
        return row;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_dropdown_img, null);

        ImageView imageView  = row.findViewById(R.id.img_game);
        TextView textView  = row.findViewById(R.id.text_game);

        imageView.setImageResource(images[position]);
        // The closed spinner shows the image only, so the name is removed from layout.
        textView.setVisibility(View.GONE);

        return row;
    }
}
