/*
 * Drives the report screens end to end under Robolectric, with the test standing in for the
 * camera, gallery and mail applications. alert() connects the device and grants the camera and
 * storage permissions, then builds AlertActivity. answer() clicks a media button, checks the
 * action asked for, and feeds back a RESULT_OK carrying a URI. It returns whatever the report
 * screen starts next. send() opens StoryActivity with that intent, fills in the text and phone,
 * validates, and unwraps the chooser to reach the ACTION_SEND intent, so the tests chain alert,
 * answer and send in that order.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** Reports: the test is the host, answering the camera and gallery intents and reading the mail intent. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wi-Fi and both permissions are set before setup(), so they are already in place when the
     * activity is created and resumed in one go.
     */
    private AlertActivity alert() {
        TestDevice.connectWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AlertActivity.class).setup().get();
    }

    /** Clicks the button, answers the media intent with the URI, gives the screen started next. */
    private Intent answer(AlertActivity alert, int button, String action, Uri uri) {
        alert.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(alert).getNextStartedActivityForResult();
        // The media request is the one started for a result. The plain started-activity queue is
        // drained here so that, after receiveResult, the call below returns only what the result
        // itself triggered.
        shadowOf(alert).getNextStartedActivity();
        // A chooser wraps the real intent in EXTRA_INTENT, so it is unwrapped when present and the
        // action check sees the camera or pick action itself.
        Intent media = asked.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
        assertEquals(action, media.getAction());
        // The result is delivered for the intent exactly as it was started (the outer one), which
        // is how the shadow matches it to the pending request.
        shadowOf(alert).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Null when the screen refused the media and started nothing.
        return shadowOf(alert).getNextStartedActivity();
    }

    private Intent send(Intent story, String text, String phone) {
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, story).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText(text);
        ((EditText) activity.findViewById(R.id.editText_phone)).setText(phone);
        activity.findViewById(R.id.button_validate).performClick();
        // Validation starts a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    @Test
    public void photoTakenIsMailedWithTextAndPhone() {
        Uri photo = Uri.parse("content://media/external/images/media/7"); // as the camera application answers
        Intent mail = send(answer(alert(), R.id.button_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, photo), "Un arbre est tombé", "0123");
        // Text and phone are joined as text, a space, two line breaks, a space, then the phone
        // label, so "0123" yields exactly the string asserted here.
        assertEquals("Un arbre est tombé \n\n Téléphone : 0123", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storyWithoutMediaOrPhoneIsMailedAlone() {
        AlertActivity alert = alert();
        alert.findViewById(R.id.button_tell_story).performClick();
        // Telling a story starts StoryActivity directly, without a media round trip, so its intent
        // goes straight to send().
        Intent mail = send(shadowOf(alert).getNextStartedActivity(), "Texte seul", "");
        // With an empty phone the label is left out entirely, and with no media no stream is
        // attached.
        assertEquals("Texte seul", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theStoryScreenStaysOpenWhenTheUserComesBackToIt() {
        AlertActivity alert = alert();
        alert.findViewById(R.id.button_tell_story).performClick();
        ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class, shadowOf(alert).getNextStartedActivity()).setup();
        // A full pause, stop, restart and resume cycle, as when the user leaves the screen and
        // comes back.
        story.pause().stop().restart().start().resume();
        assertFalse(story.get().isFinishing());
    }

    @Test
    public void videoTooLargeOrUnreadableIsRefused() throws Exception {
        AlertActivity alert = alert();
        File big = folder.newFile("big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength gives the file 16 × 1024 × 1024 bytes (16 MiB) without writing content,
            // and the report screen refuses that size as too bulky.
            f.setLength(16L * 1024 * 1024);
        }
        // Null because nothing is started after a refused video.
        assertNull(answer(alert, R.id.button_record_video, MediaStore.ACTION_VIDEO_CAPTURE, Uri.fromFile(big)));
        assertEquals(alert.getString(R.string.toast__report__video_too_bulky), ShadowToast.getTextOfLatestToast());
        // Two unreadable sources: a file that was never created, and a content URI with nothing
        // behind it in the test environment.
        for (Uri unreadable : new Uri[]{Uri.fromFile(new File(folder.getRoot(), "gone.mp4")), Uri.parse("content://media/external/video/media/12")}) {
            // Cleared so the toast read next comes from this pass, not the previous one.
            ShadowToast.reset();
            assertNull(answer(alert, R.id.button_choose_video, Intent.ACTION_PICK, unreadable));
            assertEquals(alert.getString(R.string.toast__report__error_file), ShadowToast.getTextOfLatestToast());
        }
        // An empty file is accepted, and its URI string is passed on to StoryActivity as
        // EXTRA__MEDIA_URL.
        Uri small = Uri.fromFile(folder.newFile("small.mp4"));
        assertEquals(small.toString(), answer(alert, R.id.button_choose_video, Intent.ACTION_PICK, small).getStringExtra(StoryActivity.EXTRA__MEDIA_URL));
    }
}
