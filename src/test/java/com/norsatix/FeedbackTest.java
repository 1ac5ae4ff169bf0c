/*
 * Opens FeedbackActivity for a placed order and checks its question form and the answers it saves.
 * Each test places an order with Orders, sets its status through OrderApi, logs in and builds the
 * screen with the order id in the value extra. The find helper collects the rating bars or text
 * fields from the rows of the questions layout, and saved answers are read back from
 * OrderApi.feedback. dropOrders removes orders 9300 to 9399 after each test, which covers both
 * order ids used here.
 */
package com.norsatix;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsatix.stub.OrderApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feedback screen as a feedback notification or push opens it (extra "value", the order id):
 * the questions of the stand-in, a rating and a text for each, saved with SaveCustomerFeedback.
 */
public class FeedbackTest extends AppTest {

    @After
    public void dropOrders() {
        Orders.remove(9300, 9399);
    }

    @Test
    public void feedbackAsksEveryQuestionAndSavesTheAnswersOfTheOrder() throws Exception {
        JSONObject order = Orders.place(9301, Orders.CUSTOMER, 6, 1);
        OrderApi.setStatus(order, 1, null);
        Orders.login(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("value", 9301);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        LinearLayout questions = (LinearLayout) screen.findViewById(R.id.linearlayout);
        // Questions arrive asynchronously, so the test waits for one rating row and one text row;
        // the first child is the numbered label of the first question.
        idleUntil(() -> find(questions, RatingBar.class).size() == 1 && find(questions, EditText.class).size() == 1);
        assertEquals("1 How was the food:", ((TextView) questions.getChildAt(0)).getText().toString());

        screen.findViewById(R.id.btnFeedback).performClick();
        // Validation checks the rating first and the text second, and the screen stays open while
        // either is missing.
        assertEquals("Select Rating", ShadowToast.getTextOfLatestToast());
        find(questions, RatingBar.class).get(0).setRating(4);
        screen.findViewById(R.id.btnFeedback).performClick();
        assertEquals("Enter Feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        find(questions, EditText.class).get(0).setText("Hot and on time");
        screen.findViewById(R.id.btnFeedback).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("Thanks for your Feedback", ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        for (JSONObject answer : OrderApi.feedback) {
            if (answer.optInt("OrderId") == 9301) {
                saved.add(answer.getString("FrontEndCustomerId") + ":" + answer.getString("FeedbackQuestionId")
                        + "=" + answer.getString("Answer"));
            }
        }
        // Each answer is saved as its own record for customer 1: the rating 4 becomes "4.0" under
        // question 1 and the text goes under question 2.
        assertEquals("[1:1=4.0, 1:2=Hot and on time]", saved.toString());
    }

    @Test
    public void feedbackClosedWhileTheAnswersAreSavedIsSavedAllTheSame() throws Exception {
        JSONObject order = Orders.place(9311, Orders.CUSTOMER, 6, 1);
        OrderApi.setStatus(order, 1, null);
        Orders.login(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("value", 9311);
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        LinearLayout questions = (LinearLayout) screen.get().findViewById(R.id.linearlayout);
        idleUntil(() -> find(questions, RatingBar.class).size() == 1);
        find(questions, RatingBar.class).get(0).setRating(5);
        find(questions, EditText.class).get(0).setText("Fine");
        screen.get().findViewById(R.id.btnFeedback).performClick();
        // The activity is torn down right after the save click, before the request finishes, and
        // the answers must still reach the server.
        screen.pause().stop().destroy();
        idleUntilQuiet();
        assertTrue(OrderApi.feedback.stream().anyMatch(a -> a.optInt("OrderId") == 9311));
    }

    /**
     * Looks only one level deep: LinearLayout children of the questions layout, and views of the
     * given type directly inside them, so the label TextViews are skipped.
     */
    private static <T> List<T> find(LinearLayout questions, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) questions.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (type.isInstance(row.getChildAt(j))) {
                        found.add(type.cast(row.getChildAt(j)));
                    }
                }
            }
        }
        return found;
    }
}
