/*
 * Tests commenting on an article through the ArticleScreens steps. A signed-in user posts a
 * comment, which CommentsActivity then lists. An empty comment is not sent and does not close the
 * screen. Once signed out, the add-comment button leads to AuthenticationActivity. Each test signs
 * in through SSOManager.login, and logout() signs out after every test so no session carries into
 * the next one.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.manager.SSOManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

public class CommentsActivityTest extends ArticleScreens {

    private static final String TITLE = "Trafic perturbé sur l'autoroute";

    @After
    public void logout() {
        SSOManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks add-comment on the current page and checks that the started intent targets
     * AddCommentActivity before building that screen.
     */
    private static AddCommentActivity addCommentFrom(ArticlesNewsActivity detail) {
        page(detail).findViewById(R.id.button_add_comment).performClick();
        Intent intent = nextStarted(detail);
        assertEquals(AddCommentActivity.class.getName(), intent.getComponent().getClassName());
        return start(AddCommentActivity.class, intent);
    }

    @Test
    public void aCommentPostedBySignedInUserIsListed() {
        assertEquals(SSOResult.Status.SUCCESS, SSOManager.login(RuntimeEnvironment.getApplication(), "demo@example.org", "demo1234", null).getStatus());
        // A random suffix makes the text unique, so the later check finds this run's comment and
        // not one posted before on the same server.
        String comment = "Bravo " + UUID.randomUUID();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AddCommentActivity add = addCommentFrom(openFromList(home, TITLE));
        ((EditText) add.findViewById(R.id.editText)).setText(comment);
        add.findViewById(R.id.button).performClick();
        // Waits for the add screen to finish, which it does once the comment has been posted.
        idleUntil(add::isFinishing);
        assertTrue(add.isFinishing());

        // The article is opened anew from the home list, so its page is built after the comment
        // exists.
        ArticlesNewsActivity detail = openFromList(home, TITLE);
        View page = page(detail);
        // Waits for the show-comments button to become visible before clicking it.
        idleUntil(() -> page.findViewById(R.id.button_show_comments).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.button_show_comments).performClick();
        CommentsActivity comments = start(CommentsActivity.class, nextStarted(detail));
        assertShown(comments, comment);
    }

    @Test
    public void anEmptyCommentIsNotSentAndSignedOutUserIsSentToSignIn() {
        assertEquals(SSOResult.Status.SUCCESS, SSOManager.login(RuntimeEnvironment.getApplication(), "demo@example.org", "demo1234", null).getStatus());
        ArticlesNewsActivity detail = openFromList(Robolectric.buildActivity(HomeActivity.class).setup().get(), TITLE);
        AddCommentActivity add = addCommentFrom(detail);
        add.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        // No loader exists under id 1, so no send was started for the empty text.
        assertNull(add.getSupportLoaderManager().getLoader(1));

        // Signed out in the middle of the test, so the same page's add button now leads to
        // sign-in.
        logout();
        page(detail).findViewById(R.id.button_add_comment).performClick();
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }
}
