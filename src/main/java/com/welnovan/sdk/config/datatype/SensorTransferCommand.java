/*
 * Holds a transfer command made of an action and a parameter. equals compares them field by field,
 * and validate returns one shared code for either bad value.
 */
package com.welnovan.sdk.config.datatype;

public final class SensorTransferCommand extends DataTypeBase
{
    private int action;
    private int parameter;
    
    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SensorTransferCommand ) )
            return false;
        
        // Equal only when action and parameter both match; a null or another type gives false.
        SensorTransferCommand sensorTransferCommand = (SensorTransferCommand) object;
        if ( action != sensorTransferCommand.getAction() )
            return false;
        
        return ( parameter == sensorTransferCommand.getParameter() );
    }
    
    public int getAction()
    {
        return action;
    }
    
    public int getParameter()
    {
        return parameter;
    }
    
    public void setAction( int action )
    {
        this.action = action;
    }
    
    public void setParameter( int parameter )
    {
        this.parameter = parameter;
    }
    
    /**
     * action must lie in 0..3 and parameter in 0..511, inclusive. For example, action 2 with
     * parameter 512 passes the first check and fails the second, returning the same code as a bad
     * action.
     */
    @Override
    public int validate()
    {
        // Validating action
        if ( action < 0 || action > 3 )
            return 268435456;
        
        // Validating parameter
        if ( parameter < 0 || parameter > 511 )
            return 268435456;
        
        // Reached only when both fields are in range.
        return Validation.VALID;
    }
}
