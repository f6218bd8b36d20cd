/*
 * Acts as an RxJava source: subscribe walks the recognised texts in order, parses each one, emits
 * the non-null commands and then completes. parse tries these steps in order, and the first match
 * wins: an exact control phrase; the seek and episode patterns on a numeral-converted copy; the
 * live and replay words; and finally a search.
 */
package app.ui;

import com.renbevia.MainActivity;
import com.voiceprj.datas.CmdDatas;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import regex.Patterns;
import text.TextConverter;

/**
 * Parses recognised voice texts into commands, one CmdDatas per text that makes one:
 * player control (type 4: "暂停", "快进三十秒", "第三集", "下一集" ...), live or replay (type 2: a
 * text naming "直播" or "回看"), and otherwise a search (type 1) for the text without its lead-in
 * ("搜索熊出没" searches "熊出没"). Numbers of a control are Chinese numerals or digits; seek
 * amounts are sent in milliseconds.
 */
public final class CmdTask implements ObservableOnSubscribe<CmdDatas> {
    /** Phrases that are a player command by themselves, with the command's name. */
    private static final String[][] CONTROLS = {
            {"暂停", "PAUSE"}, {"暂停播放", "PAUSE"},
            {"播放", "PLAY"}, {"继续", "PLAY"}, {"继续播放", "PLAY"},
            {"重播", "RE_PLAY"}, {"重新播放", "RE_PLAY"},
            {"上一集", "UP"}, {"下一集", "DOWN"},
            {"全屏", "FULLSCRENN"}, {"退出全屏", "NON_FULLSCRENN"},
            {"放大", "SCALE_BIG"}, {"缩小", "SCALE_SMALL"}};
    /**
     * Matches digits only, so Chinese numerals must be converted first. 快进30秒 gives FORWARD with
     * 30000, and 后退2分钟 gives REWIND with 120000, because any unit starting with 分 counts as
     * minutes.
     */
    private static final Pattern SEEK = Pattern.compile("^(快进|前进|快退|后退)(\\d+)(秒钟?|分钟?)$");
    /**
     * The episode number goes on as the matched text, so 看第03集 sends 03.
     */
    private static final Pattern EPISODE = Pattern.compile("^(播放|看)?第(\\d+)集$");
    private static final Pattern LEAD_IN = Pattern.compile("^(我想看|我要看|搜索|搜|查找|打开|播放|看)");
    private static final String TRAILING = "[\\s。.!！?？,，]+$";

    public final ArrayList<String> matches;
    public final MainActivity activity;

    public CmdTask(ArrayList<String> matches, MainActivity activity) {
        this.matches = matches;
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<CmdDatas> emitter) {
        if (matches != null) {
            for (String text : matches) {
                CmdDatas cmd = parse(text);
                // Once the subscriber is disposed, the loop still parses the remaining texts but
                // emits none of them.
                if (cmd != null && !emitter.isDisposed()) {
                    emitter.onNext(cmd);
                }
            }
        }
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * The command of one text, or null for an empty one.
     */
    public static CmdDatas parse(String text) {
        // Trailing spaces and punctuation are removed, so 暂停。 matches the control 暂停; null and
        // blank texts end up empty.
        String said = text == null ? "" : text.trim().replaceAll(TRAILING, "");
        if (said.isEmpty()) {
            return null;
        }
        // Controls need an exact match on the unconverted text, so 暂停一下 is not a control and falls
        // through to a search.
        for (String[] control : CONTROLS) {
            if (control[0].equals(said)) {
                return new CmdDatas(4, control[1]);
            }
        }
        String plain = said;
        // The converted text is used only by the seek and episode patterns; the live, replay and
        // search steps use the original text.
        if (Patterns.CONVERTIBLE_TEXT.matcher(said).find()) {
            TextConverter converter = new TextConverter();
            converter.setText(said);
            plain = converter.convert();
        }
        Matcher seek = SEEK.matcher(plain);
        if (seek.find()) {
            long unit = seek.group(3).startsWith("分") ? 60000L : 1000L;
            String name = seek.group(1).equals("快退") || seek.group(1).equals("后退") ? "REWIND" : "FORWARD";
            return new CmdDatas(4, name, String.valueOf(Long.parseLong(seek.group(2)) * unit));
        }
        Matcher episode = EPISODE.matcher(plain);
        if (episode.find()) {
            return new CmdDatas(4, "SWITCH", episode.group(2));
        }
        // 回看 is tested before 直播, so a text containing both becomes replay.
        if (said.contains("回看")) {
            return new CmdDatas(2, "回看");
        }
        if (said.contains("直播")) {
            return new CmdDatas(2, "直播");
        }
        // Only one leading phrase is removed: 我想看熊出没 searches 熊出没.
        String keyword = LEAD_IN.matcher(said).replaceFirst("").trim();
        // A text that is nothing but a lead-in, such as 看, keeps the whole text as the keyword, so
        // the search word is never empty.
        return new CmdDatas(1, keyword.isEmpty() ? said : keyword);
    }
}
