/*
 * Keeps each bookmark in two places: the item's JSON in WordDB, and its key in a JSON list of keys
 * held by PreferenceHelper. key builds the key and savedKeys reads the list. The fragments call
 * both, with showIcon, each time a row is bound. On a tap they call setSaved, which changes both
 * stores and writes the list back, and then showIcon again.
 */
package lesson

import android.content.Context
import android.widget.ImageView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import p5.PreferenceHelper
import word.WordDBItem

/**
 * The theory screens' bookmarks: a saved word or grammar point is kept in WordDB under its key
 * ("<id>_key_theory_Word_<lang>" or "<id>_key_theory_Grammar_<lang>"), and the key in the saved-key
 * list the saved words and grammar screen reads.
 */
object Bookmarks {
    /**
     * Plain concatenation, so a null id turns into the text "null". For example, id "12" with kind
     * "Word" gives "12_key_theory_Word_" followed by the current language, so the same item gets a
     * different key, and its own bookmark, in each language.
     */
    fun key(id: String?, kind: String, prefs: PreferenceHelper) = id + "_key_theory_" + kind + "_" + prefs.language

    /**
     * Gson gives null when nothing is stored and throws on malformed JSON. Both cases end in a new
     * empty list, so callers can always add to the result.
     */
    fun savedKeys(prefs: PreferenceHelper): MutableList<String> = try {
        Gson().fromJson<MutableList<String>>(prefs.savedKeysJson(), object : TypeToken<MutableList<String>>() {}.type)
    } catch (e: Exception) {
        null
    } ?: mutableListOf()

    /** Saves or unsaves [key]; a save stores [json] with [id] (the key for words, "" for grammar). */
    fun setSaved(context: Context, prefs: PreferenceHelper, key: String, json: String, id: String, save: Boolean) {
        // The list is read fresh, changed and written back whole, so each call must finish before
        // the next one reads it.
        val keys = savedKeys(prefs)
        // Saving a key already in the list changes nothing in WordDB; the list is still rewritten
        // unchanged.
        if (save && !keys.contains(key)) {
            keys.add(key)
            WordDB.Companion.saveItem(context, WordDBItem(key, json, id))
        } else if (!save) {
            // Unsaving only drops the key from the list and leaves the WordDB item as it is;
            // removing a key not in the list does nothing.
            keys.remove(key)
        }
        prefs.saveSavedKeys(Gson().toJson(keys))
    }

    /**
     * A saved item always shows ic_bookmark1; only the unsaved icon follows night mode.
     */
    fun showIcon(icon: ImageView, saved: Boolean, prefs: PreferenceHelper) = icon.setImageResource(
        if (saved) R.drawable.ic_bookmark1 else if (prefs.isNightMode) R.drawable.ic_bookmark3 else R.drawable.ic_bookmark
    )
}
