/*
 * A plain holder for one application row, with getters and setters and no checks.
 * ViewIncompleteApplicationFragment fills only the service id, reference number and service name,
 * so applId and currProcId stay null there.
 */
package com.org.ep.serviceplusapp.model;

/**
 * One row of an application list from the server. All ids are kept as the strings received.
 */
public class ApplicationListBeans {
    private String serviceId;
    private String applId;
    private String currProcId;
    private String applRefNo;
    private String serviceName;

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Any string, including null, is stored as given.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getApplId() {
        return applId;
    }

    public void setApplId(String applId) {
        this.applId = applId;
    }

    public String getCurrProcId() {
        return currProcId;
    }

    public void setCurrProcId(String currProcId) {
        this.currProcId = currProcId;
    }

    public String getApplRefNo() {
        return applRefNo;
    }

    public void setApplRefNo(String applRefNo) {
        this.applRefNo = applRefNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
