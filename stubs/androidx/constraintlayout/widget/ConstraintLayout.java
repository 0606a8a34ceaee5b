// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (served only by Google's Maven
// repository): a plain vertical LinearLayout, so the layout's root inflates and shows its children.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Unlike androidx's ConstraintLayout, which extends ViewGroup, this LinearLayout ignores
 * layout_constraint attributes and places children one after another.
 */
public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
