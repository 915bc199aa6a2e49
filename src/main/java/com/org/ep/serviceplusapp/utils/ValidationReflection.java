/*
 * Checks one form field value against rules by calling static methods of a validation class found
 * by reflection. validateConstraint first runs the check linked to the field's
 * attribute_input_type. It then runs one check per entry in the JSON rules array, mapping each to
 * a method name through ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP and calling it via
 * invokeMethod. Each check returns a map with status and validation_msg, and the first failing map
 * goes back to the caller.
 */
package com.org.ep.serviceplusapp.utils;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidationReflection {

    /**
     * This name is resolved on every call. If it names no class with the expected methods, every
     * lookup fails and every check passes without notice.
     */
    public static final String VALIDATION_UTIL_CLASS = "com.org.ep.serviceplusapp.utils.ConstraintValidationUtil";

    /**
     * Null or blank rules, including the text null, skip all checks. Rules "[]" run only the
     * input-type check. Any exception, such as a missing attribute key or rules that are not a
     * JSON array, ends with status true and an empty message.
     */
    public static Map<String, Object> validateConstraint(JSONObject elementJsonObject, String value, Object rules) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("status", true);
        returnMap.put("validation_msg", "");
        Map<String, Object> resValMap;

        try {
            if (rules != null && Utility.isNotEmpty(rules.toString())) {
                JSONObject compositeConstraint = null;
                //Basic Constraint Check Based on Attribute Info
                String attrInputType = elementJsonObject.get("attribute_input_type").toString();
                if (ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP.containsKey(attrInputType)) {
                    String attrInputTypeRuleMethodName = ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP.get(attrInputType);
                    Object inputTypeResult = invokeMethod(elementJsonObject.get("attribute_label").toString(), value, attrInputTypeRuleMethodName, "");
                    // A null result means the method could not be found or run. It counts as a
                    // pass and keeps the current map.
                    if (inputTypeResult != null) {
                        resValMap = (Map<String, Object>) inputTypeResult;
                        returnMap = resValMap;
                        if (!(Boolean) resValMap.get("status")) {
                            return returnMap;
                        }
                    }
                }
                //Extracted Constraint Check in Parsed UX Label
                JSONArray pArray = new JSONArray(rules.toString());
                if (pArray.length() > 0) {
                    for (int i = 0; i < pArray.length(); i++) {
                        compositeConstraint = new JSONObject(pArray.get(i).toString());
                        String constraintId = compositeConstraint.get("constraint_id").toString();
                        // Constraint ids not in the map are skipped. constraint_val goes in as the
                        // third argument, where the input-type check passes "".
                        if (ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP.containsKey(constraintId)) {
                            String constraintVal = compositeConstraint.get("constraint_val").toString();
                            String factoryMethodName = ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP.get(constraintId);
                            Object constraintResult = invokeMethod(elementJsonObject.get("attribute_label").toString(), value, factoryMethodName, constraintVal);
                            if (constraintResult != null) {
                                returnMap = (Map<String, Object>) constraintResult;
                                if (!(Boolean) returnMap.get("status")) {
                                    return returnMap;
                                }
                            }
                        }
                    }
                }
            }

            Log.i("Constraint Validation:","Successfully completed.");
            return returnMap;
        } catch (Exception e)

        {
            Log.d("Constraint Validation:","Constraint Validation Failed: returnig TRUE");
        }

        returnMap.put("status", true);
        returnMap.put("validation_msg", "");
        return returnMap;
    }

    /*
    * calls a static validation method of the validation util class by name
    * */
    public static Object invokeMethod(String label, String value, String methodName, String constraintVal) {
        // The target must be static and take three Strings (label, value, constraint value). Any
        // failure gives null.
        Object returnObj = null;
        try {
            Class c = Class.forName(VALIDATION_UTIL_CLASS);
            Method method = c.getMethod(methodName, String.class, String.class, String.class);
            returnObj = method.invoke(null, label, value, constraintVal);

        } catch (Exception e) {
        }
        return returnObj;
    }


}
