package w4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentExamBinding
import com.belmevex.heykorea.databinding.ItemExamBinding
import com.belmevex.heykorea.model.exam.ObjectTopikExam
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import k5.ExamSelectCallback
import m5.ContactActionListener
import q5.ApiService

/**
 * The exam tab of home: the practice exams (TOPIK I, TOPIK II, EPS TOPIK) from the server, premium
 * ones marked. A pick hands its position and the exam as JSON to examSelectCallback; a premium one
 * picked without premium leads to the premium tab.
 */
class ExamFragment(var listener: ContactActionListener?, var examSelectCallback: ExamSelectCallback?) : BaseFragment() {
    constructor() : this(null, null)

    private var binding: FragmentExamBinding? = null
    private var exams: List<ObjectTopikExam.Question> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentExamBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.rvExam?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvExam?.adapter = ExamAdapter()
        refreshData()
    }

    /** Reloads the exams after the user's data changed. */
    fun refreshData() {
        if (binding == null) return
        ApiService.create(ApiService.API_URL, ApiService.ApiEndpoints::class.java)
            .getPracticeExams(preferenceHelper.accessToken)
            .enqueue(ApiService.answer { body: String? ->
                val list = try { Gson().fromJson(body ?: "", ObjectTopikExam::class.java)?.questions } catch (e: JsonSyntaxException) { null }
                exams = list ?: emptyList()
                binding?.rvExam?.adapter?.notifyDataSetChanged()
            })
    }

    private inner class ExamAdapter : RecyclerView.Adapter<ExamAdapter.Holder>() {
        inner class Holder(val item: ItemExamBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemExamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = exams.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val exam = exams[position]
            holder.item.tvName.text = exam.name
            holder.item.tvName.setTextColor(getColorCompat(if (preferenceHelper.isNightMode) R.color.colorWhite else R.color.colorText_Day))
            holder.item.tvPremium.visibility = if (exam.premium == 1) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                if (exam.premium == 1 && !preferenceHelper.isPremium) listener?.onTabSelect("exam", "premium")
                else examSelectCallback?.onExamSelect(position, Gson().toJson(exam))
            }
        }
    }
}
