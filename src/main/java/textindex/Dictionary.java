/*
 * Pairs a PlaybackLauncher source with a fresh depth-0 TrieNode for text indexing.
 */
package textindex;

import launcher.PlaybackLauncher;

public final class Dictionary {
  public TrieNode trie;
  public PlaybackLauncher source;
  public Dictionary(PlaybackLauncher source) {
    this.source = source;
    this.trie = new TrieNode();
  }
}
