/*
 * Holds a beacon collection and a beacon count as lazily created LiveData, exposed through plain
 * getters; neither holds a value until a caller sets one.
 */
package beacon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.altbeacon.beacon.Beacon

class BeaconViewModel : ViewModel(){
    @get:JvmName("beaconsHolder") // the delegate's getter would clash with getBeacons() below
    private val beacons: MutableLiveData<Collection<Beacon>> by lazy {
        MutableLiveData<Collection<Beacon>>()
    }

    @get:JvmName("beaconCountHolder")
    private val beaconCount: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    /**
     * Returns the mutable holder itself, so any caller can post values as well as observe.
     */
    fun getBeacons(): MutableLiveData<Collection<Beacon>>{
        return beacons
    }
    fun getBeaconCount(): MutableLiveData<Int>{
        return beaconCount
    }

}
