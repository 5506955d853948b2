package event

/**
 * An EventBus request for an interval (interstitial) ad: state SHOW_ADS asks for one; a unit tap
 * carries the unit to open afterwards.
 */
class AdsIntervalEvent(
    var state: Int,
    var type: String? = null,
    var posUnit: Int? = null,
    var currentUnit: Int? = null,
    var totalUnit: Int? = null,
    var url: String? = null,
    var nameUnit: String? = null
)
