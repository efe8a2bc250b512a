/*
 * Kinds of location event, sent by name through LocationHelper.sendLocationEvent.
 */
package app.location.monitor;

public enum LocationEvent {
	RegionDidEnter,
	BeaconsDidRange,
	WifisDidRange,
	GpsDidUpdate
}
