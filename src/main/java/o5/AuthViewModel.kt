/*
 * Checks the typed fields first and answers a failed check at once with a local refusal, without
 * calling the server. Only valid input reaches ApiService, whose reply comes back through one
 * shared callback into the LiveData. Google sign-in runs in two steps: the Firebase credential
 * first, and the server login only after it succeeds. The screen observes userProfile and tells
 * the three outcomes apart by a user, an Err, or null.
 */
package o5

import android.app.Activity
import android.app.Application
import android.util.Patterns
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import listener.ResponseCallback
import q5.ApiService
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Signs the user in for the login screen: e-mail login and registration with the app's server, and
 * Google sign-in through Firebase Auth. Each answer lands in [userProfile]: a profile with its user
 * when signed in; one with only Err when refused, by the server or by the checks of what was typed;
 * null when no answer came.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Private and mutable so that only this class posts results; the screen sees the read-only
     * view below.
     */
    private val profile = MutableLiveData<UserProfileJSONObject?>()
    val userProfile: LiveData<UserProfileJSONObject?> get() = profile

    /**
     * Shared by every server call. The cast expects the reply model or null, and setting value
     * must happen on the main thread.
     */
    private val answer = ResponseCallback { data -> profile.value = data as UserProfileJSONObject? }

    fun loginWithEmail(email: String, password: String) {
        when {
            // An all-space e-mail counts as empty, but the password is taken as typed, spaces
            // included. The checks stop at the first failure.
            email.isBlank() || password.isEmpty() -> refuse(R.string.warning_empty_field)
            // The e-mail is trimmed both before matching and before sending, so surrounding spaces
            // are allowed.
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> refuse(R.string.warning_invalid_email)
            else -> ApiService().login("email", email.trim(), password, 0, 0, 0, answer)
        }
    }

    /** [birthday] is "dd/MM/yyyy", as the form's date picker writes it. */
    fun registerWithEmail(name: String, email: String, birthday: String, password: String) {
        // The birthday is parsed before the checks so the result is ready for them; a failed parse
        // leaves date at the current time and hasDate false.
        val date = Calendar.getInstance()
        // Strict parsing rejects dates that do not exist: "31/02/2001" throws instead of rolling
        // over into March.
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).apply { isLenient = false }
        val hasDate = try {
            // The !! holds because parse either returns a date or throws ParseException.
            date.time = format.parse(birthday)!!
            true
        } catch (e: ParseException) {
            false
        }
        when {
            name.isBlank() || email.isBlank() || birthday.isEmpty() || password.isEmpty() -> refuse(R.string.warning_empty_field)
            !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> refuse(R.string.warning_invalid_email)
            // The birthday is checked last, so empty fields and a bad e-mail are reported before
            // it. Calendar months start at 0, hence the +1 below: "05/03/2001" sends 5, 3 and
            // 2001.
            !hasDate -> refuse(R.string.warning_invalid_birthday)
            else -> ApiService().register(name.trim(), email.trim(), password, date[Calendar.DAY_OF_MONTH],
                date[Calendar.MONTH] + 1, date[Calendar.YEAR], answer)
        }
    }

    /**
     * Firebase checks the Google account's token; the app's server then logs the account in, or
     * registers it the first time. A refused or missing account answers null.
     */
    fun firebaseAuthWithGoogle(account: GoogleSignInAccount?, activity: Activity?) {
        // Without an e-mail or an activity there is nothing to sign in with, so the answer is null
        // straight away.
        val email = account?.email
        if (email == null || activity == null) {
            profile.value = null
            return
        }
        // The listener is bound to the activity, so it is dropped if the activity stops before
        // Firebase answers, and then no result is posted. On success, the server login gets the
        // account id in the password place, or "" when there is no id.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) ApiService().login("google", email, account.id ?: "", 0, 0, 0, answer)
                else profile.value = null
            }
    }

    /**
     * Error code 400 with the warning text and no user, so the screen shows that text.
     */
    private fun refuse(@StringRes warning: Int) {
        profile.value = UserProfileJSONObject(
            UserProfileJSONObject.Error(400, getApplication<Application>().getString(warning)), null
        )
    }
}
