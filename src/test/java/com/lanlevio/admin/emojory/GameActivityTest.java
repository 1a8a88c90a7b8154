/*
 * Robolectric tests that play the game screen the way a player would: start from the launcher's
 * intent, press the main button, advance the main looper so the timed playback runs, then tap the
 * four face buttons. The helpers read the activity's package-visible fields (level,
 * sequenceToCopy, playerResponses, livesLeft, gameOver) to pick a right or wrong answer or to set
 * up edge cases. Results are read back through view text, visibility, drawable resource ids, the
 * shadowed sound pool and the "MyData" preferences. Taps are only made after press has idled long
 * enough for playback to end.
 */
package com.lanlevio.admin.emojory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * BUTTONS, LIT and SOUNDS are parallel arrays indexed by a sequence value minus one, so value
     * 1 maps to button1, its lit background and its sound.
     */
    static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
    static final int[] LIT = {R.drawable.hatr, R.drawable.leftr, R.drawable.rightr, R.drawable.mouthr};
    static final int[] SOUNDS = {R.raw.swish, R.raw.boop, R.raw.beep, R.raw.bleep};
    /**
     * A correct round may show any one of these texts, so the tests check membership and not one
     * fixed string.
     */
    static final List<String> PHRASES = Arrays.asList("Correct!", "Right!", "Super!", "Wow!", "Perfect!",
            "Amazing!", "Right On!", "Good Work!", "Incredible!", "Impressive!", "Fantastic!", "Wonderful!");

    /** Builds the activity that an intent names, as the system would start it. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, and setup() drives create, start
        // and resume, so an intent naming an unknown class throws ClassNotFoundException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the launcher and follows the intent that it starts. */
    static GameActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the manifest's launcher is
        // followed. The launcher's next started intent is the game screen.
        Activity main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return (GameActivity) start(shadowOf(main).getNextStartedActivity());
    }

    static SharedPreferences prefs() {
        // The tests that seed or check the high score use this file, reading highScoreKey and
        // highNameKey.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyData", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int image(Activity activity, int id) {
        // getCreatedFromResId turns the drawable into its resource id, so assertions can compare
        // it with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void ticks(int count) {
        // One tick is 450 ms of main-looper time, and every message due in that window runs, so
        // ticks(4) advances 1800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450L * count));
    }

    /** Presses the main button and lets the whole sequence play. */
    static void press(GameActivity game) {
        game.findViewById(R.id.buttonSequence).performClick();
        // Waits level + 1 ticks; at level 3 that is 4 ticks, which the playback test shows is
        // enough to reach "Copy Sequence!".
        ticks(game.level + 1);
    }

    static void tap(GameActivity game, int value) {
        // value must be 1 to 4; 0 or 5 would fall outside BUTTONS.
        game.findViewById(BUTTONS[value - 1]).performClick();
    }

    static void copy(GameActivity game) {
        // The length is read once because the last correct tap raises game.level (3 to 4), and
        // rereading it inside the loop would tap one element too many.
        int length = game.level;
        for (int i = 0; i < length; i++) {
            tap(game, game.sequenceToCopy[i]);
        }
    }

    /** Completes rounds until the sequence has the given length. */
    static void playTo(GameActivity game, int level) {
        // Loops on the level reached and not on a round count. From level 3, playTo(game, 6) plays
        // three rounds, and after a wrong tap lowers the level it replays the lost rounds.
        while (game.level < level) {
            press(game);
            copy(game);
        }
    }

    static void tapWrong(GameActivity game) {
        // value % 4 + 1 moves to the next button and wraps 4 to 1, so expected 2 gives 3 and
        // expected 4 gives 1, which is never the expected value.
        tap(game, game.sequenceToCopy[game.playerResponses] % 4 + 1);
    }

    static void gameOver(GameActivity game) {
        // Each pass costs one life and stops once gameOver is set, however many lives are left.
        while (!game.gameOver) {
            press(game);
            tapWrong(game);
        }
    }

    @Test
    public void launchShowsTheGame() throws Exception {
        GameActivity game = launch();
        assertEquals("0", text(game, R.id.textScore));
        assertEquals("Best Score: 0", text(game, R.id.textHiScore));
        assertTrue(shown(game, R.id.lives1) && shown(game, R.id.lives2) && shown(game, R.id.lives3));
        assertFalse(shown(game, R.id.lives4));
        // The ad view sets "Ad" only in loadAd, so this text shows that the banner was loaded.
        assertEquals("Ad", text(game, R.id.adView2));
    }

    @Test
    public void mainButtonPlaysTheSequence() throws Exception {
        GameActivity game = launch();
        game.findViewById(R.id.buttonSequence).performClick();
        // After a single tick only the first element has played, so its lit background and sound
        // can be checked alone.
        ticks(1);
        int first = game.sequenceToCopy[0];
        assertEquals("Watch", text(game, R.id.textWatchGo));
        assertEquals(LIT[first - 1], shadowOf(game.findViewById(BUTTONS[first - 1]).getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(SOUNDS[first - 1]));
        // Three more ticks, four in all, finish the level 3 playback.
        ticks(3);
        for (int i = 0; i < 3; i++) {
            assertTrue(game.sequenceToCopy[i] >= 1 && game.sequenceToCopy[i] <= 4);
        }
        assertEquals("Copy Sequence!", text(game, R.id.textWatchGo));
        assertEquals(R.drawable.replaybutton, image(game, R.id.buttonSequence));
        assertTrue(game.isResponding);
    }

    @Test
    public void mainButtonReplaysTheSameSequence() throws Exception {
        GameActivity game = launch();
        press(game);
        // Makes the second element differ from the first. If the replay did not reset progress,
        // copy's first tap would then be judged against index 1 and be wrong, and the level would
        // not reach 4.
        game.sequenceToCopy[1] = game.sequenceToCopy[0] % 4 + 1;
        tap(game, game.sequenceToCopy[0]);
        int[] played = game.sequenceToCopy.clone();
        // Clearing the record makes the later wasResourcePlayed prove that the replay itself
        // sounded.
        shadowOf(game.mSoundPool).clearPlayed();
        press(game);
        assertTrue(Arrays.equals(played, game.sequenceToCopy));
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(SOUNDS[played[0] - 1]));
        assertEquals("Copy Sequence!", text(game, R.id.textWatchGo));
        copy(game);
        assertEquals(4, game.level);
        assertTrue(shown(game, R.id.lives3));
    }

    @Test
    public void playbackWaitsWhileTheGameIsStopped() {
        // The activity is built directly to keep its controller for lifecycle calls.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        game.findViewById(R.id.buttonSequence).performClick();
        ticks(1);
        controller.pause().stop();
        ticks(3);
        // Three ticks passed while stopped, yet elementToPlay is still 1, so playback is held
        // until the activity is resumed.
        assertEquals(1, game.elementToPlay);
        controller.restart().resume();
        ticks(3);
        assertEquals("Copy Sequence!", text(game, R.id.textWatchGo));
    }

    @Test
    public void copyingTheSequenceScoresAndLengthensIt() throws Exception {
        GameActivity game = launch();
        press(game);
        copy(game);
        // A completed round at level 3 scores 9, the figure the high-score tests rely on.
        assertEquals("9", text(game, R.id.textScore));
        assertTrue(PHRASES.contains(text(game, R.id.textWatchGo)));
        assertEquals(R.drawable.nextbutton, image(game, R.id.buttonSequence));
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.success));
        assertEquals(4, game.level);
        assertEquals(0, game.sequenceToCopy[3]);
        press(game);
        assertTrue(game.sequenceToCopy[3] >= 1 && game.sequenceToCopy[3] <= 4);
    }

    @Test
    public void bonusLifeOnFirstSixThenEveryThirdLevel() throws Exception {
        GameActivity game = launch();
        playTo(game, 6);
        assertEquals("Bonus life!", text(game, R.id.textWatchGo));
        assertTrue(shown(game, R.id.lives4));
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.collect));
        // A wrong tap at level 6 drops the level to 4, and the bonus life is spent on it.
        press(game);
        tapWrong(game);
        assertEquals(4, game.level);
        playTo(game, 6);
        // Reaching 6 a second time gives praise, not a bonus, so the bonus belongs to the first
        // visit to 6.
        assertTrue(PHRASES.contains(text(game, R.id.textWatchGo)));
        assertFalse(shown(game, R.id.lives4));
        playTo(game, 9);
        assertEquals("Bonus life!", text(game, R.id.textWatchGo));
        assertTrue(shown(game, R.id.lives4));
        // At level 12 the further bonus shows as "+1" in bonusText.
        playTo(game, 12);
        assertEquals("+1", text(game, R.id.bonusText));
    }

    @Test
    public void wrongTapCostsALife() throws Exception {
        GameActivity game = launch();
        press(game);
        tapWrong(game);
        assertFalse(shown(game, R.id.lives3));
        assertTrue(shown(game, R.id.lives2));
        // At level 3 a wrong tap leaves the length unchanged.
        assertEquals(3, game.level);
        assertEquals("Wrong!", text(game, R.id.textWatchGo));
        assertEquals(R.drawable.nextbutton, image(game, R.id.buttonSequence));
        // Zeroing the first element shows that the next press draws a fresh sequence after a wrong
        // answer.
        game.sequenceToCopy[0] = 0;
        press(game);
        assertTrue(game.sequenceToCopy[0] >= 1);
    }

    @Test
    public void wrongTapSpendsExtraLivesAndShortensLongSequences() throws Exception {
        GameActivity game = launch();
        // Sets six lives with bonusEmoji 2 at level 5. The first wrong tap leaves "+1" and level
        // 4; the second clears the text and keeps level 4 with four lives left.
        game.livesLeft = 6;
        game.bonusEmoji = 2;
        game.level = 5;
        press(game);
        tapWrong(game);
        assertEquals("+1", text(game, R.id.bonusText));
        assertEquals(4, game.level);
        press(game);
        tapWrong(game);
        assertEquals("", text(game, R.id.bonusText));
        assertEquals(4, game.level);
        assertEquals(4, game.livesLeft);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        GameActivity game = launch();
        gameOver(game);
        assertEquals("Game Over!", text(game, R.id.textWatchGo));
        assertFalse(shown(game, R.id.lives1));
        assertEquals(R.drawable.facedark, image(game, R.id.face));
        assertEquals(R.drawable.cloudsblurbw, shadowOf(game.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.restartbutton, image(game, R.id.buttonSequence));
    }

    @Test
    public void tapsDuringPlaybackOrAfterGameOverChangeNothing() throws Exception {
        GameActivity game = launch();
        press(game);
        // A second click with one tick leaves playback running, so the four taps that follow must
        // be ignored.
        game.findViewById(R.id.buttonSequence).performClick();
        ticks(1);
        for (int value = 1; value <= 4; value++) {
            tap(game, value);
        }
        assertEquals(0, game.playerResponses);
        assertTrue(shown(game, R.id.lives3));
        gameOver(game);
        // Once the game is over a tap neither changes lives nor replaces the text.
        tap(game, 1);
        assertEquals(0, game.livesLeft);
        assertEquals("Game Over!", text(game, R.id.textWatchGo));
    }

    @Test
    public void newHighScoreAsksForTheName() throws Exception {
        GameActivity game = launch();
        press(game);
        copy(game);
        gameOver(game);
        assertEquals("New High Score!", text(game, R.id.textWatchGo));
        // The score 9 beats the default 0 and is saved before any name is entered.
        assertEquals(9, prefs().getInt("highScoreKey", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enterName)).setText("Ann");
        dialog.findViewById(R.id.check).performClick();
        assertEquals("Ann", prefs().getString("highNameKey", ""));
        // A fresh launch reads both stored values into the best-score line.
        assertEquals("Best: Ann 9", text(launch(), R.id.textHiScore));
    }

    @Test
    public void highScoreIsKeptUnlessBeaten() throws Exception {
        // The seeded 9 only equals the round's 9, so no dialog opens. With 8, the dialog is
        // confirmed without typing and the name stays "Ann".
        prefs().edit().putInt("highScoreKey", 9).putString("highNameKey", "Ann").commit();
        GameActivity game = launch();
        press(game);
        copy(game);
        gameOver(game);
        assertEquals("Game Over!", text(game, R.id.textWatchGo));
        assertNull(ShadowDialog.getLatestDialog());
        prefs().edit().putInt("highScoreKey", 8).commit();
        game = launch();
        press(game);
        copy(game);
        gameOver(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.check).performClick();
        assertEquals(9, prefs().getInt("highScoreKey", 0));
        assertEquals("Ann", prefs().getString("highNameKey", ""));
    }

    @Test
    public void mainButtonAfterGameOverStartsANewGame() throws Exception {
        GameActivity game = launch();
        press(game);
        copy(game);
        gameOver(game);
        game.findViewById(R.id.buttonSequence).performClick();
        // The restart goes through the launcher: the game starts MainActivity, whose next started
        // activity is a new game screen.
        GameActivity next = (GameActivity) start(shadowOf(start(shadowOf(game).getNextStartedActivity())).getNextStartedActivity());
        assertEquals("0", text(next, R.id.textScore));
        assertTrue(shown(next, R.id.lives3));
        assertFalse(shown(next, R.id.lives4));
        assertEquals(3, next.level);
    }

    @Test
    public void speakerIconMutesLaterSounds() throws Exception {
        GameActivity game = launch();
        game.findViewById(R.id.soundsIcon).performClick();
        assertEquals(R.drawable.speakeroff, image(game, R.id.soundsIcon));
        press(game);
        int first = game.sequenceToCopy[0];
        // While muted, the first playback of that sound has left volume 0.
        assertEquals(0f, shadowOf(game.mSoundPool).getResourcePlaybacks(SOUNDS[first - 1]).get(0).leftVolume, 0f);
        game.findViewById(R.id.soundsIcon).performClick();
        assertEquals(R.drawable.speakeron, image(game, R.id.soundsIcon));
        tap(game, first);
        List<ShadowSoundPool.Playback> playbacks = shadowOf(game.mSoundPool).getResourcePlaybacks(SOUNDS[first - 1]);
        // After unmuting, the latest playback of the tapped sound is at full volume 1.
        assertEquals(1f, playbacks.get(playbacks.size() - 1).leftVolume, 0f);
    }
}
