/*
 * Node of a character trie. Each node maps Character keys to child nodes, records its depth, and
 * may hold a link to another node and a sorted value set. Only the depth-0 node points root at
 * itself, which lets lookups at the root fall back to the root.
 */
package textindex;

import java.util.HashMap;
import java.util.TreeSet;

public final class TrieNode {

  public final TrieNode root;
  public final int depth;
  public HashMap children;
  public TrieNode link;
  public TreeSet values;

  public TrieNode() {
    this(0);
  }

  /** Returns the child for {@code c}; the root node falls back to itself. */
  public final TrieNode getChild(Character c) {
    TrieNode child = (TrieNode) this.children.get(c);
    if (child == null && this.root != null) child = this.root;
    return child;
  }

  public TrieNode(int depth) {
    this.children = new HashMap();
    this.link = null;
    this.values = null;
    this.depth = depth;
    // Deeper nodes keep root null, so getChild on them returns null for an unknown character.
    this.root = (depth == 0) ? this : null;
  }
}
