package com.ralnelia.lohsy.sdk;

/**
 * the start-up's progress, logged step by step, and the failure to report
 */
final class InitStatus {
    private PTError failure;

    void reset() {
        failure = null;
    }

    void setStep(int step) {
        PTLog.info("init step " + step);
    }

    void setStatusText(String text) {
        PTLog.info("init: " + text);
    }

    void setFailure(PTError failure) {
        this.failure = failure;
    }

    PTError getFailure() {
        return failure;
    }
}
