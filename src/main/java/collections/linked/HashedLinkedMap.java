package collections.linked;

import java.util.HashMap;
import java.util.Map;

public class HashedLinkedMap<K, V> extends InsertionOrderMap<K, V>
{
	/**
	 * Maps each key to its list node so findNode skips the linear scan.
	 */
	private HashMap<K, InsertionOrderMap.LinkedNode<K, V>> index =
			new HashMap<K, InsertionOrderMap.LinkedNode<K, V>>();
	
	
	@Override
	protected LinkedNode<K, V> findNode(K key) {
		return index.get(key);
	}
	
	public boolean contains(K key) {
		return index.containsKey(key);
	}
	
	
	@Override
	public V put(K key, V value) {
		LinkedNode<K, V> node = findNode(key);
		if (node != null) {
			return node.value;
		}
		
		index.put(key, appendNode(key, value));
		return null;
	}
	
	@Override
	public V remove(K key) {
		V value = super.remove(key);
		// Must run after super.remove, which locates the node through this index.
		index.remove(key);
		return value;
	}
	
	/**
	 * Get the entry that was added right before the given key.
	 *
	 * @return the preceding entry, or null if the key is absent or first.
	 */
	public Map.Entry<K,V> getPreviousEntry(K key) {
		if (contains(key)) {
			return index.get(key).prev;
		} else {
			return null;
		}
	}
}
