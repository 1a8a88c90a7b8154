package com.lanlevio.admin.emojory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Builds the activity that an intent names, as the system would start it. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the launcher and follows the intent that it starts. */
    static GameActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return (GameActivity) start(shadowOf(main).getNextStartedActivity());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTheGame() throws Exception {
        GameActivity game = launch();
        assertEquals("0", text(game, R.id.textScore));
        assertEquals("Best Score: 0", text(game, R.id.textHiScore));
        assertEquals(View.VISIBLE, game.findViewById(R.id.lives3).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.lives4).getVisibility());
        assertEquals("Ad", text(game, R.id.adView2));
    }
}
