/*
 * Negative-button handler for the delete-all-news dialog; it only cancels the dialog, so the
 * database is not touched.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;

class DeleteAllNewsCancelListener implements DialogInterface.OnClickListener {
    final DeleteAllNewsClickListener deleteAllNewsListener;

    DeleteAllNewsCancelListener(DeleteAllNewsClickListener deleteAllNewsListener) {
        this.deleteAllNewsListener = deleteAllNewsListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    }
}
