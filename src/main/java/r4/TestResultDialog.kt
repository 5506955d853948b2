/*
 * Carries the lesson settings as fragment arguments: newInstance writes them into a Bundle and
 * keeps the listener and close callback on the instance. onCreateDialog copies the Bundle into the
 * checkboxes and seek bars. OK reads the widgets back and reports them all at once, and every
 * close, after OK or Cancel, runs the close callback.
 */
package r4

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.DialogLessonSettingsBinding
import com.belmevex.heykorea.view.fragment.question.QuestionListener

/**
 * The lesson-settings dialog: the seven play settings (Hangeul, romanisation, meaning, shuffle, text
 * size 0..4, tries 1..3, audio plays 0..2). OK reports them all to the listener.
 */
class TestResultDialog : DialogFragment() {
    /**
     * Set only by newInstance and not kept in the arguments.
     */
    private var listener: QuestionListener? = null
    private var onClosed: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val binding = DialogLessonSettingsBinding.inflate(layoutInflater)
        binding.cbHangeul.isChecked = args.getBoolean("HANGEUL")
        binding.cbRomaja.isChecked = args.getBoolean("ROMAJA")
        binding.cbMeaning.isChecked = args.getBoolean("MEANING")
        binding.cbShuffle.isChecked = args.getBoolean("SHUFFLE")
        binding.sbTextSize.progress = args.getInt("TEXT_SIZE")
        // Tries run 1..3 but the bar runs 0..2, so one is taken off here and added back on OK:
        // tries 3 shows as progress 2 and returns as 3. SeekBar clamps any value outside its
        // range.
        binding.sbTries.progress = args.getInt("TRIES") - 1
        binding.sbAudio.progress = args.getInt("AUDIO")
        // The widgets are read when OK is tapped, so every change made before then counts; Cancel
        // only closes.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.lesson_settings)
            .setView(binding.root)
            .setPositiveButton(R.string.ok) { _, _ ->
                listener?.onQuestionStateChanged(
                    binding.cbHangeul.isChecked, binding.cbRomaja.isChecked, binding.cbMeaning.isChecked,
                    binding.cbShuffle.isChecked, binding.sbTextSize.progress, binding.sbTries.progress + 1,
                    binding.sbAudio.progress
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after OK as well as after Cancel or back.
        onClosed?.invoke()
    }

    companion object {
        fun newInstance(
            hangeul: Boolean, romaja: Boolean, meaning: Boolean, shuffle: Boolean,
            textSize: Int, tries: Int, audio: Int, listener: QuestionListener, onDismiss: () -> Unit
        ): DialogFragment = TestResultDialog().apply {
            // These keys are the ones onCreateDialog reads, so renaming one means changing both
            // places.
            arguments = Bundle().apply {
                putBoolean("HANGEUL", hangeul)
                putBoolean("ROMAJA", romaja)
                putBoolean("MEANING", meaning)
                putBoolean("SHUFFLE", shuffle)
                putInt("TEXT_SIZE", textSize)
                putInt("TRIES", tries)
                putInt("AUDIO", audio)
            }
            this.listener = listener
            onClosed = onDismiss
        }
    }
}
