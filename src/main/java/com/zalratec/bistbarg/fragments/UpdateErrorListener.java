package com.zalratec.bistbarg.fragments;

import com.zalratec.bistbarg.R;

class UpdateErrorListener implements com.a.a.u {
    final SettingsFragment fragment;
    final String oldCity;
    final String oldName;
    final String oldPhone;

    UpdateErrorListener(SettingsFragment fragment, String oldCity, String oldName, String oldPhone) {
        this.fragment = fragment;
        this.oldCity = oldCity;
        this.oldName = oldName;
        this.oldPhone = oldPhone;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendUpdateRequest()", "Error: " + error.getMessage());

        fragment.cityPreference.setValue(oldCity);
        fragment.phonePreference.setText(oldPhone);
        fragment.namePreference.setText(oldName);
        fragment.showToast(R.string.error_communicating);
        fragment.progressDialog.hide();
    }
}
