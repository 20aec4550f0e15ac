package com.lanrilor.bassbooster.model.player.module;

import android.util.Log;

import com.lb.library.LibraryConfig;
import com.lb.library.ListUtil;
import com.lb.library.ObjectUtil;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A audio queue class.
 */
public class AudioPlayerQueue<T> {
	/**
	 * A interface that can be used to replace the objects contains in the queue.
	 */
	public interface ItemReplacer<T> {
		void replace(T oldItem, T newItem);
	}

	/**
	 * Counts items added by insertNext that have not been reached yet. Any reorder, removal or
	 * jump resets it, since their positions are no longer known.
	 */
	private static class PlayCounter {
		private final AtomicInteger count = new AtomicInteger(0);

		public void increment() {
			count.incrementAndGet();
		}

		public void decrement() {
			count.decrementAndGet();
		}

		public void reset() {
			count.set(0);
		}

		public boolean hasPending() {
			return count.get() > 0;
		}
	}

	private final List<T> items = new ArrayList<>();
	private int cursor;
	private PlayMode playMode = PlayModeUtils.loadMode();
	private final PlayCounter playCounter = new PlayCounter();

	/**
	 * The result of the operation performed by the queue.
	 */
	public static class QueueResult {

		/**
		 * EMPTY reports succeeded false; of() always reports succeeded true.
		 */
		public final static QueueResult EMPTY = new QueueResult();

		public static QueueResult of(boolean currentChanged, boolean listChanged) {
			QueueResult queueResult = new QueueResult();
			queueResult.succeeded = true;
			queueResult.currentChanged = currentChanged;
			queueResult.listChanged = listChanged;
			return queueResult;
		}

		private boolean succeeded;
		private boolean currentChanged;
		private boolean listChanged;

		/**
		 * Whether the operation succeeded.<br>
		 *
		 * @return true, if succeeded, otherwise false.
		 */
		public boolean isSucceeded() {
			return succeeded;
		}

		/**
		 * Whether the current item changed.
		 *
		 * @return true, if the current item changed, otherwise false.
		 */
		public boolean isCurrentChanged() {
			return currentChanged;
		}

		/**
		 * Whether the list changed.
		 *
		 * @return true, if the list changed, otherwise false.
		 */
		public boolean isListChanged() {
			return listChanged;
		}

		@Override
		public String toString() {
			return "QueueResult{" + "succeed=" + succeeded + ", currentChanged=" + currentChanged + ", listChanged=" + listChanged + '}';
		}
	}

	/**
	 * An out-of-range cursor falls back to 0, the first item.
	 */
	private void clampCursor() {
		if(cursor < 0 || cursor >= items.size()) {
			cursor = 0;
		}

	}

	/**
	 * Clear the queue.
	 *
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult clear() {
		if(items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		clearAll();
		return QueueResult.of(true, true);
	}

	private void clearAll() {
		playCounter.reset();
		items.clear();
		cursor = 0;
		playMode.reset();
	}

	/**
	 * Remove the item at the specified position in the queue.
	 *
	 * @param index The position to remove.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult removeAt(int index) {
		// Cursor is not clamped here; reads such as getCurrent clamp it later.
		if(index < 0 || index >= getSize()) {
			return QueueResult.EMPTY;
		}
		playCounter.reset();
		items.remove(index);
		// Removing before the cursor shifts it down so it still points at the same item.
		if(index < cursor) {
			--cursor;
			return QueueResult.of(false, true);
		} else if(index == cursor) {
			return QueueResult.of(true, true);
		} else {
			return QueueResult.of(false, true);
		}
	}

	/**
	 * Swap two items in the queue.
	 *
	 * @param position1 Position of item1 in queue.
	 * @param position2 Position of item2 in queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult swap(int position1, int position2) {
		if(position1 == position2 || ListUtil.isOutOfBounds(items, position1) || ListUtil.isOutOfBounds(items, position2)) {
			return QueueResult.EMPTY;
		}
		Collections.swap(items, position1, position2);
		playCounter.reset();
		// The cursor follows the item it pointed at: cursor 2 with swap(2, 5) becomes 5.
		if(cursor == position1) {
			cursor = position2;
		} else if(cursor == position2) {
			cursor = position1;
		}
		return QueueResult.of(false, false);
	}

	/**
	 * Add a new item to the queue.
	 *
	 * @param item New item.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult add(T item) {
		// Only the first item added to an empty queue changes the current item.
		boolean first = items.isEmpty();
		items.add(item);
		return QueueResult.of(first, true);
	}

	public QueueResult replace(T target, ItemReplacer<T> itemReplacer) {
		if(target == null || items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		List<Integer> positions = new ArrayList<>();
		for(int i = 0; i < items.size(); ++i) {
			if(target.equals(items.get(i))) {
				positions.add(i);
			}
		}
		clampCursor();
		// The matched items are handed to the replacer with target itself as the new value.
		boolean replaceCurrent = positions.contains(cursor);
		boolean differenceFound = !positions.isEmpty();
		for(int position : positions) {
			itemReplacer.replace(items.get(position), target);
		}
		return QueueResult.of(replaceCurrent, differenceFound);
	}

	/**
	 * Add a bunch of new items to the queue.
	 *
	 * @param items The collection to be inserted into the queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult addAll(List<T> items) {
		if(items == null || items.isEmpty()) {
			// An empty or null list reports success with no changes, unlike EMPTY.
			return QueueResult.of(false, false);
		}
		boolean first = this.items.isEmpty();
		this.items.addAll(items);
		return QueueResult.of(first, true);
	}

	/**
	 * Reset the audio queue with the specified collection and set the position of the queue.
	 *
	 * @param items  The collection of new custom audio queue.
	 * @param cursor The cursor of the queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult resetWithCursor(List<T> items, int cursor) {
		QueueResult result = setList(items);
		// The cursor is not validated; an out-of-range value reads as 0.
		this.cursor = cursor;
		return result;
	}

	/**
	 * Update the objects contains in the queue.<br>
	 * Synchronize the item in the data source list to the queue.
	 *
	 * @param sourceData   The new data source.
	 * @param itemReplacer A interface that can be used to replace the objects contains in the queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult updateItems(List<T> sourceData, ItemReplacer<T> itemReplacer) {
		if(sourceData == null || sourceData.isEmpty() || items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		T current = getCurrent();
		// Reports the current item as changed when the new source contains an equal object;
		// listChanged is always false.
		boolean currentChanged = current != null && sourceData.contains(current);
		for(int index = 0; index < items.size(); ++index) {
			for(int newIndex = 0; newIndex < sourceData.size(); ++newIndex) {
				if(ObjectUtil.equals(sourceData.get(newIndex), items.get(index))) {
					itemReplacer.replace(items.get(index), sourceData.get(newIndex));
				}
			}
		}
		return QueueResult.of(currentChanged, false);
	}

	/**
	 * Reset the audio queue with the specified collection and set the audio item to the queue.<br>
	 *
	 * @param items  The collection of new custom audio queue.
	 * @param around The audio used to set the position of the queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult resetAroundItem(List<T> items, T around) {
		QueueResult result = setList(items);
		// indexOf gives -1 when the item is absent, which later reads clamp to 0.
		this.cursor = this.items.indexOf(around);
		return result;
	}

	public void setPlayMode(PlayMode mode) {
		playMode = mode;
	}

	/**
	 * Move the cursor to next position according to the current play mode.
	 *
	 * @param useMode Whether the next position follows the play mode.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult moveToNext(boolean useMode) {
		if(LibraryConfig.DEBUG) {
			Log.i("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
			Log.i("AudioPlayerQueue", "moveToNext useMode->" + useMode);
		}
		if(items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		// Items inserted via insertNext are played in order first
		if(playCounter.hasPending() && !(useMode && playMode.getLoopMode() == 0)) {
			// Wraps at the end: size 5, cursor 4 moves to 0.
			cursor = (cursor + 1) % items.size();
			playCounter.decrement();
		} else {
			cursor = useMode ? playMode.next(cursor, items.size()) : playMode.forward(cursor, items.size());
		}
		// -1 from the play mode means there is no next item.
		boolean discard = cursor == -1;
		// In shuffle, fall back to the first shuffled index, but still report EMPTY.
		if(discard && playMode.isShuffle()) {
			int[] shuffleIndices = playMode.getOrder();
			if(shuffleIndices.length > 0) {
				cursor = shuffleIndices[0];
			}
		}
		clampCursor();
		if(LibraryConfig.DEBUG) {
			Log.i("AudioPlayerQueue", "moveToNext newCursor->" + cursor);
		}
		if(discard) {
			return QueueResult.EMPTY;
		}
		return QueueResult.of(true, false);
	}

	/**
	 * Jump to the item in the specified position of the queue.
	 *
	 * @param position The position of the item to be played.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult jumpTo(int position) {
		// A jump discards pending inserts and play mode state; position is not checked here.
		playCounter.reset();
		playMode.reset();
		cursor = position;
		return QueueResult.of(true, false);
	}

	/**
	 * Insert a new object after the current position of the queue.
	 *
	 * @param item The item to insert.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult insertNext(T item) {
		// An item added to an empty queue becomes current, so it is not counted as pending.
		if(items.isEmpty()) {
			items.add(item);
			return QueueResult.of(true, true);
		}
		clampCursor();
		if(cursor == getSize() - 1) {
			items.add(item);
		} else {
			// Each insert goes directly after the current item, so the newest plays first:
			// inserting A then B gives [current, B, A] with a count of 2.
			items.add(cursor + 1, item);
		}
		playCounter.increment();
		return QueueResult.of(false, true);
	}

	/**
	 * The collection of main body list in the queue.
	 *
	 * @param items The collection of main body list in the queue.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult setList(List<T> items) {
		// Compared before clearAll empties the list.
		boolean changed = !ListUtil.isEqual(this.items, items);
		// Replacing the list also resets the cursor to 0, the pending count and the play mode.
		clearAll();
		addAll(items);
		return QueueResult.of(true, changed);
	}

	/**
	 * Get the current play item of the queue.
	 *
	 * @return The current play item.
	 */
	public T getCurrent() {
		if(items.isEmpty()) {
			return null;
		}
		clampCursor();
		return items.get(cursor);
	}

	/**
	 * Get current position of the queue.
	 *
	 * @return The position.
	 */
	public int getCursor() {
		// Returns 0 for an empty queue even though there is no item there.
		if(items.isEmpty()) {
			return 0;
		}
		clampCursor();
		return cursor;
	}

	/**
	 * Remove the specified object from the queue.
	 *
	 * @param item The object to remove.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult remove(T item) {
		if(item == null || items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		playCounter.reset();
		boolean currentChanged = false;
		boolean differenceFound = false;
		int index = 0;
		// Removes every equal occurrence, not just the first.
		for(Iterator<T> iterator = items.iterator(); iterator.hasNext(); ++index) {
			T temp = iterator.next();
			if(temp.equals(item)) {
				iterator.remove();
				differenceFound = true;
				// Removing before the cursor moves it down; removing at the cursor keeps the
				// index, and the clamp covers removing the last item.
				if(index <= cursor) {
					if(index != cursor) {
						--cursor;
					}
					clampCursor();
					currentChanged = true;
				}
				// Later items move down one, so index keeps to the list as it is now.
				--index;
			}
		}
		return QueueResult.of(currentChanged, differenceFound);
	}

	/**
	 * Remove an array of objects from the queue.
	 *
	 * @param collection The objects to remove.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult removeAll(List<T> collection) {
		boolean currentChanged = false;
		boolean listChanged = false;
		for(T t : collection) {
			QueueResult result = remove(t);
			if(result.isCurrentChanged()) {
				currentChanged = true;
			}
			if(result.isListChanged()) {
				listChanged = true;
			}
		}
		return QueueResult.of(currentChanged, listChanged);
	}

	/**
	 * Retain the collection in the queue.
	 *
	 * @param collection The collection to retain.
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult retainAll(List<T> collection) {
		if(collection == null) {
			return QueueResult.EMPTY;
		}
		T current = getCurrent();
		if(items.retainAll(collection)) {
			// Keeps the current item's new position, or 0 if it was dropped; a dropped current
			// item changes the queue even when the cursor stays.
			int newCursor = Math.max(0, items.indexOf(current));
			if(cursor != newCursor || !items.contains(current)) {
				cursor = newCursor;
				return QueueResult.of(true, true);
			} else {
				return QueueResult.of(false, true);
			}
		} else {
			return QueueResult.of(false, false);
		}

	}

	/**
	 * Move the cursor to previous position according to the current play mode.
	 *
	 * @return The result of the operation performed by the queue.
	 */
	public QueueResult moveToPrevious() {
		if(items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		playCounter.reset();
		if(!playMode.isShuffle()) {
			--cursor;
			// Wraps backwards: size 5, cursor 0 moves to 4.
			if(cursor < 0) {
				cursor = items.size() - 1;
			}
		} else {
			cursor = playMode.backward(cursor, items.size());
		}
		clampCursor();
		return QueueResult.of(true, false);
	}

	/**
	 * The size of the queue.
	 *
	 * @return The size of the queue.
	 */
	public int getSize() {
		return items.size();
	}

	/**
	 * Get the current play mode.
	 *
	 * @return The current play mode.
	 */
	public PlayMode getPlayMode() {
		return playMode;
	}

	/**
	 * Get the main body list of the queue.
	 *
	 * @return The main body list.
	 */
	public List<T> getItems() {
		// This is the internal list itself; changing it skips the cursor and pending-count
		// updates.
		return items;
	}

	/**
	 * The size of the queue.
	 *
	 * @return The size of the queue
	 */
	public int getCount() {
		return items.size();
	}
}
