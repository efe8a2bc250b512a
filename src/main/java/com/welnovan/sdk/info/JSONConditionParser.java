/*
 * Decides whether an output condition holds, given as a JSON object with a "sensor" key. The
 * constructor parses the JSON once into fields. isOutputable then checks those fields against the
 * current time of day, or against a beacon's temperature, humidity or air pressure reading, and
 * answers with an InfoDataConditionState. When no condition was parsed, or no sensor data is
 * passed for a sensor condition, the caller-supplied default state is returned, so the caller
 * decides how a missing condition is treated.
 */
package com.welnovan.sdk.info;

import com.welnovan.sdk.discovery.BeaconSensorData;
import com.welnovan.sdk.logging.BlkiLog;

import java.text.ParseException;

import app.datetime.TimeOfDay;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import app.time.SystemClock;

import timeformat.TimeParser;
import timeformat.TimeParserProvider;

/**
 * JSON Parser for the output conditions.
 */
class JSONConditionParser {

    /**
     * Values of the "sensor" key. Only TIME is parsed differently; the others share the
     * operator/value path.
     */
    private static final String TEMPERATURE     = "temperature";
    private static final String AIRPRESSURE     = "airPressure";
    private static final String HUMIDITY        = "humidity";
    private static final String TIME            = "time";
    /**
     * Operator strings matched by decide; any other string makes decide return false.
     */
    private static final String EQUAL           = "==";
    private static final String GREATER         = ">>";
    private static final String SMALLER         = "<<";


    /**
     * Stays null when no JSON was given, which isOutputable reads as "no condition".
     */
    private String conditionSensor;

    private String conditionOperator;

    /**
     * Set only for non-time sensors, from the integer "value" key, and compared as a float.
     */
    private int conditionValue;


    /**
     * Set only for time conditions; isOutputable replaces their date with today's before
     * comparing.
     */
    private DateTime conditionTimeFrom;

    private DateTime conditionTimeTo;

    /**
     * Returned whenever the condition cannot be evaluated; CONDITION_NOT_AVAILABLE also turns
     * evaluation off entirely.
     */
    private InfoDataConditionState conditionStateDefault;


    JSONConditionParser(String json, InfoDataConditionState stateDefault) {

        // A null default is rejected here because isOutputable returns this value directly.
        if (stateDefault == null)
            throw new IllegalArgumentException("conditionStateDefault must not be null");

        conditionStateDefault = stateDefault;

        try {

            // Null or empty JSON leaves conditionSensor null, so every isOutputable call returns
            // the default state.
            if (json != null && !json.isEmpty())
                parseJSON(new JSONObject(json));

        } catch (JSONException | ParseException e) {

            // Malformed JSON, a missing key or a ParseException from the time parser all end here
            // as one exception type.
            throw new IllegalArgumentException("jsonCondition invalid");

        }

    }

    /**
     * Strict comparisons; EQUAL is exact float equality, which matches the whole-number
     * temperature and humidity values passed in.
     */
    private boolean decide(float sensorValue, float conditionValue, String conditionOperator) {

        switch (conditionOperator) {

            case GREATER:
                return sensorValue > conditionValue;

            case SMALLER:
                return sensorValue < conditionValue;

            case EQUAL:
                return sensorValue == conditionValue;

            default:
                return false;

        }

    }

    private void parseJSON(JSONObject parent) throws JSONException, ParseException {

        conditionSensor = parent.getString("sensor");
        BlkiLog.info("condition.sensor=" + conditionSensor);

        // A time condition needs "from" and "to"; every other sensor name, including unknown ones,
        // needs "operator" and "value".
        switch (conditionSensor) {

            case TIME:
                TimeParser timeParser = TimeParserProvider.getInstance();
                conditionTimeFrom = timeParser.parse(parent.getString("from"));
                conditionTimeTo = timeParser.parse(parent.getString("to"));

                BlkiLog.info("condition.time: FROM " + conditionTimeFrom.toString());
                BlkiLog.info("condition.time: TO " + conditionTimeTo.toString());

                break;

            default:
                conditionOperator = parent.getString("operator");
                BlkiLog.info("condition.operator=" + conditionOperator);

                conditionValue = parent.getInt("value");
                BlkiLog.info("condition.value=" + conditionValue);

                break;

        }

    }

    InfoDataConditionState isOutputable(BeaconSensorData beaconSensorData) {

        // With no parsed condition, or a default of CONDITION_NOT_AVAILABLE, nothing is evaluated
        // and the default comes back unchanged.
        if (conditionSensor == null || this.conditionStateDefault == InfoDataConditionState.CONDITION_NOT_AVAILABLE)
            return this.conditionStateDefault;

        if (conditionSensor.equals(TIME)) {

            // from and to get today's date so they can be compared with now as full date-times.
            TimeOfDay now              = TimeOfDay.of(SystemClock.getInstance().now());

            TimeOfDay from             = new TimeOfDay(conditionTimeFrom).withDate(now.getYear(), now.getMonth(),now.getDay());
            TimeOfDay to               = new TimeOfDay(conditionTimeTo).withDate(now.getYear(), now.getMonth(),now.getDay());

            // A range such as 22:00 to 06:00 ends before it starts, so the start is moved to the
            // previous day or the end to the next day to span midnight.
            if (to.isBefore(from)) {

                BlkiLog.info("isOutputableCondition OverNight: true");

                // Example for 22:00 to 06:00: at 03:00 now is before 06:00, so from becomes 22:00
                // yesterday; at 23:00 to becomes 06:00 tomorrow. Either way now falls inside the
                // range.
                if (now.isBefore(to))
                    from = from.plusDays(-1);
                else
                    to = to.plusDays(1);

            }

            int nowHour          = now.getHour();
            int nowMinute        = now.getMinute();

            int fromHour         = from.getHour();
            int fromMinute       = from.getMinute();

            int toHour           = to.getHour();
            int toMinute         = to.getMinute();


            BlkiLog.info("isOutputableConditionValue:  NOW " + now + " time: " + nowHour + ":" + nowMinute);
            BlkiLog.info("isOutputableConditionValue: FROM " + from + " time: " + fromHour + ":" + fromMinute);
            BlkiLog.info("isOutputableConditionValue:   TO " + to + " time: " + toHour + ":" + toMinute);
            BlkiLog.info("isOutputableConditionResult After " + now.isAfter(from));
            BlkiLog.info("isOutputableConditionResult Before " + now.isBefore(to));


            // For a range of 08:00 to 17:00, 12:00 gives TRUE and 18:00 gives FALSE.
            if (now.isAfter(from) && now.isBefore(to)) {

                BlkiLog.info("isOutputableConditionResult: true");

                return InfoDataConditionState.TRUE;

            } else {

                BlkiLog.info("isOutputableConditionResult: false");

                return InfoDataConditionState.FALSE;

            }

        } else if (beaconSensorData != null) {

            BlkiLog.info("isOutputableCondition: " + conditionSensor);

            switch (conditionSensor) {

                case TEMPERATURE: {

                    float temperature = beaconSensorData.getTemperature();

                    // This value is treated as "no reading" and gives VALUE_NOT_AVAILABLE instead
                    // of FALSE.
                    if (temperature == Float.MIN_VALUE) {

                        BlkiLog.info("isOutputableConditionValue: NO VALID TEMPERATURE VALUE");

                        return InfoDataConditionState.VALUE_NOT_AVAILABLE;

                    }

                    // The reading is rounded before comparing: 21.6 becomes 22, so ">>" with value
                    // 21 gives TRUE.
                    int intTemperature = Math.round(temperature);

                    BlkiLog.info("isOutputableConditionValue: " + intTemperature);

                    return decide((float) intTemperature, conditionValue, conditionOperator)
                            ? InfoDataConditionState.TRUE
                            : InfoDataConditionState.FALSE;

                }

                case HUMIDITY: {

                    int humidity = beaconSensorData.getHumidity();

                    // Integer.MIN_VALUE is treated as "no humidity reading".
                    if (humidity == Integer.MIN_VALUE) {

                        BlkiLog.info("isOutputableConditionValue: NO VALID HUMIDITY VALUE");

                        return InfoDataConditionState.VALUE_NOT_AVAILABLE;

                    }

                    BlkiLog.info("isOutputableConditionValue: " + humidity);

                    return decide((float) humidity, conditionValue, conditionOperator)
                            ? InfoDataConditionState.TRUE
                            : InfoDataConditionState.FALSE;

                }

                case AIRPRESSURE: {

                    float airPressure = beaconSensorData.getAirPressure();

                    if (airPressure == Float.MIN_VALUE) {

                        BlkiLog.info("isOutputableConditionValue: NO VALID AIRPRESSURE VALUE");

                        return InfoDataConditionState.VALUE_NOT_AVAILABLE;

                    }

                    BlkiLog.info("isOutputableConditionValue: " + airPressure);

                    return decide((float) airPressure, conditionValue, conditionOperator)
                            ? InfoDataConditionState.TRUE
                            : InfoDataConditionState.FALSE;

                }

            }

        } else {

            // without sensor data the condition cannot be evaluated
            return this.conditionStateDefault;

        }

        // Reached only when sensor data is present and the sensor name is not time, temperature,
        // humidity or airPressure.
        return InfoDataConditionState.FALSE;

    }

}
