/*
 * Draws one round lesson tile for the practice list. The constructor inflates the layout, then
 * sizes the circular background and the lock badge from the stored item width. Assigning
 * lessonObject repaints the name, the colours, the progress ring, the lock badge and the icon,
 * using per-lesson progress that PreferenceHelper holds under the lesson's key_id. Whether a
 * lesson counts as unlocked comes from comparing its index_map with currentIndexMap, so
 * currentIndexMap has to be set before lessonObject. A tap on the background sends the lesson as
 * JSON, with both state flags, to lessonClickListener.
 */
package com.belmevex.heykorea.view.custom_view.practice

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.view.custom_view.CircularProgressBar
import com.belmevex.heykorea.databinding.ItemViewPracticeLessonBinding as PracticeLessonItemBinding
import p5.GlobalHelper
import p5.PreferenceHelper
import listener.LessonClickListener
import com.google.gson.Gson

class PracticeLessonItemView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val binding: PracticeLessonItemBinding
    private val preferenceHelper: PreferenceHelper by lazy {
        PreferenceHelper(context)
    }
    private val globalHelper: GlobalHelper by lazy {
        GlobalHelper()
    }

    companion object {
        val DEFAULT_INDEX = 0
    }

    /**
     * Lock-badge state, written only through setLock; it is separate from isUnlocked, and both are
     * passed on click.
     */
    private var isLocked: Boolean = false
    /**
     * Lessons whose index_map is at or below this value are drawn unlocked; only the lessonObject
     * setter reads it, so changing it later does not redraw the tile.
     */
    var currentIndexMap: Int = DEFAULT_INDEX

    private var isUnlocked: Boolean = false
    /**
     * The field is stored before any check, so a null lesson, an empty key_id or a null index_map
     * keeps the new value but leaves the tile showing its previous look.
     */
    var lessonObject: LessonListJSONObject.LessonObject? = null

        set(value) {
            field = value

            if (value == null) return
            val lessonKeyId = value.key_id
            if (lessonKeyId.isNullOrEmpty()) return
            if (value.index_map == null) return
            // For example, index_map 3 with currentIndexMap 5 is unlocked, and with
            // currentIndexMap 2 it is locked.
            isUnlocked = value.index_map!! <= currentIndexMap

            binding.tvLesson.text = value.lesson_name ?: ""
            binding.tvLesson.typeface = if (isUnlocked)
                ResourcesCompat.getFont(context, R.font.svn_avo_bold)
            else ResourcesCompat.getFont(context, R.font.svn_avo)
            binding.tvLesson.textSize = if (isUnlocked) 15F else 14F

            var colorBackground = if (preferenceHelper.isNightMode) {
                R.color.colorBackgroundLessonLock_Night
            } else {
                R.color.colorBackgroundLessonLock_Day
            }
            if (isUnlocked) {
                colorBackground = if (preferenceHelper.isNightMode) {
                    R.color.colorBackgroundChild_Night
                } else {
                    R.color.colorBackgroundChild_Day
                }

                val currentProgress = preferenceHelper.getLessonProgress(lessonKeyId)
                val currentTotal = preferenceHelper.getLessonTotal(lessonKeyId)
                val tagFree = value.tag_free ?: 0
                binding.pbLesson.visibility = View.VISIBLE
                // Free-tagged items are taken off the total: progress 8, total 12, tag_free 2
                // gives 8*100/10 = 80, and progress 10 or more gives 100. The division runs only
                // when the divisor is above currentProgress, which is itself above zero.
                val currentProgressValue = if (currentProgress == 0 || currentTotal == 0) {
                    0
                } else {
                    if (currentProgress >= currentTotal - tagFree)
                        100 else (currentProgress * 100) / (currentTotal - tagFree)
                }
                binding.pbLesson.animateProgress(currentProgressValue, false)
            } else binding.pbLesson.visibility = View.GONE

            // Oval background tinted by the lesson's state
            val backgroundDrawable = GradientDrawable()
            backgroundDrawable.shape = GradientDrawable.OVAL
            backgroundDrawable.setColor(ContextCompat.getColor(context, colorBackground))
            backgroundDrawable.cornerRadius = 0F
            binding.viewBackground.background = backgroundDrawable

            // The elvis operator binds tighter than &&, so a null is_lock counts as unlocked, and
            // premium users never see the badge.
            setLock(value.is_lock ?: false && !preferenceHelper.isPremium)

            // Pronunciation lessons use bundled drawables and return before any file icon is
            // loaded.
            if (value.type == "pronunciation") {
                if (isUnlocked) {
                    binding.ivLesson.setImageResource(R.drawable.pronunciation_show)
                } else binding.ivLesson.setImageResource(R.drawable.pronunciation)
                return
            }

            val path = if (isUnlocked) value.icon_show
            else value.icon_hidden

            // Only the part from "icon_" onward is kept, so "a/b/icon_x.png" is loaded from
            // filesDir/icon/icon_x.png. A path without "icon_" leaves the previous image in place.
            if (path != null && path.contains("icon_")) {
                val index = path.indexOf("icon_")
                val newPath = path.substring(index)

                // Glide loads only for a live Activity context; disk and memory caches are
                // skipped, so a replaced file on disk is read afresh.
                if (context is Activity && !(context as Activity).isFinishing) {
                    Glide.with(context)
                        .load("${context.filesDir}/icon/${newPath}")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(binding.ivLesson)
                }
            }
        }

    var lessonClickListener: LessonClickListener? = null

    /**
     * Each child is looked up before binding, so a layout that does not match fails here with its
     * resource name rather than later.
     */
    init {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_view_practice_lesson, this, false
        )

        addView(view)

        val ivLesson: ImageView = findRequiredView(view, R.id.iv_lesson)
        val pbLesson: CircularProgressBar = findRequiredView(view, R.id.pb_lesson)
        val tvLesson: TextView = findRequiredView(view, R.id.tv_lesson)
        val viewBackground: CardView = findRequiredView(view, R.id.view_background)
        val viewLock: CardView = findRequiredView(view, R.id.view_lock)

        binding = PracticeLessonItemBinding.bind(view)

        // With padding 8dp as 16px and an item width of 200px, the background is 168px square with
        // a radius of 84, which makes the card a circle.
        var padding = globalHelper.dpToPx(8F, context).toInt()
        val size = preferenceHelper.lessonItemWidth - padding * 2

        val layoutParamsViewBG = RelativeLayout.LayoutParams(size, size)
        layoutParamsViewBG.setMargins(padding, padding, padding, 0)
        viewBackground.layoutParams = layoutParamsViewBG
        viewBackground.radius = (size / 2).toFloat()

        // Half the padding serves as both the ring stroke width and the badge's right margin.
        padding = padding / 2

        pbLesson.setProgressWidth(padding)
        pbLesson.setColors(
            Color.parseColor("#F44B38"),
            Color.parseColor("#FDD835"),
            Color.parseColor("#78AB4F")
        )

        // The badge is a quarter of the item width and is pinned to the bottom-right corner of the
        // background circle.
        val lockSize = preferenceHelper.lessonItemWidth / 4

        val layoutParams = RelativeLayout.LayoutParams(lockSize, lockSize)
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewBackground.id)
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewBackground.id)
        layoutParams.setMargins(0, 0, padding, 0)
        viewLock.layoutParams = layoutParams
        viewLock.radius = (lockSize / 2).toFloat()

        // Gson turns an unset lessonObject into the text "null", so the listener can receive that
        // before any lesson is assigned.
        binding.viewBackground.setOnClickListener {
            lessonClickListener?.onLessonClick(Gson().toJson(lessonObject), isUnlocked, isLocked)
        }
    }

    // A missing child view means the layout does not match the binding
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        root.findViewById<T>(id) ?: throw NullPointerException(
            "Missing required view with ID: " + root.resources.getResourceName(id)
        )

    private fun setLock(isLock: Boolean) {
        isLocked = isLock
        binding.viewLock.visibility = if (isLock) View.VISIBLE else View.GONE
    }
}
