/*
 * Wraps the platform SpeechRecognizer and acts as its RecognitionListener. The constructor creates
 * the recognizer only when recognition is available, so start and reset do nothing where there is
 * none. start sends a free-form request for one result. onReadyForSpeech and onResults call the
 * Listener, and onResults and onError clear listening; the other callbacks are left empty.
 */
package speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The platform speech recognizer for one activity. available tells whether the device has a
 * recognition service; listening is set from start() until a result or an error. The best match
 * of each result goes to the listener. Main thread only.
 */
public class SpeechRecognizer2 implements RecognitionListener {

    public interface Listener {
        /**
         * The recognizer is ready and listens.
         */
        void onSpeechStart();

        /**
         * The best match of what was said.
         */
        void onSpeechResult(String text);
    }

    public final Context context;
    public final Listener listener;
    /**
     * Stays null when available is false, and every use checks for that.
     */
    public SpeechRecognizer recognizer;
    public boolean available;
    public boolean listening;

    public SpeechRecognizer2(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        available = SpeechRecognizer.isRecognitionAvailable(context);
        if (available) {
            // It is created with the context given here, and its callbacks come back to this
            // object.
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
    }

    /**
     * Starts listening for free-form speech in the app's language.
     */
    public void start() {
        if (recognizer == null) {
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        // Only one result is asked for, and onResults reads just the first one.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // The flag is set before startListening, so it is already true if a callback comes at
        // once.
        listening = true;
        recognizer.startListening(intent);
    }

    /**
     * Drops the recognition in progress, so no result of it arrives, and clears listening.
     */
    public void reset() {
        listening = false;
        if (recognizer != null) {
            // cancel stops the session, so onResults is not called for it and listening would
            // otherwise stay true; that is why the flag is cleared here too.
            recognizer.cancel();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        listener.onSpeechStart();
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        // A null bundle or a missing list is treated like an empty one, and the listener is not
        // called.
        ArrayList<String> matches = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) {
            listener.onSpeechResult(matches.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // An error (for example, no speech) only clears listening; the Listener is not told.
        listening = false;
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
