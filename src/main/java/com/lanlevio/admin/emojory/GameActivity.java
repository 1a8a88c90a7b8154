/*
 * Runs a four-button memory game: a random sequence of button numbers is played back one step at a
 * time, and the player's taps are checked against it in order. The Handler started in onCreate
 * ticks every 450 ms, resets the button images and, while playSequence is set, lights the next
 * element; when elementToPlay reaches level it turns on isResponding. onClick passes taps to
 * checkElement, which raises score and level on a full match, or spends a life and may shorten the
 * sequence on a miss. showSequence reads the shared flags to choose between replaying, making a
 * new sequence or restarting. The best score and name persist in SharedPreferences.
 */
package com.lanlevio.admin.emojory;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class GameActivity extends AppCompatActivity implements android.view.View.OnClickListener{

    ImageButton button1, button2, button3, button4;
    ImageView buttonSequence, soundsIcon, face;
    Animation animation, animationend;
    ImageView lives1, lives2, lives3, lives4;
    TextView textScore, textWatchGo, textHiScore, bonusText;
    View view;
    SoundPool mSoundPool;
    /**
     * Length of the current sequence; starts at 3, grows by one per fully copied sequence and is
     * cut back to 4 after a miss at 5 or more.
     */
    int level = 3;
    /**
     * Lives shown as lives1..lives4 icons; values above 4 are shown as the bonusEmoji counter
     * instead of an extra icon.
     */
    int livesLeft = 3;
    /**
     * Count of lives beyond the four icons, shown as "+n" in bonusText.
     */
    int bonusEmoji = 0;
    int playerScore, playerResponses;
    ConstraintLayout layout;
    /**
     * Only indices 0..level-1 are filled and read, so level must stay within the 100 slots.
     */
    int[] sequenceToCopy = new int[100];
    /**
     * While true, each handler tick plays the next element instead of only resetting the buttons.
     */
    boolean playSequence = false;
    /**
     * Index of the next element the handler will play; reaching level ends playback.
     */
    int elementToPlay = 0;
    /**
     * isResponding gates onClick so taps only count after a full playback.
     */
    boolean isResponding, justGotOneWrong = false;
    boolean gameOver = false;
    /**
     * Set once the current sequence has been shown; showSequence then replays it instead of making
     * a new one, and a completed or missed sequence clears it.
     */
    boolean sequenceAlreadyPlayed = false;
    /**
     * Ensures level 6 grants a bonus life only the first time it is reached.
     */
    boolean firstBonusGiven = false;
    int SoundId1, SoundId2, SoundId3, SoundId4,
            SoundIdcollect, SoundIdgameover, SoundIdorchestra, SoundIdsuccess, SoundIdapplause;
    boolean soundsOn = true;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Static and loaded from SharedPreferences in onCreate, then compared against playerScore at
     * game over.
     */
    public static int hiScore;
    public static String hiPlayer;

    private Handler myHandler;
    /**
     * Passed as both left and right volume to every play call, so 0 mutes and 1 plays at full
     * level.
     */
    int volume = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        layout = findViewById(R.id.layout);
        AdView mAdView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        animation = AnimationUtils.loadAnimation(this, R.anim.animation);
        animationend = AnimationUtils.loadAnimation(this, R.anim.animationend);

        soundsIcon = findViewById(R.id.soundsIcon);

        // SoundPool.Builder exists only from Lollipop on; older devices use the constructor with
        // the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .build();
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        // Each load returns the ID later passed to play; the numbered IDs match buttons 1 to 4.
        SoundId1 = mSoundPool.load(this, R.raw.swish, 1);
        SoundId2 = mSoundPool.load(this, R.raw.boop, 1);
        SoundId3 = mSoundPool.load(this, R.raw.beep, 1);
        SoundId4 = mSoundPool.load(this, R.raw.bleep, 1);
        SoundIdcollect = mSoundPool.load(this, R.raw.collect, 1);
        SoundIdgameover = mSoundPool.load(this, R.raw.gameover, 1);
        SoundIdorchestra = mSoundPool.load(this, R.raw.orchestra, 1);
        SoundIdsuccess = mSoundPool.load(this, R.raw.success, 1);
        SoundIdapplause = mSoundPool.load(this, R.raw.friendrequest, 1);

        textScore = findViewById(R.id.textScore);
        textScore.setText("" + playerScore);

        prefs = getSharedPreferences("MyData",MODE_PRIVATE);
        editor=prefs.edit();
        textHiScore = findViewById(R.id.textHiScore);
        prefs = getSharedPreferences("MyData",MODE_PRIVATE);
        // A stored score of 0 also covers the case where nothing has been saved yet.
        hiScore=prefs.getInt("highScoreKey",0);
        hiPlayer=prefs.getString("highNameKey","");
        if (hiScore ==0){
            textHiScore.setText("Best Score: 0");
        } else {
            textHiScore.setText("Best: "+hiPlayer+" "+hiScore);
        }

        textWatchGo = findViewById(R.id.textWatchGo);
        textWatchGo.setText("");

        bonusText = findViewById(R.id.bonusText);

        lives1 = findViewById(R.id.lives1);
        lives2 = findViewById(R.id.lives2);
        lives3 = findViewById(R.id.lives3);
        lives4 = findViewById(R.id.lives4);
        // Three lives start visible, so the fourth icon stays hidden until a bonus life.
        lives4.setVisibility(ImageView.INVISIBLE);

        face = findViewById(R.id.face);

        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);

        buttonSequence = findViewById(R.id.buttonSequence);

        button1.setBackgroundColor(Color.TRANSPARENT);
        button2.setBackgroundColor(Color.TRANSPARENT);
        button3.setBackgroundColor(Color.TRANSPARENT);
        button4.setBackgroundColor(Color.TRANSPARENT);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);

        // The Handler is created on the UI thread, so handleMessage can touch views directly.
        myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Restoring the normal images on every tick undoes the highlighted image set by
                // playback or a tap up to 450 ms earlier.
                button1.setBackgroundResource(R.drawable.hat);
                button2.setBackgroundResource(R.drawable.left);
                button3.setBackgroundResource(R.drawable.right);
                button4.setBackgroundResource(R.drawable.mouth);

                // One element is played per tick, so a sequence of level 4 takes four ticks (about
                // 1.8 s).
                if (playSequence) {

                    if (!gameOver) {
                        textWatchGo.setText("Watch");
                    }

                    // Values are 1 to 4, as written by createSequence; each lights and sounds the
                    // matching button.
                    switch (sequenceToCopy[elementToPlay]) {
                        case 1:
                            mSoundPool.play(SoundId1, volume, volume, 1, 0, 1);
                            button1.setBackgroundResource(R.drawable.hatr);
                            button1.startAnimation(animation);
                            break;
                        case 2:
                            mSoundPool.play(SoundId2, volume, volume, 1, 0, 1);
                            button2.setBackgroundResource(R.drawable.leftr);
                            button2.startAnimation(animation);
                            break;
                        case 3:
                            mSoundPool.play(SoundId3, volume, volume, 1, 0, 1);
                            button3.setBackgroundResource(R.drawable.rightr);
                            button3.startAnimation(animation);
                            break;
                        case 4:
                            mSoundPool.play(SoundId4, volume, volume, 1, 0, 1);
                            button4.setBackgroundResource(R.drawable.mouthr);
                            button4.startAnimation(animation);
                            break;
                    }

                    elementToPlay++;

                    // Playback ends after the last element; the replay image lets the player ask
                    // for the same sequence again.
                    if (elementToPlay == level) {
                        sequenceAlreadyPlayed = true;
                        playSequence = false;
                        if (!gameOver) {
                            buttonSequence.setImageResource(R.drawable.replaybutton);
                            textWatchGo.setText("Copy Sequence!");
                        } else {
                            buttonSequence.setImageResource(R.drawable.replaybuttonbw);
                        }
                        // Taps are accepted only if the game is still running once playback stops.
                        if (gameOver) {
                            isResponding = false;
                        } else {
                            isResponding = true;
                        }
                    }
                }

                // Re-posts itself every 450 ms while the activity is started, whether or not a
                // sequence is playing. onStop removes it and onRestart posts it again.
                myHandler.sendEmptyMessageDelayed(0, 450);
            }
        };
        myHandler.sendEmptyMessage(0);
    }

    /**
     * Uses a View parameter so it can serve as a click handler from the layout.
     */
    public void showSequence(View view){

        // restartGame leaves gameOver set, so the branches below do nothing after it.
        if(gameOver){
            restartGame(view);
        }

        // Replays the stored sequence without regenerating it and resets the player's progress to
        // the first element.
        if (sequenceAlreadyPlayed && !gameOver){
            elementToPlay = 0;
            playerResponses = 0;
            playSequence = true;
            if (!gameOver) {
                textWatchGo.setText("Copy Sequence!");
            }
        } else if(!gameOver) {
            playASequence();
        }
    }

    @Override
    public void onClick(View view) {

        // Taps during playback or before a sequence is ready are ignored without sound.
        if (!playSequence && isResponding) {

            switch (view.getId()) {

                case R.id.button1:
                    mSoundPool.play(SoundId1, volume, volume, 1, 0, 1);
                    button1.setBackgroundResource(R.drawable.hatr);
                    button1.startAnimation(animation);
                    checkElement(1);
                    break;

                case R.id.button2:
                    mSoundPool.play(SoundId2, volume, volume, 1, 0, 1);
                    button2.setBackgroundResource(R.drawable.leftr);
                    button2.startAnimation(animation);
                    checkElement(2);
                    break;

                case R.id.button3:
                    mSoundPool.play(SoundId3, volume, volume, 1, 0, 1);
                    button3.setBackgroundResource(R.drawable.rightr);
                    button3.startAnimation(animation);
                    checkElement(3);
                    break;

                case R.id.button4:
                    mSoundPool.play(SoundId4, volume, volume, 1, 0, 1);
                    button4.setBackgroundResource(R.drawable.mouthr);
                    button4.startAnimation(animation);
                    checkElement(4);
                    break;
            }
        }
    }

    /**
     * nextInt(4) yields 0..3, so after the increment each element is 1..4, matching the button
     * numbers.
     */
    public void createSequence(){

        Random randInt = new Random();

        for(int i=0; i < level; i++){

            int ourRandom = randInt.nextInt(4);
            ourRandom++;
            sequenceToCopy[i] = ourRandom;
        }
    }

    /**
     * isResponding is cleared here and set again by the handler only when playback reaches level.
     */
    public void playASequence(){

        createSequence();

        isResponding = false;
        elementToPlay = 0;
        playerResponses = 0;
        playSequence = true;
    }

    public void checkElement(int thisElement){

        // Blocks any check once the game is over, even if isResponding was still set.
        if (gameOver) {isResponding = false;}

        if(isResponding) {

            playerResponses++;

            // playerResponses was just incremented, so the tap is compared with the element at
            // index playerResponses - 1.
            if (sequenceToCopy[playerResponses - 1] == thisElement) {
                // Each correct tap is worth the current level: at level 3 a full sequence adds 3 ×
                // 3 = 9 points.
                playerScore = playerScore + level;
                textScore.setText("" + playerScore);

                // A full match needs every tap correct, since a miss resets playerResponses to 0.
                if (playerResponses == level) {

                    isResponding = false;
                    // Level is raised before the bonus check, so the check sees the length of the
                    // next sequence.
                    level++;

                    Random randInt = new Random();
                    // nextInt(12) + 1 gives 1..12, so exactly one of the twelve phrases below is
                    // shown.
                    int ourRandomPhrase = randInt.nextInt(12);
                    ourRandomPhrase++;

                    if (ourRandomPhrase==1) {
                        textWatchGo.setText("Correct!");
                    }
                    if (ourRandomPhrase==2) {
                        textWatchGo.setText("Right!");
                    }
                    if (ourRandomPhrase==3) {
                        textWatchGo.setText("Super!");
                    }
                    if (ourRandomPhrase==4) {
                        textWatchGo.setText("Wow!");
                    }
                    if (ourRandomPhrase==5) {
                        textWatchGo.setText("Perfect!");
                    }
                    if (ourRandomPhrase==6) {
                        textWatchGo.setText("Amazing!");
                    }
                    if (ourRandomPhrase==7) {
                        textWatchGo.setText("Right On!");
                    }
                    if (ourRandomPhrase==8) {
                        textWatchGo.setText("Good Work!");
                    }
                    if (ourRandomPhrase==9) {
                        textWatchGo.setText("Incredible!");
                    }
                    if (ourRandomPhrase==10) {
                        textWatchGo.setText("Impressive!");
                    }
                    if (ourRandomPhrase==11) {
                        textWatchGo.setText("Fantastic!");
                    }
                    if (ourRandomPhrase==12) {
                        textWatchGo.setText("Wonderful!");
                    }

                    buttonSequence.setImageResource(R.drawable.nextbutton);

                    mSoundPool.play(SoundIdsuccess, volume, volume, 1, 0, 1);

                    // Levels 6, 9, 12, 15 … give a bonus life; 6 counts only the first time
                    // because a miss can drop level back to 4 and let it climb to 6 again.
                    if((level == 6 && !firstBonusGiven) || (level != 6 && level % 3 == 0)){

                        firstBonusGiven = true;

                        mSoundPool.play(SoundIdcollect, volume, volume, 1, 0, 1);
                        textWatchGo.setText("Bonus life!");
                        // Shows the icon for the life about to be added: with 1 life left, lives2
                        // appears and livesLeft becomes 2.
                        if (livesLeft==1) {
                            lives2.setVisibility(ImageView.VISIBLE);
                            lives2.startAnimation(animationend);
                        }
                        if (livesLeft==2) {
                            lives3.setVisibility(ImageView.VISIBLE);
                            lives3.startAnimation(animationend);
                        }
                        if (livesLeft==3) {
                            lives4.setVisibility(ImageView.VISIBLE);
                            lives4.startAnimation(animationend);
                        }
                        // With four icons already shown, the extra life only adds to the bonus
                        // counter.
                        if(livesLeft >= 4) {
                            bonusEmoji++;
                            bonusText.setText("+" + bonusEmoji);
                        }
                        // Incremented after the icon checks so they test the count before the
                        // bonus.
                        livesLeft++;
                    }

                    // Makes the next showSequence press generate a new, longer sequence.
                    sequenceAlreadyPlayed = false;
                }

            } else {
                // The branches below test the count after the loss; only one of them matches since
                // livesLeft does not change inside them.
                livesLeft--;
                // A miss at level 7 restarts at 4 elements; levels 3 and 4 are left as they are.
                if (level >= 5){level = 4;}

                // Losing a bonus life only lowers the counter and clears the text when it reaches
                // 0; no icon is hidden.
                if (livesLeft >= 4) {
                    justGotOneWrong = true;
                    bonusEmoji--;
                    if (bonusEmoji >= 1) {
                        bonusText.setText ("+" + bonusEmoji);
                    } else {
                        bonusText.setText ("");
                    }
                    playerResponses = 0;
                    elementToPlay = 0;
                    mSoundPool.play(SoundIdorchestra, volume, volume, 1, 0, 1);
                    textWatchGo.setText("Wrong!");
                    buttonSequence.setImageResource(R.drawable.nextbutton);
                    isResponding = false;
                    sequenceAlreadyPlayed = false;
                }

                // Each of these branches hides the icon for the life just lost and waits for a new
                // sequence.
                if (livesLeft == 3) {
                    justGotOneWrong = true;
                    lives4.setVisibility(ImageView.INVISIBLE);
                    playerResponses = 0;
                    elementToPlay = 0;
                    mSoundPool.play(SoundIdorchestra, volume, volume, 1, 0, 1);
                    textWatchGo.setText("Wrong!");
                    buttonSequence.setImageResource(R.drawable.nextbutton);
                    isResponding = false;
                    sequenceAlreadyPlayed = false;
                }

                if (livesLeft == 2) {
                    justGotOneWrong = true;
                    lives3.setVisibility(ImageView.INVISIBLE);
                    playerResponses = 0;
                    elementToPlay = 0;
                    mSoundPool.play(SoundIdorchestra, volume, volume, 1, 0, 1);
                    textWatchGo.setText("Wrong!");
                    buttonSequence.setImageResource(R.drawable.nextbutton);
                    isResponding = false;
                    sequenceAlreadyPlayed = false;
                }

                if (livesLeft == 1) {
                    justGotOneWrong = true;
                    playerResponses = 0;
                    elementToPlay = 0;
                    lives2.setVisibility(ImageView.INVISIBLE);
                    mSoundPool.play(SoundIdorchestra, volume, volume, 1, 0, 1);
                    textWatchGo.setText("Wrong!");
                    buttonSequence.setImageResource(R.drawable.nextbutton);
                    isResponding = false;
                    sequenceAlreadyPlayed = false;
                }

                // At 0 lives the game stops: the screen switches to the dark images and the
                // sequence button becomes a restart button.
                if (livesLeft == 0) {
                    lives1.setVisibility(ImageView.INVISIBLE);
                    textWatchGo.setText("Game Over!");

                    // A score equal to the best plays neither the game-over sound nor the
                    // applause.
                    if (playerScore < hiScore) {
                        mSoundPool.play(SoundIdgameover, volume, volume, 1, 0, 1);
                    }

                    face.startAnimation(animationend);
                    face.setImageResource(R.drawable.facedark);
                    layout.setBackgroundResource(R.drawable.cloudsblurbw);
                    buttonSequence.setImageResource(R.drawable.restartbutton);

                    isResponding = false;
                    elementToPlay = 0;

                    gameOver = true;

                    // The new score is saved now; the name is saved later, when the dialog's check
                    // is tapped.
                    if (playerScore > hiScore) {
                        mSoundPool.play(SoundIdapplause, volume, volume, 1, 0, 1);
                        textWatchGo.setText("New High Score!");
                        // enterName receives the view field, which nothing in the activity
                        // assigns, so it passes null.
                        enterName(view);
                        hiScore = playerScore;
                        editor.putInt("highScoreKey",hiScore);
                        editor.apply();
                        // Clears the old best line, since the new record's name may not be entered
                        // yet.
                        textHiScore.setText("");
                    }
                }
            }
        }
    }

    /**
     * Only affects sounds played after the toggle, as volume is read at each play call.
     */
    public void changeSounds(View view){

        if (soundsOn) {
            soundsOn = false;
            volume = 0;
            soundsIcon.setImageResource(R.drawable.speakeroff);
        } else {
            soundsOn = true;
            volume = 1;
            soundsIcon.setImageResource(R.drawable.speakeron);
        }
    }

    /**
     * The name shares the editor used for the score, so it is written by its own apply when the
     * check is tapped.
     */
    public void enterName(View view){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Places the dialog near the top, shifted by the x and y offsets below.
        wmlp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL; //Top CENTER
        wmlp.x = 100;   //Horizontal offset from the centered position
        wmlp.y = 300;   //Distance from window TOP edge
        dialog.setContentView(R.layout.custom_dialog);
        final ImageView check= dialog.findViewById(R.id.check);
        final EditText edt = dialog.findViewById(R.id.enterName);
        edt.setTextColor(Color.BLACK);
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String input=edt.getText().toString();
                // An empty name leaves any earlier stored name in place.
                if (input.length()>0){
                    editor.putString("highNameKey",input);
                }
                editor.apply();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Resets level, score and playback, then opens MainActivity; lives, gameOver and the bonus
     * state are left unchanged.
     */
    public void restartGame(View view){
        level = 4;
        playerScore = 0;
        playSequence = false;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 450 ms loop so it does not run while the activity is not visible.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        myHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds; the pool cannot play after this.
        mSoundPool.release();
    }
}
