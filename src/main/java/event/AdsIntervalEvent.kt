/*
 * Carries an interval ad request through EventBus. The one-argument constructor makes a bare
 * request, while the longer one also fills a unit's details; its parameters match those of
 * UnitNavigationListener.onUnitClick.
 */
package event

/**
 * An interval ad request ([state] of [IntervalAdsType]); a unit screen adds where to go once the ad
 * is over, and the answer (GO_TO) carries the same values back.
 */
class AdsIntervalEvent(var state: Int) {
    var type: String? = null
    var posUnit: Int? = null
    var currentUnit: Int? = null
    var totalUnit: Int? = null
    var url: String? = null
    var nameUnit: String? = null

    constructor(state: Int, type: String?, posUnit: Int?, currentUnit: Int?, totalUnit: Int?, url: String?, nameUnit: String?) : this(state) {
        this.type = type
        this.posUnit = posUnit
        this.currentUnit = currentUnit
        this.totalUnit = totalUnit
        this.url = url
        this.nameUnit = nameUnit
    }
}
