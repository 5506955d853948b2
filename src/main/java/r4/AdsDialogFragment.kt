/*
 * Builds the sheet from the stored in-house ads. The JSON kept in PreferenceHelper is parsed with
 * Gson down to top_1_android, and that one ad either fills the offer views or, when it is absent
 * or unreadable, hides the whole offer layout. Every button ends in the listener, an EventBus post
 * or a plain dismiss. The listener lives only in a constructor field, so newInstance is the way to
 * hand it in.
 */
package r4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belmevex.heykorea.databinding.DialogAdsInhouseBinding
import com.belmevex.heykorea.model.ads_inhouse.AdsInhouseObject
import com.belmevex.heykorea.view.fragment.unit.UnitFragment
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import event.LessonEvent
import event.LessonEventType
import m5.ContactActionListener
import org.greenrobot.eventbus.EventBus
import p5.PreferenceHelper
import q5.ApiService

/**
 * The sheet of the home and lesson screens: the top offer of the stored in-house ads, whose button
 * hands the offer's action to the listener (onBannerAction), then writing to support (through the
 * listener) and, on the lesson screen, asking to download every lesson (posted as DOWNLOAD_ALL_PROMPT,
 * which only that screen handles). With no ad stored the offer is left out.
 */
class AdsDialogFragment(var listener: ContactActionListener?) : BottomSheetDialogFragment() {
    /**
     * The system rebuilds fragments through a no-argument constructor; a sheet made this way has
     * no listener, and the listener buttons do nothing until one is assigned.
     */
    constructor() : this(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogAdsInhouseBinding.inflate(inflater, container, false)
        val ad = try {
            // Unreadable JSON throws JsonSyntaxException, which is caught below; a missing ads or
            // top_1_android level gives null through the ?. chain. Both cases hide the offer.
            Gson().fromJson(PreferenceHelper(requireContext()).adsInhouseJson, AdsInhouseObject::class.java)
                ?.ads?.top_1_android
        } catch (e: JsonSyntaxException) {
            null
        }
        if (ad == null) {
            binding.layoutAd.visibility = View.GONE
        } else {
            binding.tvTitle.text = ad.title ?: ""
            binding.tvDescription.text = ad.description ?: ""
            binding.btnAction.text = ad.button ?: ""
            // The image name goes through ApiService.url before Glide loads it into the view; with
            // no image nothing is loaded.
            ad.image?.let { Glide.with(this).load(ApiService.url(it)).into(binding.ivAds) }
            binding.btnAction.setOnClickListener {
                // Missing fields go to the listener as empty strings, and the sheet closes once
                // the action is handed over.
                listener?.onBannerAction(ad.action ?: "", ad.name ?: "", ad.link ?: "")
                dismiss()
            }
        }
        // Support leaves the sheet open.
        binding.btnSupportEmail.setOnClickListener { listener?.onSupportEmailClick() }
        // Home shows the sheet as its in-house offer and has no download prompt: no such button there.
        if (parentFragment !is UnitFragment) binding.btnDownloadAll.visibility = View.GONE
        binding.btnDownloadAll.setOnClickListener {
            EventBus.getDefault().post(LessonEvent(LessonEventType.DOWNLOAD_ALL_PROMPT))
            dismiss()
        }
        binding.btnClose.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: ContactActionListener): AdsDialogFragment = AdsDialogFragment(listener)
    }
}
