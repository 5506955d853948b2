package r4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belmevex.heykorea.databinding.SheetContactBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import event.LessonEvent
import event.LessonEventType
import m5.ContactActionListener
import org.greenrobot.eventbus.EventBus

/**
 * The bottom sheet of the lesson screens: write to support (through the host's listener) or ask to
 * download every lesson (posted as DOWNLOAD_ALL_PROMPT to the screen that shows the sheet).
 */
class AdsDialogFragment(private val listener: ContactActionListener? = null) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SheetContactBinding.inflate(inflater, container, false)
        binding.btnSupportEmail.setOnClickListener { listener?.onSupportEmailClick() }
        binding.btnDownloadAll.setOnClickListener {
            EventBus.getDefault().post(LessonEvent(LessonEventType.DOWNLOAD_ALL_PROMPT))
        }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: ContactActionListener) = AdsDialogFragment(listener)
    }
}
