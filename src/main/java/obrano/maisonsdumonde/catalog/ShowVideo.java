/*
 * Plays one video from the movie_link intent extra in a window without a title, showing a loading
 * label until the player is prepared. The view is sized to the screen width minus 60 pixels at a
 * fixed 16:9 ratio and resized with swapped screen dimensions when the orientation changes. A
 * playback error hides the label and shows a dialog whose button closes the activity.
 */
package obrano.maisonsdumonde.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.utils.CustomVideoView;

public class ShowVideo extends Activity {

    String movie_link = "";
    CustomVideoView videoView;
    TextView charging_video;
    /**
     * Orientation last used for sizing; onConfigurationChanged compares against it to decide
     * whether to swap width and height.
     */
    int orientation;
    int screen_width;
    int screen_height;
    static float video_ratio = 1.7777778f; // (hotspots videos are 16:9 ratio video)
    /**
     * Static; built only on a playback error and set back to null in onDestroy.
     */
    public static AlertDialog.Builder builderW;
    float screen_ratio;
    MediaController mc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.video_hotspot);
        // Fills the width and wraps the height, so the window is as tall as its content.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        orientation = getResources().getConfiguration().orientation;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        screen_ratio = (float) screen_width / screen_height;

        Bundle extras = this.getIntent().getExtras();

        // Precondition: the launching intent must carry extras that include movie_link.
        movie_link = extras.getString("movie_link");

        videoView = (CustomVideoView) findViewById(R.id.video_view);
        charging_video = (TextView) findViewById(R.id.charging_video);

        mc = new MediaController(this, true);
        mc.setPadding(0, 0, 0, 15);
        mc.setAnchorView(videoView);

        videoView.setMediaController(mc);

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Removes the view's background and hides the loading label once playback can
                // begin.
                videoView.setBackgroundDrawable(null);
                charging_video.setVisibility(View.GONE);
            }
        });

        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                charging_video.setVisibility(View.GONE);

                builderW = new AlertDialog.Builder(ShowVideo.this);
                builderW.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                builderW.setMessage(getResources().getString(R.string.error_play_movie)).create().show();
                // Returning true marks the error as handled, so the player does not go on to call
                // a completion listener.
                return true;
            }
        });

        // Loading message, hidden once the video is prepared
        charging_video.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(movie_link);
        videoView.setVideoURI(uri);

        // Example: a 1080-pixel-wide screen gives width 1020 and height ceil(1020 / 1.7777778) =
        // 574.
        int height_calculated = (int) Math.ceil((float) (screen_width - 60) / video_ratio);
        videoView.resizeVideo(screen_width - 60, height_calculated);
        videoView.requestFocus();
        // Called before preparation ends, so VideoView records the request and starts playback
        // once the URI is prepared.
        videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mc.hide();

        // The orientation of the screen changes: We need to invert width and height of the screen
        if (newConfig.orientation != orientation) {
            int aux = screen_width;
            screen_width = screen_height;
            screen_height = aux;
            orientation = newConfig.orientation;
        }

        // Example: portrait 1080x1920 turning landscape gives width 1860 and height ceil(1860 /
        // 1.7777778) = 1047.
        int height_calculated = (int) Math.ceil((float) (screen_width - 60) / video_ratio);
        videoView.resizeVideo(screen_width - 60, height_calculated);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // stop video playback completely on exit
        videoView.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static builder, which holds this activity as its context, so it no longer
        // refers to the destroyed activity.
        builderW = null;
    }

}
