/*
 * Lets a logged-in user edit the profile kept in preferenceHelper (name, country, birthday and
 * password) and delete the account. onViewCreated fills the form once from the stored profile and
 * attaches a layout listener that switches edit mode as the keyboard appears; edit mode attaches
 * the text watchers that record name and country edits. Four flags (nameChanged, isLocked,
 * birthdayChanged, countryChanged) decide whether the submit button is coloured and clickable.
 * submitProfile sends the profile fields first and the password second. On success updateListener
 * clears the flags and writes each changed field back into the saved profile JSON.
 */
package com.belmevex.heykorea.view.fragment.user

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentEditProfileBinding
import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ad.DimensionUtils
import k5.OnAdClosedCallback
import base.BaseFragment
import listener.ResponseCallback
import q5.ApiService
import r4.ConfirmDialog
import java.util.Calendar

/**
 * The binding and all form state live in fields and outlive a recreated view: onCreateView hands
 * back the same root, and onViewCreated does its setup only once, guarded by isInitialized.
 */
class EditProfileFragment : BaseFragment() {

    /**
     * Inflated on the first onCreateView and reused afterwards, so views, listeners and typed text
     * carry over when the view is recreated.
     */
    var binding: FragmentEditProfileBinding? = null
    /**
     * profile is the whole stored profile; user is its user object, which updateListener edits in
     * place before the profile is serialised again.
     */
    var profile: UserProfileJSONObject? = null
    var user: UserProfileJSONObject.UserObject? = null
    /**
     * Working values taken from the form. They reach user only after a successful save.
     */
    var name: String? = null
    var country: String? = null
    /**
     * Set only by setEditMode. It is true while keyboardListener reports the keyboard as shown.
     */
    @JvmField var editMode = false
    var nameChanged = false
    /**
     * True from the moment unlockPassword opens the password fields until a successful save closes
     * them again.
     */
    var isLocked = false
    /**
     * The month is 1-based here. A value of 0 in any of the three parts means no birthday is held.
     */
    var dayOfBirth = 0
    var monthOfBirth = 0
    var yearOfBirth = 0
    var birthdayChanged = false
    var countryChanged = false
    var countries: List<String>? = null
    /**
     * Set when a submit starts. It is cleared by updateListener on success and in done on failure.
     */
    var isPending: Boolean = false
    /**
     * Blocks a second submit while the requests of the first are still running.
     */
    var isSaving: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A View can have only one parent, so the reused root is removed from its old container
        // first; otherwise the container's addView would throw.
        if (binding == null) {
            binding = FragmentEditProfileBinding.inflate(inflater, container, false)
        } else {
            // Reuse the existing view, detaching it from its previous parent
            val parent = binding!!.root.parent
            (parent as? ViewGroup)?.removeView(binding!!.root)
        }
        return binding!!.root
    }

    /**
     * Everything here runs once per fragment instance. Because the binding is reused, the
     * listeners and values set here stay on the recreated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            if (isAdded && (context != null || activity != null)) {
                countries =
                    "Afghanistan\nAlbania\nAlgeria\nAndorra\nAngola\nAntigua and Barbuda\nArgentina\nArmenia\nAustralia\nAustria\nAzerbaijan\nBahamas\nBahrain\nBangladesh\nBarbados\nBelarus\nBelgium\nBelize\nBenin\nBhutan\nBolivia\nBosnia and Herzegovina\nBotswana\nBrazil\nBrunei\nBulgaria\nBurkina Faso\nBurundi\nCabo Verde\nCambodia\nCameroon\nCanada\nCentral African Republic\nChad\nChile\nChina\nColombia\nComoros\nCongo\nCosta Rica\nCôte d’Ivoire\nCroatia\nCuba\nCyprus\nCzechia\nDenmark\nDjibouti\nDominica\nDominican Republic\nDR Congo\nEcuador\nEgypt\nEl Salvador\nEquatorial Guinea\nEritrea\nEstonia\nEswatini\nEthiopia\nFiji\nFinland\nFrance\nGabon\nGambia\nGeorgia\nGermany\nGhana\nGreece\nGrenada\nGuatemala\nGuinea\nGuinea-Bissau\nGuyana\nHaiti\nHoly See\nHonduras\nHungary\nIceland\nIndia\nIndonesia\nIran\nIraq\nIreland\nIsrael\nItaly\nJamaica\nJapan\nJordan\nKazakhstan\nKenya\nKiribati\nKuwait\nKyrgyzstan\nLaos\nLatvia\nLebanon\nLesotho\nLiberia\nLibya\nLiechtenstein\nLithuania\nLuxembourg\nMadagascar\nMalawi\nMalaysia\nMaldives\nMali\nMalta\nMarshall Islands\nMauritania\nMauritius\nMexico\nMicronesia\nMoldova\nMonaco\nMongolia\nMontenegro\nMorocco\nMozambique\nMyanmar\nNamibia\nNauru\nNepal\nNetherlands\nNew Zealand\nNicaragua\nNiger\nNigeria\nNorth Korea\nNorth Macedonia\nNorway\nOman\nPakistan\nPalau\nPanama\nPapua New Guinea\nParaguay\nPeru\nPhilippines\nPoland\nPortugal\nQatar\nRomania\nRussia\nRwanda\nSaint Kitts & Nevis\nSaint Lucia\nSamoa\nSan Marino\nSao Tome & Principe\nSaudi Arabia\nSenegal\nSerbia\nSeychelles\nSierra Leone\nSingapore\nSlovakia\nSlovenia\nSolomon Islands\nSomalia\nSouth Africa\nSouth Korea\nSouth Sudan\nSpain\nSri Lanka\nSt. Vincent & Grenadines\nState of Palestine\nSudan\nSuriname\nSweden\nSwitzerland\nSyria\nTajikistan\nTanzania\nThailand\nTimor-Leste\nTogo\nTonga\nTrinidad and Tobago\nTunisia\nTurkey\nTurkmenistan\nTuvalu\nUganda\nUkraine\nUnited Arab Emirates\nUnited Kingdom\nUnited States\nUruguay\nUzbekistan\nVanuatu\nVenezuela\nVietnam\nYemen\nZambia\nZimbabwe\n".split(
                        "\n"
                    )
                // Stays null when there is no context. edtCountry then gets a null adapter and
                // offers no suggestions.
                var adapter: ArrayAdapter<String>? = null
                val ctx = context
                if (ctx != null) {
                    adapter = ArrayAdapter<String>(
                        ctx,
                        android.R.layout.simple_list_item_1,
                        countries!!
                    )
                }
                if (isAdded) {
                    binding?.apply {
                        btnUpdate.setOnClickListener { submitProfile() }
                        icBack.setOnClickListener { navController.popBackStack() }
                        // edtPasswordOld is made non-focusable below, so a tap arrives as a click
                        // and opens the password fields instead of typing.
                        edtPasswordOld.setOnClickListener(
                            View.OnClickListener {
                                unlockPassword()
                            }
                        )
                        etBirthday.setOnClickListener(
                            View.OnClickListener {
                                pickBirthday()
                            }
                        )
                        btnDeleteAccount.setOnClickListener(
                            View.OnClickListener {
                                // deleteAccount runs only through the first callback given to
                                // ConfirmDialog; the second callback does nothing.
                                ConfirmDialog(requireActivity(), OnAdClosedCallback { deleteAccount() }, OnAdClosedCallback {})
                                    .show(getString(R.string.delete_account_confirm))
                            }
                        )
                    }
                }
                // Nothing has changed yet, so the button starts grey and unclickable.
                // updateSubmitButton draws the same shape for its disabled state.
                binding?.apply {
                    val buttonContext = requireContext()
                    val color: Number? = ContextCompat.getColor(buttonContext, R.color.colorGray_6)
                    val radius: Number? = DimensionUtils.dpToPx(30f, buttonContext)
                    val drawable = GradientDrawable()
                    drawable.shape = GradientDrawable.RECTANGLE
                    if (color != null) drawable.setColor(color.toInt())
                    if (radius != null) drawable.cornerRadius = radius.toFloat()
                    btnUpdate.background = drawable
                    btnUpdate.isClickable = false

                    edtPasswordOld.isFocusable = false

                    // Country suggestions appear after one typed character.
                    edtCountry.threshold = 1
                    edtCountry.setAdapter(adapter)
                }

                // With a stored status bar height, the back icon is pushed down by that height so
                // it clears the status bar, and it gets 4dp side margins.
                if (preferenceHelper.statusBarHeight > 0) {
                    binding?.let {
                        val margin = globalHelper.dpToPx(4f, requireContext()).toInt()
                        val layoutParams = it.icBack.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.setMargins(margin, preferenceHelper.statusBarHeight, margin, 0)
                    }
                }
                // The form is filled and the keyboard listener attached only when loginStatus is
                // positive; deleteAccount sets it back to 0.
                if (preferenceHelper.loginStatus > 0) {
                    profile = preferenceHelper.getUserProfile()
                    if (profile?.user?.id != null) {
                        user = profile!!.user
                        user?.id!!
                        binding?.edtEmail?.setText(
                            user?.email ?: ""
                        )
                        // The stored code "vn" is shown as "Vietnam"; any other value is shown
                        // exactly as stored.
                        binding?.edtCountry?.setText(
                            if (user?.country.equals("vn"))
                                "Vietnam"
                            else
                                (user?.country ?: "")
                        )
                        name = user?.name ?: ""
                        country = user?.country ?: ""
                        dayOfBirth = user?.day_of_birth ?: 0
                        monthOfBirth = user?.month_of_birth ?: 0
                        yearOfBirth = user?.year_of_birth ?: 0

                        // Example: day 5, month 3, year 1990 gives "3-5-1990". It is parsed as
                        // MM-dd-yyyy, which accepts single digits, and shown as "05-03-1990".
                        if (dayOfBirth != 0 && monthOfBirth != 0 && yearOfBirth != 0) {
                            val birthdayText = "$monthOfBirth-$dayOfBirth-$yearOfBirth"
                            val parseFormat = SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH)
                            val displayFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                            // If parsing throws, date keeps this current time, and that is the
                            // date shown.
                            var date: Date? = Date()
                            try {
                                date = parseFormat.parse(birthdayText)
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            date?.let {
                                val shownBirthday = displayFormat.format(it)
                                binding?.etBirthday?.setText(shownBirthday)
                            }
                        }

                        binding?.edtUsername?.setText(name)

                        // Both caches are skipped, so the avatar is fetched again each time. A
                        // null or empty avatar falls back to a default image address passed
                        // through ApiService.url.
                        val requestManager = Glide.with(this)
                        val avatar = user?.avatar
                        requestManager
                            .load(
                                if (avatar != null && avatar.isNotEmpty())
                                    user?.avatar
                                else
                                    ApiService.url("https://avatars.example/uploads/img/avatar_default.png")
                            )
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(binding?.ivAvatar!!)
                    }
                    // A loginStatus of exactly 3 hides the delete button.
                    if (preferenceHelper.loginStatus == 3) binding?.btnDeleteAccount?.visibility = View.GONE
                    // keyboardListener runs on every global layout of this tree and drives
                    // setEditMode.
                    binding?.lineContent?.viewTreeObserver?.addOnGlobalLayoutListener(
                        keyboardListener
                    )
                }
            }
        }
    }

    /**
     * Colours the button with colorPrimary and makes it clickable when any of the four change
     * flags is set. Otherwise it is grey and not clickable. The text watchers, unlockPassword and
     * pickBirthday call it after each change.
     */
    fun updateSubmitButton() {
        if (isAdded) {
            if (nameChanged || isLocked || birthdayChanged || countryChanged) {
                binding?.apply {
                    val buttonContext = requireContext()
                    val color: Number? = ContextCompat.getColor(buttonContext, R.color.colorPrimary)
                    val radius: Number? = DimensionUtils.dpToPx(30f, buttonContext)
                    val drawable = GradientDrawable()
                    drawable.shape = GradientDrawable.RECTANGLE
                    if (color != null) drawable.setColor(color.toInt())
                    if (radius != null) drawable.cornerRadius = radius.toFloat()
                    btnUpdate.background = drawable
                }
                binding?.btnUpdate?.isClickable = true
            } else {
                binding?.apply {
                    val buttonContext = requireContext()
                    val color: Number? = ContextCompat.getColor(buttonContext, R.color.colorGray_6)
                    val radius: Number? = DimensionUtils.dpToPx(30f, buttonContext)
                    val drawable = GradientDrawable()
                    drawable.shape = GradientDrawable.RECTANGLE
                    if (color != null) drawable.setColor(color.toInt())
                    if (radius != null) drawable.cornerRadius = radius.toFloat()
                    btnUpdate.background = drawable
                }
                binding?.btnUpdate?.isClickable = false
            }
        }
    }

    /**
     * Hides relaEditprofile while edit mode is on and moves cardContent. With a stored status bar
     * height of 60px, turning edit mode on puts the card's top margin at 60px plus 20dp and turns
     * the status bar green. Turning it off sets the top margin to -50dp, pulling the card up, and
     * makes the status bar transparent.
     */
    fun setEditMode(isOn: Boolean) {
        if(isAdded) {
            val newHeight = globalHelper.dpToPx(50f, requireContext()).toInt()
            val margin = globalHelper.dpToPx(20f, requireContext()).toInt()

            this.editMode = isOn
            binding?.relaEditprofile?.visibility = if (isOn) View.GONE else View.VISIBLE

            if (isOn) {
                if (preferenceHelper.statusBarHeight > 0) {
                    binding?.viewGreen?.visibility = View.VISIBLE
                    val layoutParams = binding?.cardContent?.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.setMargins(margin, preferenceHelper.statusBarHeight + margin, margin, margin)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        (requireContext() as Activity).window.statusBarColor = Color.parseColor("#78ab4f")
                    }
                }
            } else {
                binding?.viewGreen?.visibility = View.GONE
                val layoutParams = binding?.cardContent?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.setMargins(margin, -newHeight, margin, margin)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (requireContext() as Activity).window.statusBarColor =
                        Color.TRANSPARENT
                }
            }
            // These watchers store the typed text and flag the field as changed. keyboardListener
            // calls setEditMode on its first layout, so they are in place before any typing. The
            // earlier setText calls in onViewCreated happen before they exist, so filling the form
            // does not count as a change.
            binding?.edtUsername?.addTextChangedListener(afterChange { name = it; nameChanged = true })
            binding?.edtCountry?.addTextChangedListener(afterChange { country = it; countryChanged = true })
        }
    }

    /**
     * Runs from done after a successful save. It resets the button, then clears each change flag
     * and copies that field into user and the stored profile. The password is not kept locally;
     * its branch only closes the fields.
     */
    val updateListener = object : OnAdClosedCallback {

        override fun onAdClosed() {
            if(isAdded) {
                isPending = false
                binding?.btnUpdate?.let { button ->
                    val buttonContext = requireContext()
                    val color: Number? = ContextCompat.getColor(buttonContext, R.color.colorGray_6)
                    val radius: Number? = DimensionUtils.dpToPx(30f, buttonContext)
                    val drawable = GradientDrawable()
                    drawable.shape = GradientDrawable.RECTANGLE
                    if (color != null) drawable.setColor(color.toInt())
                    if (radius != null) drawable.cornerRadius = radius.toFloat()
                    button.background = drawable
                }
                binding?.btnUpdate?.isClickable = false
                // Each changed field is saved on its own. With several changes the profile is
                // serialised once per field, and each pass includes every update made so far.
                if (nameChanged) {
                    nameChanged = false
                    user?.name = name
                    profile?.user = user
                    preferenceHelper.saveProfile(Gson().toJson(profile))
                }
                if (isLocked) {
                    isLocked = false
                    binding?.edtPasswordOld?.isFocusable = false
                    // Puts the lock icon back on the left and the arrow on the right, restoring
                    // the look unlockPassword changed.
                    binding?.edtPasswordOld?.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_lock_green),
                        null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_right3), null
                    )

                    binding?.viewPasswordNew?.visibility = View.GONE
                    binding?.edtPasswordNew?.visibility = View.GONE

                    binding?.viewPasswordConfirm?.visibility = View.GONE
                    binding?.edtPasswordConfirm?.visibility = View.GONE
                }
                if (birthdayChanged) {
                    birthdayChanged = false
                    user?.day_of_birth = dayOfBirth
                    user?.month_of_birth = monthOfBirth
                    user?.year_of_birth = yearOfBirth
                    profile?.user = user
                    preferenceHelper.saveProfile(Gson().toJson(profile))
                }
                if (countryChanged) {
                    countryChanged = false
                    user?.country = country
                    profile?.user = user
                    preferenceHelper.saveProfile(Gson().toJson(profile))
                }
            }
        }
    }

    /** Edit mode follows the keyboard: on while it covers more than a sixth of the window. */
    private val keyboardListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Starts null, so the first callback always differs and calls setEditMode, usually with
        // false.
        var keyboardShown: Boolean? = null

        override fun onGlobalLayout() {
            val root = binding?.root?.rootView ?: return
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            // Example: with a root height of 2400px and a visible frame ending at 1400px, 1000 >
            // 400, so the keyboard counts as shown. With a frame ending at 2280px, 120 < 400, so
            // it does not.
            val shown = root.height - frame.bottom > root.height / 6
            // Global layout fires on many passes; setEditMode is called only when the shown state
            // flips.
            if (shown != keyboardShown) {
                keyboardShown = shown
                setEditMode(shown)
            }
        }
    }

    /** A watcher that hands the new text to [change], then updates the submit button. */
    private fun afterChange(change: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            change(s.toString())
            updateSubmitButton()
        }
    }

    /** Opens the password fields: the current password can be typed and the new one shows. */
    private fun unlockPassword() {
        val content = binding ?: return
        // Further taps do nothing once the fields are open.
        if (isLocked) return
        isLocked = true
        // Turning on focusable-in-touch-mode also makes the view focusable, which lets the
        // requestFocus call below take effect.
        content.edtPasswordOld.isFocusableInTouchMode = true
        // The right arrow is dropped while the fields are open; updateListener puts it back.
        content.edtPasswordOld.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_lock_green), null, null, null
        )
        content.viewPasswordNew.visibility = View.VISIBLE
        content.edtPasswordNew.visibility = View.VISIBLE
        content.viewPasswordConfirm.visibility = View.VISIBLE
        content.edtPasswordConfirm.visibility = View.VISIBLE
        content.edtPasswordOld.requestFocus()
        updateSubmitButton()
    }

    /** Picks the birthday, starting from the one held (today when none). */
    private fun pickBirthday() {
        val start = Calendar.getInstance()
        // Calendar months are 0-based: a stored month of 3 becomes 2, which is March.
        if (dayOfBirth != 0 && monthOfBirth != 0 && yearOfBirth != 0) start.set(yearOfBirth, monthOfBirth - 1, dayOfBirth)
        DatePickerDialog(requireContext(), { _, year, month, day ->
            dayOfBirth = day
            // The picker reports a 0-based month; adding 1 keeps the stored month 1-based, as the
            // server and onViewCreated expect.
            monthOfBirth = month + 1
            yearOfBirth = year
            birthdayChanged = true
            val picked = Calendar.getInstance().apply { set(year, month, day) }
            // Uses the same dd-MM-yyyy pattern that onViewCreated uses to show the birthday.
            binding?.etBirthday?.setText(SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(picked.time))
            updateSubmitButton()
        }, start[Calendar.YEAR], start[Calendar.MONTH], start[Calendar.DAY_OF_MONTH]).show()
    }

    /**
     * Sends the changes: the profile fields when one changed, then the new password when the
     * password fields are open. Once the server holds them, so does the stored profile.
     */
    private fun submitProfile() {
        val content = binding ?: return
        // Returns with no message while a save runs, when no user was loaded, or when nothing has
        // changed.
        if (isSaving || user == null || !(nameChanged || isLocked || birthdayChanged || countryChanged)) return
        val oldPassword = content.edtPasswordOld.text.toString()
        val newPassword = content.edtPasswordNew.text.toString()
        // The checks run in order and only the first failing one marks its field. Nothing is sent
        // in that case.
        when {
            // The name is checked only when it was edited, so a blank name loaded from the profile
            // does not block a password change.
            nameChanged && name.isNullOrBlank() -> content.edtUsername.error = getString(R.string.warning_empty_field)
            isLocked && oldPassword.isEmpty() -> content.edtPasswordOld.error = getString(R.string.warning_empty_field)
            isLocked && newPassword.isEmpty() -> content.edtPasswordNew.error = getString(R.string.warning_empty_field)
            isLocked && newPassword != content.edtPasswordConfirm.text.toString() ->
                content.edtPasswordConfirm.error = getString(R.string.warning_password_not_match)
            else -> {
                isSaving = true
                isPending = true
                // Read once and used for both requests.
                val token = preferenceHelper.accessToken
                // null when saved, else the server's reason (a general one when none came).
                val done = { saved: Boolean, reason: String? ->
                    isSaving = false
                    if (isAdded && saved) {
                        updateListener.onAdClosed()
                        Toast.makeText(requireContext(), R.string.profile_updated, Toast.LENGTH_SHORT).show()
                    } else if (isAdded) {
                        isPending = false
                        Toast.makeText(requireContext(), reason ?: getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
                    }
                }
                // Without open password fields the save ends as a success here. Otherwise the
                // change counts as done only when the reply's user carries status code 200, and
                // its message becomes the failure reason.
                val savePassword = {
                    if (!isLocked) done(true, null)
                    else ApiService().changePassword(token, oldPassword, newPassword, ResponseCallback { data ->
                        val answer = (data as MessageJSONObject?)?.user
                        done(answer?.statusCode == 200, answer?.message)
                    })
                }
                // Every profile field is sent, not just the changed ones; unset birthday parts go
                // as 0. Success is judged by a user object in the reply. The password is sent only
                // after that, so a failed profile update leaves the password untouched.
                if (nameChanged || birthdayChanged || countryChanged) {
                    ApiService().updateProfile(token, name ?: "", country ?: "", dayOfBirth, monthOfBirth, yearOfBirth,
                        ResponseCallback { data ->
                            val answer = data as UserProfileJSONObject?
                            if (answer?.user != null) savePassword() else done(false, answer?.err?.message)
                        })
                } else {
                    // Only the password changed, so the profile request is skipped.
                    savePassword()
                }
            }
        }
    }

    /** Deletes the account on the server; this device then goes on as a guest. */
    private fun deleteAccount() {
        // On status 200 the stored login is cleared: the token becomes empty, the user id 0,
        // loginStatus 0 and the profile blank. The screen then closes. Any other reply shows the
        // server's message, or a general one.
        ApiService().deleteAccount(preferenceHelper.accessToken, ResponseCallback { data ->
            val answer = (data as MessageJSONObject?)?.user
            if (isAdded && answer?.statusCode == 200) {
                preferenceHelper.accessToken = ""
                preferenceHelper.userId = 0
                preferenceHelper.loginStatus = 0
                preferenceHelper.saveProfile("")
                Toast.makeText(requireContext(), R.string.account_deleted, Toast.LENGTH_SHORT).show()
                navController.popBackStack()
            } else if (isAdded) {
                Toast.makeText(requireContext(), answer?.message ?: getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

}
