/*
 * Tests the equalizer activity. Each test starts the program on a temporary music folder, taps
 * Alpha, opens the equalizer from the drawer and selects one tab. It then drives that tab's page
 * through switches, seek bars, round knobs, popups and dialogs. Results are read back from the
 * BASS classes: fx finds an effect class's static FxHolder and asks BASS for that FX's parameters,
 * and attribute reads BASS's static channels map by reflection. Before each test the settings
 * holder's cached settings are cleared, and after each test the app's singletons are reset. The
 * static helpers are shared with AudioEditorTest; the private ones use the equalizer field, so
 * openEqualizer must run first.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilor.bassbooster.model.player.effects.AutoWahEffect;
import com.lanrilor.bassbooster.model.player.effects.BalanceEffect;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;
import com.lanrilor.bassbooster.model.player.effects.BassPhaser;
import com.lanrilor.bassbooster.model.player.effects.BassReverb;
import com.lanrilor.bassbooster.model.player.effects.BassRotate;
import com.lanrilor.bassbooster.model.player.effects.BassTempo;
import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;
import com.lanrilor.bassbooster.model.player.effects.BassVolumeController;
import com.lanrilor.bassbooster.model.player.effects.ChorusEffect;
import com.lanrilor.bassbooster.model.player.effects.CompressorEffect;
import com.lanrilor.bassbooster.model.player.effects.DistortionEffect;
import com.lanrilor.bassbooster.model.player.effects.EchoEffect;
import com.lanrilor.bassbooster.model.player.effects.FxHolder;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.view.SeekBar;
import com.pelnotra.lanrilor.bassbooster.screen.ResultBoostingActivity;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The equalizer screen's jobs, from the drawer of the started program with a song playing; the
 * engine stand-in's FX parameters are read back after each change.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    /**
     * A fresh temporary folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openEqualizer; the controller is kept so a test can drive the activity through pause,
     * stop and destroy.
     */
    private ActivityEqualizer equalizer;
    private ActivityController<ActivityEqualizer> controller;

    @Before
    public void newProcess() throws Exception {
        // Each test is a fresh start of the app: the settings holder reads the new app's files.
        field(EqualizerDataHelper.class, "settings").set(EqualizerDataHelper.getInstance(), null);
    }

    /** The app's singletons outlive each test: drop them so that the next test starts afresh. */
    @After
    public void quit() throws Exception {
        NowPlayingTest.reset();
    }

    /** Starts the program, plays the first song and opens the equalizer from the drawer on a tab. */
    private ActivityEqualizer openEqualizer(int tab) throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        // Tapping Alpha starts playback, which the effect checks read back from.
        tap(shown(main, "Alpha"), "Alpha");
        settle(main);
        main.openDrawer();
        main.findViewById(R.id.slidingmenu_equalizer).performClick();
        // The drawer click only recorded the intent; the equalizer is built from it and made
        // visible so its views get sizes for touches.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().visible();
        equalizer = controller.get();
        ((TabLayout) equalizer.findViewById(R.id.equalizer_tab_layout)).getTabAt(tab).select();
        settle(equalizer);
        return equalizer;
    }

    private View page(int index) {
        // The tab's fragment view, searched for that page's controls.
        return equalizer.getFragment(index).getView();
    }

    @Test
    public void bandsAndTheirSwitch() throws Exception {
        openEqualizer(1);
        // While the equalizer switch is off, no peak EQ FX is on the channel, so fx returns null.
        assertNull(fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()));
        page(1).findViewById(R.id.equalizer_box).performClick();
        ViewGroup bands = page(1).findViewById(R.id.equalizer_seek_group);
        // The test relies on band n's seek bar being child 2n of the group: child 6 is band 3, and
        // child 18 further on is band 9.
        View band3 = bands.getChildAt(6).findViewById(R.id.equalizer_item_seek);
        // A tap one pixel below the top padding sets the vertical bar near its top, giving a gain
        // above 12.
        touch(band3, band3.getWidth() / 2f, band3.getPaddingTop() + 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        BASS_FX.BASS_BFX_PEAKEQ band = fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ());
        // The parameters read back are band 3's, the band the tap just changed.
        assertEquals(3, band.lBand);
        assertTrue(band.fGain > 12);
        assertEquals(equalizer.getString(R.string.equalizer_custom), text(page(1), R.id.equalizer_text));

        // Turning the switch off again removes the FX and disables the bars.
        page(1).findViewById(R.id.equalizer_box).performClick();
        assertNull(fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()));
        assertFalse(band3.isEnabled());
    }

    @Test
    public void presetsPickSaveRenameDeleteAndRestart() throws Exception {
        openEqualizer(1);
        page(1).findViewById(R.id.equalizer_box).performClick();
        // Picks preset row 2; its name must then show in the header.
        String picked = pickFromPopup(page(1), 2);
        assertEquals(picked, text(page(1), R.id.equalizer_text));
        // Band 9 is the last band the preset sets, so its stored value equals the gain the engine
        // reports.
        float lastBand = EqualizerDataHelper.getInstance().getEqualizerEffect().getBandValue(9);
        assertEquals(lastBand, fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()).fGain, 0.01);

        // A band moved makes the custom preset, which the save icon stores under a new name.
        View band9 = ((ViewGroup) page(1).findViewById(R.id.equalizer_seek_group)).getChildAt(18).findViewById(R.id.equalizer_item_seek);
        // A tap one pixel above the bottom padding takes band 9 near its minimum, a gain below
        // -12.
        touch(band9, band9.getWidth() / 2f, band9.getHeight() - band9.getPaddingBottom() - 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // The save icon opens a name dialog; answer types Night and presses OK.
        page(1).findViewById(R.id.equalizer_icon).performClick();
        answer("Night", R.string.ok);
        assertEquals("Night", text(page(1), R.id.equalizer_text));
        float saved = fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()).fGain;
        assertTrue(saved < -12);

        // Rename from the preset's long-press menu; a taken name is refused.
        longPressInPopup(page(1), "Night");
        // The test treats row 0 of the preset's long-press menu as rename and row 1 as delete.
        clickListRow(0);
        // Renaming to the name of the preset picked earlier is refused with the name-exists toast.
        answer(picked, R.string.ok);
        assertEquals(equalizer.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        answer("Night drive", R.string.ok);
        assertEquals("Night drive", text(page(1), R.id.equalizer_text));

        // After a restart the stored preset comes back into the engine.
        equalizer.finish();
        BassEqualizer.setBandValues(BassEqualizer.PRESET_1);
        newProcess();
        openEqualizerAgain(1);
        assertEquals("Night drive", text(page(1), R.id.equalizer_text));
        assertEquals(saved, fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()).fGain, 0.01);

        // Deleting the preset in use falls back to the custom one.
        longPressInPopup(page(1), "Night drive");
        clickListRow(1);
        assertEquals(equalizer.getString(R.string.equalizer_custom), text(page(1), R.id.equalizer_text));
        // Reopening the header's list shows that the deleted name is no longer offered.
        page(1).findViewById(R.id.equalizer_text_parent).performClick();
        settle(equalizer);
        assertFalse(popupNames().contains("Night drive"));
    }

    private void openEqualizerAgain(int tab) throws Exception {
        // Builds the activity straight from an explicit intent, without restarting the program,
        // opening the drawer or tapping a song.
        equalizer = Robolectric.buildActivity(ActivityEqualizer.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEqualizer.class)).setup().visible().get();
        ((TabLayout) equalizer.findViewById(R.id.equalizer_tab_layout)).getTabAt(tab).select();
        settle(equalizer);
    }

    @Test
    public void reverbRotateAndEcho() throws Exception {
        openEqualizer(1);
        page(1).findViewById(R.id.equalizer_reverb).performClick();
        // Reverb row 2 sets the freeverb room size to 0.5.
        clickListRow(2);
        assertEquals(equalizer.getResources().getStringArray(R.array.equalizer_free_verb)[2], text(page(1), R.id.equalizer_reverb));
        assertEquals(0.5f, fx(BassReverb.class, new BASS_FX.BASS_BFX_FREEVERB()).fRoomSize, 0.001);

        page(1).findViewById(R.id.equalizer_rotate_box).performClick();
        // The expected values imply a dial that starts at 135 degrees on screen and sweeps 270
        // clockwise. So the right rim, at 0, is 225 into the sweep, giving a rate of 225/270.
        turn(page(1).findViewById(R.id.equalizer_rotate_rotate), 0);
        assertEquals(225f / 270, fx(BassRotate.class, new BASS_FX.BASS_BFX_ROTATE()).fRate, 0.01);

        page(1).findViewById(R.id.equalizer_reverse_box).performClick();
        // The top rim, at 270 on screen, is 270 - 135 = 135 degrees into the sweep, so the echo
        // delay is 135/270 = 0.5.
        turn(page(1).findViewById(R.id.equalizer_reverse_rotate), 270);
        assertEquals(135f / 270, fx(EchoEffect.class, new BASS_FX.BASS_BFX_ECHO4()).fDelay, 0.01);
        page(1).findViewById(R.id.equalizer_reverse_box).performClick();
        // Turning the echo switch off removes its FX, so fx returns null.
        assertNull(fx(EchoEffect.class, new BASS_FX.BASS_BFX_ECHO4()));
    }

    @Test
    public void tempoAndPitchWithPresets() throws Exception {
        openEqualizer(2);
        page(2).findViewById(R.id.equalizer_effect_box).performClick();
        turn(page(2).findViewById(R.id.equalizer_tempo_rotate), 0);
        // 225 of 270 degrees: tempo 0.83 of the dial, 1.67x speed.
        assertEquals(66.7f, attribute(BassTempoPitch.class, BASS_FX.BASS_ATTRIB_TEMPO), 1);
        assertEquals(equalizer.getString(R.string.equalizer_custom), text(page(2), R.id.equalizer_text));

        String picked = pickFromPopup(page(2), 3);
        assertEquals(picked, text(page(2), R.id.equalizer_text));
        float pitch = EqualizerDataHelper.getInstance().getTempoEffect().getRate();
        // The pitch attribute is (rate - 0.5) × 15; for example a rate of 0.5 gives 0 and a rate
        // of 1 gives 7.5.
        assertEquals((pitch - 0.5f) * 15f, attribute(BassTempoPitch.class, BASS_FX.BASS_ATTRIB_TEMPO_PITCH), 0.01);

        page(2).findViewById(R.id.equalizer_pitch_box).performClick();
        turn(page(2).findViewById(R.id.equalizer_pitch_rotate), 0);
        // Pitch 0.83 plays the song at 1.33 times its own rate.
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        // The channel's own sample rate is read so that the tempo frequency can be checked as a
        // multiple of it.
        BASS.BASS_ChannelGetInfo((Integer) field(BassTempo.class, "channel").get(null), info);
        // A pitch dial at 0.83 expects a frequency of freq × (0.5 + 0.83), within 1 Hz.
        assertEquals(info.freq * (0.5f + 0.83f), attribute(BassTempo.class, BASS_FX.BASS_ATTRIB_TEMPO_FREQ), 1);
    }

    @Test
    public void balanceVolumeAndAmplifier() throws Exception {
        openEqualizer(2);
        page(2).findViewById(R.id.equalizer_balance_box).performClick();
        turn(page(2).findViewById(R.id.equalizer_balance_rotate), 0);
        // Pan is 2 × fraction - 1: at 225/270 = 0.833 that gives 0.667, and 0.02 covers rounding.
        assertEquals(2 * 225f / 270 - 1, attribute(BalanceEffect.class, BASS.BASS_ATTRIB_PAN), 0.02);

        View volume = page(2).findViewById(R.id.equalizer_volume);
        // A tap at the bar's left end and then at its right end leaves the volume fraction at 1.
        touch(volume, volume.getPaddingLeft() + 1, volume.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        touch(volume, volume.getWidth() - volume.getPaddingRight() - 1, volume.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1f, AudioHelper.getInstance().getVolumeFraction(), 0.001);

        page(2).findViewById(R.id.equalizer_amplifier_box).performClick();
        View amplifier = page(2).findViewById(R.id.equalizer_amplifier_seek);
        // A tap in the middle of the amplifier bar gives a boost between 0.3 and 0.7, and the FX
        // volume is 1 + 3 × boost, so 0.5 gives 2.5.
        touch(amplifier, amplifier.getWidth() / 2f, amplifier.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        float boost = EqualizerDataHelper.getInstance().getVolume();
        assertTrue(boost > 0.3f && boost < 0.7f);
        assertEquals(1f + boost * 3f, fx(BassVolumeController.class, new BASS_FX.BASS_BFX_VOLUME()).fVolume, 0.01);
    }

    @Test
    public void compressorAutoWahDistortionPhaserAndChorus() throws Exception {
        openEqualizer(3);
        ViewGroup compress = page(3).findViewById(R.id.equalizer_compress_group);
        // The compressor choices stay disabled until the sound changer switch is on.
        assertFalse(compress.getChildAt(1).isEnabled());
        page(3).findViewById(R.id.equalizer_sound_changer_box).performClick();
        compress.getChildAt(1).performClick();
        ((ViewGroup) page(3).findViewById(R.id.equalizer_auto_wah_group)).getChildAt(0).performClick();
        ((ViewGroup) page(3).findViewById(R.id.equalizer_distortion_group)).getChildAt(2).performClick();
        // Compressor choice 1 sets a gain of 20, while the auto-wah and distortion choices each
        // put their FX on the channel.
        assertEquals(20f, fx(CompressorEffect.class, new BASS_FX.BASS_BFX_COMPRESSOR2()).fGain, 0.01);
        assertNotNull(fx(AutoWahEffect.class, new BASS_FX.BASS_BFX_AUTOWAH()));
        assertNotNull(fx(DistortionEffect.class, new BASS_FX.BASS_BFX_DISTORTION()));
        // A second tap on the chosen compressor clears it.
        compress.getChildAt(1).performClick();
        assertNull(fx(CompressorEffect.class, new BASS_FX.BASS_BFX_COMPRESSOR2()));

        page(3).findViewById(R.id.equalizer_phaser_box).performClick();
        turn(page(3).findViewById(R.id.equalizer_phaser_rotate), 0);
        // The phaser knob at the right rim selects index 6, and the chorus knob at the top rim
        // selects index 3.
        assertEquals(6, EqualizerDataHelper.getInstance().getPhaserIndex());
        assertNotNull(fx(BassPhaser.class, new BASS_FX.BASS_BFX_PHASER()));
        page(3).findViewById(R.id.equalizer_chorus_box).performClick();
        turn(page(3).findViewById(R.id.equalizer_chorus_rotate), 270);
        assertEquals(3, EqualizerDataHelper.getInstance().getChorusIndex());
        assertNotNull(fx(ChorusEffect.class, new BASS_FX.BASS_BFX_CHORUS()));
    }

    @Test
    public void boosterRaisesTheChosenStreamsAndShowsTheResult() throws Exception {
        openEqualizer(0);
        AudioManager audio = (AudioManager) equalizer.getSystemService(Context.AUDIO_SERVICE);
        // All four streams start at volume 1, so a raise to the maximum is visible.
        int[] streams = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION};
        for (int stream : streams) {
            audio.setStreamVolume(stream, 1, 0);
        }
        // After the mode_alarm tap, alarm is the one stream the test expects to stay at 1.
        page(0).findViewById(R.id.mode_alarm).performClick();
        // Robolectric's player reports a 1.2 s length for the booster sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
        page(0).findViewById(R.id.imv_booster_start).performClick();
        page(0).findViewById(R.id.imv_booster_start).performClick();
        // The boosting toast is checked after the second press of the start button.
        assertEquals("You are boosting...", ShadowToast.getTextOfLatestToast());
        // Seven seconds of main-looper time let the boost run until it starts the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultBoostingActivity.class.getName(), result.getComponent().getClassName());
        // Each chosen stream reaches its own maximum (music 15, the others 7 here).
        for (int stream : new int[]{AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION}) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The result screen is built from the started intent to check that it shows the result
        // text.
        Activity shown = Robolectric.buildActivity(ResultBoostingActivity.class, result).setup().visible().get();
        assertTrue(shownTexts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.booster_result)));
    }

    // ---- helpers, shared with AudioEditorTest ----

    static void tap(View root, String text) {
        // find returns null when the text is not shown, so the text must be on screen before tap
        // is called.
        View view = find(root, text);
        // Climbs to the first ancestor with a click listener, since the matching text view itself
        // may not take clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The main screen's page once it shows the text (the library loads in the background). */
    static View shown(MainActivity main, String text) throws Exception {
        View page = main.findViewById(R.id.main_fragment_container);
        // Settles up to 50 times while the text is still missing, then returns the container
        // whether or not it appeared.
        for (int i = 0; i < 50 && find(page, text) == null; i++) {
            settle(main);
        }
        return page;
    }

    static View find(View view, String text) {
        // The search is depth-first in child order; it needs the exact text and a shown view, so
        // hidden copies are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sends a touch gesture at one point: the given actions in order. */
    static void touch(View view, float x, float y, int... actions) {
        // Every event shares one down time and event time, all at the same point with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the main-thread work that the gesture posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a knob at the given angle on its rim (0 = right, 90 = down) and lets go. */
    private void turn(View knob, double degrees) {
        // The radius is one pixel inside half the width; for a 200 px knob, 0 degrees lands at
        // (199, 100).
        float r = knob.getWidth() / 2f - 1;
        float x = knob.getWidth() / 2f + (float) (Math.cos(Math.toRadians(degrees)) * r);
        // Screen y grows downward, so a positive sine moves the point down.
        float y = knob.getHeight() / 2f + (float) (Math.sin(Math.toRadians(degrees)) * r);
        touch(knob, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Types the text into the dialog's field and presses its button. */
    static void answer(String text, int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(text);
        // The button is matched by its uppercase label.
        tap(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(button).toUpperCase());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the list dialog shown last. */
    private void clickListRow(int position) throws Exception {
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A fresh row view from the adapter is passed along with the position as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(equalizer);
    }

    /** Opens the preset list from the page's header and returns the row views' names. */
    private java.util.List<String> popupNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Reads the rows of the latest popup window's list, building each row view anew to read
        // its name text.
        ListView list = (ListView) latestPopup().getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(text(adapter.getView(i, null, list), R.id.item_equalizer_popup_name));
        }
        return names;
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the preset row at position in the page's list; returns its name. */
    private String pickFromPopup(View page, int position) throws Exception {
        page.findViewById(R.id.equalizer_text_parent).performClick();
        settle(equalizer);
        // The preset list is the popup opened by the header click just above.
        ListView list = (ListView) latestPopup().getContentView();
        View row = list.getAdapter().getView(position, null, list);
        String name = text(row, R.id.item_equalizer_popup_name);
        // The pick runs through the row view's own click, not the list's item click.
        row.performClick();
        settle(equalizer);
        return name;
    }

    private void longPressInPopup(View page, String name) throws Exception {
        page.findViewById(R.id.equalizer_text_parent).performClick();
        settle(equalizer);
        ListView list = (ListView) latestPopup().getContentView();
        // The position is the name's index among the rows that popupNames reads from the same
        // popup.
        int position = popupNames().indexOf(name);
        list.getAdapter().getView(position, null, list).performLongClick();
        settle(equalizer);
    }

    /** The parameters the engine holds for the FX the effect class has on the channel; null when it has none. */
    static <T> T fx(Class<?> effect, T params) throws Exception {
        // Uses the first declared field of type FxHolder, read as a static field.
        for (Field field : effect.getDeclaredFields()) {
            if (field.getType() == FxHolder.class) {
                field.setAccessible(true);
                int handle = ((FxHolder<?>) field.get(null)).handle;
                // A zero handle means no FX is set; otherwise BASS_FXGetParameters fills params,
                // and a false result also yields null.
                return handle != 0 && BASS.BASS_FXGetParameters(handle, params) ? params : null;
            }
        }
        // An effect class without an FxHolder field fails the test rather than returning null.
        throw new AssertionError("no FX in " + effect);
    }

    /** An attribute the engine stand-in holds for the channel the effect class works on. */
    @SuppressWarnings("unchecked")
    static float attribute(Class<?> effect, int attribute) throws Exception {
        // BASS's static channels map is keyed by the handle held in the effect class's static
        // channel field.
        Object channel = ((Map<Integer, ?>) field(BASS.class, "channels").get(null)).get(field(effect, "channel").get(null));
        Field attributes = channel.getClass().getDeclaredField("attributes");
        attributes.setAccessible(true);
        // The value is unboxed, so a missing attribute throws instead of returning a default.
        return ((Map<Integer, Float>) attributes.get(channel)).get(attribute);
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared by that class itself; setAccessible allows
        // private fields to be read and written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void aBandTapPutsTheThumbUnderTheFinger() throws Exception {
        openEqualizer(1);
        page(1).findViewById(R.id.equalizer_box).performClick();
        // Child 0 of the group holds band 0's seek bar.
        SeekBar band = ((ViewGroup) page(1).findViewById(R.id.equalizer_seek_group)).getChildAt(0).findViewById(R.id.equalizer_item_seek);
        // Taps as far above the middle as below it give values as far above half the range as
        // below it, within the track's rounding to whole pixels (5 of 300 is about 2 px here).
        touch(band, band.getWidth() / 2f, band.getHeight() / 4f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        int above = band.getProgress();
        touch(band, band.getWidth() / 2f, band.getHeight() * 3 / 4f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Taps a quarter of the height from each end should add up to the maximum, within 5 steps.
        assertEquals(band.getMax(), above + band.getProgress(), 5);
    }

    @Test
    public void boosterSoundIsReleasedAndABoostLeftMidwayEndsQuietly() throws Exception {
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
        // The create listener collects each player's shadow in creation order, so index 0 is the
        // first booster sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
        openEqualizer(0);
        page(0).findViewById(R.id.imv_booster_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After the first boost runs out, its player has been released and is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // The screen is closed while the sound plays and the finale runs.
        page(0).findViewById(R.id.imv_booster_start).performClick();
        // Runs main tasks one at a time until a second player exists, so the screen closes while
        // that sound is playing.
        for (int i = 0; i < 10000 && players.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The activity is paused, stopped and destroyed mid-boost, and three more seconds run; the
        // test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
