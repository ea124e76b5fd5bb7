package collections.linked;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A linked key-value collection that keeps the insertion order.
 * In comparison to a {@link java.util.LinkedHashMap} it provides:
 * <ul>
 * <li>Ability to modify a map during iterating.</li>
 * <li>Access from both ends to the map values.</li>
 * <li>Removal of an arbitrary element.</li>
 * </ul>
 *
 * @param <K> a key type.
 * @param <V> a value type.
 */
public class InsertionOrderMap<K, V> implements Iterable<Map.Entry<K,V>>
{
	LinkedNode<K, V> head;
	private LinkedNode<K, V> tail;
	
	/**
	 * Weak keys drop iterators once callers release them, so they need no explicit unregistering;
	 * the Boolean value is never read.
	 */
	private WeakHashMap<RemovalListener<K, V>, Boolean> listeners =
			new WeakHashMap<RemovalListener<K, V>, Boolean>();
	
	private int count = 0;
	
	/**
	 * Return an iterator going from the tail to the head.
	 * <p>
	 * The iterator stays valid when entries are removed while iterating.
	 *
	 * @return an descending iterator
	 */
	public Iterator<Map.Entry<K, V>> descendingIterator() {
		ReverseIterator<K, V> iterator = new ReverseIterator<K, V>(tail, head);
		listeners.put(iterator, Boolean.FALSE);
		return iterator;
	}
	
	/**
	 * Get the first added entry.
	 *
	 * @return the first entry, or null if the map is empty.
	 */
	public Map.Entry<K, V> getHead() {
		return head;
	}
	
	/**
	 * Linear scan from head; stored keys must be non-null because equals is called on them.
	 */
	protected LinkedNode<K, V> findNode(K key) {
		LinkedNode<K, V> node = this.head;
		while (node != null && !node.key.equals(key)) {
			node = node.next;
		}
		return node;
	}
	
	/**
	 * Return an iterator going from the head that also reaches entries
	 * appended while iterating and stays valid on removal.
	 *
	 * @return a {@link LiveIterator}.
	 */
	public LiveIterator liveIterator() {
		LiveIterator iterator = new LiveIterator();
		listeners.put(iterator, Boolean.FALSE);
		return iterator;
	}
	
	/**
	 * Get the last added entry.
	 *
	 * @return the last entry, or null if the map is empty.
	 */
	public Map.Entry<K, V> getTail() {
		return tail;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof InsertionOrderMap))
			return false;
		
		// Entries are compared in order, so the same pairs inserted in a different order are
		// unequal.
		InsertionOrderMap<?, ?> map = (InsertionOrderMap<?, ?>) o;
		if (this.size() != map.size())
			return false;
		
		Iterator<Map.Entry<K, V>> ei = this.iterator();
		Iterator<?> ej = map.iterator();
		while (ei.hasNext() && ej.hasNext()) {
			Map.Entry<K, V> e1 = ei.next();
			Object e2 = ej.next();
			if ((e1 == null && e2 != null) || (e1 != null && !e1.equals(e2)))
				return false;
		}
		return !(ei.hasNext() || ej.hasNext());
	}
	
	protected LinkedNode<K, V> appendNode(K key, V value) {
		LinkedNode<K, V> node = new LinkedNode<K, V>(key, value);
		count++;
		
		LinkedNode<K, V> l = tail;
		if (l == null) {
			head = node;
		} else {
			l.next = node;
			node.prev = l;
		}
		tail = node;
		
		return node;
	}
	
	/**
	 * An existing key keeps its value: put returns the current value and changes nothing, so
	 * replacing takes remove then put.
	 */
	public V put(K key, V value) {
		LinkedNode<K, V> node = findNode(key);
		if (node != null) {
			return node.value;
		}
		
		appendNode(key, value);
		return null;
	}
	
	public V remove(K key) {
		LinkedNode<K, V> node = findNode(key);
		if (node == null)
			return null;
		
		count--;
		
		// Listeners run before unlinking so they can still follow node.prev and node.next past the
		// removed node.
		if (!listeners.isEmpty()) {
			for (RemovalListener<K, V> listener : listeners.keySet()) {
				listener.onRemove(node);
			}
		}
		
		LinkedNode<K, V> prev = node.prev;
		LinkedNode<K, V> next = node.next;
		
		if (prev != null) {
			prev.next = next;
		} else {
			head = next;
		}
		if (node.next != null) {
			node.next.prev = prev;
		} else {
			tail = prev;
		}
		// Cleared only after every listener has moved off this node.
		node.next = null;
		node.prev = null;
		
		return node.value;
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		// Order-independent sum, so maps that are equal in order still hash alike; int overflow
		// just wraps.
		for (Map.Entry<K, V> entry : this) {
			h += entry.hashCode();
		}
		return h;
	}
	
	@Override
	public Iterator<Map.Entry<K, V>> iterator() {
		ForwardIterator<K, V> iterator = new ForwardIterator<K, V>(head, tail);
		listeners.put(iterator, Boolean.FALSE);
		return iterator;
	}
	
	/**
	 * Get the current map size.
	 *
	 * @return the number of added values to a map.
	 */
	public int size() {
		return count;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append("[");
		Iterator<Map.Entry<K, V>> iterator = this.iterator();
		while (iterator.hasNext()) {
			str.append(iterator.next().toString());
			if (iterator.hasNext()) {
				str.append(", ");
			}
		}
		str.append("]");
		
		return str.toString();
	}
	
	interface RemovalListener<K, V>
	{
		void onRemove(LinkedNode<K, V> node);
	}
	
	/**
	 * Unlike BaseIterator it has no fixed end and rereads next on every step, so entries appended
	 * during iteration are visited.
	 */
	private class LiveIterator
			implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V>
	{
		
		private LinkedNode<K, V> current;
		private boolean first = true;
		
		@Override
		public void onRemove(LinkedNode<K, V> node) {
			// Step back to the predecessor so the following next() returns the node after the
			// removed one; with no predecessor, restart from the new head.
			if (node == current) {
				current = current.prev;
				this.first = current == null;
			}
		}
		
		@Override
		public boolean hasNext() {
			if (first) {
				return head != null;
			} else {
				return current != null && current.next != null;
			}
		}
		
		@Override
		public Map.Entry<K, V> next() {
			LinkedNode<K, V> node;
			if (first) {
				node = head;
				first = false;
			} else {
				node = current != null ? current.next : null;
			}
			current = node;
			return current;
		}
	}
	
	private static class ReverseIterator<K, V> extends BaseIterator<K, V>
	{
		ReverseIterator(LinkedNode<K, V> start, LinkedNode<K, V> stop) {
			super(start, stop);
		}
		
		@Override
		LinkedNode<K, V> nextNode(LinkedNode<K, V> node) {
			return node.prev;
		}
		
		@Override
		LinkedNode<K, V> prevNode(LinkedNode<K, V> node) {
			return node.next;
		}
	}
	
	static class ForwardIterator<K, V> extends BaseIterator<K, V>
	{
		ForwardIterator(LinkedNode<K, V> start, LinkedNode<K, V> stop) {
			super(start, stop);
		}
		
		@Override
		LinkedNode<K, V> nextNode(LinkedNode<K, V> node) {
			return node.next;
		}
		
		@Override
		LinkedNode<K, V> prevNode(LinkedNode<K, V> node) {
			return node.prev;
		}
	}
	
	
	/**
	 * Immutable pair: setValue throws. equals matches only other LinkedNodes, and both equals and
	 * hashCode need a non-null key and value.
	 */
	static class LinkedNode<K, V> implements Map.Entry<K,V>
	{
		final K key;
		final V value;
		
		LinkedNode<K, V> next;
		LinkedNode<K, V> prev;
		
		LinkedNode(K key, V value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof LinkedNode))
				return false;
			
			LinkedNode<?, ?> e = (LinkedNode<?, ?>) o;
			return key.equals(e.key) && value.equals(e.value);
		}
		
		@Override
		public K getKey() {
			return key;
		}
		
		@Override
		public V getValue() {
			return value;
		}
		
		@Override
		public int hashCode() {
			return key.hashCode() ^ value.hashCode();
		}
		
		@Override
		public V setValue(V value) {
			throw new UnsupportedOperationException(
					"An entry modification is not supported");
		}
		
		@Override
		public String toString() {
			return key + "=" + value;
		}
	}
	
	/**
	 * Walks from cursor to end inclusive; end is fixed at creation, so entries appended later are
	 * not visited.
	 */
	private abstract static class BaseIterator<K, V>
			implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V>
	{
		
		LinkedNode<K, V> end;
		LinkedNode<K, V> cursor;
		
		BaseIterator(LinkedNode<K, V> start, LinkedNode<K, V> stop) {
			end = stop;
			cursor = start;
		}
		
		/**
		 *
		 * @return the node after the cursor or null if the cursor is the last element
		 */
		private LinkedNode<K, V> advance() {
			LinkedNode<K, V> cursor = this.cursor;
			if (cursor != this.end && this.end != null) {
				return nextNode(cursor);
			} else {
				return null;
			}
		}
		
		@Override
		public void onRemove(LinkedNode<K, V> node) {
			// Removing the last remaining element of the range ends iteration; the later checks
			// then no longer match.
			if (end == node && node == cursor) {
				// the only remaining element is removed
				cursor = null;
				end = null;
			}
			if (end == node) {
				// move the end back towards the cursor
				end = prevNode(end);
			}
			if (cursor == node) {
				// skip the removed node
				cursor = advance();
			}
		}
		
		abstract LinkedNode<K, V> nextNode(LinkedNode<K, V> node);
		
		abstract LinkedNode<K, V> prevNode(LinkedNode<K, V> node);
		
		@Override
		public Map.Entry<K, V> next() {
			LinkedNode<K, V> cur = cursor;
			cursor = advance();
			return cur;
		}
		
		@Override
		public boolean hasNext() {
			return cursor != null;
		}
	}
}
