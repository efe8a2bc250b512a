/*
 * Extends a sensor packet with an index field of its own, kept separate from the inherited
 * recordingIndex.
 */
package com.welnovan.sdk.config.datatype;

public class SensorValue extends SensorPacket
{
    private int index;

    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorValue ) )
            return false;
        
        SensorValue sensorValue = (SensorValue) object;
        if ( index != sensorValue.getIndex() )
            return false;
        
        // Equality needs index plus the inherited recordingIndex and sensorType to match.
        return super.equals( object );
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex( int index )
    {
        this.index = index;
    }
}
