/*
 * Shows the change-password dialog when its preference is clicked. The inflated
 * change_password_layout view is handed to ChangePasswordConfirmListener together with this
 * listener, so the accept button can read the three fields and reach the SettingsFragment. Once
 * the dialog is shown, its title and accept button are restyled with the fragment's typeface.
 */
package com.zalratec.bistbarg.fragments;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.bistbarg.R;

class ChangePasswordClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;

    ChangePasswordClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    // Show a dialog to get the user's desired password change input
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Prepare and show the dialog
        AlertDialog.Builder changePasswordDialog = new AlertDialog.Builder(settingsFragment.getActivity());
        changePasswordDialog.setTitle(R.string.changePassword);
        View changePassView = settingsFragment.getActivity().getLayoutInflater().inflate(R.layout.change_password_layout, null);
        changePasswordDialog.setView(changePassView);
        // The confirm listener gets the inflated view rather than the dialog, and looks the
        // password fields up in it.
        changePasswordDialog.setPositiveButton(R.string.accept, new ChangePasswordConfirmListener(this, changePassView));

        AlertDialog dialog = changePasswordDialog.create();
        dialog.show();

        // Restyling has to follow show(), because only then do the platform title view and its
        // container exist; the title is found by the id name "alertTitle".
        TextView dialogTitle = (TextView) dialog.findViewById(settingsFragment.getActivity().getResources().getIdentifier("alertTitle", "id", "android"));
        dialogTitle.setTypeface(settingsFragment.fontTypeface);
        dialogTitle.setGravity(Gravity.RIGHT);
        LinearLayout dialogContainer = (LinearLayout) dialogTitle.getParent();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)dialogContainer.getLayoutParams();
        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        linearParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        dialogContainer.setLayoutParams(linearParams);

        // getButton gives the positive button only after the dialog has been shown, so this step
        // also stays after show().
        Button buttonAccept = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonAccept.setTypeface(settingsFragment.fontTypeface);
        buttonAccept.setTextSize(18);

        return false;
    }
}
