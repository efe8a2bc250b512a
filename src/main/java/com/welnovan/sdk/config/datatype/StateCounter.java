/*
 * Holds five device counters: connections, authenticated connections, resets, factory resets and
 * watchdog resets. equals requires all five to match, and validate places no limits on them, so
 * any int values pass, negatives included.
 */
package com.welnovan.sdk.config.datatype;

public final class StateCounter extends DataTypeBase
{
    private int connections;
    private int connectionsAuthenticated;
    private int factoryResets;
    private int resets;
    private int watchdogResets;

    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof StateCounter ) )
            return false;
        
        // Fields are compared in a fixed order, and the first mismatch returns false.
        StateCounter stateCounter = (StateCounter) object;
        if ( resets != stateCounter.getResets() )
            return false;
        
        if ( connections != stateCounter.getConnections() )
            return false;
        
        if ( connectionsAuthenticated != stateCounter.getConnectionsAuthenticated() )
            return false;
        
        if ( factoryResets != stateCounter.getFactoryResets() )
            return false;
        
        return ( watchdogResets == stateCounter.getWatchdogResets() );
    }
    
    public int getConnections()
    {
        return connections;
    }
    
    public int getConnectionsAuthenticated()
    {
        return connectionsAuthenticated;
    }
    
    public int getFactoryResets()
    {
        return factoryResets;
    }
    
    public int getResets()
    {
        return resets;
    }
    
    public int getWatchdogResets()
    {
        return watchdogResets;
    }
    
    public void setConnections( int connections )
    {
        this.connections = connections;
    }
    
    public void setConnectionsAuthenticated( int connectionsAuthenticated )
    {
        this.connectionsAuthenticated = connectionsAuthenticated;
    }
    
    public void setFactoryResets( int factoryResets )
    {
        this.factoryResets = factoryResets;
    }
    
    public void setResets( int resets )
    {
        this.resets = resets;
    }
    
    /**
     * Assigns watchdogResets, which getWatchdogResets returns and equals compares; no other setter
     * writes that field.
     */
    public void setWatchdogRequests( int watchdogResets )
    {
        this.watchdogResets = watchdogResets;
    }

    @Override
    public int validate() 
    {
        // Returns VALID without checking any field, so every combination of counters is accepted.
        return Validation.VALID;
    }
}
