/*
 * Mutable holder for one application record as a single flat bag of fields: numeric ids and flags
 * as ints, dates and status text as Strings, several JSON payloads kept as raw text, one double
 * amount and a handful of booleans. Every accessor simply reads or writes its own field; none
 * validates, parses, copies or links fields to each other, so keeping related values consistent is
 * left to the code that fills the object. Unset fields keep Java defaults: 0, 0.0, false or null.
 */
package com.org.ep.serviceplusapp.model;

public class PullApplicationModel {
    /**
     * An unset id, count or flag reads the same as a stored 0, so callers that need to spot
     * missing data must track that themselves.
     */
    private int id;
    private int userId;
    /**
     * Held as an int rather than a boolean, so any integer may be stored; this class attaches no
     * meaning to 0 or 1.
     */
    private int fifiEnabled;
    private int spdiProcessFlowServiceLevel;
    /**
     * These snake_case fields keep their underscores in the accessor names, so the getter is
     * getSpdi_coverage_location_id rather than a camelCase form; renaming a field means renaming
     * its pair of methods too.
     */
    private int spdi_coverage_location_id;
    private int spdi_application_current_process_id;
    private int spdi_from_workflow_level_id;
    private int spdi_next_workflow_level_id;
    private int spdiApplicationPullUserId;
    private String userName;
    private String currTask;
    private int currTaskId;
    /**
     * A plain int, not a java.util.UUID object, so it holds at most a 32-bit value; its accessors
     * are getUUID and setUUID.
     */
    private int UUID;
    /**
     * Status text and its numeric applStatusId are separate fields set independently; nothing
     * keeps them in step, and the same holds for actionStatus and actionStatusId.
     */
    private String applStatus;
    private String applRefNo;
    private String serviceName;
    private String citizenName;
    private int serviceId;
    private int applId;
    private int citizenId;
    /**
     * Besides applRefNo, the only field the two-argument constructor sets.
     */
    private String pullStatus;
    /**
     * Dates here and in pulledDate, savedDate and applDueDate are Strings: no parsing or format
     * check happens, and comparing two of them compares text, so text order can differ from date
     * order.
     */
    private String applRecvDate;
    private String registerDateString;
    private int applStatusId;
    private String actionStatus;
    private int actionStatusId;
    /**
     * Raw JSON text; the class never parses it, so malformed JSON is stored without complaint and
     * only fails when a caller parses it.
     */
    private String pulledJson;
    private String savedJson;
    private String pulledDate;
    private String savedDate;
    private String savedStatus;
    private String applDueDate;
    /**
     * Count of days as an int; negative values are accepted since the setter does no range check.
     */
    private int actionDueInDays;
    private String callbackStatus;
    /**
     * Stored as a binary double, so a decimal amount such as 0.1 is held only approximately and
     * sums may show rounding drift.
     */
    private double amount;
    private int spdiProcessFlowApplyFifo;
    private int appcount;
    private String grievanceFlag;
    /**
     * These booleans are independent of each other and of the status fields, so a record can
     * report success alongside any applStatus text.
     */
    private boolean taskWisePayment;
    private boolean success;
    private boolean paramRequired;
    /**
     * A String despite its is prefix, so its accessors are getIsBulkProcess and setIsBulkProcess
     * and its value is whatever text callers store.
     */
    private String isBulkProcess;
    /**
     * Boolean with an is prefix whose accessors drop the prefix, isRevalidate() and
     * setRevalidate(), which under JavaBeans naming expose a property called revalidate rather
     * than isRevalidate.
     */
    private boolean isRevalidate;
    private String prescribedFormat;
    private boolean fileCheck;
    private boolean annexureExistFlag;
    /**
     * This and the other fields ending in Json below hold JSON as unparsed text; templId, jsPath
     * and jsName sit beside them as plain values with no link enforced between them.
     */
    private String applBasicDetailJson;
    private int templId;
    private String jsPath;
    private String jsName;
    private String linkedAttrJson;
    private String applFormViewJson;
    private String prevTaskFormViewJson;
    /**
     * These flags are Strings, not booleans, so callers must agree on the exact text that stands
     * for yes or no; the class compares nothing.
     */
    private String downEnclFlag;
    private String prevTaskFlag;
    private String applFormEnclExist;
    private String prevTaskEnclExist;
    private String submitResultJson;
    private String actionFormDefinitionJson;
    private String actionMethod;
    /**
     * Another int flag rather than a boolean; any integer is accepted.
     */
    private int enableTakeActionLinkFlag;

    /**
     * Leaves every field at its Java default, for callers that fill the object through setters
     * afterwards.
     */
    public PullApplicationModel() {

    }

    /**
     * Sets only applRefNo and pullStatus; for new PullApplicationModel("R1", "P"), getServiceId()
     * returns 0, getAmount() 0.0, isSuccess() false and getServiceName() null until their setters
     * are called.
     */
    public PullApplicationModel(String applRefNo, String pullStatus) {
        this.applRefNo = applRefNo;
        this.pullStatus = pullStatus;
    }

    public String getApplRefNo() {
        return applRefNo;
    }

    /**
     * Overwrites any value given to the two-argument constructor; no null or blank check is made.
     */
    public void setApplRefNo(String applRefNo) {
        this.applRefNo = applRefNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCitizenName() {
        return citizenName;
    }

    public void setCitizenName(String citizenName) {
        this.citizenName = citizenName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getApplId() {
        return applId;
    }

    public void setApplId(int applId) {
        this.applId = applId;
    }

    public String getPullStatus() {
        return pullStatus;
    }

    public void setPullStatus(String pullStatus) {
        this.pullStatus = pullStatus;
    }

    public String getApplRecvDate() {
        return applRecvDate;
    }

    public void setApplRecvDate(String applRecvDate) {
        this.applRecvDate = applRecvDate;
    }

    public String getCurrTask() {
        return currTask;
    }

    public void setCurrTask(String currTask) {
        this.currTask = currTask;
    }

    public String getApplStatus() {
        return applStatus;
    }

    public void setApplStatus(String applStatus) {
        this.applStatus = applStatus;
    }

    public int getApplStatusId() {
        return applStatusId;
    }

    public void setApplStatusId(int applStatusId) {
        this.applStatusId = applStatusId;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getActionStatusId() {
        return actionStatusId;
    }

    public void setActionStatusId(int actionStatusId) {
        this.actionStatusId = actionStatusId;
    }

    public String getPulledJson() {
        return pulledJson;
    }

    public void setPulledJson(String pulledJson) {
        this.pulledJson = pulledJson;
    }

    public String getSavedJson() {
        return savedJson;
    }

    public void setSavedJson(String savedJson) {
        this.savedJson = savedJson;
    }

    public String getPulledDate() {
        return pulledDate;
    }

    public void setPulledDate(String pulledDate) {
        this.pulledDate = pulledDate;
    }

    public String getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(String savedDate) {
        this.savedDate = savedDate;
    }

    public String getSavedStatus() {
        return savedStatus;
    }

    public void setSavedStatus(String savedStatus) {
        this.savedStatus = savedStatus;
    }

    /**
     * Pairs with currTask by name only; setting one never updates the other.
     */
    public int getCurrTaskId() {
        return currTaskId;
    }

    public void setCurrTaskId(int currTaskId) {
        this.currTaskId = currTaskId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the raw int; callers decide how to read it as a flag.
     */
    public int getFifiEnabled() {
        return fifiEnabled;
    }

    public void setFifiEnabled(int fifiEnabled) {
        this.fifiEnabled = fifiEnabled;
    }

    public int getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(int citizenId) {
        this.citizenId = citizenId;
    }

    public String getApplDueDate() {
        return applDueDate;
    }

    public void setApplDueDate(String applDueDate) {
        this.applDueDate = applDueDate;
    }

    public int getSpdi_coverage_location_id() {
        return spdi_coverage_location_id;
    }

    public void setSpdi_coverage_location_id(int spdi_coverage_location_id) {
        this.spdi_coverage_location_id = spdi_coverage_location_id;
    }

    public String getCallbackStatus() {
        return callbackStatus;
    }

    public void setCallbackStatus(String callbackStatus) {
        this.callbackStatus = callbackStatus;
    }

    public int getSpdi_application_current_process_id() {
        return spdi_application_current_process_id;
    }

    public void setSpdi_application_current_process_id(int spdi_application_current_process_id) {
        this.spdi_application_current_process_id = spdi_application_current_process_id;
    }

    /**
     * Under JavaBeans naming this exposes a property named UUID, because a name whose first two
     * letters are capitals keeps its case.
     */
    public int getUUID() {
        return UUID;
    }

    public void setUUID(int UUID) {
        this.UUID = UUID;
    }

    public int getSpdi_next_workflow_level_id() {
        return spdi_next_workflow_level_id;
    }

    public void setSpdi_next_workflow_level_id(int spdi_next_workflow_level_id) {
        this.spdi_next_workflow_level_id = spdi_next_workflow_level_id;
    }

    public int getSpdi_from_workflow_level_id() {
        return spdi_from_workflow_level_id;
    }

    public void setSpdi_from_workflow_level_id(int spdi_from_workflow_level_id) {
        this.spdi_from_workflow_level_id = spdi_from_workflow_level_id;
    }

    public int getSpdiApplicationPullUserId() {
        return spdiApplicationPullUserId;
    }

    public void setSpdiApplicationPullUserId(int spdiApplicationPullUserId) {
        this.spdiApplicationPullUserId = spdiApplicationPullUserId;
    }

    public int getActionDueInDays() {
        return actionDueInDays;
    }

    public void setActionDueInDays(int actionDueInDays) {
        this.actionDueInDays = actionDueInDays;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getSpdiProcessFlowApplyFifo() {
        return spdiProcessFlowApplyFifo;
    }

    public void setSpdiProcessFlowApplyFifo(int spdiProcessFlowApplyFifo) {
        this.spdiProcessFlowApplyFifo = spdiProcessFlowApplyFifo;
    }

    public int getAppcount() {
        return appcount;
    }

    /**
     * Accepts any int, including negatives; no count is derived from other fields.
     */
    public void setAppcount(int appcount) {
        this.appcount = appcount;
    }

    public String getGrievanceFlag() {
        return grievanceFlag;
    }

    public void setGrievanceFlag(String grievanceFlag) {
        this.grievanceFlag = grievanceFlag;
    }

    public boolean isTaskWisePayment() {
        return taskWisePayment;
    }

    public void setTaskWisePayment(boolean taskWisePayment) {
        this.taskWisePayment = taskWisePayment;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isParamRequired() {
        return paramRequired;
    }

    public void setParamRequired(boolean paramRequired) {
        this.paramRequired = paramRequired;
    }

    public String getIsBulkProcess() {
        return isBulkProcess;
    }

    public void setIsBulkProcess(String isBulkProcess) {
        this.isBulkProcess = isBulkProcess;
    }

    public boolean isRevalidate() {
        return isRevalidate;
    }

    /**
     * Assigns without this. because the parameter is named revalidate, which does not shadow the
     * isRevalidate field.
     */
    public void setRevalidate(boolean revalidate) {
        isRevalidate = revalidate;
    }

    public String getPrescribedFormat() {
        return prescribedFormat;
    }

    public void setPrescribedFormat(String prescribedFormat) {
        this.prescribedFormat = prescribedFormat;
    }

    public boolean isFileCheck() {
        return fileCheck;
    }

    public void setFileCheck(boolean fileCheck) {
        this.fileCheck = fileCheck;
    }

    public int getSpdiProcessFlowServiceLevel() {
        return spdiProcessFlowServiceLevel;
    }

    public void setSpdiProcessFlowServiceLevel(int spdiProcessFlowServiceLevel) {
        this.spdiProcessFlowServiceLevel = spdiProcessFlowServiceLevel;
    }

    public boolean isAnnexureExistFlag() {
        return annexureExistFlag;
    }

    public void setAnnexureExistFlag(boolean annexureExistFlag) {
        this.annexureExistFlag = annexureExistFlag;
    }

    public String getRegisterDateString() {
        return registerDateString;
    }

    public void setRegisterDateString(String registerDateString) {
        this.registerDateString = registerDateString;
    }

    public String getApplBasicDetailJson() {
        return applBasicDetailJson;
    }

    public void setApplBasicDetailJson(String applBasicDetailJson) {
        this.applBasicDetailJson = applBasicDetailJson;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTemplId() {
        return templId;
    }

    public void setTemplId(int templId) {
        this.templId = templId;
    }

    public String getJsPath() {
        return jsPath;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    public String getJsName() {
        return jsName;
    }

    public void setJsName(String jsName) {
        this.jsName = jsName;
    }

    public String getLinkedAttrJson() {
        return linkedAttrJson;
    }

    public void setLinkedAttrJson(String linkedAttrJson) {
        this.linkedAttrJson = linkedAttrJson;
    }

    public String getApplFormViewJson() {
        return applFormViewJson;
    }

    public void setApplFormViewJson(String applFormViewJson) {
        this.applFormViewJson = applFormViewJson;
    }

    public String getPrevTaskFormViewJson() {
        return prevTaskFormViewJson;
    }

    public void setPrevTaskFormViewJson(String prevTaskFormViewJson) {
        this.prevTaskFormViewJson = prevTaskFormViewJson;
    }

    public String getDownEnclFlag() {
        return downEnclFlag;
    }

    public void setDownEnclFlag(String downEnclFlag) {
        this.downEnclFlag = downEnclFlag;
    }

    public String getPrevTaskFlag() {
        return prevTaskFlag;
    }

    public void setPrevTaskFlag(String prevTaskFlag) {
        this.prevTaskFlag = prevTaskFlag;
    }

    public String getApplFormEnclExist() {
        return applFormEnclExist;
    }

    public void setApplFormEnclExist(String applFormEnclExist) {
        this.applFormEnclExist = applFormEnclExist;
    }

    public String getPrevTaskEnclExist() {
        return prevTaskEnclExist;
    }

    public void setPrevTaskEnclExist(String prevTaskEnclExist) {
        this.prevTaskEnclExist = prevTaskEnclExist;
    }

    public String getSubmitResultJson() {
        return submitResultJson;
    }

    public void setSubmitResultJson(String submitResultJson) {
        this.submitResultJson = submitResultJson;
    }

    public String getActionMethod() {
        return actionMethod;
    }

    public void setActionMethod(String actionMethod) {
        this.actionMethod = actionMethod;
    }

    public String getActionFormDefinitionJson() {
        return actionFormDefinitionJson;
    }

    public void setActionFormDefinitionJson(String actionFormDefinitionJson) {
        this.actionFormDefinitionJson = actionFormDefinitionJson;
    }

    public int getEnableTakeActionLinkFlag() {
        return enableTakeActionLinkFlag;
    }

    /**
     * Stores any int; whether 0 means disabled is decided by callers, not here.
     */
    public void setEnableTakeActionLinkFlag(int enableTakeActionLinkFlag) {
        this.enableTakeActionLinkFlag = enableTakeActionLinkFlag;
    }
}
