/*
 * Mutable holder for one service entry: an int id, a set of descriptive strings, a boolean
 * multi-state flag and an untyped template object, each reached only through a plain getter and
 * setter pair. No method validates, copies or derives anything, so an instance holds exactly what
 * was last set, and unset fields keep Java defaults: 0 for serviceId, false for multipleStateFlag,
 * null for the rest.
 */
package com.org.ep.serviceplusapp.model;

public class CitizenApplicationModel {

	/**
	 * Primitive int, so an unset id reads as 0 rather than null; callers cannot tell a missing id
	 * from an id that really is 0.
	 */
	private int serviceId;
	private String serciveName;
	private String serviceCategory;
	private String typeOfService;
	private String serviceLevel;
	private String serviceDesc;
	private String stateName;
	private String stateCode;
	private boolean multipleStateFlag;
	private String filterState;
	private String deptName;
	private String serviceIconUrl;
	/**
	 * Held as a String, not a boolean, so its meaning rests on whatever text the caller stores;
	 * nothing here parses or checks it.
	 */
	private String preDefinedTemplateFlag;
	/**
	 * Typed as Object, so any value can be stored, and readers must cast the result of
	 * getPreDefinedTemplate() to the type they expect.
	 */
	private Object preDefinedTemplate;

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getSerciveName() {
		return serciveName;
	}

	public void setSerciveName(String serciveName) {
		this.serciveName = serciveName;
	}

	public String getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public String getTypeOfService() {
		return typeOfService;
	}

	public void setTypeOfService(String typeOfService) {
		this.typeOfService = typeOfService;
	}

	public String getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public boolean isMultipleStateFlag() {
		return multipleStateFlag;
	}

	public void setMultipleStateFlag(boolean multipleStateFlag) {
		this.multipleStateFlag = multipleStateFlag;
	}

	public String getFilterState() {
		return filterState;
	}

	public void setFilterState(String filterState) {
		this.filterState = filterState;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getServiceIconUrl() {
		return serviceIconUrl;
	}

	public void setServiceIconUrl(String serviceIconUrl) {
		this.serviceIconUrl = serviceIconUrl;
	}

	public String getPreDefinedTemplateFlag() {
		return preDefinedTemplateFlag;
	}

	public void setPreDefinedTemplateFlag(String preDefinedTemplateFlag) {
		this.preDefinedTemplateFlag = preDefinedTemplateFlag;
	}

	public Object getPreDefinedTemplate() {
		return preDefinedTemplate;
	}

	public void setPreDefinedTemplate(Object preDefinedTemplate) {
		this.preDefinedTemplate = preDefinedTemplate;
	}
}
