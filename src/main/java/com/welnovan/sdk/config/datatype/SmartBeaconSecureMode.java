/*
 * Holds two flags, enabled and synced, for a beacon secure mode. Equality looks at the enabled
 * flag only.
 */
package com.welnovan.sdk.config.datatype;

public final class SmartBeaconSecureMode extends DataTypeBase
{
    private boolean enabled;
    private boolean synced;

    @Override
    public boolean equals( Object object ) 
    {
        if ( object == null )
            return false;
        
        if ( !( object instanceof SmartBeaconSecureMode ) )
            return false;
        
        SmartBeaconSecureMode rhs = (SmartBeaconSecureMode) object;
        // synced is not compared, so two objects that differ only in synced are equal.
        return ( enabled == rhs.isEnabled() );
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public boolean isSynced()
    {
        return synced;
    }
    
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }
    
    public void setSynced( boolean synced )
    {
        this.synced = synced;
    }
}
