package com.welnovan.sdk.info;

/**
 * The result of evaluating an InfoData condition. The two NOT_AVAILABLE states tell "no condition"
 * apart from "condition present but the sensor value is missing".
 */
enum InfoDataConditionState {

    /**
     * Condition is true. Show data.
     */
    TRUE,

    /**
     * Condition is false. Not to display data.
     */
    FALSE,

    /**
     * Condition is not available.
     */
    CONDITION_NOT_AVAILABLE,

    /**
     * Value of Condition is not available.
     */
    VALUE_NOT_AVAILABLE

}
