/*
 * When the clear-cache preference is tapped, shows a yes/no dialog and restyles it with the
 * fragment's typeface. Yes goes to ClearCacheConfirmListener, which deletes the data, and No goes
 * to ClearCacheCancelListener. The styling runs only after show(), because an AlertDialog builds
 * its title, message and buttons when first shown, and before that these lookups would find
 * nothing.
 */
package com.zalratec.bistbarg.fragments;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.bistbarg.R;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    ClearCacheClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        alertDialogBuilder.setTitle(R.string.clear_cache_title);
        alertDialogBuilder.setMessage(R.string.clear_cache_msg);
        alertDialogBuilder.setPositiveButton(R.string.yes, new ClearCacheConfirmListener(this));
        alertDialogBuilder.setNegativeButton(R.string.no, new ClearCacheCancelListener(this));

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // The platform title view has no public id constant, so its id is looked up by the name
        // alertTitle in the android package, and the title text is then right-aligned.
        int dividerId = fragment.getActivity().getResources().getIdentifier("alertTitle", "id", "android");
        TextView textTitle = (TextView) dialog.findViewById(dividerId);
        textTitle.setTypeface(fragment.fontTypeface);
        textTitle.setGravity(Gravity.RIGHT);
        // The title's parent row is shrunk to wrap its content and pinned right and vertically
        // centred, so the whole title block sits at the right edge.
        LinearLayout titleLayout = (LinearLayout) textTitle.getParent();
        LinearLayout.LayoutParams paramsA =
                (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        paramsA.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        paramsA.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        titleLayout.setLayoutParams(paramsA);

        TextView alertMessageText = (TextView) dialog.findViewById(android.R.id.message);
        alertMessageText.setTypeface(fragment.fontTypeface);
        // setTextSize with one argument uses scaled pixels, so 18 follows the user's system font
        // scale.
        alertMessageText.setTextSize(18);

        Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(fragment.fontTypeface);
        positiveButton.setTextSize(18);

        Button negativeButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(fragment.fontTypeface);
        negativeButton.setTextSize(18);

        // Returning false reports the click as not consumed, so the preference's default click
        // handling still runs after the dialog is shown.
        return false;
    }
}
