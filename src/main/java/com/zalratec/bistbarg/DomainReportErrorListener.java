package com.zalratec.bistbarg;

/**
 * Error callback for the domain report. It skips the domains fetch and starts the splash delay
 * straight away.
 */
class DomainReportErrorListener implements com.a.a.u {

    final SplashScreenActivity activity;

    DomainReportErrorListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.aa error) {
        com.a.a.ab.b("sendDomainReportRequest()", "Error: " + error.getMessage());
        activity.showToast(R.string.error_communicating);
        activity.handleForbidden(error);
        activity.startAfterDelay();
    }
}
