/*
 * Holds two sensor interval settings as plain ints. equals compares them field by field, and
 * validate range-checks them, returning one shared code if either is out of range.
 */
package com.welnovan.sdk.config.datatype;

public final class SensorIntervals extends DataTypeBase
{
    private int measureInterval;
    private int transferInterval;

    /**
     * Equal only when both measureInterval and transferInterval match; a null or a
     * non-SensorIntervals argument gives false.
     */
    @Override
    public boolean equals(Object rhs) 
    {
        if ( rhs == null )
            return false;
        
        if ( !( rhs instanceof SensorIntervals ) )
            return false;
        
        SensorIntervals rhsIntervals = (SensorIntervals) rhs;
        if ( measureInterval != rhsIntervals.getMeasureInterval() )
            return false;
        
        return ( transferInterval == rhsIntervals.getTransferInterval() );
    }
    
    public int getMeasureInterval()
    {
        return measureInterval;
    }
    
    public int getTransferInterval()
    {
        return transferInterval;
    }
    
    public void setMeasureInterval( int interval )
    {
        measureInterval = interval;
    }
    
    public void setTransferInterval( int interval )
    {
        transferInterval = interval;
    }

    /**
     * Checks measureInterval first and returns at the first failure, so a bad transferInterval is
     * only reported once measureInterval lies in range.
     */
    @Override
    public int validate() 
    {
        // Both intervals report the same error code
        if ( measureInterval < 10 || measureInterval > 10000 )
            return 134217728;
        
        // Bounds are inclusive: 10 and 10000 pass, while 9 or 10001 fail, and either field failing
        // yields the same code.
        if ( transferInterval < 10 || transferInterval > 10000 )
            return 134217728;
        
        return Validation.VALID;
    }
}
