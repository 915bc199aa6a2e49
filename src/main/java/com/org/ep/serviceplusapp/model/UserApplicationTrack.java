/*
 * Holds three strings for one tracking row: task_name, applicant_status and task_remarks. The
 * fields are public, so callers may read or write them directly as well as through the getter and
 * setter pairs, which add no checks.
 */
package com.org.ep.serviceplusapp.model;

public class UserApplicationTrack {
    public String task_name;
    public String applicant_status;
    public String task_remarks;


    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getApplicant_status() {
        return applicant_status;
    }

    public void setApplicant_status(String applicant_status) {
        this.applicant_status = applicant_status;
    }

    public String getTask_remarks() {
        return task_remarks;
    }

    public void setTask_remarks(String task_remarks) {
        this.task_remarks = task_remarks;
    }
}
