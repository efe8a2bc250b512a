/*
 * Holds two boolean flags with an interval and a duration. The single-argument equals delegates to
 * a two-argument form that can leave state out of the comparison, and validate checks only the two
 * numbers.
 */
package com.welnovan.sdk.config.datatype;

public final class EnergySaveSettings extends DataTypeBase {
    private int duration;
    private boolean buttonSwitch;
    private int interval;
    private boolean state;

    @Override
    public boolean equals(Object obj) {
        return this.equals(obj, false);
    }

    public int getDuration() {
        return duration;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isButtonSwitch() {
        return buttonSwitch;
    }

    public boolean isState() {
        return state;
    }

    public void setButtonSwitch(boolean buttonSwitch) {
        this.buttonSwitch = buttonSwitch;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public int validate() {
        int errors = 0;

        if (this.interval < 0 || this.interval > ENERGY_SAVE_INTERVAL) {
            errors |= Validation.ERROR_ENERGY_SAVE_INTERVAL;
        }
        // Duration 0 is accepted only together with interval 0: interval 10 with duration 0 sets
        // the duration flag, while both at 0 passes. Both numbers must also lie within 0 to 255.
        if (this.duration < 0 || this.duration > ENERGY_SAVE_DURATION || (this.duration == 0 && this.interval != 0)) {
            errors |= Validation.ERROR_ENERGY_SAVE_DURATION;
        }

        return errors;
    }

    /**
     * Passing ignoreState true compares every field except state, so two settings that differ only
     * in state count as equal.
     */
    public boolean equals(Object obj, boolean ignoreState) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof EnergySaveSettings)) {
            return false;
        }

        EnergySaveSettings settings = (EnergySaveSettings) obj;

        if (! ignoreState) {
            if (this.state != settings.isState()) {
                return false;
            }
        }
        if (this.buttonSwitch != settings.isButtonSwitch()) {
            return false;
        }
        if (this.interval != settings.getInterval()) {
            return false;
        }
        if (this.duration != settings.getDuration()) {
            return false;
        }

        return true;
    }
}
