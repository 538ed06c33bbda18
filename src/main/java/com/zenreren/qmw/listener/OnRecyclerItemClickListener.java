/*
 * Callback for a tap on a RecyclerView row, given the row view and its adapter position.
 */
package com.zenreren.qmw.listener;

import android.view.View;

public interface OnRecyclerItemClickListener {

    void onItemClick(View itemView, int position);
}
