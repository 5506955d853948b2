/*
 * Gathers stateless helpers that screens call with their own Activity or Context: unzipping an
 * archive with progress, reading and writing files under filesDir, measuring bars and converting
 * units, showing small AlertDialogs whose button presses come back through callbacks, and playing
 * sounds with MediaPlayer. Nothing is kept between calls, so a fresh GlobalHelper() can be made
 * wherever one is needed, as PreferenceHelper does for price text. Lesson media lives under
 * filesDir/HeyK_<id>, and getImageUrl, playLessonAudio and getAudioPath all look there first. The
 * quiz's view kinds are positions in QUESTION_KINDS, so that list's order fixes the kind numbers.
 */
package p5

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHistoryUnit
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import k5.ChoiceCallback
import k5.OnAdClosedCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Calendar
import java.util.zip.ZipInputStream

/**
 * The app's shared utilities: files and assets, screen measures and unit conversion.
 */
class GlobalHelper {

    /**
     * Unzips [zip] into [destDir], reporting the progress in percent on the main thread. An entry
     * that would land outside [canonicalBase] fails the unzip. Returns whether every entry was
     * written.
     */
    suspend fun unzip(zip: File, destDir: File, progress: ChoiceCallback, canonicalBase: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // ZipFile reads the entry count once, and that count is the denominator of the
                // percent; coerceAtLeast(1) keeps an empty archive from dividing by zero.
                val total = java.util.zip.ZipFile(zip).use { it.size() }.coerceAtLeast(1)
                var done = 0
                // The entries are then streamed in order with ZipInputStream, so each entry's
                // bytes are read from the stream right after nextEntry returns that entry.
                ZipInputStream(zip.inputStream().buffered()).use { input ->
                    var entry = input.nextEntry
                    while (entry != null) {
                        val out = File(destDir, entry.name)
                        // The canonical path resolves any .. in the entry name, so an entry whose
                        // resolved path does not begin with canonicalBase ends the whole unzip
                        // with false; files already written stay in place.
                        if (!out.canonicalPath.startsWith(canonicalBase)) return@withContext false
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            // Parent folders are made first, since a zip may list a file before
                            // its directory entry, or without one.
                            out.parentFile?.mkdirs()
                            // copyTo reads only up to the end of the current entry, and use closes
                            // the output file but not the zip stream.
                            out.outputStream().use { input.copyTo(it) }
                        }
                        // With 4 entries, the third finished entry gives 3 * 100 / 4 = 75; integer
                        // division rounds down, and when the stream yields as many entries as
                        // ZipFile counted, the last one reports 100.
                        done++
                        val percent = done * 100 / total
                        // Switching to Main for each entry lets the callback touch views, and the
                        // IO loop waits until the callback has run.
                        withContext(Dispatchers.Main) { progress.onChoice(percent) }
                        entry = input.nextEntry
                    }
                }
                // Reached only when every entry has been written without an IOException.
                true
            } catch (e: java.io.IOException) {
                // Any IOException, from opening the archive or writing an entry, becomes false
                // instead of propagating.
                false
            }
        }

    /**
     * Removes a file, or a folder with everything in it, at an absolute path; the Boolean from
     * deleteRecursively is not passed on.
     */
    fun deleteFile(path: String) {
        File(path).deleteRecursively()
    }

    /** Deletes a file or folder under filesDir. */
    fun deleteFile(activity: Activity, name: String) {
        File(activity.filesDir, name).deleteRecursively()
    }

    /**
     * Looks up the system dimen status_bar_height by name in the android package; getIdentifier
     * gives 0 when no such resource exists, and the height is then 0.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Resolves the theme's actionBarSize attribute and turns its complex dimension into pixels for
     * this display; a theme without the attribute gives 0.
     */
    fun getActionBarHeight(activity: Activity): Int {
        val value = TypedValue()
        return if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
            TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
        else 0
    }

    /**
     * density is px per dp, so 8 dp on a 2.75-density screen gives 22 px.
     */
    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    /** A whole number with thousands separators: 1499000 gives "1,499,000". */
    fun formatNumber(number: Long): String = String.format(java.util.Locale.ENGLISH, "%,d", number)

    /** The text of an asset file. */
    fun readAsset(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }

    /** Opens a web link in a browser, if the device has one. */
    fun openLink(activity: Activity, link: String) {
        try {
            // ACTION_VIEW on the parsed URI lets the system pick the app; when no app can handle
            // it, startActivity throws ActivityNotFoundException, which is only logged.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /** Asks the user to log in: the callback gets 1 for "log in", 0 for "not now". */
    fun showLoginRequestDialog(activity: Activity, callback: ChoiceCallback) {
        // Each button press reports its choice once; closing the dialog any other way, such as
        // with the back key, does not call the callback.
        AlertDialog.Builder(activity)
            .setMessage(R.string.login_request)
            .setPositiveButton(R.string.login) { _, _ -> callback.onChoice(1) }
            .setNegativeButton(R.string.not_now) { _, _ -> callback.onChoice(0) }
            .show()
    }

    /** Lets the user write a note on a saved word, starting from [notes]; Save hands the text to [callback]. */
    fun showNotesDialog(activity: Activity, notes: String, callback: listener.NotesSavedCallback) {
        // The EditText starts with the saved note, so the user edits it instead of retyping it;
        // Cancel has a null listener and only closes, leaving the callback uncalled.
        val input = android.widget.EditText(activity)
        input.setText(notes)
        AlertDialog.Builder(activity)
            .setTitle(R.string.notes)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ -> callback.onNotesSaved(input.text.toString()) }
            .setNegativeButton(R.string.cancel_notes, null)
            .show()
    }

    /** The day of the week of a time in seconds: 2 for Monday through 8 for Sunday. */
    fun getDayOfWeek(time: Long): Int {
        // Seconds become milliseconds for Calendar, which reads the date in the device's time
        // zone; DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7.
        val day = Calendar.getInstance().apply { timeInMillis = time * 1000 }.get(Calendar.DAY_OF_WEEK)
        // Sunday moves from 1 to 8 so the week runs from Monday 2 to Sunday 8: a Sunday gives 8
        // and a Wednesday gives 4.
        return if (day == Calendar.SUNDAY) 8 else day
    }

    /** Offers to download every lesson for offline use. */
    fun showDownloadPrompt(activity: Activity, onConfirm: OnAdClosedCallback, onCancel: OnAdClosedCallback) {
        // Both buttons use the same callback type, so the caller tells confirm from cancel by
        // which object it passed in.
        AlertDialog.Builder(activity)
            .setMessage(R.string.download_all_prompt)
            .setPositiveButton(R.string.download_all) { _, _ -> onConfirm.onAdClosed() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel.onAdClosed() }
            .show()
    }

    // ---- The quiz and its result ----

    /**
     * The view kind (1..32) of a question's kind_desc; 0 for a kind without a view, which the quiz
     * leaves out.
     */
    fun getKindQuestion(kindDesc: String?): Int = QUESTION_KINDS.indexOf(kindDesc) + 1

    /**
     * scaledDensity includes the user's font scale, so 14 sp at density 2 with font scale 1.15
     * gives 14 * 2.3 = 32.2 px.
     */
    fun convertSpToPixel(sp: Int, context: Context): Float = sp * context.resources.displayMetrics.scaledDensity

    /** The local file of a lesson's media (filesDir/HeyK_<id>/<name>), else its address on the lesson's media server. */
    fun getImageUrl(context: Context, id: String, image: String?): String {
        // A null or empty name gives "", so callers never get the path of the lesson folder
        // itself.
        if (image.isNullOrEmpty()) return ""
        // isFile is false for a missing path and for a folder of that name, and either case falls
        // through to the server address.
        val file = File(context.filesDir, "HeyK_$id/$image")
        // The remote address is built from the urlDomain stored last plus the media name, so it
        // follows whichever lesson last set urlDomain.
        return if (file.isFile) file.path else q5.ApiService.url(PreferenceHelper(context).urlDomain + image)
    }

    /** The finished units kept in filesDir/history_unit/detail_<folder>.json, oldest first. */
    fun getHistoryUnits(activity: Activity, folder: String): ArrayList<ObjectHistoryUnit> {
        // One file per folder holds the whole list; a folder with no file yet reads as an empty
        // list.
        val file = File(activity.filesDir, "history_unit/detail_$folder.json")
        if (!file.isFile) return ArrayList()
        return try {
            // The TypeToken passes the element type to Gson so the list holds ObjectHistoryUnit
            // objects and not maps; a file holding JSON null gives null, which becomes an empty
            // list.
            Gson().fromJson<ArrayList<ObjectHistoryUnit>>(file.readText(), object : TypeToken<ArrayList<ObjectHistoryUnit>>() {}.type)
                ?: ArrayList()
        } catch (e: com.google.gson.JsonSyntaxException) {
            // Malformed JSON also reads as an empty list; other exceptions, such as an IOException
            // from readText, are not caught here.
            ArrayList()
        }
    }

    /** The text of a file under filesDir (e.g. history_unit/<time>.json); "" when it is missing or unreadable. */
    fun readLocalJson(activity: Activity, path: String): String = try {
        // readText throws FileNotFoundException, which is an IOException, for a missing file, so
        // that case also gives "".
        File(activity.filesDir, path).readText()
    } catch (e: java.io.IOException) {
        ""
    }

    /** Writes the finished units of [folder] to filesDir/history_unit/detail_<folder>.json; false when it could not. */
    fun saveHistoryList(activity: Activity, folder: String, list: List<ObjectHistoryUnit>): Boolean = try {
        // mkdirs makes history_unit when needed and does nothing when it already exists; its
        // result is not checked, so a failure shows up as an IOException from writeText.
        File(activity.filesDir, "history_unit").mkdirs()
        // The file is replaced whole with the list's JSON, the same form getHistoryUnits reads
        // back.
        File(activity.filesDir, "history_unit/detail_$folder.json").writeText(Gson().toJson(list))
        true
    } catch (e: java.io.IOException) {
        false
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package name it cannot find, and that
     * becomes false.
     */
    fun isAppInstalled(activity: Activity, packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Plays a sound of the assets at a volume of 0..100; a missing or unreadable file plays nothing. */
    fun playSound(context: Context, name: String, volume: Int) {
        try {
            // openFd gives a descriptor range inside the APK, so the offset and length pick out
            // the asset's bytes; a compressed asset makes openFd throw, and the catch below
            // absorbs that.
            context.assets.openFd(name).use { fd ->
                MediaPlayer().apply {
                    setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                    // A volume of 60 becomes 0.6f on both channels, because MediaPlayer takes a
                    // scale of 0..1.
                    setVolume(volume / 100f, volume / 100f)
                    // The player releases itself when playback ends, since nothing else holds a
                    // reference to it.
                    setOnCompletionListener { it.release() }
                    // prepare() is synchronous and blocks the calling thread until the asset is
                    // ready.
                    prepare()
                    start()
                }
            }
        } catch (e: Exception) {
            // No sound then.
        }
    }

    /**
     * Plays a lesson's audio file (filesDir/HeyK_<id>/<name>) [times] times over; a missing or
     * unplayable file plays nothing.
     */
    fun playLessonAudio(context: Context, id: String, name: String?, times: Int) {
        val file = File(context.filesDir, "HeyK_$id/${name ?: ""}")
        // A missing name, a missing file or a times below 1 returns before any MediaPlayer is
        // made.
        if (name.isNullOrEmpty() || !file.isFile || times < 1) return
        try {
            // The completion listener captures left and counts it down across plays of the same
            // player.
            var left = times
            MediaPlayer().apply {
                setDataSource(file.path)
                // Each completion decrements left first: with times 3, the first two completions
                // restart playback and the third releases the player, giving three plays.
                setOnCompletionListener { if (--left > 0) it.start() else it.release() }
                prepare()
                start()
            }
        } catch (e: Exception) {
            // No sound then.
        }
    }

    /**
     * The lesson's own recording of a word (filesDir/HeyK_<lessonId>/<audio>) when the lesson holds
     * it; else the word's audio value as given, "" for none.
     */
    fun getAudioPath(context: Context, word: String, lessonId: String, audio: String?): String? {
        // Null or empty audio gives "", the same as getImageUrl for a missing name.
        if (audio.isNullOrEmpty()) return ""
        val file = File(context.filesDir, "HeyK_$lessonId/$audio")
        // When the lesson folder lacks the file, the audio value is returned unchanged.
        return if (file.isFile) file.path else audio
    }

    /** Plays an audio file, then calls [done]; at once when the file cannot be played. */
    fun playAudio(context: Context, path: String, done: OnAdClosedCallback?) {
        // The player is made outside the try so the catch can release it.
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            // release comes before done, so the player is freed before the callback runs, even if
            // the callback starts another sound.
            player.setOnCompletionListener { it.release(); done?.onAdClosed() }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
            // done still runs on failure, so a caller that waits for it goes on either way.
            done?.onAdClosed()
        }
    }

    /**
     * getKindQuestion adds 1 to a name's index here: choose_meaning at index 2 is kind 3, and a
     * null or unlisted name gets indexOf -1, which gives 0. Inserting or reordering names shifts
     * every kind after them.
     */
    companion object {
        /** The kind_desc of each view kind, kind 1 first. */
        val QUESTION_KINDS = listOf(
            "card_choice", "listen_card_choice", "choose_meaning", "listen_choose_word", "fill_blank_choice",
            "choose_translation", "picture_card_choice", "type_answer", "arrange_sentence", "listen_arrange",
            "translate_arrange", "arrange_syllables", "fill_blank_type", "match_pairs", "listen_type",
            // 16 to 32; kinds 16, 19, 20 and 24 have no view and keep their places with a plain name.
            "kind_16", "speak_sentence", "listen_repeat", "kind_19", "kind_20", "fill_blanks_choice",
            "translation_blanks", "picture_choice", "kind_24", "select_words", "arrange_speak", "dialogue_reply",
            "listen_choose_letter", "build_syllable", "letter_sound", "match_letters", "note"
        )
    }
}
