/*
 * Opens a single-choice dialog of font sizes from the settings screen. Before showing it, the
 * click handler reads setting 12, creating it with "18" if missing, and maps the stored size to
 * the preselected option. The choice itself is saved by FontSizeChoiceListener, which reads
 * fontSizeOptions and settingsFragment from this instance. After show(), the dialog title is
 * restyled with the fragment's typeface and right alignment.
 */
package com.zalratec.bistbarg.fragments;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.bistbarg.R;
import com.zalratec.bistbarg.database.NewsDatabase;
import com.zalratec.bistbarg.model.Setting;

/**
 * Handler for clicks on the font size preference
 */
class FontSizePreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;
    final String[] fontSizeOptions;

    /**
     * Kept across clicks and not reset. A stored size outside 18 to 22 matches no case, so the
     * index from the previous click (0 on the first) stays preselected.
     */
    private int selectedFontIndex;
    private int currentFontSize;

    FontSizePreferenceListener(SettingsFragment settingsFragment, String[] fontSizeOptions) {
        this.settingsFragment = settingsFragment;
        this.fontSizeOptions = fontSizeOptions;
    }

    // Show font size options in a dialog
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Prepare and show the dialog
        AlertDialog.Builder fontSizeDialog = new AlertDialog.Builder(settingsFragment.getActivity());
        fontSizeDialog.setTitle(R.string.change_font_size_title);

        // Determine selected font size index
        NewsDatabase db = new NewsDatabase(settingsFragment.getActivity().getApplicationContext());
        currentFontSize = 0;
        // On first use the setting is created with 18, which is the option at index 0.
        if(db.getSettingById(12) == null){
            currentFontSize = 18;
            selectedFontIndex = 0;
            db.addSetting(new Setting(12, "fontSize", "18"));
        }
        else{
            currentFontSize = Integer.parseInt(db.getSettingById(12).getValue());

            // Sizes 18 to 22 map to indexes 0 to 4, so fontSizeOptions must list them in that
            // order. Example: a stored "20" preselects index 2.
            switch(currentFontSize){
                case 18: selectedFontIndex = 0; break;
                case 19: selectedFontIndex = 1; break;
                case 20: selectedFontIndex = 2; break;
                case 21: selectedFontIndex = 3; break;
                case 22: selectedFontIndex = 4; break;
            }
        }
        db.close();

        fontSizeDialog.setSingleChoiceItems(fontSizeOptions, selectedFontIndex, new FontSizeChoiceListener(this));

        AlertDialog dialog = fontSizeDialog.create();
        dialog.show();

        // The title view is found by its platform id name "alertTitle" only after show(), once the
        // dialog's views exist. Its parent is then narrowed to its content and pushed to the
        // right.
        TextView dialogTitle = (TextView) dialog.findViewById(settingsFragment.getActivity().getResources().getIdentifier("alertTitle", "id", "android"));
        dialogTitle.setTypeface(settingsFragment.fontTypeface);
        dialogTitle.setGravity(Gravity.RIGHT);
        LinearLayout dialogContainer = (LinearLayout) dialogTitle.getParent();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)dialogContainer.getLayoutParams();
        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        linearParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        dialogContainer.setLayoutParams(linearParams);

        return  false;
    }
}
