// Stand-in for FlowTagLayout (com.hhl.library): a tap on one tag.
package com.hhl.library;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
