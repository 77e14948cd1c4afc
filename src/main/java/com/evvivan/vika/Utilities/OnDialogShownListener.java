/*
 * Declares two no-argument void callbacks that an implementer supplies, one for a dialog and one
 * for a button.
 */
package com.evvivan.vika.Utilities;

public interface OnDialogShownListener {
    void onDialogShowing();
    void enableButton();
}
