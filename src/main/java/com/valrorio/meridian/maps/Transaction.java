/*
 * Describes a batch of marker changes of one Type, with an animation duration and a listener for
 * its outcome. Transaction.Builder mutates a single Transaction created along with it, and build
 * returns that same instance, so builder calls made after build still change it. Each Transaction
 * takes a unique id from a shared counter.
 */
package com.valrorio.meridian.maps;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Transaction {
	public enum Type {
		UPDATE, REMOVE, INVALIDATE
	}

	public interface Listener {
		/**
		 * 異動動畫完成
		 */
		void onTransactionAnimationComplete();

		/**
		 * 異動完成
		 */
		void onTransactionComplete();

		/**
		 * 異動失敗
		 */
		void onTransactionFailed();

		/**
		 * 異動取消
		 */
		void onTransactionCanceled();
	}

	/**
	 * Atomic, so transactions created on different threads still get distinct ids; the first id is
	 * 1.
	 */
	private static AtomicLong nextId = new AtomicLong(0);
	private final long id;

	private Listener listener;
	private long animationDuration = 500;
	private final List<Marker> markers = new ArrayList<>();
	private Type type = Type.UPDATE;

	private Transaction() {
		id = nextId.incrementAndGet();
	}

	public long getId() {
		return id;
	}

	public Listener getListener() {
		return listener;
	}

	public boolean isAnimated() {
		// Zero or negative durations count as not animated.
		return animationDuration > 0;
	}

	public long getAnimationDuration() {
		return animationDuration;
	}

	public Type getType() {
		return type;
	}

	public Marker[] getMarkers() {
		// Returns null, not an empty array, when no markers were added.
		if (markers.size() > 0) {
			Marker[] markerArray = new Marker[markers.size()];
			markers.toArray(markerArray);
			return markerArray;
		}
		return null;
	}

	public static class Builder {
		private final Transaction transaction = new Transaction();

		/**
		 * 設定監聽器
		 *
		 * @param listener 監聽器
		 * @return this
		 */
		public Builder setListener(@NonNull Listener listener) {
			this.transaction.listener = listener;
			return this;
		}

		/**
		 * 設定是否有動畫 預設為有動畫
		 *
		 * @param animated 是否有動畫
		 * @return this
		 */
		public Builder setAnimated(boolean animated) {
			// true keeps a positive duration and replaces a zero or negative one with 500; false
			// sets 0. Example: setAnimationDuration(-1) followed by setAnimated(true) gives 500.
			this.transaction.animationDuration = animated ? (transaction.animationDuration <= 0) ? 500 : transaction.animationDuration : 0;
			return this;
		}

		/**
		 * 設定動畫時間
		 *
		 * @param animationDuration 動畫時間
		 * @return this
		 */
		public Builder setAnimationDuration(long animationDuration) {
			this.transaction.animationDuration = animationDuration;
			return this;
		}

		/**
		 * 設定pin
		 *
		 * @param marker pin
		 * @return this
		 */
		public Builder addMarker(@NonNull Marker marker) {
			this.transaction.markers.add(marker);
			return this;
		}

		/**
		 * 設定pin
		 *
		 * @param markers pin
		 * @return this
		 */
		public Builder addMarkers(@NonNull Collection<Marker> markers) {
			this.transaction.markers.addAll(markers);
			return this;
		}

		/**
		 * 設定異動狀態
		 *
		 * @param type 異動狀態
		 * @return this
		 */
		public Builder setType(@NonNull Type type) {
			this.transaction.type = type;
			return this;
		}

		/**
		 * Counts markers added so far, duplicates included.
		 */
		public long getSize() {
			return this.transaction.markers.size();
		}

		public Transaction build() {
			// Returns the same instance on every call.
			return this.transaction;
		}
	}
}
