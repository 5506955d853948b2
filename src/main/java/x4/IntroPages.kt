/*
 * Builds the pages of an introduction pager. The abstract base inflates item_intro_page and, once
 * its view exists, fills the title and body views from the two string resource ids it was given.
 * Four subclasses each fix one pair, so each can be created with no arguments.
 */
package x4

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ItemIntroPageBinding

/**
 * The four pages of the Hangeul introduction, each a title and its text.
 */
abstract class IntroPage(@StringRes private val title: Int, @StringRes private val text: Int) :
    Fragment(R.layout.item_intro_page) {

    /**
     * The layout is already inflated by the Fragment constructor, so it is bound here rather than
     * inflated again. setText(Int) treats the value as a resource id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = ItemIntroPageBinding.bind(view)
        binding.tvIntroTitle.setText(title)
        binding.tvIntroText.setText(text)
    }
}

/**
 * Having no constructor arguments lets the fragment manager recreate the page on its own after a
 * configuration change.
 */
class IntroPageOne : IntroPage(R.string.intro_hangeul_title, R.string.intro_hangeul_text)

class IntroPageTwo : IntroPage(R.string.intro_vowels_title, R.string.intro_vowels_text)

class IntroPageThree : IntroPage(R.string.intro_consonants_title, R.string.intro_consonants_text)

class IntroPageFour : IntroPage(R.string.intro_syllables_title, R.string.intro_syllables_text)
