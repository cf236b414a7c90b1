package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.a.a.aa;
import com.a.a.ab;
import com.a.a.u;
import com.zalratec.bistbarg.R;

class CurrencyErrorListener2 implements u {
    final HomeFragment owner;

    CurrencyErrorListener2(HomeFragment frag) {
        owner = frag;
    }

    @Override
    public void a(aa error) {
        // The error text reaches only the log; the user sees the fixed error_communicating string,
        // and the progress indicator is hidden afterwards.
        ab.b("sendCurrencyRequest()", "Error: " + error.getMessage());
        owner.showError(R.string.error_communicating);
        owner.currencyProgress.setVisibility(View.INVISIBLE);
    }
}
