/*
 * Runs a volume-boost screen: four toggle buttons choose which audio streams to raise, and each
 * choice is kept in preferences under an ACTIVE_ key. A start button launches an animated chain
 * that ends in raising those streams. The chain grows imvRun1 for 2000 ms, then spins and fades in
 * imvRun2 for 2500 ms, then calls boosterMe, which raises each enabled stream to its maximum,
 * plays a bundled sound and runs a 2000 ms shrink-and-fade finale. The finale clears the boosting
 * guard and opens ResultBoostingActivity, about 6.5 s after the tap. Meanwhile two rings spin
 * without end from initView until onDestroyView cancels them.
 */
package com.pelnotra.lanrilor.bassbooster.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelnotra.lanrilor.bassbooster.animation.BaseCreative;
import com.pelnotra.lanrilor.bassbooster.animation.BaseObjectAnimator;
import com.pelnotra.lanrilor.bassbooster.screen.ResultBoostingActivity;
import com.pelnotra.lanrilor.bassbooster.utils.SharedPreferencesUtil;

import java.io.IOException;

public class BoosterFragment extends Fragment {
    /**
     * Filled by initView through name lookups and null until then; imvRun1 and imvRun2 are the two
     * layers of the boost animation, imvLineIn and imvLineOut the two rings.
     */
    private ImageView imvLineIn, imvLineOut, imvRun1, imvRun2, imvBoosterCenter, imvBoostStart;
    private ImageButton modePhone, modeMedia, modeAlarm, modeRing;
    private AudioManager audioManager;
    /**
     * baseCreative drives the endless rings, baseCreativeBoosted holds the current finale, and
     * baseCreativeBooster is prepared in onResume.
     */
    private BaseCreative baseCreativeBoosted, baseCreativeBooster, baseCreative;
    /**
     * Which streams a boost raises; each mirrors its ACTIVE_ preferences key and is true when that
     * key has never been written.
     */
    private boolean activePhone, activeMedia, activeAlarm, activeNoti;
    /**
     * Set when the start button launches a chain and cleared only when a finale ends, so a second
     * tap during the roughly 6.5 s chain just shows a toast.
     */
    private boolean boosting = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initAction and initData both use the views it looks up.
        // initData also sets audioManager, which raiseVolumes reads once the animations finish.
        View view = inflater.inflate(ModUtils.getIdLayout(getActivity(), "fragment_booster"), container, false);
        initView(view);
        initAction();
        initData();
        return view;
    }

    /**
     * Resolves the same layout that onCreateView inflates, found by name through ModUtils rather
     * than a generated id.
     */
    protected int getLayoutId() {
        return ModUtils.getIdLayout(getActivity(), "fragment_booster");
    }

    /**
     * Runs the same three set-up steps as onCreateView, in the same order, on a view that is
     * already inflated; the inflater and bundle are not read.
     */
    protected void setupContentView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        initView(view);
        initAction();
        initData();
    }

    public static BoosterFragment newInstance() {
        return new BoosterFragment();
    }

    /**
     * Restores the four toggles from preferences and draws each button to match: an enabled stream
     * shows the drawable whose name ends in 1, a disabled one the plain drawable.
     */
    public void initData() {
        activePhone = SharedPreferencesUtil.isTagEnable(getContext(), "ACTIVE_PHONE", true);
        activeMedia = SharedPreferencesUtil.isTagEnable(getContext(), "ACTIVE_MEDIA", true);
        activeAlarm = SharedPreferencesUtil.isTagEnable(getContext(), "ACTIVE_ALARM", true);
        activeNoti = SharedPreferencesUtil.isTagEnable(getContext(), "ACTIVE_NOTI", true);
        if (!activePhone) {
            modePhone.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_phone"));
        } else {
            modePhone.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_phone1"));
        }
        if (!activeMedia) {
            modeMedia.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_media"));
        } else {
            modeMedia.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_media1"));
        }
        if (!activeAlarm) {
            modeAlarm.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_alarm"));
        } else {
            modeAlarm.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_alarm1"));
        }
        if (!activeNoti) {
            modeRing.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_noti"));
        } else {
            modeRing.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_noti1"));
        }
        // Must be set before boosterMe runs, or raiseVolumes has no AudioManager to call.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Wires the four stream toggles and the start button. Each toggle flips its flag, swaps its
     * icon by the same naming rule as initData and writes the new value straight back, so the
     * choice survives a restart.
     */
    public void initAction() {
        modePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activePhone) {
                    modePhone.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_phone"));
                    activePhone = false;
                } else {
                    modePhone.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_phone1"));
                    activePhone = true;
                }
                SharedPreferencesUtil.setTagEnable(getContext(), "ACTIVE_PHONE", activePhone);
            }
        });
        modeMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeMedia) {
                    modeMedia.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_media"));
                    activeMedia = false;
                } else {
                    modeMedia.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_media1"));
                    activeMedia = true;
                }
                SharedPreferencesUtil.setTagEnable(getContext(), "ACTIVE_MEDIA", activeMedia);
            }
        });
        modeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeAlarm) {
                    modeAlarm.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_alarm"));
                    activeAlarm = false;
                } else {
                    modeAlarm.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_alarm1"));
                    activeAlarm = true;
                }
                SharedPreferencesUtil.setTagEnable(getContext(), "ACTIVE_ALARM", activeAlarm);
            }
        });
        modeRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeNoti) {
                    modeRing.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_noti"));
                    activeNoti = false;
                } else {
                    modeRing.setImageResource(ModUtils.getIdDrawable(getActivity(), "boost_noti1"));
                    activeNoti = true;
                }
                SharedPreferencesUtil.setTagEnable(getContext(), "ACTIVE_NOTI", activeNoti);
            }
        });
        imvBoosterCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Starts the boost chain: stage one grows imvRun1 from nothing to full size in 2000 ms,
        // its end starts stage two, and stage two's end calls boosterMe.
        imvBoostStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // boosting is set before any animation starts, so every later tap until the finale
                // ends falls through to the toast.
                if (!boosting) {
                    boosting = true;
                    imvRun1.setVisibility(View.VISIBLE);
                    BaseCreative baseCreativeGrow = new BaseCreative();
                    ObjectAnimator objectAnimatorRun1x = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_X, 0, 1);
                    ObjectAnimator objectAnimatorRun1y = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_Y, 0, 1);
                    baseCreativeGrow.addAnimator(objectAnimatorRun1x);
                    baseCreativeGrow.addAnimator(objectAnimatorRun1y);
                    baseCreativeGrow.setDuration(2000);
                    baseCreativeGrow.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.e("devlog", "onAnimationEnd!!1");
                            // Stage two turns imvRun2 by 1800 degrees, five full turns, while it
                            // fades in; both last 2500 ms, so the spin and the fade finish
                            // together.
                            imvRun2.setVisibility(View.VISIBLE);
                            BaseCreative baseCreativeBoosting = new BaseCreative();
                            ObjectAnimator objectAnimatorBoosting = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ROTATION, 0, 1800);
                            ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ALPHA, 0, 1);
                            objectAnimatorFadeIn.setDuration(2500);
                            objectAnimatorBoosting.setDuration(2500);
                            baseCreativeBoosting.addAnimator(objectAnimatorBoosting);
                            baseCreativeBoosting.addAnimator(objectAnimatorFadeIn);
                            baseCreativeBoosting.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    boosterMe();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            baseCreativeBoosting.startAnimationTogether();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The end listener is attached before the start, so the move to stage two
                    // cannot be missed.
                    baseCreativeGrow.startAnimationTogether();
                } else {
                    ModUtils.showToast(getContext(), "You are boosting...");
                }
            }
        });
    }

    /**
     * Builds the same 2000 ms grow stage the start button uses and keeps it in
     * baseCreativeBooster; this method itself does not start it.
     */
    @Override
    public void onResume() {
        super.onResume();
        baseCreativeBooster = new BaseCreative();
        ObjectAnimator objectAnimatorRun1x = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_X, 0, 1);
        ObjectAnimator objectAnimatorRun1y = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_Y, 0, 1);
        baseCreativeBooster.addAnimator(objectAnimatorRun1x);
        baseCreativeBooster.addAnimator(objectAnimatorRun1y);
        baseCreativeBooster.setDuration(2000);
        baseCreativeBooster.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("baseCreativeBooster", "onAnimationEnd");
                // This stage two is set up with the rotation alone, and its end also leads to
                // boosterMe.
                imvRun2.setVisibility(View.VISIBLE);
                BaseCreative baseCreativeBoosting = new BaseCreative();
                ObjectAnimator objectAnimatorBoosting = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ROTATION, 0, 1800);
                ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ALPHA, 0, 1);
                objectAnimatorFadeIn.setDuration(1000);
                objectAnimatorBoosting.setDuration(2500);
                baseCreativeBoosting.addAnimator(objectAnimatorBoosting);
                baseCreativeBoosting.startAnimationTogether();
                baseCreativeBoosting.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boosterMe();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                baseCreativeBoosting.startAnimationTogether();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rings spin forever: they stop with their view, and onCreateView starts them anew.
        baseCreative.cancel();
    }

    /**
     * Finds every view by its resource name, then starts the background rings and builds the first
     * finale. The views must be assigned before any animator is made, because
     * ObjectAnimator.ofFloat binds to the object it is handed.
     */
    public void initView(View view) {
        imvLineIn = view.findViewById(ModUtils.findViewId(getActivity(), "line_in"));
        imvLineOut = view.findViewById(ModUtils.findViewId(getActivity(), "line_out"));
        imvRun1 = view.findViewById(ModUtils.findViewId(getActivity(), "imv_run1"));
        imvRun2 = view.findViewById(ModUtils.findViewId(getActivity(), "imnv_run2"));
        modePhone = view.findViewById(ModUtils.findViewId(getActivity(), "mode_phone"));
        modeMedia = view.findViewById(ModUtils.findViewId(getActivity(), "mode_media"));
        modeAlarm = view.findViewById(ModUtils.findViewId(getActivity(), "mode_alarm"));
        modeRing = view.findViewById(ModUtils.findViewId(getActivity(), "mode_ring"));
        imvBoosterCenter = view.findViewById(ModUtils.findViewId(getActivity(), "imv_booster_center"));
        imvBoostStart = view.findViewById(ModUtils.findViewId(getActivity(), "imv_booster_start"));
        baseCreative = new BaseCreative();
        // The inner ring turns clockwise once every 2000 ms and the outer ring counter-clockwise
        // once every 4000 ms, so the outer ring moves at half the speed. Both use a linear
        // interpolator, so the speed stays even across each repeat.
        ObjectAnimator objectAnimatorIn = ObjectAnimator.ofFloat(imvLineIn, BaseObjectAnimator.ROTATION, 0, 360);
        objectAnimatorIn.setDuration(2000);
        objectAnimatorIn.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimatorOut = ObjectAnimator.ofFloat(imvLineOut, BaseObjectAnimator.ROTATION, 0, -360);
        objectAnimatorOut.setDuration(4000);
        objectAnimatorOut.setInterpolator(new LinearInterpolator());
        baseCreative.addAnimator(objectAnimatorIn);
        baseCreative.addAnimator(objectAnimatorOut);
        baseCreative.setRepeatCountAll(ValueAnimator.INFINITE);
        baseCreative.setRepeatModeAll(-1);
        baseCreative.startAnimationTogether();

        //anim booster
        ObjectAnimator objectAnimatorRun1xd = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_X, 1, 0);
        ObjectAnimator objectAnimatorRun1yd = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_Y, 1, 0);
        ObjectAnimator objectAnimatorBoosted = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ALPHA, 1, 0);
        // All three finale parts last 2000 ms, so imvRun1 finishes shrinking at the moment imvRun2
        // finishes fading out, undoing both grow stages at once.
        objectAnimatorRun1xd.setDuration(2000);
        objectAnimatorRun1yd.setDuration(2000);
        objectAnimatorBoosted.setDuration(2000);
        // Shrink-and-fade finale. playFinale replaces this instance with a new one each time a boost
        // finishes.
        baseCreativeBoosted = new BaseCreative();
        baseCreativeBoosted.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Clears boosting first so the start button works again, opens the result screen, then
            // records mode_my under MODE_SAVED; a failure while writing that value is only logged.
            @Override
            public void onAnimationEnd(Animator animation) {
                boosting = false;
                startActivity(new Intent(getActivity(), ResultBoostingActivity.class));
                try {
                    SharedPreferencesUtil.setTagValueStr(getContext(), "MODE_SAVED", "mode_my");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        baseCreativeBoosted.addAnimator(objectAnimatorRun1xd);
        baseCreativeBoosted.addAnimator(objectAnimatorRun1yd);
        baseCreativeBoosted.addAnimator(objectAnimatorBoosted);
    }

    /**
     * Last step of the chain. Volumes go up before the sound starts, so the sound begins after the
     * levels have changed. The finale then runs while the sound plays, because starting the player
     * does not wait for playback to finish.
     */
    public void boosterMe() {
        // The chain outlives the screen: once its activity is gone there is nothing to show.
        if (getActivity() == null) {
            return;
        }
        raiseVolumes();
        playBooster();
        playFinale();
    }

    /**
     * Reads the four flags as they stand at this moment, so a toggle tapped while the animation
     * was running still counts.
     */
    public void raiseVolumes() {
        Log.e("boosterfragment", "boosterMe");
        // Each enabled stream goes to its own maximum index.
        try {
            // Each stream has its own try block, so if the system refuses one change the others
            // still go through. The index passed is whatever getStreamMaxVolume reports for that
            // stream, and flag 0 asks for no volume panel and no feedback sound.
            if (activeMedia) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (activeAlarm) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (activeNoti) {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The phone toggle drives the in-call voice stream.
            if (activePhone) {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh finale on every run and stores it in baseCreativeBoosted, replacing the one
     * from initView or an earlier boost. The listener is added before the animators and before the
     * start.
     */
    public void playFinale() {
        baseCreativeBoosted = new BaseCreative();
        baseCreativeBoosted.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // boosting is cleared before the activity check, so the guard is not left set even
                // when the screen is gone. startActivity needs the fragment to be attached, hence
                // the early return.
                boosting = false;
                if (getActivity() == null) {
                    return;
                }
                startActivity(new Intent(getActivity(), ResultBoostingActivity.class));
                try {
                    SharedPreferencesUtil.setTagValueStr(getContext(), "MODE_SAVED", "mode_my");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Same shrink-and-fade as in initView: the three parts each last 2000 ms and start
        // together.
        ObjectAnimator objectAnimatorRun1xd = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_X, 1, 0);
        ObjectAnimator objectAnimatorRun1yd = ObjectAnimator.ofFloat(imvRun1, BaseObjectAnimator.SCALE_Y, 1, 0);
        ObjectAnimator objectAnimatorBoosted = ObjectAnimator.ofFloat(imvRun2, BaseObjectAnimator.ALPHA, 1, 0);
        objectAnimatorRun1xd.setDuration(2000);
        objectAnimatorRun1yd.setDuration(2000);
        objectAnimatorBoosted.setDuration(2000);
        baseCreativeBoosted.addAnimator(objectAnimatorRun1xd);
        baseCreativeBoosted.addAnimator(objectAnimatorRun1yd);
        baseCreativeBoosted.addAnimator(objectAnimatorBoosted);
        baseCreativeBoosted.startAnimationTogether();
    }

    /**
     * Plays the bundled ringtone.mp3 once through a new MediaPlayer. openFd only works for an
     * asset stored uncompressed in the package. If it or prepare throws an IOException, the sound
     * is skipped and boosterMe still goes on to the finale.
     */
    public void playBooster() {
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd("ringtone.mp3");
            MediaPlayer player = new MediaPlayer();
            // The offset and length mark where the asset sits inside the package file, so the
            // player reads only that slice; the descriptor can be closed once setDataSource has
            // returned.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare blocks until the player is ready, which is why start can follow right away.
            player.prepare();
            // The player is released once the sound has played.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
