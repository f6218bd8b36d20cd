/*
 * Checks that CmdTask.parse turns spoken phrases into CmdDatas: player controls as type 4 with an
 * action name and any amount as a digit string, two fixed phrases as type 2, and any other text as
 * a type 1 search.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.voiceprj.datas.CmdDatas;

import org.junit.Test;

public class CmdTaskTest {

    /**
     * Compares the type and the whole argument array, so both the order and the count of the
     * arguments matter.
     */
    private static void assertCmd(CmdDatas cmd, int type, String... args) {
        assertEquals(type, cmd.type);
        assertArrayEquals(args, cmd.args);
    }

    @Test
    public void controlPhrasesBecomePlayerCommandsWithAmountsInDigits() {
        assertCmd(CmdTask.parse("暂停。"), 4, "PAUSE");
        assertCmd(CmdTask.parse("下一集"), 4, "DOWN");
        // An amount written in Chinese numerals and one written in Arabic digits both come out as
        // plain digit strings.
        assertCmd(CmdTask.parse("快进三十秒"), 4, "FORWARD", "30000");
        assertCmd(CmdTask.parse("快退2分钟"), 4, "REWIND", "120000");
        assertCmd(CmdTask.parse("第十二集"), 4, "SWITCH", "12");
    }

    @Test
    public void liveOrReplayElseASearchForTheTextWithoutItsLeadIn() {
        assertCmd(CmdTask.parse("我要看直播"), 2, "直播");
        assertCmd(CmdTask.parse("打开回看"), 2, "回看");
        assertCmd(CmdTask.parse("搜索熊出没第二季"), 1, "熊出没第二季");
        // Input made of only a space and punctuation gives null, not an empty search.
        assertNull(CmdTask.parse(" 。"));
    }
}
