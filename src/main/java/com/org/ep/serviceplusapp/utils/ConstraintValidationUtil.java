package com.org.ep.serviceplusapp.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Form field checks. ValidationReflection calls the check* methods by the names in
 * ApplicationConstant.CONSTRAINTS_VALIDATION_METHOD_MAP with (label, value, constraint value);
 * each returns {status, validation_msg}. An empty value passes every check, since the required
 * check is made elsewhere. SignUpActivity uses the four boolean checks at the end.
 */
public class ConstraintValidationUtil {
    private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    /**
     * Ten digits, starting with 6 to 9.
     */
    private static final String MOBILE_PATTERN = "[6-9][0-9]{9}";
    private static final String NUMBER_PATTERN = "-?[0-9]+(\\.[0-9]+)?";
    /**
     * At least 8 characters with an upper-case letter, a lower-case letter, a digit and a special
     * character.
     */
    private static final String PASSWORD_PATTERN = "(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}";
    /**
     * The format the form's date picker writes.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final int CENTRAL_STATE_ID = 99;

    public static Map<String, Object> checkNumber(String label, String value, String constraintVal) {
        return result(value, value.matches("[0-9]+"), label, "numbers only");
    }

    public static Map<String, Object> checkLetter(String label, String value, String constraintVal) {
        return result(value, value.matches("[\\p{L}\\p{M} ]+"), label, "letters only");
    }

    public static Map<String, Object> checkAlphanumeric(String label, String value, String constraintVal) {
        return result(value, value.matches("[\\p{L}\\p{M}0-9 ]+"), label, "letters and numbers only");
    }

    public static Map<String, Object> checkEmail(String label, String value, String constraintVal) {
        return result(value, value.matches(EMAIL_PATTERN), label, "a valid email ID");
    }

    /**
     * Digits only; when a constraint value is given, exactly that many.
     */
    public static Map<String, Object> checkDigit(String label, String value, String constraintVal) {
        if (Utility.isNotEmpty(constraintVal)) {
            return result(value, value.matches("[0-9]{" + Integer.parseInt(constraintVal.trim()) + "}"), label, "exactly " + constraintVal.trim() + " digits");
        }
        return result(value, value.matches("[0-9]+"), label, "digits only");
    }

    public static Map<String, Object> checkMinLength(String label, String value, String constraintVal) {
        return result(value, value.length() >= Integer.parseInt(constraintVal.trim()), label, "at least " + constraintVal.trim() + " characters");
    }

    public static Map<String, Object> checkMaxLength(String label, String value, String constraintVal) {
        return result(value, value.length() <= Integer.parseInt(constraintVal.trim()), label, "at most " + constraintVal.trim() + " characters");
    }

    public static Map<String, Object> checkMinimumValue(String label, String value, String constraintVal) {
        return result(value, value.trim().matches(NUMBER_PATTERN) && Double.parseDouble(value.trim()) >= Double.parseDouble(constraintVal.trim()),
                label, "a value of at least " + constraintVal.trim());
    }

    public static Map<String, Object> checkMaximumValue(String label, String value, String constraintVal) {
        return result(value, value.trim().matches(NUMBER_PATTERN) && Double.parseDouble(value.trim()) <= Double.parseDouble(constraintVal.trim()),
                label, "a value of at most " + constraintVal.trim());
    }

    /**
     * A decimal number; when a constraint value is given, with at most that many decimal places.
     */
    public static Map<String, Object> checkDecimal(String label, String value, String constraintVal) {
        if (Utility.isNotEmpty(constraintVal)) {
            return result(value, value.matches("[0-9]+(\\.[0-9]{1," + Integer.parseInt(constraintVal.trim()) + "})?"), label,
                    "a number with at most " + constraintVal.trim() + " decimal places");
        }
        return result(value, value.matches("[0-9]+(\\.[0-9]+)?"), label, "a decimal number");
    }

    /**
     * Every character of the constraint value is disallowed.
     */
    public static Map<String, Object> checkDisAllowChar(String label, String value, String constraintVal) {
        boolean valid = true;
        for (char c : constraintVal.toCharArray()) {
            if (value.indexOf(c) >= 0) {
                valid = false;
            }
        }
        return result(value, valid, label, "without the characters " + constraintVal);
    }

    public static Map<String, Object> checkMobile(String label, String value, String constraintVal) {
        return result(value, value.matches(MOBILE_PATTERN), label, "a 10 digit mobile number");
    }

    public static Map<String, Object> checkDate(String label, String value, String constraintVal) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        boolean valid = format.parse(value, position) != null && position.getIndex() == value.length();
        return result(value, valid, label, "a date as " + DATE_FORMAT.toLowerCase());
    }

    public static Map<String, Object> checkPincode(String label, String value, String constraintVal) {
        return result(value, value.matches("[1-9][0-9]{5}"), label, "a 6 digit pincode");
    }

    public static boolean mobileValidation(String mobile) {
        return mobile.matches(MOBILE_PATTERN);
    }

    public static boolean emailValidation(String email) {
        return email.matches(EMAIL_PATTERN);
    }

    public static boolean passwordValidation(String password) {
        return password.matches(PASSWORD_PATTERN);
    }

    /**
     * Fails only on the central instance when no state was chosen (state code 0).
     */
    public static boolean stateCheckValidation(Integer stateId, Integer stateCode) {
        return !(stateId == CENTRAL_STATE_ID && stateCode == 0);
    }

    /**
     * An empty value always passes. A failure reads, for example, "Validation Faild! Please
     * select/enter Age (numbers only)".
     */
    private static Map<String, Object> result(String value, boolean valid, String label, String rule) {
        valid = valid || value.isEmpty();
        Map<String, Object> map = new HashMap<>();
        map.put(ApplicationConstant.VALIDATION_STATUS_KEY, valid);
        map.put(ApplicationConstant.VALIDATION_MSG_KEY, valid ? ""
                : ApplicationConstant.VALIDATION_MSG.replace(ApplicationConstant.VALIDATION_MSG_ATTR, label + " (" + rule + ")"));
        return map;
    }
}
