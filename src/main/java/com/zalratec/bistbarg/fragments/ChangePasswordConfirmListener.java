/*
 * Validates the change-password form when the dialog's accept button is pressed, and if every
 * check passes asks the SettingsFragment to send the change request. The checks run in a fixed
 * order, and each failure shows its own toast and stops there. The current password must match
 * setting 2, the two new entries must match, isValidPassword must accept the new one, and it must
 * differ from the current one.
 */
package com.zalratec.bistbarg.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.database.NewsDatabase;

class ChangePasswordConfirmListener implements DialogInterface.OnClickListener {

    final ChangePasswordClickListener parentListener;
    final View dialogView;

    ChangePasswordConfirmListener(ChangePasswordClickListener parentListener, View dialogView) {
        this.parentListener = parentListener;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText currentPassEditText = (EditText) dialogView.findViewById(R.id.etChangePasswordCurrent);
        EditText newPassEditText = (EditText) dialogView.findViewById(R.id.etChangePasswordNew1);
        EditText confirmPassEditText = (EditText) dialogView.findViewById(R.id.etChangePasswordNew2);

        currentPassEditText.setTypeface(parentListener.settingsFragment.fontTypeface);
        newPassEditText.setTypeface(parentListener.settingsFragment.fontTypeface);
        confirmPassEditText.setTypeface(parentListener.settingsFragment.fontTypeface);

        NewsDatabase db = new NewsDatabase(parentListener.settingsFragment.getActivity().getApplicationContext());
        // Setting 2 holds the password that the typed current password is compared with; it must
        // exist, since getValue is called on the result directly.
        String savedPassword = db.getSettingById(2).getValue();
        db.close();

        String currentPass = currentPassEditText.getText().toString();
        String newPass = newPassEditText.getText().toString();
        String confirmPass = confirmPassEditText.getText().toString();

        // Example: saved "abc", typed current "abc", new and confirm both "xyz1". The first two
        // checks pass, and if isValidPassword accepts "xyz1" the request is sent with ("abc",
        // "xyz1"). When isValidPassword rejects it, this method shows nothing itself.
        if(!currentPass.equals(savedPassword)){
            parentListener.settingsFragment.showToast(R.string.wrong_current_pass);
        }
        else if(!newPass.equals(confirmPass)){
            parentListener.settingsFragment.showToast(R.string.wrong_new_pass);
        }
        else{
            if(parentListener.settingsFragment.isValidPassword(newPass)){
                if(currentPass.equals(newPass)){
                    parentListener.settingsFragment.showToast(R.string.passwordMustBeDifferent);
                }
                else {
                    // Password checks are passed, send request to update password
                    parentListener.settingsFragment.sendChangePasswordRequest(currentPass, newPass);

                }
            }
        }

    }
}
