/*
 * Positive-button handler for the clear-cache dialog. It reaches the fragment through the click
 * listener that created it, deletes the cache and app_webview folders, and then shows the success
 * toast without checking the result.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;

import com.zalratec.bistbarg.R;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    final ClearCacheClickListener clearCacheListener;

    ClearCacheConfirmListener(ClearCacheClickListener clearCacheListener) {
        this.clearCacheListener = clearCacheListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clearCacheListener.fragment.clearWebViewData();
        clearCacheListener.fragment.showToast(R.string.clear_cache_suc);
    }
}
