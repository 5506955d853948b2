/*
 * Builds a certificate-style result screen for a finished practice exam. It reads the candidate's
 * stored profile fields and the exam's saved answer JSON, totals points per skill, shows
 * listening, reading and writing scores with a pass or fail label, and posts the totals to a
 * remote endpoint. onCreate parses the submit time, level and exam id from the arguments.
 * onViewCreated uses them, together with a JSON key built from the exam id and the stored level
 * index. The per-skill and per-part tallies are kept in listResult, which the answer button later
 * serializes for the answer review screen.
 */
package com.belmevex.heykorea.view.fragment.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.navigation.Navigation;

import q5.ApiService;

import base.BaseFragment;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.exam.ObjResultExamSave;
import com.belmevex.heykorea.model.exam.ObjectPracticeTopik;
import com.belmevex.heykorea.model.exam.ObjectResult1;
import com.belmevex.heykorea.model.exam.ObjectResult2;
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.belmevex.heykorea.databinding.FragmentGetCertificateExanBinding;

import questiondb.QuestionDBItem;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.viewbinding.ViewBindings;


import com.belmevex.heykorea.view.fragment.exam.answer.SumAnswerExamQuestionFragment;




import p5.DrawableUtils;

/**
 * Arguments are read in onCreate, before any view exists, so onViewCreated can rely on timeSubmit,
 * level and examId already holding their final values.
 */
public final class GetCertificateExamFragment extends BaseFragment {
    /**
     * Default and sentinel for timeSubmit: a zero submit time means no date is shown, and both
     * certificate date fields read "...".
     */
    public static final int DEFAULT_ZERO = 0;
    /**
     * Created on the first onCreateView and kept afterwards, so later view creations return the
     * same root view instead of inflating a new one.
     */
    public FragmentGetCertificateExanBinding binding;
    /**
     * Read from preferences in onViewCreated; it picks the certificate border colour, white in
     * night mode and the day text colour otherwise.
     */
    public boolean isDarkTheme;
    /**
     * Epoch milliseconds from the TIME_SUBMIT argument; formatted as the certificate date, and two
     * years later as the expiry date.
     */
    public long timeSubmit;
    /**
     * Picks the pass mark: 2 requires 120 combined listening and reading points, and any other
     * value requires 80. It is also sent unchanged as the first field of the result upload.
     */
    public int level = 1;

    /**
     * Filled once in onViewCreated with one entry per skill, each holding one entry per part with
     * that part's available and earned points; serialized to JSON when the answer button is
     * tapped.
     */
    public final ArrayList<ObjectResult1> listResult = new ArrayList<>();

    /**
     * Stays -1 when the ID_EXAM argument is absent, and is still used to build the stored JSON
     * key, the upload's exam id text and the argument passed to the answer screen.
     */
    public int examId = -1;
    /**
     * Stays null when no stored JSON exists or it fails to parse, which makes onViewCreated show
     * an error toast and skip scoring and the upload.
     */
    public ObjectPracticeTopik practiceTopik;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the field defaults stay: no submit date, level 1 and exam id -1.
        if(getArguments() != null) {
            timeSubmit = getArguments().getLong("TIME_SUBMIT", DEFAULT_ZERO);
            level = getArguments().getInt("LEVEL_EXAM", 1);
            examId = getArguments().getInt("ID_EXAM", -1);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // A non-null binding means the view tree from an earlier call is still held, so it is
        // reused rather than inflated again.
        if(this.binding == null) {
            View view = inflater.inflate(R.layout.fragment_get_certificate_exan, container, false);
            int id = R.id.btn_answer;
            // Each required child is looked up before binding. A missing one stops creation with a
            // NullPointerException whose message carries the resource name taken from id, which is
            // why id is reassigned before every lookup.
            CardView btnAnswer = ViewBindings.findChildViewById(view, R.id.btn_answer);
            if (btnAnswer == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.img_back;
            ImageView imgBack = ViewBindings.findChildViewById(view, R.id.img_back);
            if(imgBack == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.ivArrowDown;
            ImageView ivArrowDown = ViewBindings.findChildViewById(view, R.id.ivArrowDown);
            if(ivArrowDown == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.layout_share;
            LinearLayout layoutShare = ViewBindings.findChildViewById(view, R.id.layout_share);
            if(layoutShare == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.line_title;
            LinearLayout lineTitle = ViewBindings.findChildViewById(view, R.id.line_title);
            if(lineTitle == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.linear_1;
            LinearLayout linear1 = ViewBindings.findChildViewById(view, R.id.linear_1);
            if(linear1 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.linear_2;
            LinearLayout linear2 = ViewBindings.findChildViewById(view, R.id.linear_2);
            if(linear2 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.linear_certificate;
            LinearLayout linearCertificate = ViewBindings.findChildViewById(view, R.id.linear_certificate);
            if(linearCertificate == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.linear_score;
            LinearLayout linearScore = ViewBindings.findChildViewById(view, R.id.linear_score);
            if(linearScore == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_certificate;
            RelativeLayout relativeCertificate = ViewBindings.findChildViewById(view, R.id.relative_certificate);
            if(relativeCertificate == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_info;
            RelativeLayout relativeInfo = ViewBindings.findChildViewById(view, R.id.relative_info);
            if(relativeInfo == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_l_r_w;
            RelativeLayout relativeLRW = ViewBindings.findChildViewById(view, R.id.relative_l_r_w);
            if(relativeLRW == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_level;
            RelativeLayout relativeLevel = ViewBindings.findChildViewById(view, R.id.relative_level);
            if(relativeLevel == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_listen_read;
            RelativeLayout relativeListenRead = ViewBindings.findChildViewById(view, R.id.relative_listen_read);
            if(relativeListenRead == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_score_1_2;
            RelativeLayout relativeScore12 = ViewBindings.findChildViewById(view, R.id.relative_score_1_2);
            if(relativeScore12 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.relative_total_score;
            RelativeLayout relativeTotalScore = ViewBindings.findChildViewById(view, R.id.relative_total_score);
            if(relativeTotalScore == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_1;
            TextView tv1 = ViewBindings.findChildViewById(view, R.id.tv_1);
            if(tv1 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_2;
            TextView tv2 = ViewBindings.findChildViewById(view, R.id.tv_2);
            if(tv2 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_country_user;
            TextView tvCountryUser = ViewBindings.findChildViewById(view, R.id.tv_country_user);
            if(tvCountryUser == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_day_of_birth;
            TextView tvDayOfBirth = ViewBindings.findChildViewById(view, R.id.tv_day_of_birth);
            if(tvDayOfBirth == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_l;
            TextView tvL = ViewBindings.findChildViewById(view, R.id.tv_l);
            if(tvL == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_level;
            TextView tvLevel = ViewBindings.findChildViewById(view, R.id.tv_level);
            if(tvLevel == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_name_user;
            TextView tvNameUser = ViewBindings.findChildViewById(view, R.id.tv_name_user);
            if(tvNameUser == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_passed;
            TextView tvPassed = ViewBindings.findChildViewById(view, R.id.tv_passed);
            if(tvPassed == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_r;
            TextView tvR = ViewBindings.findChildViewById(view, R.id.tv_r);
            if(tvR == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_sc_12;
            TextView tvSc12 = ViewBindings.findChildViewById(view, R.id.tv_sc_12);
            if(tvSc12 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_score;
            TextView tvScore = ViewBindings.findChildViewById(view, R.id.tv_score);
            if(tvScore == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_score_1;
            TextView tvScore1 = ViewBindings.findChildViewById(view, R.id.tv_score_1);
            if(tvScore1 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_score_2;
            TextView tvScore2 = ViewBindings.findChildViewById(view, R.id.tv_score_2);
            if(tvScore2 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_score_3;
            TextView tvScore3 = ViewBindings.findChildViewById(view, R.id.tv_score_3);
            if(tvScore3 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_section;
            TextView tvSection = ViewBindings.findChildViewById(view, R.id.tv_section);
            if(tvSection == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_sex_user;
            TextView tvSexUser = ViewBindings.findChildViewById(view, R.id.tv_sex_user);
            if(tvSexUser == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_test_type;
            TextView tvTestType = ViewBindings.findChildViewById(view, R.id.tv_test_type);
            if(tvTestType == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_time_certificate;
            TextView tvTimeCertificate = ViewBindings.findChildViewById(view, R.id.tv_time_certificate);
            if(tvTimeCertificate == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_time_certificate_expire;
            TextView tvTimeCertificateExpire = ViewBindings.findChildViewById(view, R.id.tv_time_certificate_expire);
            if(tvTimeCertificateExpire == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_title_1;
            TextView tvTitle1 = ViewBindings.findChildViewById(view, R.id.tv_title_1);
            if(tvTitle1 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_title_2;
            TextView tvTitle2 = ViewBindings.findChildViewById(view, R.id.tv_title_2);
            if(tvTitle2 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_total_score;
            TextView tvTotalScore = ViewBindings.findChildViewById(view, R.id.tv_total_score);
            if(tvTotalScore == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_total_score_1;
            TextView tvTotalScore1 = ViewBindings.findChildViewById(view, R.id.tv_total_score_1);
            if(tvTotalScore1 == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.tv_w;
            TextView tvW = ViewBindings.findChildViewById(view, R.id.tv_w);
            if(tvW == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

            id = R.id.txt_title_exam;
            TextView txtTitleExam = ViewBindings.findChildViewById(view, R.id.txt_title_exam);
            if(txtTitleExam == null) {
                String resName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resName));
            }

                // Binding only happens after every required child has been found, so the binding's
                // view fields are non-null from here on.
                this.binding = FragmentGetCertificateExanBinding.bind(view);

        } else {
            // view đã được tạo trước đó: gỡ khỏi parent cũ trước khi trả về
            ViewParent parent = this.binding.getRoot().getParent();
            ViewGroup parentGroup;
            // Only a ViewGroup parent can remove the child; with any other parent kind, or none,
            // there is nothing to detach.
            if(parent instanceof ViewGroup) {
                parentGroup = (ViewGroup)parent;
            }else {
                parentGroup = null;
            }

            if(parentGroup != null){
                // A view can have only one parent, so handing back a still-attached root for a new
                // container would make the framework throw when it adds the view.
                parentGroup.removeView(this.binding.getRoot());
            }
        }

        // Both branches end with the same root, whether it was just bound or reused.
        return this.binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The initialized flag guards all setup. When the retained view is handed back after
        // navigation, its text, tallies and listeners are not rebuilt, listResult is not filled
        // twice and the result is not uploaded again.
        if (!this.isInitialized()) {
            this.setInitialized(true);
            // The NavController found from the view is used later by the back and answer buttons.
            this.setNavController(Navigation.findNavController(view));

            // The body calls requireContext and getString, so it runs only while attached; if the
            // fragment is not attached, the initialized flag is still set and the screen stays
            // unfilled.
            if (this.isAdded()) {
                this.isDarkTheme = this.preferenceHelper().isNightMode();

                // A positive stored status bar height pushes the title row down by that many
                // pixels so it sits below the status bar; zero or a negative value leaves the
                // layout padding as it is.
                if (this.preferenceHelper().getStatusBarHeight() > 0) {
                    this.binding.lineTitle.setPadding(0, this.preferenceHelper().getStatusBarHeight(), 0, 0);
                }

                this.binding.linearCertificate.setBackground(
                        DrawableUtils.createStrokeDrawable(requireContext(),this.isDarkTheme?R.color.colorWhite: R.color.colorText_Day,2.0F,0.0F));

                this.binding.btnAnswer.setBackground(
                        DrawableUtils.createRoundedBackground(requireContext(),R.color.colorPrimary,30.0F));

                // Collects one record per question with its id and chosen answers; it is later
                // serialized as the objAnswers field of the upload.
                ArrayList<ObjResultExamSave> listObjResultExamSave= new ArrayList<>();

                TextView textView;
                String text;

                 textView = this.binding.tvL;
                 // Exam info slot 3 fills this field, and an empty value shows "..." instead.
                 text = this.preferenceHelper().getExamInfo(3);
                if (text.length() == 0) {
                    text = "...";
                }
                textView.setText(text);

                // This field has no stored source here and always shows "...".
                textView = this.binding.tvSexUser;
                text = "...";
                textView.setText(text);

                textView = this.binding.tvCountryUser;
                // Slot 9 is treated as a region code. A Locale built with an empty language and
                // that region gives the country's display name in the device locale. An empty
                // value leaves the field blank rather than showing "...".
                text = this.preferenceHelper().getExamInfo(9);
                if(text.length() > 0){
                    Locale locale = new Locale("",text);
                    text = locale.getDisplayCountry();

                }else {
                    text = "";
                }
                textView.setText(text);

                // Slots 6, 5 and 4 give the birth date parts in the order they are shown, and if
                // any one is empty the whole field shows "...". For example, "1990", "05" and "07"
                // show "1990/05/07" with a "yyyy/mm/dd" hint on the next line.
                String birthPart1 = this.preferenceHelper().getExamInfo(6);
                String birthPart2 = this.preferenceHelper().getExamInfo(5);
                String birthPart3 = this.preferenceHelper().getExamInfo(4);

                if (!(birthPart1.length() > 0) || !(birthPart2.length() > 0) || !(birthPart3.length() > 0)) {
                    this.binding.tvDayOfBirth.setText("...");
                } else {
                    String birthText = birthPart1 + '/' + birthPart2 +'/' + birthPart3 + "\nyyyy/mm/dd";
                    this.binding.tvDayOfBirth.setText(birthText);
                }

                // Stored exam types 1, 2 and 3 map to the three labels. Any other value leaves the
                // layout's own text, which is then also sent as the upload's exam title.
                switch(this.preferenceHelper().getExamType()) {
                    case 1:
                        this.binding.tvLevel.setText("TOPIK I");
                        break;
                    case 2:
                        this.binding.tvLevel.setText("TOPIK II");
                        break;
                    case 3:
                        this.binding.tvLevel.setText("EPS TOPIK");
                }

                // Any exception while formatting puts "..." in both date fields, the same as a
                // zero submit time.
                try {
                    if (this.timeSubmit != DEFAULT_ZERO) {
                        Date submitDate = new Date(this.timeSubmit);
                        // The pattern is fixed, so the date order matches the "yyyy/mm/dd" hint
                        // whatever the device locale is; only digits may be localized.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                        textView = this.binding.tvTimeCertificate;

                        text = sdf.format(submitDate);
                        textView.setText(text + "\nyyyy/mm/dd");

                        // chứng chỉ hết hạn sau 2 năm
                        Calendar calendar = Calendar.getInstance();
                        // Calendar year arithmetic keeps the same month and day two years on; when
                        // that day does not exist in the target year, it falls back to the month's
                        // last day.
                        calendar.setTime(submitDate);
                        calendar.add(Calendar.YEAR, 2);
                        text = sdf.format(calendar.getTime());

                        textView = this.binding.tvTimeCertificateExpire;
                        textView.setText(text + "\nyyyy/mm/dd");
                    } else {
                        textView = this.binding.tvTimeCertificate;
                        text = "...";
                        textView.setText(text);
                        textView = this.binding.tvTimeCertificateExpire;
                        text = "...";
                        textView.setText(text);
                    }
                } catch(Exception e) {
                    textView = this.binding.tvTimeCertificate;
                    text = "...";
                    textView.setText(text);
                     textView = this.binding.tvTimeCertificateExpire;
                     text = "...";
                    textView.setText(text);
                }

                // The stored level index is combined with the exam id, so exam 12 at index 1 is
                // looked up under "data_json_object_practice_12_1".
                int levelIndex = this.preferenceHelper().getLevelIndex();

                QuestionDBItem questionItem = QuestionDB.Companion.getQuestion(this.requireContext(), "data_json_object_practice_" + this.examId + "_" + levelIndex);

                if(questionItem != null) {
                    text = questionItem.dataJson;
                }else {
                    text = null;
                }
                // A missing row and a null JSON field both become an empty string, which skips
                // parsing.
                String json = text != null?text:"";
                if (json.length() > 0) {
                    try {
                        // A syntax error is swallowed and leaves practiceTopik unchanged, so the
                        // skills check below treats it as missing data.
                        this.practiceTopik = new Gson().fromJson(json, ObjectPracticeTopik.class);
                    } catch (JsonSyntaxException e) {
                    }
                }

                // A null anywhere along practiceTopik, its questions or their skills leads to the
                // error toast.
                ObjectPracticeTopik.Questions questions = this.practiceTopik != null ? this.practiceTopik.getQuestions() : null;
                List<ObjectPracticeTopik.Skill> skills = questions != null ? questions.getSkills() : null;

                // With no skills nothing is scored, the score fields keep their layout values and
                // no result is uploaded; the button listeners below are still set.
                if (skills == null || skills.isEmpty()) {
                    if (this.isAdded()) {
                        Toast.makeText(requireContext(), this.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }

                    } else {
                        // These indexes are the skill type codes stored in each ObjectResult1, and
                        // they choose which pair of running totals a point goes to.
                        int INDEX_VIET = 2;
                        int INDEX_DOC = 1;
                        int INDEX_NGHE = 0;

                            // Points earned per skill, summed over every part and question of that
                            // skill.
                            int msumCorNghe = 0;
                            int msumCorDoc = 0;
                            int msumCorViet =0;

                            // Points available per skill, taken from each content's qPoint whether
                            // or not it was answered.
                            int msumQuesNghe =0;
                            int msumQuesDoc =0;
                            int msumQuesViet = 0;

                            for (ObjectPracticeTopik.Skill skillItem : skills) {
                                    String skillType = skillItem.getType();
                                    if (skillType == null) {
                                        skillType = "";
                                    }

                                    // The type is lower-cased in the device locale before
                                    // matching, so "LISTEN" and "Listen" match as well.
                                    String lowerType = skillType.toLowerCase(Locale.getDefault());

                                    int index = INDEX_NGHE;
                                    // Each case is picked by the string's hash and then confirmed
                                    // with equals. Any type other than listen, read or write,
                                    // including a null type, keeps the listening index and is
                                    // counted as listening.
                                    switch(lowerType.hashCode()) {
                                        case -1102508601:
                                            if (lowerType.equals("listen")) {
                                                index = INDEX_NGHE;
                                            }
                                            break;
                                        case 3496342:
                                            if (lowerType.equals("read")) {
                                                index = INDEX_DOC;
                                            }
                                            break;
                                        case 113399775:
                                            if (lowerType.equals("write")) {
                                                index = INDEX_VIET;
                                            }
                                    }

                                        // The entry is added to listResult before it is filled, so
                                        // every skill gets an entry even when it has no parts.
                                        ObjectResult1 skillResult = new ObjectResult1();
                                        this.listResult.add(skillResult);

                                    int skillIndex = index;

                                        skillResult.setType(skillIndex);

                                        ArrayList<ObjectResult2> partResults = new ArrayList<>();
                                        skillResult.setListObjectResult2(partResults);

                                        List<ObjectPracticeTopik.Part> partList = skillItem.getParts();

                                        // A null or empty part list leaves the skill's entry with
                                        // an empty part list.
                                        if (partList != null && !partList.isEmpty()) {
                                            for (ObjectPracticeTopik.Part part : partList) {
                                                ObjectResult2 partResult = new ObjectResult2();
                                                partResults.add(partResult);

                                                // A missing intro or kind is stored as an empty
                                                // string rather than null.
                                                ObjectPracticeTopik.Intro intro = part.getIntro();

                                                String idKind = null;

                                                if (intro != null) {
                                                    idKind = intro.getKind();
                                                }
                                                if (idKind == null) {
                                                    idKind = "";
                                                }

                                                partResult.setIdKind(idKind);

                                                List<ObjectPracticeTopik.Question> questionList = part.getQuestion();

                                                // Per-part counters, reset for each part and stored
                                                // on that part's result after its questions are
                                                // scanned.
                                                int numQues = 0;
                                                int numQuesCorrectTmp = 0;

                                                if (questionList != null && !questionList.isEmpty() ){
                                                    for (ObjectPracticeTopik.Question ques : questionList) {
                                                        // Holds this question's chosen answers as strings,
                                                        // one for each content that has a point value, a
                                                        // correct answer and a choice.
                                                        ArrayList<String> listAnswer = new ArrayList<>();

                                                        ObjResultExamSave objResultExamSave = new ObjResultExamSave();

                                                        objResultExamSave.setIdQues(String.valueOf(ques.getId()));

                                                        List<ObjectPracticeTopik.Content> contentList = ques.getContent();
                                                        if (contentList != null) {
                                                            for (ObjectPracticeTopik.Content content : contentList) {
                                                                // A content without a qPoint counts for nothing, and
                                                                // its chosen answer is not recorded either.
                                                                Number qPoint = content.getQPoint();
                                                                if (qPoint != null) {
                                                                    // Point values are truncated to int, so a qPoint of
                                                                    // 1.5 counts as 1.
                                                                    int point = qPoint.intValue();

                                                                    // The part total sums point values, not questions,
                                                                    // so a single 4-point content adds 4.
                                                                    numQues += point; // Số câu hỏi của câu
                                                                    if (skillIndex != INDEX_NGHE) {
                                                                        if (skillIndex != INDEX_DOC) {
                                                                            if (skillIndex == INDEX_VIET) {
                                                                                msumQuesViet += point; // Tổng số câu hỏi Viết
                                                                            }
                                                                        } else {
                                                                            msumQuesDoc += point; // Tổng số câu hỏi đọc

                                                                        }
                                                                    } else {
                                                                        msumQuesNghe += point; // Tổng số câu hỏi nghe

                                                                    }

                                                                    // Points are earned only when the correct answer and
                                                                    // the chosen answer are both present and equal;
                                                                    // otherwise they count in the total but not in the
                                                                    // earned sum. For example, qPoint 2 with qCorrect 3
                                                                    // and choice 3 adds 2 to both sums, while choice 1
                                                                    // adds 2 to the total only.
                                                                    Number numberQCorrect = content.getQCorrect();
                                                                    if (numberQCorrect != null) {
                                                                        int correctAnswer = numberQCorrect.intValue(); // đáp án của câu
                                                                        Number chooseAnswer = content.getChooseAnswer();
                                                                        if (chooseAnswer != null) {
                                                                            int chosenAnswer = chooseAnswer.intValue();
                                                                            listAnswer.add(String.valueOf(chosenAnswer));// chôn đáp án mình chọn
                                                                            if (correctAnswer == chosenAnswer) {

                                                                                numQuesCorrectTmp += point; // nếu đối chiếu đáp án đúng thì cộng theo số câu điểm đúng của câu hỏi tổng đúng của phần đó

                                                                                if (skillIndex != INDEX_NGHE) {
                                                                                    if (skillIndex != INDEX_DOC) {
                                                                                        if (skillIndex == INDEX_VIET) {
                                                                                            msumCorViet += point; // Tổng điểm viết
                                                                                        }
                                                                                    } else {
                                                                                        msumCorDoc += point; // tổng điểm đọc
                                                                                    }
                                                                                } else {
                                                                                    msumCorNghe += point; // tổng điểm nghe
                                                                                }


                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                        // Every question yields a record even when nothing
                                                        // was chosen, in which case its answer list is
                                                        // empty.
                                                        objResultExamSave.setListAnswer(listAnswer);
                                                        listObjResultExamSave.add(objResultExamSave);

                                                    }
                                                }
                                                // For example, a part with three 2-point contents,
                                                // two of them answered correctly, stores a total of
                                                // 6 and 4 correct.
                                                partResult.setQuesTotal(numQues); // Lưu số câu hỏi của part đó vào partResult
                                                partResult.setQuesCorrect(numQuesCorrectTmp); // Lưu số câu hỏi đúng trong part đó ra partResult
                                            }
                                        }

                                }

                                        // A non-zero writing total switches the score block to the
                                        // taller 150.8 dp height and shows the writing row;
                                        // otherwise the block is set to 100 dp and the writing row
                                        // is hidden.
                                        ViewGroup.LayoutParams params = this.binding.linearScore.getLayoutParams();
                                        if (msumQuesViet != 0) {
                                            params.height = (int) this.getGlobalHelper().dpToPx(150.8F, this.requireContext());
                                            this.binding.relativeScore12.getLayoutParams().height = (int) this.getGlobalHelper().dpToPx(150.8F, this.requireContext());
                                            this.binding.tvW.setVisibility(View.VISIBLE);
                                            this.binding.tvScore3.setVisibility(View.VISIBLE);
                                        } else {
                                            params.height = (int) this.getGlobalHelper().dpToPx(100.0F, this.requireContext());
                                            this.binding.relativeScore12.getLayoutParams().height = (int) this.getGlobalHelper().dpToPx(100.0F, this.requireContext());
                                            this.binding.tvW.setVisibility(View.GONE);
                                            this.binding.tvScore3.setVisibility(View.GONE);
                                        }

                                        this.binding.tvScore1.setText(msumCorNghe + "/" + msumQuesNghe);// Điểm nghe / Số câu nghe
                                        this.binding.tvScore2.setText(msumCorDoc + "/" + msumQuesDoc);// Điểm đọc / số câu đọc
                                        this.binding.tvScore3.setText(msumCorViet + "/" + msumQuesViet);// Điểm viết / số câu viết

                                        // The total line sums all three skills, so listening 45/50
                                        // and reading 40/50 with no writing shows "85/100".
                                        this.binding.tvTotalScore.setText(msumCorNghe + msumCorDoc + msumCorViet + "/" + (msumQuesViet + msumQuesNghe + msumQuesDoc));
                                        // Only listening and reading decide the result. With 45
                                        // and 40 points, the sum of 85 passes at any level other
                                        // than 2 (mark 80) and fails at level 2 (mark 120);
                                        // writing points are shown but never counted.
                                        byte PASSING_SCORE_1 = 80;
                                        byte PASSING_SCORE_2 = 120;
                                        // Điểm đâu vào, thi cấp nào thì áp dụng điểm đó topik 1: min 80, topik2: min 120,..
                                        int passingScore = level == 2 ? PASSING_SCORE_2 : PASSING_SCORE_1;
                                        // điểm xét đạt chỉ tính nghe và đọc
                                        int total = msumCorNghe + msumCorDoc;

                                        // nếu điểm >= điểm đấu vào thì đạt
                                        this.binding.tvPassed.setText(this.getString(total >= passingScore ? R.string.result_tb_pass : R.string.result_tb_notpass));

                                        // This local copy shadows the field from here on; the pass
                                        // check above already read the field.
                                        int level = this.level;
                                        // The upload's exam title is whatever label the exam-type
                                        // switch left in the level field.
                                        String examTitle = binding.tvLevel.getText().toString();
                                        String examIdText = String.valueOf(this.examId);

                                        // Serializes the per-question records collected during
                                        // scoring.
                                        String objAnswers = new Gson().toJson(listObjResultExamSave);

                                        String token = this.preferenceHelper().getAccessToken();
                                        // A null service or a null call skips the upload without
                                        // any message.
                                        ApiService.ApiEndpoints api = ApiService.create(ApiService.API_URL, ApiService.ApiEndpoints.class);
                                        if (api != null) {
                                            // Arguments follow the endpoint's order: level, title
                                            // and exam id text, then earned and available points
                                            // for listening and for reading, two zeros, then
                                            // writing, the answer JSON and the access token.
                                            retrofit2.Call<String> call = api.submitPracticeResult(
                                                    level, examTitle, examIdText, msumCorNghe, msumQuesNghe, msumCorDoc, msumQuesDoc, 0, 0, msumCorViet, msumQuesViet, objAnswers, token);
                                            if (call != null) {
                                                // The request runs asynchronously, and the lambda
                                                // passed in ignores the response body, so the screen
                                                // does not change when it completes.
                                                call.enqueue(ApiService.answer(body -> kotlin.Unit.INSTANCE));
                                            }
                                        }
                    }
                }

                // Back pops this screen off the navigation stack.
                this.binding.imgBack.setOnClickListener(v -> getNavController().popBackStack());
                // Each tap on the arrow toggles the info panel between visible and gone.
                this.binding.ivArrowDown.setOnClickListener(v -> this.binding.relativeInfo.setVisibility(this.binding.relativeInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                this.binding.btnAnswer.setOnClickListener(v -> {
                    // The tallies are handed over through a static setter on the answer screen's
                    // companion before navigating, so the JSON is in place when that screen reads
                    // it; an exam that was never scored hands over an empty list, "[]".
                    SumAnswerExamQuestionFragment.Companion.setResultJson(new Gson().toJson(listResult));
                    Bundle b = new Bundle();
                    b.putInt("ID_EXAM", examId);
                    // Only the exam id travels as a navigation argument.
                    getNavController().navigate(R.id.action_getCertificateExamFragment_to_sumAnswerExamQuestionFragment, b);
                });
        }

    }


}
