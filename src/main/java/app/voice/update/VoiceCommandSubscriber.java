/*
 * Carries out one parsed voice command and signals the result to the emitter. Type 1 searches with
 * args[0]. Type 2 starts replay or live playback, chosen by the keyword in args[0]. Type 4
 * controls the player, but only when the current fragment is a MovieDetailsFragment whose detail
 * is loaded. A null command completes without a value. Every other command, including an unknown
 * type, emits TRUE and then completes.
 */
package app.voice.update;

import com.linklib.utils.Utils;
import com.renbevia.MainActivity;
import com.utils.AppMain;
import com.voiceprj.datas.CmdDatas;

import java.util.Objects;

import app.ui.MovieDetailsFragment;

import base.BaseFragment;
import config.EventBus;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import launcher.PlaybackLauncher;
import regex.Patterns;
import text.TextConverter;

public final class VoiceCommandSubscriber implements ObservableOnSubscribe<Boolean> {

    public final MainActivity activity;
    public final CmdDatas datas;

    public VoiceCommandSubscriber(MainActivity activity, CmdDatas datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> e) {
        final CmdDatas cmd = this.datas;
        Objects.toString(cmd);

        // 没有命令码
        if (cmd == null) {
            final ObservableEmitter<Boolean> emitter = e;
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            return;
        }

        final int type = cmd.type;
        // Types 1 and 2 read args[0] without a length check, so those commands need at least one
        // argument.
        if (type == 1)
            doSearch(cmd.args[0]);
        else if (type == 2) // 直播和回看模式
            doLiveOrPsty(cmd.args[0]);

        // 当前在播放界面，命令才会生效。
        if (4 == type) {
            doCmdVideo();
        }

        final ObservableEmitter<Boolean> emitter = e;
        if (!emitter.isDisposed()) {
            // The command has already run by this point. A disposed emitter just receives nothing.
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        }
    }

    private void doCmdVideo() {
        final BaseFragment playback = EventBus.getInstance().getCurrentFragment();
        if (!(playback instanceof MovieDetailsFragment))
            return;

        final MovieDetailsFragment details = (MovieDetailsFragment) playback;
        final CmdDatas command = this.datas;
        if (details.detail == null) {
            return;
        }
        // An unknown name maps to -1, which matches no case, so the command is ignored.
        final int id = getVideoCmdId(command.args[0]);
        switch (id) {
            case cmdDef.PAUSE:
                // PAUSE and PLAY check isPlaying first, so togglePlayPause only moves toward the
                // requested state and a repeated command does nothing.
                if (details.playerView.isPlaying())
                    details.togglePlayPause();
                break;

            case cmdDef.FORWARD:
                // args[1] is added to the current position. A target past duration is ignored, not
                // clamped. For example, position 60000 plus 15000 posts 75000 with what 8.
                long currentPosition = details.playerView.getCurrentPosition();
                int videoPosition = (int) (Long.parseLong(command.args[1]) + currentPosition);
                if (videoPosition <= details.duration)
                    Utils.sendMsgArg1(details.messageHandler, videoPosition, 8);
                break;

            case cmdDef.UP:
                details.switchEpisode(true);
                break;

            case cmdDef.DOWN:
                details.switchEpisode(false);
                break;

            case cmdDef.REWIND:
                // The args[1] offset is subtracted from the current position, and a negative
                // target is ignored rather than clamped. For example, 10000 minus 15000 gives
                // -5000 and posts nothing, while 30000 minus 15000 posts 15000 with what 8.
                int position = (int) (details.playerView.getCurrentPosition()
                        - Long.parseLong(command.args[1]));
                if (position >= 0)
                    Utils.sendMsgArg1(details.messageHandler, position, 8);
                break;

            case cmdDef.SWITCH:
                // args[1] is a 1-based episode number, so "3" selects index 2. Zero or below
                // selects the first episode, and a number past getPlayUrlNum() is ignored.
                int index = Integer.parseInt(command.args[1]) - 1;
                if (index < 0)
                    details.selectEpisode(0);
                else if (index < details.detail.getPlayUrlNum())
                    details.selectEpisode(index);
                break;

            case cmdDef.PLAY:
            case cmdDef.RE_PLAY:
                if (!details.playerView.isPlaying())
                    details.togglePlayPause();
                break;

            case cmdDef.FULLSCRENN:
                // The full-screen and scale-big cases cancel any pending what 1 before posting
                // what 0. The two cases below do the reverse.
                Utils.removeMsg(details.messageHandler, 1);
                Utils.sendMsg(details.messageHandler, 0);
                break;

            case cmdDef.SCALE_BIG:
                Utils.removeMsg(details.messageHandler, 1);
                Utils.sendMsg(details.messageHandler, 0);
                break;

            case cmdDef.NON_FULLSCRENN:
                Utils.removeMsg(details.messageHandler, 0);
                Utils.sendMsg(details.messageHandler, 1);
                break;

            case cmdDef.SCALE_SMALL:
                Utils.removeMsg(details.messageHandler, 0);
                Utils.sendMsg(details.messageHandler, 1);
                break;
        }
    }

    private int getVideoCmdId(String name) {
        // Matching is exact and case-sensitive. A null name throws NullPointerException from the
        // string switch.
        switch (name) {
            case "PAUSE":
                return cmdDef.PAUSE;
            case "FORWARD":
                return cmdDef.FORWARD;
            case "UP":
                return cmdDef.UP;
            case "DOWN":
                return cmdDef.DOWN;
            case "REWIND":
                return cmdDef.REWIND;
            case "SWITCH":
                return cmdDef.SWITCH;
            case "PLAY":
                return cmdDef.PLAY;
            case "RE_PLAY":
                return cmdDef.RE_PLAY;
            case "FULLSCRENN":
                return cmdDef.FULLSCRENN;
            case "SCALE_BIG":
                return cmdDef.SCALE_BIG;
            case "NON_FULLSCRENN":
                return cmdDef.NON_FULLSCRENN;
            case "SCALE_SMALL":
                return cmdDef.SCALE_SMALL;
            default:
                return -1;
        }
    }

    private void doLiveOrPsty(String cmd) {
        // Any keyword other than these two does nothing. Playback starts with the context from
        // AppMain.ctx(), not with the activity field.
        switch (cmd) {
            case "回看":
                PlaybackLauncher.startReplay(AppMain.ctx());
                break;
            case "直播":
                PlaybackLauncher.startLive(AppMain.ctx());
                break;
        }
    }

    private void doSearch(String voiceCmd) {
        // find() succeeds when the pattern occurs anywhere in the text, not only when the whole
        // text matches. Only then is the text replaced by the converter's output.
        if (Patterns.CONVERTIBLE_TEXT.matcher(voiceCmd).find()) {
            TextConverter converter = new TextConverter();
            converter.setText(voiceCmd);
            voiceCmd = converter.convert();
        }

        activity.openUnifiedVoiceSearch(voiceCmd);
    }

    /** Ids of the video control commands. */
    private static final class cmdDef {
        /**
         * These values only need to be distinct, because both the mapping and the dispatch refer
         * to them by name.
         */
        static final int REWIND = 0;
        static final int SWITCH = 1;
        static final int SCALE_SMALL = 2;
        static final int UP = 3;
        static final int DOWN = 4;
        static final int PLAY = 5;
        static final int FORWARD = 6;
        static final int PAUSE = 7;
        static final int FULLSCRENN = 8;
        static final int NON_FULLSCRENN = 9;
        static final int SCALE_BIG = 10;
        static final int RE_PLAY = 11;
    }
}
