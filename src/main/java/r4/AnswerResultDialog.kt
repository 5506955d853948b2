/*
 * Shows an answer's result from its fragment arguments alone: onCreateDialog reads the outcome,
 * texts and audio keys, fills the shared answer-result layout and wraps it in an AlertDialog. The
 * two listeners are plain fields that the caller sets after creating the fragment. Report calls
 * one of them, and every close calls the other.
 */
package r4

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ViewAnswerResultBinding
import k5.OnAdClosedCallback
import p5.GlobalHelper

/**
 * The result of one reviewed answer, as the quiz's answer overlay shows it: right or wrong, the right
 * answer with its romanisation and meaning, and its audio. Report closes it and asks for a report;
 * the settings listener hears when it closes.
 */
class AnswerResultDialog : DialogFragment() {
    var reportListener: OnAdClosedCallback? = null
    var settingsListener: OnAdClosedCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The key is read as spelled here; a missing value reads as false, which gives the red
        // wrong result.
        val isCorrect = args.getBoolean("is_CORRECT")
        val binding = ViewAnswerResultBinding.inflate(layoutInflater)
        binding.root.setBackgroundColor(
            ContextCompat.getColor(requireContext(), if (isCorrect) R.color.colorPrimary else R.color.colorRed)
        )
        binding.tvResultTitle.setText(if (isCorrect) R.string.correct else R.string.wrong)
        // This dialog has no streak, so that line is always hidden.
        show(binding.tvStreak, "")
        // A missing key gives "", which hides its line through show.
        show(binding.tvAnswerHangeul, args.getString("HANGEUL", ""))
        show(binding.tvAnswerRomaja, args.getString("ROMAJI", ""))
        show(binding.tvAnswerMean, args.getString("MEAN", ""))
        binding.btnContinue.setOnClickListener { dismiss() }
        binding.btnReport.setOnClickListener {
            dismiss()
            reportListener?.onAdClosed()
        }
        // Plays once, inside onCreateDialog, so a dialog that is created again plays again.
        // AUDIO_URL has no default and is null when absent.
        if (args.getBoolean("IS_PLAY_AUDIO")) {
            GlobalHelper().playLessonAudio(requireContext(), args.getString("ID", ""), args.getString("AUDIO_URL"), 1)
        }
        return AlertDialog.Builder(requireContext()).setView(binding.root).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        settingsListener?.onAdClosed()
    }

    /**
     * Empty text hides the line, so no blank gap is left.
     */
    private fun show(view: TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}
