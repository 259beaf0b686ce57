// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which can't be had here: a plain
// ImageView with the constructors layouts inflate it through (no pinch-zoom).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
