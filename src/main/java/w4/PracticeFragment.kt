package w4

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import base.BaseFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentPracticeBinding
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.view.custom_view.practice.PracticeLessonItemView
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import event.LessonEvent
import listener.LessonClickListener
import m5.ContactActionListener

/**
 * The practice tab: the course map of the cached lesson list, a row of tiles per map index. Every
 * lesson up to the first one not finished is open. A tap on an open lesson opens it, a test opens
 * the test-out, a premium-locked lesson leads to the premium tab; the trophies button opens the
 * trophies.
 */
class PracticeFragment(var listener: ContactActionListener?) : BaseFragment() {
    constructor() : this(null)

    private var binding: FragmentPracticeBinding? = null
    private var currentIndexMap = PracticeLessonItemView.DEFAULT_INDEX

    private val lessonClickListener = object : LessonClickListener {
        override fun onLessonClick(lessonJson: String, isUnlocked: Boolean, isLocked: Boolean) {
            val lesson = try {
                Gson().fromJson(lessonJson, LessonListJSONObject.LessonObject::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: return
            when {
                isLocked -> listener?.onTabSelect("practice", "premium")
                // A test skips ahead; it counts as passed once the map is past it.
                lesson.type == "test" -> listener?.onTestOutClick(lessonJson, (lesson.index_map ?: 0) < currentIndexMap)
                isUnlocked -> listener?.onUnitClick(lessonJson)
            }
        }

        override fun onLessonAction(lessonJson: String, isUnlocked: Boolean, isLocked: Boolean, isPassed: Boolean) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (binding == null) {
            binding = FragmentPracticeBinding.inflate(inflater, container, false)
        } else {
            (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            binding!!.btnTrophy.setOnClickListener { listener?.onTrophyClick() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Progress, premium and the lesson list may have changed while the tab was away.
        showLessons()
    }

    // A lesson status was saved or cached (a unit or a test-out done): the map follows, also while home is away.
    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        if (event?.type == 6) showLessons()
    }

    private fun showLessons() {
        val layout = binding?.layoutLessons ?: return
        val json = LessonDB.Companion.getLesson(requireContext(), "unit_list_${preferenceHelper.unitListId}")?.dataJson
        val lessons = (if (json.isNullOrEmpty()) null else try {
            Gson().fromJson(json, LessonListJSONObject::class.java)?.lessons
        } catch (e: JsonSyntaxException) {
            null
        })?.filter { it.index_map != null && !it.key_id.isNullOrEmpty() } ?: emptyList()
        currentIndexMap = currentIndexMap(preferenceHelper, lessons)

        layout.removeAllViews()
        for (row in lessons.groupBy { it.index_map!! }.toSortedMap().values) {
            val rowLayout = LinearLayout(requireContext())
            rowLayout.gravity = Gravity.CENTER_HORIZONTAL
            for (lesson in row) {
                val tile = layoutInflater.inflate(R.layout.view_practice_lesson_tile, rowLayout, false) as PracticeLessonItemView
                tile.currentIndexMap = currentIndexMap
                tile.lessonObject = lesson
                tile.lessonClickListener = lessonClickListener
                rowLayout.addView(tile)
            }
            layout.addView(rowLayout)
        }
    }
}

/**
 * The map index of the first lesson (tests aside) whose units are not all done, or the last index
 * when all are. A status stt holds the units in the hundreds and the units done below.
 */
fun currentIndexMap(preferenceHelper: p5.PreferenceHelper, lessons: List<LessonListJSONObject.LessonObject>): Int {
    val firstOpen = lessons.filter { it.type != "test" }.sortedBy { it.index_map }.firstOrNull {
        val total = preferenceHelper.getLessonTotal(it.key_id!!)
        total == 0 || preferenceHelper.getLessonProgress(it.key_id!!) < total
    }
    return firstOpen?.index_map ?: lessons.maxOfOrNull { it.index_map!! } ?: PracticeLessonItemView.DEFAULT_INDEX
}
