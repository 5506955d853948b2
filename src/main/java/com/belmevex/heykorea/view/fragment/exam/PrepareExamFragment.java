/*
 * Two paths share one view. When taking an exam, it parses JSON_EXAM, stores the exam type, level
 * index and certificate details, then fetches the exam body and caches it under cacheKey before
 * showing it; submit writes the answered exam back under the same key. Answer mode skips the
 * network and reads that cached entry with the level index the preferences hold at that moment, so
 * it finds the entry only while that index still matches. showExam adds a TextView for each skill
 * name and question text, and a ChooseAnswerExamView for each question content, to
 * layoutQuestions. Each choice view writes its answer into its content object, which submit
 * serialises.
 */
package com.belmevex.heykorea.view.fragment.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.Navigation;

import base.BaseFragment;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.FragmentPrepareExamBinding;
import com.belmevex.heykorea.model.exam.ObjectPracticeTopik;
import com.belmevex.heykorea.model.exam.ObjectTopikExam;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;
import com.belmevex.heykorea.view.custom_view.exam.ChooseAnswerExamView;
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Locale;

import q5.ApiService;
import questiondb.QuestionDBItem;

/**
 * Takes a practice exam: it loads the exam (from home: POS_CLICK, JSON_EXAM) from the server into
 * QuestionDB under data_json_object_practice_<examId>_<levelIndex>, shows its questions skill by
 * skill with four choices each, and on submit saves the chosen answers there and opens the
 * certificate. In answer mode (IS_SHOW_ANSWER, ID_EXAM_HISTORY, ID_QUESTION_CLICK) it shows the
 * saved choice and the right answer of that one question.
 */
public final class PrepareExamFragment extends BaseFragment {
    private FragmentPrepareExamBinding binding;
    private ObjectPracticeTopik practiceTopik;
    /**
     * -1 until an exam id is known. In answer mode a missing ID_EXAM_HISTORY leaves it at -1, and
     * the cache key is built with -1.
     */
    private int examId = -1;
    /**
     * 1 when the exam gives no level. It is passed to the certificate as LEVEL_EXAM.
     */
    private int level = 1;
    private boolean showAnswer;
    /**
     * The id of the one question shown in answer mode.
     */
    private int questionClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPrepareExamBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before anything can navigate; submit depends on it.
        setNavController(Navigation.findNavController(view));
        // At night the answers are white (ChooseAnswerExamView's themeMode): the page is dark, its texts white.
        if (getPreferenceHelper().isNightMode()) {
            binding.getRoot().setBackgroundColor(getColorCompat(R.color.colorBackgroundLessonLock_Night));
            binding.tvTitle.setTextColor(getColorCompat(R.color.colorWhite));
        }
        // Missing arguments act as an empty bundle. JSON_EXAM then defaults to an empty string,
        // which Gson parses to null, and the error toast shows.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        showAnswer = args.getBoolean("IS_SHOW_ANSWER", false);
        if (showAnswer) {
            examId = args.getInt("ID_EXAM_HISTORY", -1);
            questionClick = args.getInt("ID_QUESTION_CLICK", 0);
            binding.btnSubmit.setVisibility(View.GONE);
            // Answer mode reads only the cache. With no entry, showExam(null) shows the error
            // toast.
            QuestionDBItem saved = QuestionDB.Companion.getQuestion(requireContext(), cacheKey());
            showExam(saved != null ? saved.dataJson : null);
            return;
        }
        ObjectTopikExam.Question exam = null;
        try {
            exam = new Gson().fromJson(args.getString("JSON_EXAM", ""), ObjectTopikExam.Question.class);
        } catch (JsonSyntaxException e) {
            // an unreadable exam leaves nothing to take
        }
        // Without an id there is no exam to fetch and no key to cache it under.
        if (exam == null || exam.getId() == null) {
            showError();
            return;
        }
        examId = exam.getId();
        level = exam.getLevel() != null ? exam.getLevel() : 1;
        // Both values are stored before cacheKey is first used, so this run's key is
        // data_json_object_practice_<id>_<level - 1>. Exam 12 at level 2 caches under
        // data_json_object_practice_12_1.
        getPreferenceHelper().setExamType(level);
        getPreferenceHelper().setLevelIndex(level - 1);
        // The certificate details are written when the exam opens, from the profile as it is then.
        saveExamInfo();
        // A tap does nothing until the exam body has been parsed, because practiceTopik is still
        // null.
        binding.btnSubmit.setOnClickListener(v -> submit());
        ApiService.create(ApiService.API_URL, ApiService.ApiEndpoints.class)
                .getPracticeExam(examId, getPreferenceHelper().getAccessToken())
                .enqueue(ApiService.answer((String body) -> {
                    // The response may arrive after the screen is gone, and requireContext would
                    // throw on a detached fragment, hence isAdded. A null body is not cached but
                    // is still passed to showExam, which shows the error.
                    if (isAdded() && body != null) {
                        QuestionDB.Companion.saveQuestion(requireContext(), new QuestionDBItem(cacheKey(), body));
                    }
                    if (isAdded()) showExam(body);
                    return kotlin.Unit.INSTANCE;
                }));
    }

    /**
     * Writes the candidate's details the certificate shows from the stored profile: 3 name, 4 day,
     * 5 month and 6 year of birth, 9 country code; "" for what the profile lacks.
     */
    private void saveExamInfo() {
        UserProfileJSONObject profile = getPreferenceHelper().getUserProfile();
        UserProfileJSONObject.UserObject user = profile != null ? profile.getUser() : null;
        getPreferenceHelper().setExamInfo(3, user != null && user.getName() != null ? user.getName() : "");
        getPreferenceHelper().setExamInfo(4, datePart(user != null ? user.getDay_of_birth() : null, "%02d"));
        getPreferenceHelper().setExamInfo(5, datePart(user != null ? user.getMonth_of_birth() : null, "%02d"));
        getPreferenceHelper().setExamInfo(6, datePart(user != null ? user.getYear_of_birth() : null, "%d"));
        getPreferenceHelper().setExamInfo(9, user != null && user.getCountry() != null ? user.getCountry() : "");
    }

    /** A birthday part as the certificate shows it; "" for an unset one (0). */
    private static String datePart(Integer value, String format) {
        // Null, zero and negative values become "". Day 7 with "%02d" gives "07", and year 1990
        // with "%d" gives "1990".
        return value != null && value > 0 ? String.format(Locale.ENGLISH, format, value) : "";
    }

    private String cacheKey() {
        return "data_json_object_practice_" + examId + "_" + getPreferenceHelper().getLevelIndex();
    }

    private void showExam(String json) {
        try {
            // A parse failure and a null body both leave practiceTopik null, which makes submit do
            // nothing.
            practiceTopik = json == null ? null : new Gson().fromJson(json, ObjectPracticeTopik.class);
        } catch (JsonSyntaxException e) {
            practiceTopik = null;
        }
        ObjectPracticeTopik.Questions questions = practiceTopik != null ? practiceTopik.getQuestions() : null;
        if (questions == null || questions.getSkills() == null) {
            showError();
            return;
        }
        binding.tvTitle.setText(questions.getName());
        // 1 for night and 0 for day, the themeMode that ChooseAnswerExamView takes.
        int themeMode = getPreferenceHelper().isNightMode() ? 1 : 0;
        for (ObjectPracticeTopik.Skill skill : questions.getSkills()) {
            // Skill headings appear only while taking the exam. Answer mode shows the one question
            // without them.
            if (!showAnswer) addText(skill.getName());
            if (skill.getParts() == null) continue;
            for (ObjectPracticeTopik.Part part : skill.getParts()) {
                if (part.getQuestion() == null) continue;
                for (ObjectPracticeTopik.Question question : part.getQuestion()) {
                    // In answer mode only the question whose id equals questionClick is shown. A
                    // question without an id is skipped.
                    if (showAnswer && (question.getId() == null || question.getId() != questionClick)) continue;
                    if (question.getContent() == null) continue;
                    for (ObjectPracticeTopik.Content content : question.getContent()) {
                        // Each content of a question gets its own text and its own choice view, in
                        // list order.
                        addText(content.getQText());
                        addChoices(content, themeMode);
                    }
                }
            }
        }
    }

    private void addText(String text) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextColor(getColorCompat(getPreferenceHelper().isNightMode() ? R.color.colorWhite : R.color.colorText_Day));
        // setPadding takes pixels, not dp.
        textView.setPadding(16, 16, 16, 0);
        binding.layoutQuestions.addView(textView);
    }

    private void addChoices(ObjectPracticeTopik.Content content, int themeMode) {
        ChooseAnswerExamView choose = new ChooseAnswerExamView(requireContext(), null);
        List<String> answers = content.getQAnswer();
        int count = answers != null ? answers.size() : 0;
        TextView[] labels = {choose.binding.tv1, choose.binding.tv2, choose.binding.tv3, choose.binding.tv4};
        // Labels past the number of answers keep their layout text. Answers past the fourth are
        // dropped.
        for (int i = 0; i < count && i < labels.length; i++) labels[i].setText(answers.get(i));
        int chosen = content.getChooseAnswer() != null ? content.getChooseAnswer() : 0;
        int correct = content.getQCorrect() != null ? content.getQCorrect() : 0;
        // While taking the exam the view starts with no choice (0), whatever the content holds.
        // Answer mode shows the saved choice next to the correct one.
        choose.reset(correct, showAnswer ? chosen : 0, count, showAnswer, themeMode);
        // Copies the view's yourChoose into the content object in place, so practiceTopik carries
        // the choices that submit serialises.
        choose.setListener(choice -> content.setChooseAnswer(choose.yourChoose));
        binding.layoutQuestions.addView(choose);
    }

    /** Saves the exam with the chosen answers where the certificate reads it, then opens the certificate. */
    private void submit() {
        if (practiceTopik == null) return;
        // Replaces the fetched body under the same key with the answered exam, which is what
        // answer mode reads later.
        QuestionDB.Companion.saveQuestion(requireContext(), new QuestionDBItem(cacheKey(), new Gson().toJson(practiceTopik)));
        Bundle bundle = new Bundle();
        // Wall-clock milliseconds at the moment of submitting.
        bundle.putLong("TIME_SUBMIT", System.currentTimeMillis());
        bundle.putInt("LEVEL_EXAM", level);
        bundle.putInt("ID_EXAM", examId);
        // Navigating only from this destination matters after a first tap has already moved on. A
        // second quick tap would otherwise call an action the new destination lacks, and navigate
        // throws for an unknown action.
        if (getNavController().getCurrentDestination() != null
                && getNavController().getCurrentDestination().getId() == R.id.prepareExamFragment) {
            getNavController().navigate(R.id.action_prepareExamFragment_to_getCertificateExamFragment, bundle);
        }
    }

    private void showError() {
        // isAdded keeps a late response from showing a toast on a detached fragment.
        if (isAdded()) Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
    }
}
