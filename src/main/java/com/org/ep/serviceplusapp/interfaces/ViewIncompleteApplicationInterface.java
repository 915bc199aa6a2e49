package com.org.ep.serviceplusapp.interfaces;

/**
 * Callback that passes an application reference number and its ifdfStatus as raw strings.
 */
public interface ViewIncompleteApplicationInterface {
    void viewIncompleteApplicationStatus(String appRefNo, String ifdfStatus);
}
