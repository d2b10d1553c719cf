// Stand-in for Android-AlertView (Bigkoo): a tap on one item; position -1 is the cancel button.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
