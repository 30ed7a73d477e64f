/*
 * Streams a training form's video and leads from it either to the quiz or straight to completion.
 * onCreateView shows a non-cancellable loading dialog, builds an ExoPlayer for form.videoLink and
 * starts playback; the listener closes the dialog once the player is ready or has failed. When
 * playback ends, a form with questions gets a prompt that opens TrainmentQuestionsFragment with
 * the same arguments. A form without questions is posted as answered with score 100, and the unit
 * list is opened. onCreate lets the screen rotate with the sensor, and onDestroyView frees the
 * dialog and the player.
 */
package br.com.brasanex.fragment.trainment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.ArrayList;

public class TrainmentVideoFragment extends Fragment {

    /**
     * The view, player and dialog are created in onCreateView and used by the player listener.
     */
    PlayerView exoPlayerView;
    SimpleExoPlayer exoPlayer;
    ProgressDialog progressBar;
    private BaseActivity activity;

    // The player and its loading dialog are made with the view, so they go with it, also when
    // another screen is opened over this one.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar.dismiss();
        // After release the player cannot be used again; stopping first ends any network loading.
        exoPlayer.stop();
        exoPlayer.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; the orientation request applies to the whole activity
        // and is not reset here.
        activity = (BaseActivity) getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trainment_video, container, false);

        // Neither back nor an outside touch cancels it, so the user waits until the player is
        // READY or reports an error.
        progressBar = new ProgressDialog(activity);
        progressBar.setMessage(getString(R.string.loading));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);
        progressBar.show();
        // Final so the listener below can read it when playback ends.
        final API.Form form = getArguments().getParcelable("form");
        exoPlayerView = (PlayerView) view.findViewById(R.id.exo_player_view);
        try {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive selection picks among video tracks by the bandwidth the meter measures.
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);


            exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);
            Uri videoURI = Uri.parse(form.videoLink);

            // The string is the HTTP user agent; ExtractorMediaSource plays a single progressive
            // file, not an adaptive stream.
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoURI);


            exoPlayerView.setPlayer(exoPlayer);

            exoPlayer.prepare(mediaSource);
            // Playback starts by itself as soon as enough media is buffered.
            exoPlayer.setPlayWhenReady(true);
            // Only state changes and errors are acted on; the other callbacks are empty.
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // playbackState is one of the Player.STATE_* values; every change is logged.
                    Log.e("PALYER", "onPlayerStateChanged: :" + playbackState);
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_ENDED:
                            // The quiz is skipped entirely when the form has no questions.
                            if (form.questions_quantity > 0) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                alertDialog.setMessage(activity.getResources().getString(R.string.fragment_trainment_message_start_questions))
                                        .setPositiveButton(activity.getResources().getString(R.string.lets_go), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                Fragment fragment = new TrainmentQuestionsFragment();
                                                // Passes on this fragment's bundle, so the quiz
                                                // receives the same "form" and "unit".
                                                fragment.setArguments(getArguments());
                                                activity.openFragment(fragment, getId(), false);
                                            }
                                        });

                                alertDialog.show();
                            } else {
                                API.Answer answer = new API.Answer();
                                // With nothing to ask, watching to the end counts as full marks
                                // with an empty answer list.
                                answer.score = 100;
                                answer.formId = form.id;
                                answer.prestadorId = App.getCurrentUser().id;
                                answer.answers = new ArrayList<String>();
                                API.setAnswers(answer, new API.APIVoidCallback() {
                                    @Override
                                    public void onResult() {
                                        // The reply can come after the user has left this screen;
                                        // openFragment and getId need the fragment attached.
                                        if (!isAdded())
                                            return;
                                        Fragment fragment = new TrainmentListUnitsFragment();
                                        activity.openFragment(fragment, getId(), false);
                                    }

                                    @Override
                                    public void onError(APIException e) {
                                        // On failure the user stays on the finished video, and the
                                        // post is not retried.
                                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_READY:
                            // READY means enough media is buffered to play, so the loading dialog
                            // is closed.
                            progressBar.dismiss();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Without this, the non-cancellable dialog would stay over the screen after a
                    // failed load.
                    progressBar.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }


            });
        } catch (Exception e) {
            // A setup failure leaves the view without a working player; the dialog is closed so
            // the screen can still be used.
            Log.e("TrainmentVideoFragment", "exoplayer error" + e.toString());
            progressBar.dismiss();
        }

        return view;
    }
}
