/*
 * Positive-button handler for the delete-all-news dialog. It opens NewsDatabase with the
 * application context, calls deleteAllNews, closes the database and confirms with a toast.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.database.NewsDatabase;

class DeleteAllNewsConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAllNewsClickListener deleteClickListener;

    DeleteAllNewsConfirmListener(DeleteAllNewsClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NewsDatabase db = new NewsDatabase(deleteClickListener.fragment.getActivity().getApplicationContext());
        db.deleteAllNews();
        // Closed before the toast, so the database handle is released even though nothing checks
        // whether the delete succeeded.
        db.close();
        deleteClickListener.fragment.showToast(R.string.delete_allnews_suc);
    }
}
