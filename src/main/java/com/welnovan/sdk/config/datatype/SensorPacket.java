/*
 * Base record for sensor messages, carrying a sensor type and a recording index. Subclasses add
 * their own fields and chain to this equals for these two.
 */
package com.welnovan.sdk.config.datatype;

import com.welnovan.sdk.config.SensorType;

public class SensorPacket extends DataTypeBase
{
    private int recordingIndex;
    private SensorType sensorType;
    
    /**
     * Starting at SensorType.UNKNOWN gives equals a non-null sensorType on a fresh object.
     */
    public SensorPacket()
    {
        sensorType = SensorType.UNKNOWN;
    }
    
    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorPacket ) )
            return false;
        
        SensorPacket sensorPacket = (SensorPacket) object;
        // equals calls a method on sensorType, so it relies on setSensorType never having been
        // given null.
        if ( !sensorType.equals( sensorPacket.getSensorType() ) )
            return false;
        
        return ( recordingIndex == sensorPacket.getRecordingIndex() );
    }
    
    public int getRecordingIndex()
    {
        return recordingIndex;
    }
    
    public SensorType getSensorType()
    {
        return sensorType;
    }
    
    public void setRecordingIndex( int index )
    {
        recordingIndex = index;
    }

    public void setSensorType( SensorType type )
    {
        sensorType = type;
    }
}
