// Stand-in for the Alipay SDK's H5 payment result (com.alipay.sdk.util.H5PayResultModel).
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    /** The page to show after a completed payment; empty when nothing was paid. */
    public String getReturnUrl() {
        return returnUrl;
    }
}
