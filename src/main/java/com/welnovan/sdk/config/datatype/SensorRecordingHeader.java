/*
 * Extends a sensor packet with a recording's interval, start time and value count. equals compares
 * these three fields, then defers to SensorPacket for the type and index.
 */
package com.welnovan.sdk.config.datatype;

public class SensorRecordingHeader extends SensorPacket 
{
    private int interval;
    private int startTime;
    private int valueCount;
    
    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorRecordingHeader ) )
            return false;
        
        // The three local fields are compared first, so a mismatch returns false before the
        // inherited checks run.
        SensorRecordingHeader sensorRecordingHeader = (SensorRecordingHeader) object;
        if ( valueCount != sensorRecordingHeader.getValueCount() )
            return false;
        
        if ( interval != sensorRecordingHeader.getInterval() )
            return false;
        
        if ( startTime != sensorRecordingHeader.getStartTime() )
            return false;
        
        // super.equals repeats the null and type check, then compares sensorType and
        // recordingIndex, so all five fields must match for true.
        return super.equals( object );
    }
    
    public int getInterval()
    {
        return interval;
    }
    
    public int getStartTime()
    {
        return startTime;
    }
    
    public int getValueCount()
    {
        return valueCount;
    }
    
    public void setInterval( int interval )
    {
        this.interval = interval;
    }
    
    public void setStartTime( int startTime )
    {
        this.startTime = startTime;
    }
    
    public void setValueCount( int valueCount )
    {
        this.valueCount = valueCount;
    }   
}
