/*
 * Runs a sign-in screen with a login form and a register form that swap with animations, and signs
 * the user in by email and password or by a Google account. Each submit button hides itself behind
 * a progress bar and calls the activity-scoped AuthViewModel. Its userProfile answer is caught in
 * onCreate and leads to fetchIdDevice or to showAuthError. fetchIdDevice stores the token, user
 * id, login kind and profile, moves the guest history to the user's key, posts a sticky
 * LessonEvent and closes the screen. The visible progress bars serve as the record of which
 * request is pending and whether it came from Google.
 */
package com.belmevex.heykorea.view.fragment.user

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHistoryUnit
import com.belmevex.heykorea.model.user.IdDeviceJSONObject
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.gson.Gson
import event.LessonEvent
import org.greenrobot.eventbus.EventBus
import i4.PolicyViewHolder
import k5.OnAdClosedCallback
import o5.AuthViewModel
import utils.FadeAnimationListener
import utils.SlideAnimationListener
import p5.DrawableUtils
import com.belmevex.heykorea.databinding.FragmentLoginBinding
import api.ApiClient
import q5.ApiService
import base.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LoginFragment : BaseFragment() {
  /**
   * Kept across view re-creation: onCreateView hands back the same root, so the views, their text
   * and the listeners set once in onViewCreated survive while the fragment sits on the back stack.
   */
  @JvmField var binding: FragmentLoginBinding? = null
  @JvmField var pendingViewId: Int = 0
  /**
   * Read from the "isLogin" argument in onCreate, defaulting to true; false makes onViewCreated
   * open the register form first.
   */
  @JvmField var isLoginMode: Boolean = true
  @JvmField var pendingHeight: Int = 0
  /**
   * Written by updateLayoutForKeyboard: true while it is given a non-zero keyboard height.
   */
  @JvmField var keyboardVisible: Boolean = false
  /**
   * Registered when the fragment is constructed, because the Activity Result API requires
   * registration before the fragment is created; both Google buttons launch through it.
   */
  @JvmField val signInLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result ->
    if (result.resultCode == Activity.RESULT_OK) {
      try {
        // Lấy tài khoản Google đã đăng nhập từ kết quả
        val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
        // The answer comes back through the userProfile observer; pbGoogle or pbGoogleRegis stays
        // visible until then, and it marks the request as waiting and as a Google one.
        authViewModel.firebaseAuthWithGoogle(account, activity)
      } catch (e: ApiException) {
        showLoginButton()
        showSignInError()
      }
    } else {
      // A cancelled picker or any other result code restores the buttons without showing a
      // message.
      showLoginButton()
    }
  }

  /**
   * Scoped to the activity, so the view model and its last userProfile value outlive this
   * fragment; this is why the observer checks for a pending request.
   */
  private val authViewModel: AuthViewModel by viewModels({ requireActivity() })
  /**
   * Set once a profile with a user arrives, so a repeated emission cannot start a second device
   * request; showLoginButton clears it.
   */
  @JvmField var userLoaded: Boolean = false
  /**
   * Which form is in front; it picks the warning view in showAuthError and which links
   * updateLayoutForKeyboard hides.
   */
  @JvmField var showingLogin = true
  @JvmField var loginBottomMargin = 0
  @JvmField var registerBottomMargin = 0
  @JvmField var keyboardHeight: Int = 0
  @JvmField var isRegisterFlow: Boolean = false
  @JvmField var policyViewHolder: PolicyViewHolder? = null
  /**
   * Stays null when Play services is unavailable, and then a tap on either Google button does
   * nothing.
   */
  @JvmField var googleSignInClient: GoogleSignInClient? = null

  companion object {
    const val REQUEST_CODE = 0

    // Marks the user as loaded and requests the device id bound to the user's access token.
    @JvmStatic
    fun fetchIdDevice(fragment: LoginFragment, profile: UserProfileJSONObject) {
      // Set before the request goes out, so the observer ignores later emissions while the device
      // lookup runs.
      fragment.userLoaded = true
      // A profile without a token still sends a request, with an empty string.
      val accessToken = profile.user?.accessToken ?: ""
      // With the device registered for the user, the user is signed in on this device: the guest's
      // history becomes the user's and the screen closes. Without it the form comes back.
      val handler = { answer: IdDeviceJSONObject? ->
        val device = answer?.user
        if (fragment.isAdded && (device?.id == null || device.device == null)) {
          fragment.showAuthError(null)
        } else if (fragment.isAdded) {
          val content = fragment.binding
          // Read from the progress bars that are still showing: a tap on btnGoogle leaves pbGoogle
          // visible, giving loginStatus 2, while an email login leaves only pbLogin, giving 1.
          val google = content != null && (content.pbGoogle.isVisible || content.pbGoogleRegis.isVisible)
          fragment.preferenceHelper.accessToken = accessToken
          // Reached only when both id and device are non-null, as the branch above requires.
          fragment.preferenceHelper.userId = device!!.id!!
          fragment.preferenceHelper.loginStatus = if (google) 2 else 1
          fragment.preferenceHelper.saveProfile(Gson().toJson(profile))
          // The guest's history is filed under the device id it had until now.
          mergeGuestHistory(fragment)
          // Must come after mergeGuestHistory, which reads the old idDevice as the guest key; the
          // other order would look for guest history under the new device id.
          fragment.preferenceHelper.idDevice = device.device!!
          // Home fetches the signed-in user's progress on this event when it is back.
          EventBus.getDefault().postSticky(LessonEvent(5))
          // Closing the screen is the only success signal here; the progress bar is not reset.
          fragment.navController.popBackStack()
        }
      }
      // A new service is built for every lookup; if none is created, no request runs and the
      // progress bar keeps showing.
      val service: ApiClient.Service? = ApiService.create("https://api.example/resapi/", ApiClient.Service::class.java)
      if (service != null) {
        val call: retrofit2.Call<IdDeviceJSONObject>? = service.getIdDevice(accessToken)
        // Runs asynchronously; the handler above gets the parsed answer.
        call?.enqueue(ApiService.answer(handler))
      }
    }

    // Moves the history saved under the guest key to the signed-in user's key.
    @JvmStatic
    fun mergeGuestHistory(fragment: LoginFragment) {
      if (fragment.isAdded) {
        // Still the guest's device id, because fetchIdDevice replaces idDevice only after this
        // returns.
        val guestKey = fragment.preferenceHelper.idDevice
        // The user id that fetchIdDevice stored just before this call.
        val userKey = fragment.preferenceHelper.userId.toString()
        val guestHistory: Collection<ObjectHistoryUnit> = fragment.historyHelper.getHistoryUnits(fragment.requireActivity(), guestKey)
        if (!guestHistory.isEmpty()) {
          val userHistory = fragment.historyHelper.getHistoryUnits(fragment.requireActivity(), userKey)
          // The guest units are appended after the user's without any matching, so the same unit
          // can appear twice. Example: 3 user units and 2 guest units give 5 under the user key.
          userHistory.addAll(guestHistory)
          // The guest list is emptied only when the user list was saved, so a failed save leaves
          // the guest history in place for a later merge.
          if (!userHistory.isEmpty() && fragment.historyHelper.saveHistoryList(fragment.requireActivity(), userKey, userHistory)) {
            fragment.historyHelper.saveHistoryList(fragment.requireActivity(), guestKey, ArrayList())
          }
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Observed with the fragment's own lifecycle rather than the view's, which fits the binding
    // kept across view re-creation.
    authViewModel.userProfile.observe(this, Observer { profile ->
      // Only an answer this screen waits for counts: a new screen is handed the view model's last
      // answer at once.
      val content = binding
      // Example: after a tap on btnLogin, pbLogin is visible and userLoaded is false. A profile
      // with a user goes to fetchIdDevice, and one without a user shows its err message, or the
      // default text.
      val waiting = content != null && !userLoaded && (content.pbLogin.isVisible || content.pbRegisterRegister.isVisible ||
        content.pbGoogle.isVisible || content.pbGoogleRegis.isVisible)
      if (waiting && profile?.user != null) fetchIdDevice(this, profile)
      else if (waiting) showAuthError(profile?.err?.message)
    })
    arguments?.let {
      isLoginMode = requireArguments().getBoolean("isLogin", true)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // A view can have only one parent, so a reused root is detached from its old container before
    // it is returned again.
    if (null == binding) {
      val rootView = inflater.inflate(R.layout.fragment_login, container, false)

      binding = FragmentLoginBinding.bind(rootView)
    } else {
      (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
    }
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Listeners, drawables and the first mode switch are set up once per fragment instance, since
    // the views themselves are reused.
    if (isInitialized) return
    isInitialized = true
    navController = Navigation.findNavController(view)
    if (!isLoginMode) {
      // Clears the login form before switchAuthMode fades it out and slides the register form in.
      resetInputs(true)
      switchAuthMode(false)
    }

    context?.let {
      // Pushes viewStatus down by the stored status bar height so the content starts below it.
      if (preferenceHelper.statusBarHeight > 0) {
        binding?.let { content ->
          (content.viewStatus.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, preferenceHelper.statusBarHeight, 0, 0)
        }
      }

      val googleApiAvailability = GoogleApiAvailability.getInstance()
      val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(requireContext())

      if (playServicesStatus == ConnectionResult.SUCCESS) {
        // The web client id makes the returned account carry an ID token, which
        // firebaseAuthWithGoogle can use.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestIdToken(getString(R.string.default_web_client_id))
          .requestEmail()
          .build()
        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
      }

      if (isAdded) {
        binding?.apply {
          rootLogin.apply {
            // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the two top corners are rounded, by 72.
            background = DrawableUtils.createCornerDrawable(requireContext(), if (preferenceHelper.isNightMode) R.color.colorBackgroundChild_Night else R.color.colorBackgroundChild_Day, floatArrayOf(72f, 72f, 72f, 72f, 0f, 0f, 0f, 0f))
          }
          btnGoogle.apply {
            background = DrawableUtils.createStrokeDrawable(requireContext(), R.color.colorRed, 2f, 30f)
            setOnClickListener {
              googleSignInClient?.let { client ->
                btnGoogle.visibility = View.GONE
                pbGoogle.visibility = View.VISIBLE
                // Signing out first drops the remembered account, so the account picker appears
                // again rather than reusing the last choice.
                client.signOut().addOnCompleteListener(requireActivity()) {
                  signInLauncher.launch(client.signInIntent)
                }
              }
            }
          }
          btnLogin.setOnClickListener {
            resetErrors(true)
            clearInputFocus(true)
            btnLogin.visibility = View.GONE
            pbLogin.visibility = View.VISIBLE
            // The answer arrives through the userProfile observer, which sees pbLogin visible.
            authViewModel.loginWithEmail(itemEmailLogin.getContent(), itemPasswordLogin.getContent())
          }
          tvPolicyLogin.apply {
            text = HtmlCompat.fromHtml(
              requireContext().getString(R.string.login_agree_text), Html.FROM_HTML_MODE_COMPACT
            )
            // LinkMovementMethod makes the links in the HTML text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
          }
          btnRegisterNow.apply {
            text = HtmlCompat.fromHtml(
              "${requireContext().getString(R.string.no_account)}&nbsp;&nbsp;<b><u>${requireContext().getString(R.string.create_now)}</u></b>",
              Html.FROM_HTML_MODE_COMPACT
            )
          }

          btnGoogleRegis.apply {
            background = DrawableUtils.createStrokeDrawable(requireContext(), R.color.colorRed, 2f, 30f)
            setOnClickListener {
              googleSignInClient?.let { client ->
                btnGoogleRegis.visibility = View.GONE
                // The same marker as pbGoogle, so a Google sign-in from the register form is also
                // stored as loginStatus 2.
                pbGoogleRegis.visibility = View.VISIBLE
                client.signOut().addOnCompleteListener(requireActivity()) {
                  signInLauncher.launch(client.signInIntent)
                }
              }
            }
          }

          btnRegisterNow.setOnClickListener {
            switchAuthMode(false)
          }

          // Typing again clears the login form's warnings.
          val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit of email or password hides tvWarningLogin and returns both fields to
            // their normal state.
            override fun afterTextChanged(s: Editable?) = resetErrors(true)
          }
          itemEmailLogin.addTextWatcher(watcher)
          itemPasswordLogin.addTextWatcher(watcher)
        }
      }

      binding?.apply {
        rootRegister.apply {
          val color: Number? = ContextCompat.getColor(requireContext(), if (preferenceHelper.isNightMode) R.color.colorBackgroundChild_Night else R.color.colorBackgroundChild_Day)
          val drawable = GradientDrawable()
          drawable.shape = GradientDrawable.RECTANGLE
          if (color != null) {
            drawable.setColor(color.toInt())
          }
          // The same top-only rounding as the login form, built here directly with
          // GradientDrawable.
          drawable.cornerRadii = floatArrayOf(72f, 72f, 72f, 72f, 0f, 0f, 0f, 0f)
          background = drawable
        }

        btnRegister.setOnClickListener {
          resetErrors(false)
          clearInputFocus(false)
          btnRegister.visibility = View.GONE
          pbRegisterRegister.visibility = View.VISIBLE
          // The birthday is sent as the text the date picker wrote, in dd/MM/yyyy form.
          authViewModel.registerWithEmail(itemNameRegister.getContent(), itemEmailRegister.getContent(), itemBirthdayRegister.getContent(), itemPasswordRegister.getContent())
        }
        tvPolicyRegister.apply {
          text = HtmlCompat.fromHtml(
            requireContext().getString(R.string.register_agree_text), Html.FROM_HTML_MODE_COMPACT
          )
          movementMethod = LinkMovementMethod.getInstance()
        }
        btnLoginNow.apply {
          text = HtmlCompat.fromHtml(
            "${requireContext().getString(R.string.already_account)}&nbsp;&nbsp;<b><u>${requireContext().getString(R.string.login_now)}</u></b>",
            Html.FROM_HTML_MODE_COMPACT
          )
          setOnClickListener {
            switchAuthMode(true)
          }
        }

        // Typing again clears the register form's warnings; the button waits until both passwords agree.
        val watcher = object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) {
            // The register warnings are cleared first on every edit, so the mismatch error below
            // is shown again only while it still holds.
            resetErrors(false)
            val confirm = itemPasswordSubmitRegister.getContent()
            // Example: password "abc1" and confirm "abc" differ, so the error shows and
            // btnRegister is disabled. An empty confirm never counts as differing, so the button
            // stays enabled.
            val differ = confirm.isNotEmpty() && confirm != itemPasswordRegister.getContent()
            if (differ) itemPasswordSubmitRegister.showError(getString(R.string.warning_password_not_match))
            btnRegister.isEnabled = !differ
          }
        }
        itemNameRegister.addTextWatcher(watcher)
        itemEmailRegister.addTextWatcher(watcher)
        itemPasswordRegister.addTextWatcher(watcher)
        itemPasswordSubmitRegister.addTextWatcher(watcher)

        itemBirthdayRegister.viewEditContent.setOnClickListener {
          // The picker always opens on today's date, not on the date chosen before.
          val cal = Calendar.getInstance()

          val year = cal[Calendar.YEAR]
          val month = cal[Calendar.MONTH]
          val day = cal[Calendar.DAY_OF_MONTH]
          DatePickerDialog(requireContext(), { _, selectedYear, monthOfYear, dayOfMonth ->
            val calendar = Calendar.getInstance()
            // The picker's month is zero-based, as Calendar.set expects, so it is passed on
            // unchanged.
            calendar.set(selectedYear, monthOfYear, dayOfMonth)
            // Example: 5 March 2001 is written as "05/03/2001".
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            itemBirthdayRegister.setContent(dateFormat.format(calendar.time))
          }, year, month, day).show()
        }
      }
    }

    binding?.apply {
      btnBack.setOnClickListener {
        requireActivity().onBackPressed()
      }
    }
  }

  // Callback khi ẩn form đăng nhập - LoginFragment
  class HideLoginFormCallback(private val content: FragmentLoginBinding) : OnAdClosedCallback {
    /**
     * Passed to FadeAnimationListener when switchAuthMode moves to the register form; it hides the
     * login form that was faded out.
     */
    override fun onAdClosed() {
      content.rootLogin.visibility = View.GONE
    }
  }

  /**
   * Hides the register form; switchAuthMode passes it to FadeAnimationListener when it moves to
   * the login form.
   */
  class HideRegisterFormCallback(private val content: FragmentLoginBinding) : OnAdClosedCallback {
    override fun onAdClosed() {
      content.rootRegister.visibility = View.GONE
    }
  }

  /**
   * showingLogin is updated before the binding check, so it changes even when there is no view.
   * The outgoing form fades out over 400 ms while the incoming one slides up from one parent
   * height below to its place, also over 400 ms; both run at once.
   */
  fun switchAuthMode(showLogin: Boolean) {
    showingLogin = showLogin

    if (showLogin) {
      val content = binding ?: return
      val authContainerOut = content.rootRegister
      val hideRegisterForm = HideRegisterFormCallback(content)

      if (authContainerOut == null) {
        hideRegisterForm.onAdClosed()
      } else {
        val fadeOutAlpha = AlphaAnimation(1.0f, 0.0f).apply {
          interpolator = DecelerateInterpolator()
          duration = 400
        }
        val fadeOutSet = AnimationSet(false).apply {
          setAnimationListener(FadeAnimationListener(hideRegisterForm))
          addAnimation(fadeOutAlpha)
        }
        authContainerOut.startAnimation(fadeOutSet)
      }

      // Made visible before the slide starts, or the animation would run on a hidden view.
      content.rootLogin.visibility = View.VISIBLE
      val slideUp = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
      )
      slideUp.interpolator = DecelerateInterpolator()
      slideUp.duration = 400
      val slideInSet = AnimationSet(false).apply {
        setAnimationListener(SlideAnimationListener(null))
        addAnimation(slideUp)
      }
      content.rootLogin.startAnimation(slideInSet)
    } else {
      val content = binding ?: return
      val authContainerOut = content.rootLogin
      val hideLoginForm = HideLoginFormCallback(content)

      if (authContainerOut == null) {
        hideLoginForm.onAdClosed()
      } else {
        val fadeOutAlpha = AlphaAnimation(1.0f, 0.0f).apply {
          interpolator = DecelerateInterpolator()
          duration = 400
        }
        val fadeOutSet = AnimationSet(false).apply {
          setAnimationListener(FadeAnimationListener(hideLoginForm))
          addAnimation(fadeOutAlpha)
        }
        authContainerOut.startAnimation(fadeOutSet)
      }

      content.rootRegister.visibility = View.VISIBLE
      val slideUp = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
      )
      slideUp.interpolator = DecelerateInterpolator()
      slideUp.duration = 400
      val slideInSet = AnimationSet(false).apply {
        setAnimationListener(SlideAnimationListener(null))
        addAnimation(slideUp)
      }
      content.rootRegister.startAnimation(slideInSet)
    }
  }

  /**
   * Only the first focused field in the listed order is cleared; with none focused the method
   * returns without effect.
   */
  fun clearInputFocus(
    isLogin: Boolean
  ) {

      val content = binding ?: return
      val focusedInput = if (isLogin) {
        when {
          content.itemEmailLogin.isInputFocused() -> content.itemEmailLogin
          content.itemPasswordLogin.isInputFocused() -> content.itemPasswordLogin
          else -> return
        }

      } else {
        when {
          content.itemNameRegister.isInputFocused() -> content.itemNameRegister
          content.itemEmailRegister.isInputFocused() -> content.itemEmailRegister
          content.itemPasswordRegister.isInputFocused() -> content.itemPasswordRegister
          content.itemPasswordSubmitRegister.isInputFocused() -> content.itemPasswordSubmitRegister
          else -> return
        }

      }

      focusedInput.viewEditContent.clearFocus()

  }

fun showLoginButton() {
    if (!isAdded) return
    // Cleared so that a later answer is handled again by the observer.
    userLoaded = false
    binding?.apply {
        btnGoogle.visibility = View.VISIBLE
        pbGoogle.visibility = View.GONE
    }
    binding?.apply {
        btnGoogleRegis.visibility = View.VISIBLE
        pbGoogleRegis.visibility = View.GONE
    }
  }

  /**
   * A refused or failed sign-in: the buttons come back, with [message] (or a general one) on the
   * form showing; a Google sign-in shows its own error.
   */
  fun showAuthError(message: String?) {
    val content = binding ?: return
    if (!isAdded) return
    // Must be read before showLoginButton, which hides pbGoogle and pbGoogleRegis and would make
    // every failure look like an email one.
    val google = content.pbGoogle.isVisible || content.pbGoogleRegis.isVisible
    showLoginButton()
    content.btnLogin.visibility = View.VISIBLE
    content.pbLogin.visibility = View.GONE
    content.btnRegister.visibility = View.VISIBLE
    content.pbRegisterRegister.visibility = View.GONE
    if (google) {
      showSignInError()
    } else {
      // The warning goes to whichever form is in front, as recorded by showingLogin.
      val warning = if (showingLogin) content.tvWarningLogin else content.tvWarningRegister
      warning.visibility = View.VISIBLE
      warning.text = message ?: getString(R.string.something_wrong)
    }
  }

  /**
   * Writes the same message into both forms' warnings, whichever form is in front.
   */
  fun showSignInError() {
    if (!isAdded) return
    binding?.tvWarningLogin?.apply {
      visibility = View.VISIBLE
      text = requireContext().getString(R.string.signin_error)
    }
    binding?.tvWarningRegister?.apply {
      visibility = View.VISIBLE
      text = requireContext().getString(R.string.signin_error)
    }
  }

  fun resetInputs(isLogin: Boolean) {
    // Warnings and focus are cleared before the chosen form's fields are emptied.
    resetErrors(isLogin)
    clearInputFocus(isLogin)
      binding?.apply {
        if (isLogin) {
          itemEmailLogin.setContent("")
          itemPasswordLogin.setContent("")
        } else {
          itemNameRegister.setContent("")
          itemEmailRegister.setContent("")
          itemBirthdayRegister.setContent("")
          itemPasswordRegister.setContent("")
          itemPasswordSubmitRegister.setContent("")
        }
      }

  }

  /**
   * Touches only the chosen form; the other form's warnings stay as they are.
   */
  fun resetErrors(isLogin: Boolean) {
      binding?.apply {
        if (isLogin) {
          tvWarningLogin.visibility = View.GONE
          itemEmailLogin.setNormalState()
          itemPasswordLogin.setNormalState()
        } else {
          tvWarningRegister.visibility = View.GONE
          itemNameRegister.setNormalState()
          itemEmailRegister.setNormalState()
          itemBirthdayRegister.setNormalState()
          itemPasswordRegister.setNormalState()
          itemPasswordSubmitRegister.setNormalState()
        }
      }
  }

  /**
   * A height of zero means the keyboard is hidden. Example: 800 sets viewContainer to 800 high and
   * hides ivLogin and the link to the other form, and in login mode also btnGoogle.
   */
  fun updateLayoutForKeyboard(keyboardHeight: Int) {
    val content = binding

    if (keyboardHeight != 0) {
      keyboardVisible = true

      content?.apply {
        // The new LayoutParams replace the old ones entirely, so only width and height carry over.
        viewContainer.layoutParams = FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          keyboardHeight
        )
        ivLogin.visibility = View.GONE
        if (showingLogin) {
          btnRegisterNow.visibility = View.GONE
          btnGoogle.visibility = View.GONE
        } else {
          btnLoginNow.visibility = View.GONE
        }
      }
    } else {
      keyboardVisible = false

      content?.apply {
        viewContainer.layoutParams = FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT
        )
        ivLogin.visibility = View.VISIBLE
        if (showingLogin) {
          btnRegisterNow.visibility = View.VISIBLE
          // Restored only in login mode; btnGoogleRegis is never hidden or shown here.
          btnGoogle.visibility = View.VISIBLE
        } else {
          btnLoginNow.visibility = View.VISIBLE
        }
      }
    }
  }
}
