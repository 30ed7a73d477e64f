/*
 * Drives the training flow through real screens against the test server: a unit is chosen, a
 * module's video plays, the questions are answered, and the result is read both on screen and in
 * the server's stored answers. The main field and container say which activity and fragment slot
 * the helpers inspect. The training tests take these from MainActivity by default; one test swaps
 * in TrainmentActivity and its container. Most helpers poll with until, so each step waits for
 * asynchronous replies and fragment changes instead of relying on timing. A typical order is
 * openModule, then startQuestions, answer and awaitDialog.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.fragment.ExtractFragment;
import br.com.brasanex.fragment.trainment.TrainmentActivity;
import br.com.brasanex.fragment.trainment.TrainmentListFormsFragment;
import br.com.brasanex.fragment.trainment.TrainmentListUnitsFragment;
import br.com.brasanex.fragment.trainment.TrainmentQuestionsFragment;
import br.com.brasanex.fragment.trainment.TrainmentVideoFragment;
import br.com.brasanex.utility.BaseActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrainmentTest extends ServerTest {
    private static final String CLEANING = "Limpeza residencial";
    private static final String SERVICE = "Atendimento ao cliente";
    /**
     * Created lazily by openUnit when a test has not built its own activity, so tests that build
     * one must assign it before using the helpers.
     */
    private BaseActivity main;
    /**
     * The fragment slot that screen, row and status read; it must match the activity held in main,
     * or every lookup waits forever.
     */
    private int container = MainActivity.getCONTAINER();

    @Test
    public void moduleWithThreeOfFourRightIsPassedAndShownDone() {
        openModule(CLEANING, "Módulo 1");
        startQuestions();
        answer(2, 1, 3, 1);

        // The wait ends as soon as the server holds an answer for form 11, which is also the value
        // returned.
        JsonObject stored = until(() -> answerOf("11"));
        int score = stored.get("score").getAsInt();
        // The app reports only the score; the test accepts any passing value at or above 75, while
        // the failing case below shows 50.
        assertTrue(score >= 75);
        assertEquals("prestador-1", stored.get("prestadorId").getAsString());
        // Answers are stored as a JSON array of strings, in the order they were given.
        assertEquals("[\"2\",\"1\",\"3\",\"1\"]", stored.get("answers").toString());
        // The congratulation text is formatted with the same score the server stored, so the
        // dialog and the stored record must agree.
        AlertDialog done = awaitDialog(context().getString(R.string.fragment_trainment_contratulations, score));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Picking the unit again reloads its forms, so the status comes from the server after the
        // pass.
        assertEquals(context().getString(R.string.concluded), status(pickUnit(CLEANING), "Módulo 1"));
    }

    @Test
    public void moduleWithHalfRightIsFailedAndOffersTheVideoAgainOrLeaving() {
        openModule(CLEANING, "Módulo 1");
        startQuestions();
        answer(2, 2, 3, 3);

        AlertDialog lost = awaitDialog(context().getString(R.string.fragment_trainment_lose, 50));
        // A failed attempt must not be stored; answerOf returns null when no entry has formId 11.
        assertNull(answerOf("11"));
        // Send stays disabled after the last answer, so the failed test cannot be submitted twice.
        assertFalse(screen(TrainmentQuestionsFragment.class).getView().findViewById(R.id.fragment_trainment_button_send).isEnabled());
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the failure dialog returns to the video, and the questions can
        // then be retried from the start.
        screen(TrainmentVideoFragment.class);
        startQuestions();
        answer(1, 1, 1, 1);

        awaitDialog(context().getString(R.string.fragment_trainment_lose, 25))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen(ControlPanelFragment.class);
        // Leaving after a second failure still stores nothing for the form.
        assertNull(answerOf("11"));
    }

    @Test
    public void questionsScreenBroughtBackAfterItsLastAnswerOpens() {
        openModule(CLEANING, "Módulo 1");
        startQuestions();
        answer(2, 2, 3, 3);
        // Back dismisses the failure dialog without choosing either of its buttons.
        awaitDialog(context().getString(R.string.fragment_trainment_lose, 50)).onBackPressed();
        ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu()
                .performIdentifierAction(R.id.menu_extract, 0);
        awaitReplies();
        // Back from the extract screen must restore the questions screen from the back stack, even
        // though its last answer was already sent.
        main.onBackPressed();
        screen(TrainmentQuestionsFragment.class);
    }

    @Test
    public void moduleWithoutQuestionsIsSentDoneWhenTheVideoEnds() {
        // The status is read in the SERVICE unit, whose first module is already concluded in the
        // server data.
        assertEquals(context().getString(R.string.concluded), status(openUnit(SERVICE), "Módulo 1"));
        assertEquals(context().getString(R.string.pending), status(openUnit(CLEANING), "Módulo 2"));
        // Module 2 of the cleaning unit has no questions, so tapping it plays only the video.
        row(TrainmentListFormsFragment.class, "Módulo 2").performClick();

        JsonObject stored = until(() -> answerOf("12"));
        // A module without questions is stored with the full score of 100 once its video ends.
        assertEquals(100, stored.get("score").getAsInt());
        assertEquals(context().getString(R.string.concluded), status(pickUnit(CLEANING), "Módulo 2"));
    }

    @Test
    public void trainingScreenOfItsOwnRunsAModuleToTheEndAndClosesOnLeavingAFailedTest() {
        logInSeedUser();
        main = Robolectric.buildActivity(TrainmentActivity.class).setup().get();
        // TrainmentActivity hosts the fragments in its own container, so the helpers must read
        // that slot instead of MainActivity's.
        container = TrainmentActivity.getCONTAINER();
        assertEquals(context().getString(R.string.pending), status(pickUnit(CLEANING), "Módulo 2"));
        row(TrainmentListFormsFragment.class, "Módulo 2").performClick();

        until(() -> answerOf("12"));
        assertEquals(context().getString(R.string.concluded), status(pickUnit(CLEANING), "Módulo 2"));
        row(TrainmentListFormsFragment.class, "Módulo 1").performClick();
        startQuestions();
        answer(1, 1, 1, 1);
        awaitDialog(context().getString(R.string.fragment_trainment_lose, 25))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // In this activity the negative button of the failure dialog closes the whole screen
        // rather than switching fragments.
        await(main::isFinishing);
    }

    @Test
    public void videoLeftForAnotherScreenStopsThereAndKeepsThatScreen() {
        logInSeedUser();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        openUnit(CLEANING);
        row(TrainmentListFormsFragment.class, "Módulo 1").performClick();
        // The looper is run one task at a time so the test stops exactly when the video fragment
        // is attached, before its later tasks run.
        while (!(main.getSupportFragmentManager().findFragmentById(container) instanceof TrainmentVideoFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A push is tapped while the video loads.
        app.pause().newIntent(new Intent().putExtra("fragment", "MenuExtract").putExtra("dialog", "false")).resume();
        awaitReplies();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // No dialog may be left showing, including any loading dialog opened for the video.
            assertFalse(shown.isShowing());
        }

        openUnit(CLEANING);
        synchronized (server) { // the video ends and the user leaves before the reply
            row(TrainmentListFormsFragment.class, "Módulo 2").performClick();
            screen(TrainmentVideoFragment.class);
            ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu()
                    .performIdentifierAction(R.id.menu_extract, 0);
            // The navigation transaction is run inside the block, so the screen switch happens
            // before the lock on server is released.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        until(() -> answerOf("12"));
        awaitReplies();
        // The late reply for module 2 must not pull the user back to the training screens.
        assertTrue(main.getSupportFragmentManager().findFragmentById(container) instanceof ExtractFragment);
    }

    @Test
    public void answersNotSentShowTheConnectionError() {
        openModule(CLEANING, "Módulo 1");
        startQuestions();
        // Once the server is stopped, sending the answers can only fail.
        server.stop();
        answer(2, 1, 3, 1);

        // A failed send returns to the units list and shows a toast.
        screen(TrainmentListUnitsFragment.class);
        assertEquals(context().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoEndNotSentShowsTheConnectionError() {
        openUnit(CLEANING);
        server.stop();
        // The module has no questions, so the failing request is the one made when the video ends.
        row(TrainmentListFormsFragment.class, "Módulo 2").performClick();

        await(() -> context().getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsLeftBeforeTheirRequestFailsCloseTheirLoading() {
        logInSeedUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's first screen must finish loading before the server stops, so only the
        // requests below fail.
        awaitReplies();
        server.stop();
        ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu()
                .performIdentifierAction(R.id.menu_trainment, 0);
        // The transaction runs before the pop so the list is attached and its request has started
        // before it is left.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        TrainmentListFormsFragment forms = new TrainmentListFormsFragment();
        Bundle args = new Bundle();
        // An empty Unit is enough here: the request only needs to start and then fail after the
        // screen is gone.
        args.putParcelable("unit", new API.Unit());
        forms.setArguments(args);
        main.openFragment(forms, container, true);
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();

        awaitReplies();
        // Every dialog shown during the test, including each list's loading dialog, must be closed
        // even though its screen left first.
        for (Dialog loading : ShadowDialog.getShownDialogs()) {
            assertFalse(loading.isShowing());
        }
    }

    /** From the drawer's training item, opens the unit with this name and returns its forms screen. */
    private TrainmentListFormsFragment openUnit(String unit) {
        // Building the activity and logging in only on first use lets a test reopen units on the
        // same activity.
        if (main == null) {
            logInSeedUser();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        NavigationView nav = main.findViewById(R.id.activity_main_nav_view);
        nav.getMenu().performIdentifierAction(R.id.menu_trainment, 0);
        return pickUnit(unit);
    }

    /** Taps the unit on the units screen shown and returns its forms screen. */
    private TrainmentListFormsFragment pickUnit(String unit) {
        row(TrainmentListUnitsFragment.class, unit).performClick();
        return screen(TrainmentListFormsFragment.class);
    }

    /**
     * Asserts the module is still pending before opening it, so a pass seen later must come from
     * this run.
     */
    private void openModule(String unit, String formCod) {
        assertEquals(context().getString(R.string.pending), status(openUnit(unit), formCod));
        row(TrainmentListFormsFragment.class, formCod).performClick();
    }

    /** Waits for the video to end and accepts to start the questions. */
    private void startQuestions() {
        // ProgressDialog extends the framework AlertDialog, so it is excluded to skip a loading
        // dialog and wait for the question prompt.
        android.app.AlertDialog ask = until(() -> {
            android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
        });
        assertEquals(context().getString(R.string.fragment_trainment_message_start_questions),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the latest alert dialog keeps a later call from finding this prompt again once
        // it is answered.
        ShadowAlertDialog.reset();
        screen(TrainmentQuestionsFragment.class);
    }

    /** Waits, as await does, until the supplier gives a value, and returns it. */
    @SuppressWarnings("unchecked")
    private static <T> T until(Supplier<T> value) {
        // A lambda cannot assign a local variable, so the value is kept in a one-element array and
        // read back once await returns.
        Object[] found = new Object[1];
        await(() -> (found[0] = value.get()) != null);
        return (T) found[0];
    }

    /**
     * Choices are 1-based, so 1 to 3 map to alt1 to alt3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void answer(int... choices) {
        int[] ids = {R.id.fragment_trainment_button_alt1, R.id.fragment_trainment_button_alt2,
                R.id.fragment_trainment_button_alt3};
        View view = screen(TrainmentQuestionsFragment.class).getView();
        for (int i = 0; i < choices.length; i++) {
            // The question number must match the loop position, so each send has to move to the
            // next question before the next choice is made.
            assertEquals("" + (i + 1), ((TextView) view.findViewById(R.id.fragment_trainment_question_number)).getText().toString());
            view.findViewById(ids[choices[i] - 1]).performClick();
            view.findViewById(R.id.fragment_trainment_button_send).performClick();
        }
    }

    private AlertDialog awaitDialog(String message) {
        AlertDialog dialog = until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing androidx AlertDialog ends the wait, so a dismissed dialog or one of
            // another type keeps it polling.
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private JsonObject answerOf(String formId) {
        // Returns the first stored answer with this formId, or null if there is none.
        for (JsonElement e : server.state().getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (formId.equals(a.get("formId").getAsString())) {
                return a;
            }
        }
        return null;
    }

    private <F extends Fragment> F screen(Class<F> type) {
        return type.cast(until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(container);
            // A fragment without a view is not yet ready, so the wait continues until onCreateView
            // has run.
            return type.isInstance(f) && f.getView() != null ? f : null;
        }));
    }

    private String status(Fragment screen, String title) {
        return ((TextView) row(screen.getClass(), title).findViewById(R.id.fragment_trainment_list_row_status))
                .getText().toString();
    }

    private View row(Class<? extends Fragment> type, String title) {
        return until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(container);
            if (!type.isInstance(f) || f.getView() == null) {
                return null;
            }
            RecyclerView list = f.getView().findViewById(R.id.fragment_trainment_list_recycler);
            // RecyclerView creates its row views only during layout, so measuring and laying it
            // out inside the poll binds the rows before they are read; rows beyond the 2000-pixel
            // height are not created.
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(R.id.fragment_trainment_list_row_title);
                if (title.equals(text.getText().toString())) {
                    return row;
                }
            }
            // Null keeps until polling while the list is still loading or no row has that title.
            return null;
        });
    }
}
