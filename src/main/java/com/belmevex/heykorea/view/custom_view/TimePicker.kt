/*
 * Builds an hour-and-minute picker from two NumberPickers and an AM/PM button inflated from a
 * layout. The hour is always kept as a 0–23 value in currentHour. Its setter converts that value
 * into what the hour wheel shows in 12- or 24-hour mode and refreshes the AM/PM label. Wheel and
 * button events write back through the same setters, so every hour or minute change reaches the
 * listener. SavedState carries hour and minute across view recreation.
 */
package com.belmevex.heykorea.view.custom_view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker

import com.belmevex.heykorea.R

import java.text.DateFormatSymbols
import java.util.Calendar

class TimePicker constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    /**
     * Switches between the two halves of the day and is hidden in 24-hour mode.
     */
    private val amPmButton: Button

    private var amLabel: String? = null

    private  var pmLabel: String? = null

    private val hourPicker: NumberPicker

    private val minutePicker: NumberPicker

    /**
     * True when currentHour is below 12; it is read when a wheel value is turned into an hour of
     * day.
     */
    private var isAm: Boolean = false

    /**
     * notifyTimeChanged calls this with a non-null assertion, so it must hold a listener before
     * any hour or minute is set.
     */
    private var onTimeChangedListener: OnTimeChangedListener? = null

    /**
     * Hour of day from 0 to 23 in either display mode; setting it redraws the wheel and label and
     * notifies the listener.
     */
    var currentHour: Int = 0
        set(currentHour) {
            field = currentHour
            updateDisplay()
        }

    /**
     * Setting the minute moves the minute wheel to it and notifies the listener.
     */
    var currentMinute: Int = 0
        set(currentMinute) {
            field = currentMinute
            minutePicker.value = currentMinute
            notifyTimeChanged()
        }

    var is24HourView: Boolean = false
        set(is24HourView) {
            // Skips rebuilding the range and display when the mode is unchanged.
            if (this.is24HourView == is24HourView) return
            field = is24HourView
            updateHourMode()
            updateDisplay()
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_time_picker, this, true)

        hourPicker = findViewById(R.id.hour)
        // In 12-hour mode the wheel value becomes an hour of day: with PM, 3 gives 3 % 12 + 12 =
        // 15; with AM, 12 gives 0.
        hourPicker.setOnValueChangedListener { _, _, newVal -> currentHour = if (is24HourView) newVal else newVal % 12 + if (isAm) 0 else 12 }

        minutePicker = findViewById(R.id.minute)

        with(minutePicker) {
            minValue = 0
            maxValue = 59
            setFormatter { "%02d".format(it) }
            setOnValueChangedListener { _, _, newVal -> currentMinute = newVal }
        }

        amPmButton = findViewById(R.id.amPm)
        updateHourMode()
        val calendar = Calendar.getInstance()
        // Set before the hour and minute below, because their setters call notifyTimeChanged.
        onTimeChangedListener = DEFAULT_LISTENER
        currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        currentMinute = calendar.get(Calendar.MINUTE)
        isAm = currentHour < 12
        val symbols = DateFormatSymbols()
        amLabel = symbols.amPmStrings[0]
        pmLabel = symbols.amPmStrings[1]
        // The hour setter ran before the labels were read, so the button text is applied again
        // here.
        amPmButton.text = if (isAm) amLabel else pmLabel
        // Moves the hour by twelve into the other half of the day, so 9 becomes 21 and 21 becomes
        // 9.
        amPmButton.setOnClickListener { currentHour = if (isAm) currentHour + 12 else currentHour - 12 }
        // Goes through the setEnabled override so the wheels and button match a view created
        // disabled.
        if (!isEnabled) {
            isEnabled = false
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        // Uses the setters, so the wheels, label and listener all follow the saved values.
        currentHour = savedState.hour
        currentMinute = savedState.minute
    }

    /**
     * Sets the hour wheel to 0–23 zero-padded without the AM/PM button, or to 1–12 plain with the
     * button shown.
     */
    private fun updateHourMode() {
        val newVisibility: Int
        if (is24HourView) {
            hourPicker.minValue = 0
            hourPicker.maxValue = 23
            hourPicker.setFormatter { "%02d".format(it) }
            newVisibility = GONE
        } else {
            hourPicker.minValue = 1
            hourPicker.maxValue = 12
            hourPicker.setFormatter(null)
            newVisibility = VISIBLE
        }
        amPmButton.visibility = newVisibility
    }

    private fun notifyTimeChanged() {
        onTimeChangedListener!!.onTimeChanged(this, currentHour, currentMinute)
    }

    /**
     * Maps the 0–23 hour to the wheel: in 12-hour mode 13 shows as 1, 0 as 12, and 12 stays 12.
     */
    private fun updateDisplay() {
        var currentDisplayedHour = currentHour
        if (!is24HourView) {
            if (currentDisplayedHour > 12) {
                currentDisplayedHour -= 12
            } else {
                if (currentDisplayedHour == 0) {
                    currentDisplayedHour = 12
                }
            }
        }
        hourPicker.value = currentDisplayedHour
        isAm = currentHour < 12
        amPmButton.text = if (isAm) amLabel else pmLabel
        notifyTimeChanged()
    }

    override fun getBaseline(): Int {
        return hourPicker.baseline
    }

    /**
     * Only hour and minute are saved besides the superclass state; the 12/24-hour mode is not.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState(), currentHour, currentMinute)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        minutePicker.isEnabled = enabled
        hourPicker.isEnabled = enabled
        amPmButton.isEnabled = enabled
    }

    fun setOnTimeChangedListener(onTimeChangedListener: OnTimeChangedListener?) {
        this.onTimeChangedListener = onTimeChangedListener
    }


    class SavedState : BaseSavedState {
        internal val hour: Int
        internal val minute: Int

        internal constructor(
            superState: Parcelable?, hour: Int,
            minute: Int
        ) : super(superState) {
            this.hour = hour
            this.minute = minute
        }

        private constructor(`in`: Parcel) : super(`in`) {
            this.hour = `in`.readInt()
            this.minute = `in`.readInt()
        }

        /**
         * Writes hour then minute, the order the Parcel constructor reads them back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(hour)
            dest.writeInt(minute)
        }

        companion object {

            /**
             * A static field so the framework can rebuild SavedState from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    interface OnTimeChangedListener {

        fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int)
    }

    companion object {

        /**
         * Does nothing; installed at construction so notifications always have a target.
         */
        @JvmField
        val DEFAULT_LISTENER: OnTimeChangedListener = object : OnTimeChangedListener {
            override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
            }
        }
    }
}
