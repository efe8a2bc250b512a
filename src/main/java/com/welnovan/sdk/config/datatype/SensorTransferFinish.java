/*
 * Extends a sensor packet with an error value. equals compares it first, then the inherited sensor
 * type and recording index.
 */
package com.welnovan.sdk.config.datatype;

public class SensorTransferFinish extends SensorPacket
{
    private int error;

    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorTransferFinish ) )
            return false;
        
        SensorTransferFinish sensorTransferFinish = (SensorTransferFinish) object;
        if ( error != sensorTransferFinish.getError() )
            return false;
        
        // Reached only when error matches; SensorPacket.equals then checks the remaining two
        // fields.
        return super.equals( object );
    }
    
    public int getError()
    {
        return error;
    }
    
    public void setError( int error )
    {
        this.error = error;
    }
}
