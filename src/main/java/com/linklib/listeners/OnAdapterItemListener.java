/*
 * Callback contract an adapter uses to report click, long click, key and selection events of its
 * item views, each with the item's position.
 */
package com.linklib.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Events of an adapter's item views, with the item's position.
 */
public interface OnAdapterItemListener {
    void onItemClick(View view, int position);

    void onItemKeyCode(View view, int keyCode, KeyEvent event, int position);

    void onItemLongClick(View view, int position);

    void onItemSelected(View view, int position);
}
