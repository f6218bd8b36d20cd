/*
 * Handles a recognised speech result by parsing it into command data on the computation scheduler,
 * then carrying out each command in a VoiceCommandSubscriber on the scheduler from o6.b_2.a().
 * onSpeechStart does nothing.
 */
package app.voice.update;

import com.renbevia.MainActivity;
import com.voiceprj.datas.CmdDatas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.ui.CmdTask;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import speech.SpeechRecognizer2;

public final class VoiceCommandCallback implements SpeechRecognizer2.Listener {

    public final MainActivity activity;

    public VoiceCommandCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSpeechStart() {
    }

    @Override
    public final void onSpeechResult(String voiceCmd) {
        final SpeechRecognizer2 voiceHelper = MainActivity.getVoiceHelper(activity);
        final MainActivity activity = this.activity;

        final ArrayList<String> matches = new ArrayList<>(Collections.singletonList(voiceCmd));
        // Throws NullPointerException before any work is scheduled if the activity has no voice
        // helper.
        Objects.requireNonNull(voiceHelper);
        final CmdTask cmdTask = new CmdTask(matches, activity);
        // CmdTask gets the single phrase wrapped in a list. The chain is subscribed with no
        // callbacks, so any error goes to RxJava's global error handler.
        Observable.create(cmdTask)
                .subscribeOn(Schedulers.computation())
                .observeOn(o6.b_2.a())
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object o) {
                        // Each emitted item must be a CmdDatas or this cast throws.
                        final CmdDatas cmd = (CmdDatas) o;
                        Objects.toString(Thread.currentThread());
                        return Observable.create(new VoiceCommandSubscriber(activity, cmd));
                    }
                }).subscribe();
    }
}
