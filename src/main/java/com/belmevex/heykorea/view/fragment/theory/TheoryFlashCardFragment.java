/*
 * Runs a swipeable flash-card drill over a list of lesson words. onViewCreated takes the word list
 * from the first source that yields one: the lesson JSON cached in ResultDB, then the bookmarked
 * words in WordDB, then the "LIST_WORD" JSON argument. It then calls setupCardStack to build the
 * stack. onCreateView must have filled binding first, because setupCardStack and the swipe
 * listener write to it. A right swipe counts a word as remembered. A left swipe counts it for
 * review and appends the card again so it comes back. Shuffle, restart and refresh all rerun
 * setupCardStack, which resets the counts and builds a new adapter from a copy of words.
 */
package com.belmevex.heykorea.view.fragment.theory;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import adapter.WordCardAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import k5.ChoiceCallback;

import com.belmevex.heykorea.databinding.FragmentTheoryFlashCardBinding;

import lesson.Bookmarks;

import theory.TheoryDBItem;

import word.WordDBItem;

import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import helper.WordAudioHelper;

import base.BaseFragment;

import com.google.gson.reflect.TypeToken;

public final class TheoryFlashCardFragment extends BaseFragment {
    public FragmentTheoryFlashCardBinding binding;
    /**
     * Written by onCardDragging from the latest drag direction and read by onCardDisappeared to
     * choose which counter a finished swipe raises.
     */
    public boolean isSwipedRight;
    public boolean isInitialized;
    public String lessonId = "";
    public WordCardAdapter adapter;
    public List<TheoryWordLessonObject.TheorizeObject.Word> words;
    /**
     * Number of words when the stack was built; cards re-added for review do not change it, so
     * rememberedCount reaches it only after a right swipe for every word.
     */
    public int totalCount;
    public int rememberedCount;
    public int reviewCount;
    public int currentPosition;
    public static final int START_INDEX = 0;
    public boolean isLoading;
    /**
     * Passed to the adapter as its audio callback; position is used as an index into words, and a
     * position past its end returns without sound.
     */
    public final ChoiceCallback audioListener = new ChoiceCallback() {
        @Override
        public void onChoice(Integer position) {
            if(getContext() != null){
                if (words.size() <= position) return;
                // Null word text or audio name is replaced by "" before the helper resolves a
                // playable path for this lesson.
                String audioPath = getGlobalHelper().getAudioPath(requireContext(), words.get(position).getWord() != null ? words.get(position).getWord() : "", lessonId, words.get(position).getAudio() != null ? words.get(position).getAudio() : "");
                // A resolved path that is non-empty and differs from the word's raw audio value is
                // played as a file; otherwise the word text is spoken by WordAudioHelper.
                if (!Objects.equals(audioPath, words.get(position).getAudio())
                        && !Objects.equals(audioPath, "")) {
                    getGlobalHelper().playAudio(requireContext(), audioPath != null ? audioPath : "", null);
                } else {
                    new WordAudioHelper().speak(requireActivity(), words.get(position).getWord(), null);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stored so the close button can pop this screen off the back stack.
        setNavController(NavHostFragment.findNavController(this));

        Bundle bundle = getArguments();
        // Without arguments the list JSON is null and lessonId ends up "", which skips the
        // cached-lesson lookup below.
        String wordListJson = bundle != null ? bundle.getString("LIST_WORD", "") : null;
        String idArgument = bundle != null ? bundle.getString("ID", "") : null;
        lessonId = idArgument == null ? "" : idArgument;

        Objects.requireNonNull(getGlobalHelper());
        // The cache key is the lesson id with "word" appended, so lesson id "12" reads the row
        // "12word".
        String keyWord = lessonId + "word";
        String wordJson = "";

        // A database error is ignored and leaves wordJson as "". With no row, String.valueOf
        // gives "null", which Gson parses to null, so words stays null.
        try {
            TheoryDBItem wordItem = ResultDB.Companion.getItem(requireContext(), keyWord);
            wordJson = String.valueOf(wordItem != null ? wordItem.dataJson : null);
        } catch (SQLiteException ignored) {
        }

        // Malformed cached JSON sets words to an empty non-null list, so the bookmark and argument
        // sources below are not tried and the lesson shows no cards.
        if (!lessonId.isEmpty()) {
            try {
                TheoryWordLessonObject wordLesson = new Gson().fromJson(wordJson, TheoryWordLessonObject.class);
                TheoryWordLessonObject.TheorizeObject theorize = wordLesson != null ? wordLesson.getTheorize() : null;
                words = theorize != null ? theorize.getWords() : null;
            } catch (JsonSyntaxException e) {
                words = Collections.emptyList();
            }
        }

        // The saved words' review (id_lesson 0, from the saved words screen): the words bookmarked
        // in the app language, as WordDB holds them.
        if (words == null && bundle != null && bundle.containsKey("id_lesson")) {
            List<TheoryWordLessonObject.TheorizeObject.Word> saved = new ArrayList<>();
            // Keeps only keys containing the prefix plus the current language, so with language
            // "en" a key must contain "key_theory_Word_en"; missing rows and entries with bad JSON
            // are skipped.
            for (String key : Bookmarks.INSTANCE.savedKeys(getPreferenceHelper())) {
                if (!key.contains("key_theory_Word_" + getPreferenceHelper().getLanguage())) continue;
                WordDBItem item = WordDB.Companion.getItem(requireContext(), key);
                try {
                    TheoryWordLessonObject.TheorizeObject.Word savedWord = item == null ? null : new Gson().fromJson(item.dataJson, TheoryWordLessonObject.TheorizeObject.Word.class);
                    if (savedWord != null) saved.add(savedWord);
                } catch (JsonSyntaxException ignored) {
                }
            }
            words = saved;
        }

        // Last source: the JSON list passed in the "LIST_WORD" argument.
        if(words == null){
            Type listType = new TypeToken<List<TheoryWordLessonObject.TheorizeObject.Word>>() {}.getType();
            words = new Gson().fromJson(wordListJson, listType);
            // An absent or empty word list gives an empty lesson.
            if (words == null) words = new ArrayList<>();
        }

        setupCardStack();
    }

    public final void setupCardStack() {
        // Called for the first build and again on shuffle, refresh and restart, so all counters
        // and views are reset here each time.
        totalCount = words != null ? words.size() : 0;
        // Push the content below the status bar
        if (getPreferenceHelper().getStatusBarHeight() > 0) {
            binding.layoutContainer.setPadding(0, getPreferenceHelper().getStatusBarHeight(), 0, 0);
        }
        rememberedCount = 0;
        reviewCount = 0;
        currentPosition = 0;

        Context context = requireContext();

        // Tracks each swipe to update the counters, the progress bar and the end-of-lesson view.
        CardStackListener cardStackListener = new CardStackListener() {
            @Override
            public void onCardAppeared(View view, int position) {
                // Updated whenever a card shows; the listener itself does not read it.
                currentPosition = position;
            }

            @Override
            public void onCardCanceled() {

            }

            @Override
            public void onCardSwiped(Direction direction) {
            }

            @Override
            public void onCardDisappeared(View view, int position) {
                if (isSwipedRight) {
                    // Progress is the integer percentage of words remembered, e.g. 3 of 8 gives
                    // 300 / 8 = 37.
                    binding.tvRemember.setText(String.valueOf(++rememberedCount));
                    binding.progressBar.setProgress((rememberedCount * 100) / totalCount);
                } else {
                    binding.tvReview.setText(String.valueOf(++reviewCount));
                    // Put the card back at the end of the stack to review it again
                    adapter.wordList.add(adapter.wordList.get(position));
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - 1, adapter.getItemCount());
                }

                // Once every word is remembered, the stack is hidden and the completion text and
                // refresh button slide in; refresh rebuilds the lesson from the start.
                if (rememberedCount == totalCount) {
                    binding.cardStackView.setVisibility(View.GONE);
                    binding.tvGreatJob.setVisibility(View.VISIBLE);
                    binding.tvGreatJob.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_2));
                    binding.btnRefresh.setVisibility(View.VISIBLE);
                    binding.btnRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                    binding.btnRefresh.setOnClickListener(v -> setupCardStack());
                }
            }

            @Override
            public void onCardDragging(Direction direction, float ratio) {
                // Only the latest drag direction counts, so a card dragged right and then back
                // left before release is counted for review.
                if (direction == Direction.Left) {
                    isSwipedRight = false;
                }
                if (direction == Direction.Right) {
                    isSwipedRight = true;
                }
            }

            @Override
            public void onCardRewound() {

            }
        };

        // Three cards are visible, stacked from the right; swipes are horizontal only and must
        // pass 75 percent of the threshold distance to count.
        CardStackLayoutManager layoutManager = new CardStackLayoutManager(context, cardStackListener);

        layoutManager.setStackFrom(StackFrom.Right);
        layoutManager.setVisibleCount(3);
        layoutManager.setTranslationInterval(4f);
        layoutManager.setScaleInterval(0.98f);
        layoutManager.setDirections(Direction.HORIZONTAL);
        layoutManager.setSwipeThreshold(0.75f);

        // The adapter gets a copy, so cards appended for review never grow words and a restart
        // begins again with the original list.
        List<TheoryWordLessonObject.TheorizeObject.Word> listWord = new ArrayList<>(words);

        // The night-mode flag is read once here; a change takes effect on the next rebuild.
        adapter = new WordCardAdapter(
                requireContext(),
                listWord,
                audioListener,
                getPreferenceHelper().isNightMode()
        );

        // Resets the progress, hides the completion views and shows the zeroed counters before the
        // new adapter is attached.
        binding.progressBar.setProgress(0);
        binding.tvGreatJob.setVisibility(View.GONE);
        binding.btnRefresh.setVisibility(View.GONE);
        binding.tvRemember.setText(String.valueOf(rememberedCount));
        binding.tvReview.setText(String.valueOf(reviewCount));
        // Leaves the drill by popping the navigation back stack, using the controller set in
        // onViewCreated.
        binding.btnClose.setOnClickListener(v -> getNavController().popBackStack());

        binding.cardStackView.setVisibility(View.VISIBLE);
        binding.cardStackView.setLayoutManager(layoutManager);
        binding.cardStackView.setAdapter(adapter);

        binding.btnInfor.setOnClickListener(v -> {
            // Shows or hides the romanisation and meaning on every card.
            adapter.showInfo = !adapter.showInfo;
            adapter.notifyDataSetChanged();
        });

        binding.btnShuffleExchange.setImageResource(R.drawable.ic_shuffle);
        // Shuffles words in place, so the new order also holds for later restarts and refreshes.
        binding.btnShuffleExchange.setOnClickListener(v -> {
            // The words in a new order, and the lesson started over with them.
            Collections.shuffle(words);
            setupCardStack();
        });
        // Shows the help text; its start-again button rebuilds the stack with the current word
        // order.
        binding.btnMore.setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setMessage(R.string.flash_card_help)
                .setPositiveButton(R.string.start_again, (dialog, which) -> setupCardStack())
                .setNegativeButton(R.string.close, null)
                .show());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theory_flash_card, container, false);
        int id = R.id.btn_close;
        ImageView btnClose = ViewBindings.findChildViewById(view, R.id.btn_close);
        if (btnClose != null) {
            id = R.id.btn_infor;
            CardView btnInfor = ViewBindings.findChildViewById(view, R.id.btn_infor);
            if (btnInfor != null) {
                id = R.id.btn_more;
                ImageView btnMore = ViewBindings.findChildViewById(view, R.id.btn_more);
                if (btnMore != null) {
                    id = R.id.btn_refresh;
                    Button btnRefresh = ViewBindings.findChildViewById(view, R.id.btn_refresh);
                    if (btnRefresh != null) {
                        id = R.id.btn_shuffle_exchange;
                        ImageView btnShuffleExchange = ViewBindings.findChildViewById(view, R.id.btn_shuffle_exchange);
                        if (btnShuffleExchange != null) {
                            id = R.id.card_stack_view;
                            CardStackView cardStackView = ViewBindings.findChildViewById(view, R.id.card_stack_view);
                            if (cardStackView != null) {
                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                FrameLayout layoutProgress = ViewBindings.findChildViewById(view, R.id.layout_progress);
                                if (layoutProgress != null) {
                                    ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
                                    if (progressBar != null) {
                                        TextView tvGreatJob = ViewBindings.findChildViewById(view, R.id.tv_great_job);
                                        if (tvGreatJob != null) {
                                            TextView tvRemember = ViewBindings.findChildViewById(view, R.id.tv_remember);
                                            if (tvRemember != null) {
                                                TextView tvReview = ViewBindings.findChildViewById(view, R.id.tv_review);
                                                if (tvReview != null) {
                                                    binding = FragmentTheoryFlashCardBinding.bind(rootLayout);
                                                    return rootLayout;
                                                }
                                                id = R.id.tv_review;
                                            } else {
                                                id = R.id.tv_remember;
                                            }
                                        } else {
                                            id = R.id.tv_great_job;
                                        }
                                    } else {
                                        id = R.id.progressBar;
                                    }
                                } else {
                                    id = R.id.layout_progress;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric id of the first missing view into its resource name for the exception
        // message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
