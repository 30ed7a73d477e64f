/*
 * Runs a multiple-choice quiz for one training form, one question at a time, then scores it. The
 * form and unit arrive as Parcelable arguments. getNewQuestions fills in the module number, the
 * question text and three alternatives. The send button passes the checked choice to verifyAnswer,
 * which records it and counts hits. calculateResult then advances countQuestions and either loads
 * the next question or, after the last one, turns the hit count into a percentage. At 75 or more
 * the score and answers are posted with API.setAnswers and the unit list is opened; below that a
 * dialog offers to replay the video or to leave.
 */
package br.com.brasanex.fragment.trainment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.utility.BaseActivity;

import java.util.ArrayList;

public class TrainmentQuestionsFragment extends Fragment {

    private BaseActivity activity;
    private View view;

    private Button buttonSend;
    private Button buttonAlt1;
    private Button buttonAlt2;
    private Button buttonAlt3;
    private RadioGroup alternatives;
    private TextView moduleNumber;
    private TextView questionNumber;
    private TextView titleQuestion;
    /**
     * Whole-number percentage of the form answered correctly, recomputed after every answer from
     * acertos over questions_quantity.
     */
    int porcentagem;
    /**
     * Index into form.questions of the question on screen; getNewQuestions resets it from the
     * question's name, and calculateResult advances it by one after each answer.
     */
    private int countQuestions = 0;
    /**
     * Kept as a double so acertos / questions_quantity divides in floating point; with ints, 3 / 4
     * would give 0.
     */
    private double acertos = 0;
    /**
     * Chosen alternative numbers as strings in answer order, e.g. "1", "3", "2"; sent together
     * with the score.
     */
    private ArrayList<String> answers = new ArrayList<String>();
    API.Form form;
    API.Unit unit;
    private int percentage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for dialogs, toasts and openFragment; the cast throws if the host is not a
        // BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_trainment_questions, container, false);

        buttonSend = view.findViewById(R.id.fragment_trainment_button_send);
        moduleNumber = view.findViewById(R.id.fragment_trainment_modulo_number);
        questionNumber = view.findViewById(R.id.fragment_trainment_question_number);
        titleQuestion = view.findViewById(R.id.fragment_trainment_text_question);
        buttonAlt1 = view.findViewById(R.id.fragment_trainment_button_alt1);
        buttonAlt2 = view.findViewById(R.id.fragment_trainment_button_alt2);
        buttonAlt3 = view.findViewById(R.id.fragment_trainment_button_alt3);
        alternatives = view.findViewById(R.id.fragment_trainment_radio_group);

        // The bundle must hold "form" and "unit"; everything below reads from form.
        Bundle args = getArguments();
        form = args.getParcelable("form");
        unit = args.getParcelable("unit");

        // A screen brought back after its last answer has no question left to show.
        if (countQuestions < form.questions_quantity)
            getNewQuestions();

        return view;
    }

    public void getNewQuestions() {

            String n1 = form.formCod;
            String n2 = form.questions.get(countQuestions).name;

            // Removes every run of non-digits, so a code such as "MOD02" is shown as "02".
            String mod = n1.replaceAll("[^0-9]*", "");
            String qst = n2.replaceAll("[^0-9]*", "");
            // The position is read from the digits in the question's name, not from
            // countQuestions: a name "Q3" gives 3 - 1 = 2, and countQuestions is set to that so
            // the send handler scores the same question. A name without digits makes parseInt
            // throw.
            int num = Integer.parseInt(qst) - 1;
            countQuestions = num;

            moduleNumber.setText(mod);
            questionNumber.setText(n2.replaceAll("[^0-9]*", ""));
            titleQuestion.setText(form.questions.get(num).title);

            // Exactly three alternatives are read; a list with fewer than three throws
            // IndexOutOfBoundsException.
            buttonAlt1.setText(form.questions.get(num).alternatives.get(0));
            buttonAlt2.setText(form.questions.get(num).alternatives.get(1));
            buttonAlt3.setText(form.questions.get(num).alternatives.get(2));

            // The listener is replaced for each new question and reads countQuestions at click
            // time, so it scores the question currently shown. If no radio button is checked, a
            // click does nothing.
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (alternatives.getCheckedRadioButtonId()) {
                        case R.id.fragment_trainment_button_alt1:
                            verifyAnswer(1, form.questions.get(countQuestions).correctAnswer);
                            // The percentage is truncated, not rounded: 2 right out of 3 gives
                            // 66.66 and stores 66. It is taken over all questions, so during the
                            // quiz it can only grow.
                            porcentagem = ((int) ((acertos / form.questions_quantity) * 100));
                            calculateResult();
                            break;

                        case R.id.fragment_trainment_button_alt2:
                            verifyAnswer(2, form.questions.get(countQuestions).correctAnswer);
                            porcentagem = ((int) ((acertos / form.questions_quantity) * 100));
                            calculateResult();
                            break;

                        case R.id.fragment_trainment_button_alt3:
                            verifyAnswer(3, form.questions.get(countQuestions).correctAnswer);
                            porcentagem = ((int) ((acertos / form.questions_quantity) * 100));
                            calculateResult();
                            break;
                    }
                }
            });

    }

    private void calculateResult(){
        // Moves past the question just answered before checking whether any questions remain.
        countQuestions++;

        if (countQuestions < form.questions_quantity) {
            alternatives.clearCheck();
            getNewQuestions();

        } else {
            // Disabled so that no further click can add answers after the last question.
            buttonSend.setEnabled(false);
            // Se for >= 75 ele acerta o teste
            if(porcentagem >= 75) {
                API.Answer answer = new API.Answer();
                // Scores from 75 to 80 are reported as 80: 3 right out of 4 gives 75, which is
                // sent and shown as 80.
                if(porcentagem >= 75 && porcentagem <= 80){
                    porcentagem = 80;
                }
                answer.formId = form.id;
                answer.score = porcentagem;
                answer.prestadorId = App.getCurrentUser().id;
                answer.answers = answers;
                // Seta o score e fecha o form
                API.setAnswers(answer, new API.APIVoidCallback() {
                    @Override
                    public void onResult() {
                        // The reply may arrive after the fragment has left the screen; getString
                        // and getId need an attached fragment.
                        if (!isAdded())
                            return;
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setMessage(getString(R.string.fragment_trainment_contratulations, porcentagem))
                                .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.openFragment(new TrainmentListUnitsFragment(), getId(), false);
                                    }
                                });
                        dialogBuilder.show();
                    }

                    @Override
                    public void onError(APIException e) {
                        // The toast uses the activity, so it shows even when the fragment is gone;
                        // the return to the unit list happens only while the fragment is attached.
                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        if (isAdded())
                            activity.openFragment(new TrainmentListUnitsFragment(), getId(), false);
                    }
                });
            } else{
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setMessage(getString(R.string.fragment_trainment_lose, porcentagem))
                        .setPositiveButton(R.string.undo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = new TrainmentVideoFragment();
                                // Reuses this fragment's own argument bundle, so the video screen
                                // gets the same form and unit and the quiz can be taken again
                                // afterwards.
                                Bundle args = getArguments();
                                args.putParcelable("form", form);
                                args.putParcelable("unit", args.getParcelable("unit"));
                                fragment.setArguments(args);
                                activity.openFragment(fragment, getId(), false);
                            }
                        })
                        .setNegativeButton(R.string.Logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Fragment fragment = new ControlPanelFragment();

                                // The control panel needs the main screen; the training screen of
                                // its own is left instead.
                                if (activity instanceof MainActivity)
                                    activity.openFragment(fragment, getId(), false);
                                else
                                    activity.finish();

                            }
                        });
                        dialogBuilder.show();
            }

        }
    }

    /**
     * Records every choice, right or wrong, and counts a hit when the 1-based choice equals
     * correctAnswer.
     */
    public void verifyAnswer(int chosen, int correct) {
        answers.add("" + chosen);

        if (chosen == correct) {
            acertos++;
        }
    }

}
