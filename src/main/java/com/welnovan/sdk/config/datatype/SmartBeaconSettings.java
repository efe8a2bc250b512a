/*
 * Holds beacon frame and advertising-type selections plus a day-time start and stop clock.
 * validate checks every field and adds one Validation flag per failed check, while equals compares
 * only the two selections. The day-time accessors have package access, so only code in this
 * package reads or sets them.
 */
package com.welnovan.sdk.config.datatype;

public final class SmartBeaconSettings extends DataTypeBase
{
    private int dayTimeStartHour;
    private int dayTimeStartMinute;
    private int dayTimeStopHour;
    private int dayTimeStopMinute;
    private int selectedAdvertisingType;
    private int selectedFrames;
    
    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SmartBeaconSettings ) )
            return false;
        
        // The four day-time hour and minute fields play no part in equality.
        SmartBeaconSettings smartBeaconSettings = (SmartBeaconSettings) object;
        if ( selectedFrames != smartBeaconSettings.getSelectedFrames() )
            return false;
        
        return ( selectedAdvertisingType == smartBeaconSettings.getSelectedAdvertisingType() );
    }
    
    int getDayTimeStartHour()
    {
        return dayTimeStartHour;
    }
    
    int getDayTimeStartMinute()
    {
        return dayTimeStartMinute;
    }
    
    int getDayTimeStopHour()
    {
        return dayTimeStopHour;
    }
    
    int getDayTimeStopMinute()
    {
        return dayTimeStopMinute;
    }
    
    public int getSelectedAdvertisingType()
    {
        return selectedAdvertisingType;
    }
    
    public int getSelectedFrames()
    {
        return selectedFrames;
    }
    
    void setDayTimeStartHour( int hour )
    {
        dayTimeStartHour = hour;
    }
    
    void setDayTimeStartMinute( int minute )
    {
        dayTimeStartMinute = minute;
    }
    
    void setDayTimeStopHour( int hour )
    {
        dayTimeStopHour = hour;
    }
    
    void setDayTimeStopMinute( int minute )
    {
        dayTimeStopMinute = minute;
    }
    
    public void setSelectedAdvertisingType( int type )
    {
        selectedAdvertisingType = type;
    }
    
    public void setSelectedFrames( int frames )
    {
        selectedFrames = frames;
    }
    
    @Override
    public int validate()
    {
        // Starts at 0 and adds each failure's flag. The frames check fails when none of bits 0, 1,
        // 2 or 4 (mask 0x17) is set: frames 0x08 gives 0x08 & 0x17 = 0 and adds ERROR_FRAMES,
        // while 0x09 passes through bit 0.
        int retval = Validation.VALID;

        // validate frames
        if ( ( selectedFrames & 0x17 ) == 0 )
            retval += Validation.ERROR_FRAMES;
        
        // Only types 0, 2 and 3 are accepted, so 1 or 4 add ERROR_ADVERTISING_TYPE.
        if ( selectedAdvertisingType != 0 && selectedAdvertisingType != 2 && selectedAdvertisingType != 3 )
            retval += Validation.ERROR_ADVERTISING_TYPE;
        
        // Hours accept 0..23 and minutes 0..59, inclusive at both ends.
        if ( dayTimeStartHour < 0 || dayTimeStartHour > 23 )
            retval += Validation.ERROR_DAYTIME_START_HOUR;
        
        if ( dayTimeStartMinute < 0 || dayTimeStartMinute > 59 )
            retval += Validation.ERROR_DAYTIME_START_MINUTE;
        
        if ( dayTimeStopHour < 0 || dayTimeStopHour > 23 )
            retval += Validation.ERROR_DAYTIME_STOP_HOUR;
        
        if ( dayTimeStopMinute < 0 || dayTimeStopMinute > 59 )
            retval += Validation.ERROR_DAYTIME_STOP_MINUTE;
        
        // Each added flag is a distinct bit and each is added at most once, so the sum equals
        // their OR. For example, frames 0x08 with type 1 returns 8192 + 512 = 8704, and 0 means
        // every check passed.
        return retval;
    }
}
