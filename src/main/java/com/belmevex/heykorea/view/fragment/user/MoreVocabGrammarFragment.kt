/*
 * Shows the user's saved items in one of two modes chosen by the "pos" argument: 0 lists saved
 * words with search, playback and a flash-card button, and 1 lists saved grammar items. Loading
 * starts from the JSON list of saved keys in preferences. Each key that matches the current mode
 * and language is looked up in WordDB, parsed with Gson and marked as saved before it reaches the
 * adapter. The listeners passed to the adapters toggle saves, edit notes and play audio; a save
 * toggle updates the key list in preferences and the in-memory list, then posts LessonEvent(13).
 * The speaker and audio play buttons share one tracked animation and its row positions.
 */
package com.belmevex.heykorea.view.fragment.user

import android.app.Activity
import android.database.sqlite.SQLiteException
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.theory.TheoryGrammarLessonObject.TheorizeObj
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject.TheorizeObject
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB.Companion as WordDB
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import adapter.GrammarAdapter
import adapter.WordAdapter
import org.greenrobot.eventbus.EventBus
import word.WordDBItem
import listener.AudioCallback
import k5.ChoiceCallback
import listener.GrammarActionCallback
import listener.NotesSavedCallback
import k5.OnAdClosedCallback
import listener.WordActionCallback
import helper.WordAudioHelper
import com.belmevex.heykorea.databinding.FragmentMoreVocabGrammarBinding
import event.LessonEvent
import base.BaseFragment
import java.util.Locale

class MoreVocabGrammarFragment : BaseFragment() {
    private lateinit var binding: FragmentMoreVocabGrammarBinding
    /**
     * 0 shows words and 1 shows grammar; the value is read from the "pos" argument.
     */
    private var mode = 0
    private lateinit var wordList: MutableList<TheorizeObject.Word>
    private lateinit var wordAdapter: WordAdapter
    private lateinit var grammarList:MutableList<TheorizeObj.Grammar>
    private lateinit var grammarAdapter: GrammarAdapter
    /**
     * Animation of the one play icon being tracked. The speaker and audio handlers both write it,
     * so starting either kind stops the other.
     */
    private var speakerAnimation: AnimationDrawable ? = null
    /**
     * Row whose icon animation was last started, or -1 before any; when another row is played,
     * this row gets back its static icon.
     */
    private var playingPosition = -1
    /**
     * Row of the most recent play click. Completion callbacks reset the icon at this row, so a
     * newer click redirects where an earlier playback's cleanup lands.
     */
    private var clickedPosition = -1
    /**
     * Saved keys as stored in preferences. The keys this fragment writes are an id followed by
     * "_key_theory_Word_" or "_key_theory_Grammar_" and the language.
     */
    private lateinit var savedKeys: MutableList<String>
    private var pendingFlag = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated once and kept. On later calls its root is first detached from
        // its old parent, because a view with a parent cannot be added again.
        if (!this::binding.isInitialized) {
            binding = FragmentMoreVocabGrammarBinding.inflate(inflater, container, false)
        } else {
            (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup runs only while isInitialized is false. The flag is set first, so a recreated view
        // reuses the lists, adapters and listeners built on the kept binding.
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // Moves the toolbar below the status bar by the stored height; a height of 0 or less
            // keeps the layout's own margin.
            if (preferenceHelper.statusBarHeight > 0) (binding.toolBar.layoutParams as AppBarLayout.LayoutParams).setMargins(
                0, preferenceHelper.statusBarHeight, 0, 0
            )
            binding.btnBack.setOnClickListener {
                navController.popBackStack()
            }

            if(arguments != null && context != null) {
                mode = requireArguments().getInt("pos", 0)
                savedKeys = arrayListOf()

                // A blank stored JSON, or one that Gson cannot parse, gives an empty key list, so
                // the screen opens empty instead of failing.
                val listType = object : TypeToken<MutableList<String>>() {}.type
                savedKeys = if(preferenceHelper.savedKeysJson()!!.isEmpty()) arrayListOf()
                else try { Gson().fromJson(preferenceHelper.savedKeysJson(), listType) } catch (e: Exception) {
                    arrayListOf()
                }

                // Only the current mode's list is created. The other lateinit list stays unset and
                // must not be read in this mode.
                if(mode == 0) wordList = mutableListOf()
                else if(mode == 1) grammarList = mutableListOf()


                // Keys are matched by substring. For example, with language "en", the key
                // "42_key_theory_Word_en" passes in word mode, while grammar keys and other
                // languages are skipped. A key with no DB row, a database error or unparsable JSON
                // is dropped without notice.
                for (key in savedKeys) {
                    if(mode == 0) {
                        if(!key.contains("key_theory_Word_" + preferenceHelper.language)) continue
                        val json = try { WordDB.getItem(requireContext(), key)?.dataJson ?: "" } catch (e: SQLiteException) { "" }
                        val instance = (if (json.isEmpty()) null else try {
                            // isSave is forced to true because every loaded item is a saved one;
                            // the toggle handlers rely on this to treat the first click as an
                            // unsave.
                            Gson().fromJson(json, TheorizeObject.Word::class.java).apply { isSave = true }
                        } catch (e: Exception) { null }) ?: continue
                        wordList.add(instance)
                    } else if(mode == 1) {
                        if(!key.contains("key_theory_Grammar_" + preferenceHelper.language)) continue
                        val json = try { WordDB.getItem(requireContext(), key)?.dataJson ?: "" } catch (e: SQLiteException) { "" }
                        val instance = (if (json.isEmpty()) null else try {
                            Gson().fromJson(json, TheorizeObj.Grammar::class.java).apply { isSave = true }
                        } catch (e: Exception) { null }) ?: continue
                        grammarList.add(instance)
                    }
                }


                // Only word mode gets the flash-card button, which navigates with id_lesson 0;
                // every other mode hides it.
                if(mode == 0)
                    binding.cardFlash.apply {
                        background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_circle_green_20_light)
                        setOnClickListener {
                            navController.navigate(
                                R.id.action_moreVocabGrammarFragment_to_vocabFlashCardFragment, Bundle().apply {
                                putInt("id_lesson", 0)
                            })
                        }
                    }
                else binding.cardFlash.visibility = View.GONE

                // Any mode other than 0 gets the grammar title.
                binding.tvTitle.text = requireContext().getText(if (mode == 0) R.string.tu_vung else R.string.ngu_phap)
                // At night the app bar is dark: the title and back read in white, and the search (white text) sits on the night fill.
                if (preferenceHelper.isNightMode) {
                    binding.tvTitle.setTextColor(getColorCompat(R.color.colorWhite))
                    binding.btnBack.setColorFilter(getColorCompat(R.color.colorWhite))
                    binding.searchView.setBackgroundColor(getColorCompat(R.color.colorBackgroundChild_Night))
                }

                binding.recyclerMore.setNestedScrollingEnabled(true)
                binding.recyclerMore.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                // A mode other than 0 or 1 attaches no adapter and leaves the search view's
                // visibility as it was.
                if(mode == 1) {
                    grammarAdapter = GrammarAdapter(
                        grammarList, grammarActionListener, true, requireContext(),
                        preferenceHelper, globalHelper
                    )
                    binding.recyclerMore.adapter = grammarAdapter
                }
                else if(mode == 0) {
                    wordAdapter = WordAdapter(
                        wordList, requireContext(), wordActionListener,
                        preferenceHelper.language, -1, false, preferenceHelper,
                        globalHelper, notesSavedListener, notesListener, audioListener
                    )
                    binding.recyclerMore.adapter = wordAdapter
                }

                if(mode == 1) binding.searchView.visibility = View.GONE
                else if(mode == 0) {
                    binding.searchView.visibility = View.VISIBLE
                    // The SearchView's inner text field is found by its appcompat id, so its text
                    // and hint colors can follow night mode.
                    val searchTextView = binding.searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
                    searchTextView.setHintTextColor(
                        if (preferenceHelper.isNightMode)
                            ContextCompat.getColor(requireContext(), R.color.colorWhite) //set hint text color
                        else
                            ContextCompat.getColor(requireContext(), R.color.colorBlack)
                    )
                    searchTextView.setTextColor(
                        if (preferenceHelper.isNightMode)
                            ContextCompat.getColor(requireContext(), R.color.colorWhite)
                        else
                            ContextCompat.getColor(requireContext(), R.color.colorBlack)
                    )
                    binding.searchView.setOnQueryTextFocusChangeListener { v: View?, hasFocus: Boolean ->
                        if (!hasFocus) {
                            binding.searchView.clearFocus()
                        }
                    }

                    binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String): Boolean = true

                        // Any non-empty text, even spaces only, goes to filterWords. An empty box
                        // restores the full wordList and hides the keyboard.
                        override fun onQueryTextChange(newText: String?): Boolean {
                            if (!newText.isNullOrEmpty()) filterWords(newText)
                            else {
                                wordAdapter.setItems(wordList)
                                hideKeyboard()
                            }
                            return true
                        }
                    })
                }
            }
        }
    }

    /**
     * Opens the notes dialog for a word row, prefilled with its current notes or an empty string.
     */
    private val notesListener: ChoiceCallback = object : ChoiceCallback {
        override fun onChoice(position: Int?) {
            // Any position outside the shown list is ignored, including null.
            if (position == null || wordList == null || position < 0 || position >= wordAdapter.itemCount) {
                return
            }
            // The position is the row's in the shown list, which a search narrows.
            val word = wordAdapter.getItem(position)

            globalHelper.showNotesDialog(context as Activity,word.string_notes ?: "" , object : NotesSavedCallback {
                override fun onNotesSaved(notes: String?) {
                    word.string_notes = notes
                    //lưu local
                    val keyName =
                        word.id_word + "_key_theory_Word_" + preferenceHelper.language
                    // The key and tag follow the same format as the save handler, so the edited
                    // word replaces the stored copy that the next load reads; only that row is
                    // then redrawn.
                    WordDB.saveItem(context!!, WordDBItem(keyName, Gson().toJson(word), keyName))
                    wordAdapter.notifyItemChanged(position)
                }
            })
        }
    }

    /**
     * Handles word-row clicks. Action 1 plays the word with its speaker icon animated, action 2
     * toggles its saved state, and other actions do nothing.
     */
    private val wordActionListener: WordActionCallback = object: WordActionCallback {
        override fun onWordAction(word: TheorizeObject.Word, position: Int, action: Int, holder: WordAdapter.ViewHolder) {
            if (!isAdded) return
            if(action == 1) {// speaker click

                // Recorded before anything else so the completion callbacks know which row to
                // reset.
                clickedPosition = position

                // Only one animation runs at a time, so one still running from an earlier play is
                // stopped first.
                if (speakerAnimation != null && speakerAnimation!!.isRunning) {
                    speakerAnimation!!.stop()
                }

                // If a different row was playing, its speaker icon is set back to the static green
                // drawable.
                if (playingPosition >= 0 && clickedPosition != playingPosition) {
                    (binding.recyclerMore.findViewHolderForAdapterPosition(playingPosition) as? WordAdapter.ViewHolder)
                        ?.binding?.speakerIcon?.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_speaker_3_green)
                }


                // The icon's background is animated only when it is an AnimationDrawable.
                // Otherwise playback goes on without animation and playingPosition keeps its old
                // row.
                speakerAnimation = try {
                    holder.binding?.speakerIcon?.background as AnimationDrawable
                } catch (e: ClassCastException) {
                    null
                }
                
                if (context != null) {
                    val audioPath = globalHelper.getAudioPath(requireContext(), word.word ?: "", word.idLesson
                        ?: "",word.audio)

                    if (speakerAnimation != null) {
                        playingPosition = clickedPosition
                        speakerAnimation?.start()
                    }

                    // The path from globalHelper picks the source. If it is empty or still equals
                    // the word's audio field, the word text goes to WordAudioHelper.speak; any
                    // other path goes to globalHelper.playAudio.
                    if (audioPath == word.audio || audioPath == "") {
                        WordAudioHelper().speak(requireActivity(), word.word!!, object : OnAdClosedCallback {
                            override fun onAdClosed() {
                                // Playback can end after the user has left the screen.
                                if (!isAdded) return
                                if (speakerAnimation == null) {
                                    return
                                }
                                speakerAnimation!!.stop()
                                (binding.recyclerMore.findViewHolderForAdapterPosition(clickedPosition) as? WordAdapter.ViewHolder)
                                    ?.binding?.speakerIcon?.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_speaker_3_green)

                            }
                        })
                    } else {
                        globalHelper.playAudio(requireContext(), audioPath ?: "", object : OnAdClosedCallback {
                            override fun onAdClosed() {
                                // As in the other callback, the reset goes to clickedPosition,
                                // which may already belong to a newer click.
                                if (!isAdded) return
                                if (speakerAnimation == null) {
                                    return
                                }
                                speakerAnimation!!.stop()
                                (binding.recyclerMore.findViewHolderForAdapterPosition(clickedPosition) as? WordAdapter.ViewHolder)
                                    ?.binding?.speakerIcon?.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_speaker_3_green)

                            }
                        })
                    }
                }


            }
            // An unsave removes the key and the word from wordList but leaves its WordDB row. The
            // next load skips that row because it reads rows only for listed keys.
            if(action == 2) {// saved click
                val item = word
                if (item.id_word.isNullOrEmpty()) return

                // The toggled flag, compared with whether the key is already listed, chooses the
                // branch. A mismatch, such as the flag now true while the key is already present,
                // changes neither list.
                item.isSave = !item.isSave

                    val keyName =
                        item.id_word + "_key_theory_Word_" + preferenceHelper.language

                    //lưu local
                    val index = savedKeys.indexOf(keyName)
                    if(index >= 0 && !item.isSave) {
                        savedKeys.removeAt(index)
                        wordList.remove(item)
                    } else if(index < 0 && item.isSave) {
                        savedKeys.add(keyName)
                        if (context == null) return
                        WordDB.saveItem(requireContext(), WordDBItem(keyName, Gson().toJson(item), keyName))
                    }

                    // The whole key list is written back as JSON, for example
                    // ["42_key_theory_Word_en"].
                    preferenceHelper.saveSavedKeys(Gson().toJson(savedKeys))
                    // The adapter gets the full wordList, so a removed word disappears at once,
                    // and any rows a search had hidden are shown again.
                    wordAdapter.refreshItem(wordList, position)
                    wordAdapter.setItems(wordList)

                    // Posted after the toggle so that EventBus subscribers can react.
                    EventBus.getDefault().post(LessonEvent(13))
            }
        }
    }

    /**
     * Plays a clip for action 1 using the row's audio icon. It shares speakerAnimation,
     * playingPosition and clickedPosition with the speaker handler, so starting one kind of play
     * stops the other's animation.
     */
    private val audioListener: AudioCallback = object : AudioCallback {
        override fun onAudioAction(path: String?, position: Int, action: Int, holder: WordAdapter.ViewHolder) {
            if(action == 1) {// speaker click
                if (context != null) {

                    clickedPosition = position

                    if (speakerAnimation != null && speakerAnimation!!.isRunning) {
                        speakerAnimation!!.stop()
                    }

                    if (playingPosition >= 0 && clickedPosition != playingPosition) {
                        (binding.recyclerMore.findViewHolderForAdapterPosition(playingPosition) as? WordAdapter.ViewHolder)
                            ?.binding?.audioIcon?.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_speaker_3_green)
                    }


                    speakerAnimation = try {
                        holder.binding?.audioIcon?.background as AnimationDrawable
                    } catch (e: ClassCastException) {
                        null
                    }

                    if (speakerAnimation != null) {
                        playingPosition = clickedPosition
                        speakerAnimation?.start()
                    }

                    // path must be non-null here. Completion goes to playbackListener, which
                    // resets the audio icon at clickedPosition.
                    WordAudioHelper().speak(context as Activity, path!!, playbackListener)
                }
            }
        }
    }

    /**
     * Shared completion handler for audio-icon playback; it does nothing once the fragment is
     * detached or when no animation was started.
     */
    private var playbackListener: OnAdClosedCallback = object : OnAdClosedCallback {
        override fun onAdClosed() {
            if (speakerAnimation == null || !isAdded) {
                return
            }
            speakerAnimation!!.stop()
            (binding.recyclerMore.findViewHolderForAdapterPosition(clickedPosition) as? WordAdapter.ViewHolder)
                ?.binding?.audioIcon?.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_speaker_3_green)
        }
    }


    /**
     * Passed to WordAdapter; it returns on null notes and takes no action otherwise.
     */
    private val notesSavedListener: NotesSavedCallback = object : NotesSavedCallback {
        override fun onNotesSaved(notes: String?) {
            notes ?: return
        }
    }

    /**
     * Toggles a grammar item's saved state. The position indexes grammarList directly, and grammar
     * mode has no search to change which rows are shown.
     */
    private val grammarActionListener: GrammarActionCallback = object : GrammarActionCallback{
        override fun onGrammarAction(position: Int, holder: GrammarAdapter.ViewHolder) {
            val item = grammarList[position]
            if (context == null) return
            if (item.id_grammar.isNullOrEmpty()) return

            // A new save stores the item's JSON in WordDB. An unsave removes the key and the row
            // at position but keeps the DB row, as with words.
            item.isSave = !item.isSave
            val keyName = item.id_grammar + "_key_theory_Grammar_" + preferenceHelper.language

            val index = savedKeys.indexOf(keyName)
            if(index < 0 && item.isSave) {
                savedKeys.add(keyName)
                // Unlike word saves, the third WordDBItem field is left empty for grammar.
                WordDB.saveItem(requireContext(), WordDBItem(keyName, Gson().toJson(item), ""))
            } else if(index >= 0 && !item.isSave) {
                savedKeys.removeAt(index)
                // Removal is by index, so later rows shift up; for example, after row 2 is
                // removed, the old row 3 becomes row 2.
                grammarList.removeAt(position)
            }

            preferenceHelper.saveSavedKeys(Gson().toJson(savedKeys))

            // The holder's icon is set directly before the list is reset: ic_bookmark1 when saved,
            // otherwise ic_bookmark3 at night or ic_bookmark by day.
            holder.binding!!.bookmarkIcon.setImageResource(
                if(item.isSave) R.drawable.ic_bookmark1 else
                    if (preferenceHelper.isNightMode) R.drawable.ic_bookmark3 else R.drawable.ic_bookmark
            )
            grammarAdapter.setItems(grammarList)

            EventBus.getDefault().post(LessonEvent(13))
        }
    }

    /**
     * Keeps words whose word, romaja or mean contains the trimmed query, ignoring case under the
     * default locale; for example, " ka " becomes "ka" and matches romaja "Kamsa". A word is
     * skipped when a word already kept shares its non-null id_word, and null ids never count as
     * duplicates. A query of spaces only shows every word.
     */
    private fun filterWords(query: String) {
        val filteredItems = mutableListOf<TheorizeObject.Word>()

        val trimmedQuery = query.trim()
        if(trimmedQuery.isNotEmpty())
            wordList.forEach { word ->
                if (!filteredItems.any { word.id_word != null && it.id_word != null && it.id_word == word.id_word } &&
                    (word.word?.lowercase(
                        Locale.getDefault()
                    )?.contains(trimmedQuery.lowercase(Locale.getDefault())) == true || word.romaja?.lowercase(
                        Locale.getDefault()
                    )?.contains(trimmedQuery.lowercase(Locale.getDefault())) == true || word.mean?.lowercase(
                        Locale.getDefault()
                    )?.contains(trimmedQuery.lowercase(Locale.getDefault())) == true)
                ) {
                    filteredItems.add(word)
                }
            }
        else
            filteredItems.addAll(wordList)

        // Only the adapter's items change; wordList stays whole, so clearing the search can
        // restore it.
        wordAdapter.setItems(filteredItems)
    }
}
