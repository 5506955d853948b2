package r4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.belmevex.heykorea.databinding.DialogAdsInhouseBinding
import com.belmevex.heykorea.model.ads_inhouse.AdsInhouseObject
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import m5.ContactActionListener
import p5.PreferenceHelper
import q5.ApiService

/**
 * The in-house ad: the top offer of the stored AdsInhouseObject. Its button hands the offer's action
 * to the listener (onBannerAction); with no ad stored the dialog closes at once and shows nothing.
 */
class AdsDialogFragment(var listener: ContactActionListener?) : DialogFragment() {
    constructor() : this(null)

    private var ad: AdsInhouseObject.Top1Android? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = try {
            Gson().fromJson(PreferenceHelper(requireContext()).adsInhouseJson, AdsInhouseObject::class.java)
                ?.ads?.top_1_android
        } catch (e: JsonSyntaxException) {
            null
        }
        if (ad == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ad = ad ?: return null
        val binding = DialogAdsInhouseBinding.inflate(inflater, container, false)
        binding.tvTitle.text = ad.title ?: ""
        binding.tvDescription.text = ad.description ?: ""
        binding.btnAction.text = ad.button ?: ""
        ad.image?.let { Glide.with(this).load(ApiService.url(it)).into(binding.ivAds) }
        binding.btnAction.setOnClickListener {
            listener?.onBannerAction(ad.action ?: "", ad.name ?: "", ad.link ?: "")
            dismiss()
        }
        binding.btnClose.setOnClickListener { dismiss() }
        return binding.root
    }

    companion object {
        fun newInstance(listener: ContactActionListener): AdsDialogFragment = AdsDialogFragment(listener)
    }
}
