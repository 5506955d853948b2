/*
 * Shows one lesson's theory as vocabulary and grammar tabs, keyed by the lesson id taken from the
 * arguments. On the first view setup it tries the ResultDB cache under lessonId+"word" and
 * lessonId+"grammar"; if both entries parse, it builds the tabs at once, and if not it checks
 * connectivity and calls loadLessonData. loadLessonData sends the grammar request only from inside
 * the word callback, so the two requests run one after the other, and setupTabs is called from the
 * grammar callback. The lesson fields and the hasWordLesson/hasGrammarLesson flags are the state
 * that setupTabs reads to decide which tabs to build, and setLayoutVisibility switches between the
 * content, placeholder and loading views.
 */
package com.belmevex.heykorea.view.fragment.question

import android.content.Context
import android.database.sqlite.SQLiteException
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import q5.ApiService
import base.BaseFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.theory.TheoryGrammarLessonObject
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.belmevex.heykorea.databinding.TheoryFragmentBinding
import p5.DrawableUtils
import theory.TheoryDBItem
import lesson.GrammarFragment
import lesson.VocabularyFragment
import listener.ItemClickListener
import listener.ResponseCallback
import pager.TheoryPagerAdapter
import retrofit2.Retrofit

class TheoryFragment : BaseFragment() {
    /**
     * Kept across view recreations: onCreateView hands back this same binding instead of inflating
     * a new one.
     */
    var binding: TheoryFragmentBinding? = null
    /**
     * Read from the "ID" argument; it builds the cache keys, for example "7" gives "7word" and
     * "7grammar", and it is the lesson id sent in both requests.
     */
    var lessonId: String? = null
    var wordLesson: TheoryWordLessonObject? = null
    var grammarLesson: TheoryGrammarLessonObject? = null
    /**
     * Set true only after the word lesson has been read from the cache or has passed the
     * theorize.words check in the word callback; setupTabs adds the vocabulary tab only when this
     * is true.
     */
    var hasWordLesson: Boolean = false
    var hasGrammarLesson: Boolean = false

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Given to the VocabularyFragment page, which passes a word list string back through it to
     * open the flashcard screen with that list and this lessonId.
     */
    val flashCardListener = object : ItemClickListener {
        // khi nhan thuc hien goi fragment flashcard
        override fun onItemSelected(listWord: String) {
            // The action is only defined from theory_fragment, and Navigation throws if an action
            // is used from another destination, for example on a second tap after the first one
            // has already navigated.
            if (navController.currentDestination?.id == R.id.theory_fragment) {
                val bundle = bundleOf("LIST_WORD" to listWord)
                bundle.putString("ID", lessonId)
                navController.navigate(
                    R.id.action_theory_fragment_to_theoryFlashCardFragment,
                    bundle
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // When arguments exist but hold no "ID", lessonId becomes an empty string rather than
            // staying null.
            lessonId = requireArguments().getString("ID", "")
            DEFAULT_VALUE.let {
                requireArguments().getInt("POS_UNIT", it)
                requireArguments().getString("KEY_ID", "")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A View that still has a parent cannot be added to another one, so a reused root is
        // detached from its old container before it is returned.
        if (binding == null) {
            binding = TheoryFragmentBinding.inflate(inflater, container, false)
        } else {
            val parentView = binding!!.root.parent
            if (parentView is ViewGroup) {
                parentView.removeView(binding!!.root)
            }
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The one-time setup runs only while isInitialized is false and sets it here, so a view
        // rebuilt from the kept binding does not reload data or attach its listeners again.
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // Pushes the content down by the stored status bar height. A value of 0 leaves the
            // layout margins unchanged.
            if (preferenceHelper.statusBarHeight > 0)
                (binding?.coordinator?.layoutParams as RelativeLayout.LayoutParams?)?.setMargins(
                    0,
                    preferenceHelper.statusBarHeight,
                    0,
                    0
                )
            binding!!.btnAgain.background =
                DrawableUtils.createRoundedBackground(requireContext(), R.color.colorRed, 30F)
            if (activity == null) {
                return
            }
            //hiển thị
            binding?.cardTabLayout?.background = DrawableUtils.createRoundedDrawable(
                requireContext(),
                R.color.colorWhite_7,
                R.color.colorGreen_9,
                1f,
                30f
            )
            //xử lý quay lại
            binding?.imgBack?.setOnClickListener { navController.popBackStack() }
            binding?.btnBack?.setOnClickListener { navController.popBackStack() }
            // Retry shows only the loading state and refetches both lessons without a connectivity
            // check.
            binding?.btnAgain?.setOnClickListener {
                setLayoutVisibility(false, false, true)
                loadLessonData()
            }

            // These are the same keys the network callbacks save under, so a cached entry is
            // exactly what an earlier successful fetch stored.
            val keyWord = lessonId + "word"
            val keyGrammar = lessonId + "grammar"
            // lấy từ cache
            if (ResultDB.Companion.hasData(requireContext(), keyGrammar) && ResultDB.Companion.hasData(
                    requireContext(),
                    keyWord
                )
            ) {
                var wordJson = ""
                var grammarJson = ""
                // SQLite errors are swallowed here. A missing or unreadable row leaves the lesson
                // null after parsing, which sends control to loadLessonData below.
                try {
                    val cachedItem = ResultDB.Companion.getItem(requireContext(), keyWord)
                    wordJson = cachedItem?.dataJson.toString()
                } catch (e: SQLiteException) {
                }
                try {
                    val cachedItem = ResultDB.Companion.getItem(requireContext(), keyGrammar)
                    grammarJson = cachedItem?.dataJson.toString()
                } catch (e: SQLiteException) {
                }
                try {
                    wordLesson = Gson().fromJson(wordJson, TheoryWordLessonObject::class.java)
                } catch (e: JsonParseException) {
                    wordLesson = null
                }
                try {
                    grammarLesson = Gson().fromJson(grammarJson, TheoryGrammarLessonObject::class.java)
                } catch (e: JsonParseException) {
                    grammarLesson = null
                }
                // Both lessons are fetched again even when only one of the cached entries failed
                // to parse.
                if (wordLesson == null || grammarLesson == null) {
                    loadLessonData()
                } else {
                    // In this class the callbacks save an entry only after it passes the theorize
                    // check, so the cached objects are marked available without checking them
                    // again.
                    hasWordLesson = true
                    hasGrammarLesson = true

                    setupTabs()

                    return
                }
            } else {
                val connectivityManager =
                    requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // Offline with no cache: the no-connection placeholder is shown and no request is
                // sent.
                if (!(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting)) {
                    showNoConnection()
                    return
                }
                setLayoutVisibility(false, false, true)
                loadLessonData()

            }
        }
    }

    /**
     * Fetches the word lesson and, inside its callback, the grammar lesson. Each valid result is
     * cached under its key and its flag is set, and then setupTabs builds the tabs.
     */
    fun loadLessonData() {
        val keyWord = lessonId + "word"
        // Every device reaches the lessons server over HTTPS.
        val urlApi =
            ApiService.LESSONS_URL
        val apiService = ApiService.create(
            urlApi,
            ApiService.ApiEndpoints::class.java
        )
        // When apiService is null, no request is sent and neither callback runs.
        val call = apiService?.fetchLessonTheory(lessonId, "word", preferenceHelper.accessToken)
        val wordCallback = ResponseCallback { result ->
            if (result != null && (result as String).isNotEmpty()) {
                try {
                    wordLesson = Gson().fromJson(result, TheoryWordLessonObject::class.java)
                } catch (e: JsonParseException) {
                    wordLesson = null
                }
            } else {
                wordLesson = null
                hasWordLesson = false
            }

            // A lesson counts only when theorize.words is present. Each word is stamped with the
            // lesson's id_lesson before the object is cached, so the stored JSON carries it too.
            if (wordLesson?.theorize != null) {
                if (wordLesson?.theorize!!.words == null) {
                    hasWordLesson = false
                    wordLesson = null
                } else {
                    for (word in wordLesson?.theorize!!.words) {
                        word.idLesson = wordLesson?.theorize?.id_lesson
                    }
                    // requireContext throws once the fragment is detached. Returning here also
                    // skips the grammar request and setupTabs.
                    if (!isAdded) return@ResponseCallback
                    // lưu vào cache
                    ResultDB.Companion.saveItem(
                        requireContext(),
                        TheoryDBItem(
                            keyWord,
                            Gson().toJson(wordLesson)
                        )
                    )
                    hasWordLesson = true
                }
            } else {
                wordLesson = null
                hasWordLesson = false
            }
            val keyGrammar = lessonId + "grammar"

            val grammarCallback = ResponseCallback { grammarResult ->
                // The grammar is kept, and cached under keyGrammar, only when theorize.grammars is
                // present; the tabs are built from whatever both requests gave.
                grammarLesson = try {
                    // A null or unparseable body leaves grammarLesson null, and the check below
                    // then clears the flag.
                    Gson().fromJson(grammarResult as String?, TheoryGrammarLessonObject::class.java)
                } catch (e: JsonParseException) {
                    null
                }
                if (grammarLesson?.theorize?.grammars == null) {
                    grammarLesson = null
                    hasGrammarLesson = false
                } else if (isAdded) {
                    ResultDB.Companion.saveItem(requireContext(), TheoryDBItem(keyGrammar, Gson().toJson(grammarLesson)))
                    hasGrammarLesson = true
                }
                setupTabs()
            }
            val urlApi =
                ApiService.LESSONS_URL
            val apiService = ApiService.create(
                urlApi,
                ApiService.ApiEndpoints::class.java
            )
            val call = apiService?.fetchLessonTheory(lessonId, "grammar", preferenceHelper.accessToken)
            // Queued only after the word result has been handled, so the order of the two requests
            // is fixed.
            call?.enqueue(ApiService.answer(grammarCallback::onResponse))
        }
        // The word callback is defined above, but the word request itself is queued here at the
        // end.
        call?.enqueue(ApiService.answer(wordCallback::onResponse))
    }

    fun setupTabs() {
        if (!isAdded) return
        // With neither lesson available, the placeholder is worded as "no connection" when offline
        // and as "no data" when online. In the "no data" case the retry button is hidden and the
        // back icon stays visible.
        if (!hasWordLesson && !hasGrammarLesson) {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            val isOnline = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting

            if (!isOnline) {
                showNoConnection()
            } else {
                binding?.tvPlaceHolder?.text = getString(R.string.no_data_theory)
                binding?.ivPlaceHolder?.setImageResource(R.drawable.ic_box_empty)
                setLayoutVisibility(false, true, false)
                binding?.imgBack?.visibility = View.VISIBLE
                binding?.btnAgain?.visibility = View.INVISIBLE
            }
            return
        }

        // Parallel lists: the title at each index labels the page at the same index, vocabulary
        // first when present.
        val fragmentList = ArrayList<Fragment>()
        val titleList = ArrayList<String>()

        if (hasWordLesson && wordLesson != null) {
            val lessonIdString = lessonId.toString()
            val wordLessonJson = Gson().toJson(wordLesson)
            // The page gets the lesson as JSON in its arguments, along with the flashcard
            // listener.
            val fragment = VocabularyFragment().apply {
                listener = flashCardListener
                arguments = Bundle().apply {
                    putString("ID", lessonIdString)
                    putString("JSON_VOCA_GRAMA", wordLessonJson)
                }
            }
            fragmentList.add(fragment)
            titleList.add(getString(R.string.tu_vung))
        }

        if (hasGrammarLesson && grammarLesson != null) {
            val grammarLessonJson = Gson().toJson(grammarLesson)
            val fragment = GrammarFragment().apply {
                arguments = Bundle().apply {
                    putString("JSON_GRAMMAR", grammarLessonJson)
                }
            }
            fragmentList.add(fragment)
            titleList.add(getString(R.string.ngu_phap))
        }

        // The pages are nested fragments, so they go into childFragmentManager.
        val adapter = TheoryPagerAdapter(childFragmentManager, fragmentList, titleList)

        binding?.viewPagerVocaGra?.adapter = adapter
        binding?.viewPagerVocaGra?.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(binding?.tabLayoutVocaGra)
        )
        // With at most two pages, this keeps every page alive while the user switches tabs.
        binding?.viewPagerVocaGra?.offscreenPageLimit = adapter.count
        binding?.viewPagerVocaGra?.currentItem = 0
        // setupWithViewPager rebuilds the tabs from the adapter, so the tab texts are set after
        // this call.
        binding?.tabLayoutVocaGra?.setupWithViewPager(binding?.viewPagerVocaGra)

        when {
            hasWordLesson && !hasGrammarLesson -> {
                binding?.cardTabLayout?.visibility = View.GONE
                // With one page there is only one tab, so its title is set and the tab card is
                // hidden.
                binding?.tabLayoutVocaGra?.getTabAt(0)!!.text = getString(R.string.tu_vung)
            }
            !hasWordLesson && hasGrammarLesson -> {
                binding?.cardTabLayout?.visibility = View.GONE
                binding?.tabLayoutVocaGra?.getTabAt(0)!!.text = getString(R.string.ngu_phap)
            }
            // Reaching this branch means both flags are true, because the word-only case was
            // matched above; both tabs get titles and the card is shown.
            hasWordLesson -> {
                binding?.cardTabLayout?.visibility = View.VISIBLE
                binding?.tabLayoutVocaGra?.getTabAt(0)!!.text = getString(R.string.tu_vung)
                binding?.tabLayoutVocaGra?.getTabAt(1)!!.text = getString(R.string.ngu_phap)
            }
            !hasWordLesson && !hasGrammarLesson -> {
                binding?.cardTabLayout?.visibility = View.GONE
            }
            else -> {
                binding?.cardTabLayout?.visibility = View.GONE
            }
        }

        // Content is shown and the placeholder and loading views are hidden, whichever branch ran.
        setLayoutVisibility(true, false, false)
    }



    /**
     * Each flag controls one area. The tips and the back icon follow the loading flag, so (false,
     * true, false) shows the placeholder without the back icon unless the caller shows it again.
     */
    fun setLayoutVisibility(
        coordinator: Boolean,
        placeHolder: Boolean,
        loading: Boolean
    ) {
        binding?.coordinator?.visibility = if (coordinator) View.VISIBLE else View.GONE
        binding?.placeHolder?.visibility = if (placeHolder) View.VISIBLE else View.GONE
        binding?.cardLoading?.visibility = if (loading) View.VISIBLE else View.GONE
        binding?.layoutTips?.visibility = if (loading) View.VISIBLE else View.GONE
        binding?.imgBack?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Used both when offline without a cache and when both fetches came back empty while offline.
     */
    fun showNoConnection() {
        binding?.tvPlaceHolder?.text = getString(R.string.no_connect)
        binding?.ivPlaceHolder?.setImageResource(R.drawable.ic_character_no_connect)
        setLayoutVisibility(false, true, false)
    }

}
