/*
 * Holds a recording limit made of a maximum count and a timespan. equals compares them field by
 * field, and validate returns one shared code for either bad value.
 */
package com.welnovan.sdk.config.datatype;

public final class SensorLimitedRecording extends DataTypeBase
{
    private int maxCount;
    private int timespan;

    /**
     * Equal only when maxCount and timespan both match; a null or another type gives false.
     */
    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorLimitedRecording ) )
            return false;
        
        SensorLimitedRecording sensorLimitedRecording = (SensorLimitedRecording) object;
        if ( maxCount != sensorLimitedRecording.getMaxCount() )
            return false;
        
        return ( timespan == sensorLimitedRecording.getTimespan() );
    }
    
    public int getMaxCount()
    {
        return maxCount;
    }
    
    public int getTimespan()
    {
        return timespan;
    }
    
    public void setMaxCount( int maxCount )
    {
        this.maxCount = maxCount;
    }
    
    public void setTimespan( int timespan )
    {
        this.timespan = timespan;
    }

    /**
     * maxCount is checked first, so with both fields out of range the result is the same single
     * code, not a combination.
     */
    @Override
    public int validate() 
    {
        // Both values report the same error code
        if ( maxCount < 0 || maxCount > 511 )
            return 1073741824;
        
        // Reached only when maxCount is within 0..511; timespan must fit 0..65535 inclusive, so -1
        // or 65536 fail while 0 passes.
        if ( timespan < 0 || timespan > 65535 )
            return 1073741824;
        
        return Validation.VALID;
    }
}
