/*
 * Negative-button handler for the clear-cache confirmation: it only cancels the dialog, so no
 * files are deleted.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {
    final ClearCacheClickListener clearCacheDialogListener;

    ClearCacheCancelListener(ClearCacheClickListener clearCacheDialogListener) {
        this.clearCacheDialogListener = clearCacheDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
