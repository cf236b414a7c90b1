/*
 * Click handler that opens the story's link with an ACTION_VIEW intent, letting the system choose
 * an app that can show it.
 */
package com.zalratec.bistbarg;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ViewOriginalClickListener implements View.OnClickListener {

    final SingleStoryActivity activity;

    ViewOriginalClickListener(SingleStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse(activity.story.getLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
