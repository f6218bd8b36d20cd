/*
 * Robolectric test feeding a speech result straight to MainActivity's voice helper. A recognised
 * search command opens the search page with the keyword in the search box, and BACK returns to
 * HomeFragment.
 */
package app.voice.update;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import app.ui.HomeFragment;
import app.ui.SearchPageFragment;

import com.renbevia.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import testutil.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoiceCommandTest {
    private AppDriver d;

    @After
    public void tearDown() {
        if (d != null) {
            d.stop();
        }
    }

    @Test
    public void recognisedSearchTextOpensTheSearchPageWithTheKeywordAndBackReturnsHome() throws Exception {
        d = AppDriver.start(true);
        // What the platform recognizer hands its listener.
        Bundle results = new Bundle();
        // The leading search word is stripped, so only the title reaches the search box.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList("搜索星河追梦")));
        MainActivity.getVoiceHelper(d.activity).onResults(results);
        d.waitFor(() -> d.page() instanceof SearchPageFragment
                && "星河追梦".equals(((SearchPageFragment) d.page()).searchEditText.getText().toString()));
        d.key(KeyEvent.KEYCODE_BACK);
        // BACK must close the search page and show the home page again.
        d.waitFor(() -> d.page() instanceof HomeFragment);
    }
}
