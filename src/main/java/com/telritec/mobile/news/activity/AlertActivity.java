/*
 * Offers five ways to start a reader report: take a photo, record a video, pick a photo, pick a
 * video, or write text only. Each media button first checks runtime permissions: camera plus
 * storage for capture, storage alone for picking. It then either launches the MediaHelper intent
 * or requests the permissions under the same request code, so onRequestPermissionsResult can
 * resume the action once granted. The captured or picked item returns in onActivityResult, where
 * videos are also checked against a size limit on disk. Its URI then goes to StoryActivity as
 * "extra.media_url". Each tap also sends a GA event and a Xiti page hit.
 */
package com.telritec.mobile.news.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.EmailHelper;
import com.telritec.mobile.common.helper.MediaHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import java.io.File;

public class AlertActivity extends AbstractBaseActivity {

    public static String TAG = AlertActivity.class.getSimpleName();

    /**
     * Size in megabytes. onActivityResult turns it into a byte limit, 15 × 1024 × 1024 =
     * 15,728,640. The same raw 15 is passed as is to the MediaHelper video calls.
     */
    private static final int VIDEO_MAX_SIZE = 15;

    /**
     * Each code serves both as the permission request code and as the media activity request code,
     * so both callbacks switch on the same values.
     */
    private final static int REQUEST_CODE__TAKE_PICTURE   = 1;
    private final static int REQUEST_CODE__RECORD_VIDEO   = 2;
    private final static int REQUEST_CODE__CHOOSE_PICTURE = 3;
    private final static int REQUEST_CODE__CHOOSE_VIDEO   = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_alert, false);
        // Inserted at index 0 so it comes before the drawer layout's existing children.
        mDrawerLayout.addView(mainView, 0);

        Button buttonTakePhoto   = (Button) findViewById(R.id.button_take_photo);
        Button buttonRecordVideo = (Button) findViewById(R.id.button_record_video);
        Button buttonChoosePhoto = (Button) findViewById(R.id.button_choose_photo);
        Button buttonChooseVideo = (Button) findViewById(R.id.button_choose_video);
        Button buttonTellStory   = (Button) findViewById(R.id.button_tell_story);

        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_alertActivity));
        displayActionBarDrawerToggleIcon();

        buttonTakePhoto.setOnClickListener(new OnTakePictureClickListener());
        buttonRecordVideo.setOnClickListener(new OnRecordVideoClickListener());
        buttonChoosePhoto.setOnClickListener(new OnChoosePictureClickListener());
        buttonChooseVideo.setOnClickListener(new OnChooseVideoClickListener());
        buttonTellStory.setOnClickListener(new OnTellStoryClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored with no message.
        if (RESULT_OK == resultCode) {
            // Built before the switch, but started only on the success paths.
            Intent intentStoryActivity = new Intent(this, StoryActivity.class);

            switch (requestCode) {
                case REQUEST_CODE__RECORD_VIDEO:
                case REQUEST_CODE__CHOOSE_VIDEO:
                    if (data == null || data.getData() == null) {
                        Toast.makeText(this, getString(R.string.toast__report__error_file), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Uri    uri    = data.getData();
                        // The path is resolved only to check the file on disk. The original URI,
                        // not this path, is what StoryActivity receives.
                        String strURI = EmailHelper.getRealPathFromURI(this, data.getData());

                        if (strURI != null) {
                            File f = new File(strURI);

                            if (f.exists()) {
                                // La taille max autorisée pour une vidéo est de 15MB
                                if (f.length() > VIDEO_MAX_SIZE * 1024L * 1024L) {
                                    Toast.makeText(this, getString(R.string.toast__report__video_too_bulky), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    intentStoryActivity.putExtra("extra.media_url", uri.toString());
                                    startActivity(intentStoryActivity);
                                }
                            }
                            else {
                                Toast.makeText(this, getString(R.string.toast__report__error_file), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, getString(R.string.toast__report__error_file), Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                case REQUEST_CODE__TAKE_PICTURE:
                case REQUEST_CODE__CHOOSE_PICTURE:
                    if (data == null || data.getData() == null) {
                        Toast.makeText(this, getString(R.string.toast__report__error_file), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Pictures skip the path and size checks and go straight to StoryActivity
                        // with their URI.
                        intentStoryActivity.putExtra("extra.media_url", data.getData().toString());
                        startActivity(intentStoryActivity);
                    }

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handle result for all the Alert Buttons

        switch (requestCode) {
            case REQUEST_CODE__TAKE_PICTURE:
                // Expects exactly two results in the order requested by the click listeners,
                // camera then storage. An empty array from an interrupted request falls through to
                // the toast.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startTakePictureActivity();
                }
                else {
                    Toast.makeText(this, R.string.toast__camera___permission, Toast.LENGTH_LONG).show();
                }

                break;
            case REQUEST_CODE__RECORD_VIDEO:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startRecordVideoActivity();
                }
                else {
                    Toast.makeText(this, R.string.toast__camera___permission, Toast.LENGTH_LONG).show();
                }

                break;
            case REQUEST_CODE__CHOOSE_PICTURE:
                // The pick actions request storage alone, so exactly one granted result is
                // required.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChoosePictureActivity();
                }
                else {
                    Toast.makeText(this, R.string.toast__storage___permission, Toast.LENGTH_LONG).show();
                }

                break;
            case REQUEST_CODE__CHOOSE_VIDEO:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChooseVideoActivity();
                }
                else {
                    Toast.makeText(this, R.string.toast__storage___permission, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Codes not handled here go to the base activity's handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        return MenuManager.MenuContext.ALERT;
    }

    private void startTakePictureActivity() {
        MediaHelper.takePicture(this, REQUEST_CODE__TAKE_PICTURE, null);
    }

    private void startRecordVideoActivity() {
        MediaHelper.recordVideo(this, REQUEST_CODE__RECORD_VIDEO, VIDEO_MAX_SIZE);
    }

    private void startChoosePictureActivity() {
        MediaHelper.choosePicture(this, "Reportage", REQUEST_CODE__CHOOSE_PICTURE);
    }

    private void startChooseVideoActivity() {
        MediaHelper.chooseVideo(this, "Reportage", REQUEST_CODE__CHOOSE_VIDEO, VIDEO_MAX_SIZE);
    }

    private class OnTakePictureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // If either permission is missing, both are requested together. This matches the
            // two-result check in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // Demande les permissions
                ActivityCompat.requestPermissions(AlertActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE__TAKE_PICTURE);
            }
            else {
                startTakePictureActivity();
            }

            // Tracking GA
            AnalyticsManager.sendGAEvent(view.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_alertePrendrePhoto), getString(R.string.analytics_event_home_alertePrendrePhoto));
            AnalyticsManager.trackXitiPage(view.getContext(), getString(R.string.analytics_event_home_alertePrendrePhoto));
        }
    }

    private class OnRecordVideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The same test written the other way round: recording starts only when both
            // permissions are already granted.
            if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                startRecordVideoActivity();
            }
            else {
                // Demande les permissions
                ActivityCompat.requestPermissions(AlertActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE__RECORD_VIDEO);
            }

            // Tracking GA
            AnalyticsManager.sendGAEvent(view.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_alertePrendreVideo), getString(R.string.analytics_event_home_alertePrendreVideo));
            AnalyticsManager.trackXitiPage(view.getContext(), getString(R.string.analytics_event_home_alertePrendreVideo));
        }
    }

    private class OnChoosePictureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Picking a photo needs only external storage, which gives the single-result case in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Demande les permissions
                ActivityCompat.requestPermissions(AlertActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE__CHOOSE_PICTURE);
            }
            else {
                startChoosePictureActivity();
            }

            // Tracking GA
            AnalyticsManager.sendGAEvent(view.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_alerteChoisirPhoto), getString(R.string.analytics_event_home_alerteChoisirPhoto));
            AnalyticsManager.trackXitiPage(view.getContext(), getString(R.string.analytics_event_home_alerteChoisirPhoto));
        }
    }

    private class OnChooseVideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Picking a video also needs only external storage. The size limit is enforced later
            // in onActivityResult.
            if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Demande les permissions
                ActivityCompat.requestPermissions(AlertActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE__CHOOSE_VIDEO);
            }
            else {
                startChooseVideoActivity();
            }

            // Tracking GA
            AnalyticsManager.sendGAEvent(view.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_alerteChoisirVideo), getString(R.string.analytics_event_home_alerteChoisirVideo));
            AnalyticsManager.trackXitiPage(view.getContext(), getString(R.string.analytics_event_home_alerteChoisirVideo));
        }
    }

    private class OnTellStoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Needs no permission. StoryActivity starts without a media extra, so the report is
            // text only.
            startActivity(new Intent(AlertActivity.this, StoryActivity.class));

            // Tracking GA
            AnalyticsManager.sendGAEvent(view.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_alerteRediger), getString(R.string.analytics_event_home_alerteRediger));
            AnalyticsManager.trackXitiPage(view.getContext(), getString(R.string.analytics_event_home_alerteRediger));
        }
    }
}
