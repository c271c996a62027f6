// Stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout: a LinearLayout that shows (expand) or hides
// (collapse) its content at once, without the animation. It starts collapsed, as the real one does by default.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void expand() {
        expanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        expanded = false;
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Measures the content again, after it changed size. */
    public void initLayout() {
        requestLayout();
    }
}
