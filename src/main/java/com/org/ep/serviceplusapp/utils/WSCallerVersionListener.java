/*
 * Single-method callback that hands its implementer an isUpdate flag on response.
 */
package com.org.ep.serviceplusapp.utils;

public interface WSCallerVersionListener {
    void onGetResponse(boolean isUpdate);
}
