package com.zalratec.bistbarg;

/**
 * Error callback for the domains request. It still starts the delay so the splash screen moves on.
 */
class DomainsErrorListener implements com.a.a.u {

    final SplashScreenActivity activity;

    DomainsErrorListener(SplashScreenActivity activity){
        this.activity=activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendDomainsRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        // The error is handed to handleForbidden before the delay is started.
        activity.handleForbidden(error);
        activity.startAfterDelay();
    }
}
