package event

/** The states of an interval (interstitial) ad request. */
object IntervalAdsType {
    /** Asks for the ad to be shown. */
    const val SHOW_ADS = 1

    /** The ad is over: the screen that asked goes on where the payload says. */
    const val GO_TO = 2
}
