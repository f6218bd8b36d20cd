/*
 * Checks that the trie root built by Dictionary returns itself for a character it has no child
 * for, while a plain TrieNode returns null.
 */
package textindex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import launcher.PlaybackLauncher;
import org.junit.Test;

public class TrieNodeTest {
  @Test public void dictionaryRootFallsBackToItself() {
    TrieNode root = new Dictionary(new PlaybackLauncher()).trie;
    TrieNode child = new TrieNode(1);
    root.children.put('a', child);
    assertSame(child, root.getChild('a'));
    assertSame(root, root.getChild('z'));
  }

  @Test public void deeperNodeHasNoFallback() {
    assertNull(new TrieNode(1).getChild('z'));
  }
}
