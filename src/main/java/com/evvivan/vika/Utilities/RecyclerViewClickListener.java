/*
 * Callback an implementer supplies to receive a clicked item's view and its position.
 */
package com.evvivan.vika.Utilities;

import android.view.View;

public interface RecyclerViewClickListener {
    public void onItemClick(View childView, int position);
}
