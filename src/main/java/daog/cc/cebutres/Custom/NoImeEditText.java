/*
 * Text field that reports itself as not being a text editor, so input methods do not treat it as
 * editable.
 */
package daog.cc.cebutres.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoImeEditText extends EditText {

    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
