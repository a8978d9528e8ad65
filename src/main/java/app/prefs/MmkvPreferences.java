/*
 * Exposes an MMKV store as both SharedPreferences and its Editor, so edit() hands back the same
 * object and each put writes straight into the store. Reads and writes run under the instance lock
 * and end with syncIfNeeded, with writes passing true and reads false; contains is the one read
 * that takes no lock. A per-thread deque decides what that call does. While this instance sits in
 * the calling thread's deque it is only moved to the front; otherwise writes sync the store and
 * every such call clears MMKV's memory cache.
 */
package app.prefs;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Deque;
import java.util.Map;
import java.util.Set;

public final class MmkvPreferences implements SharedPreferences, SharedPreferences.Editor {
	/**
	 * Per-thread stack of participating objects; a null deque, or one lacking this instance, means
	 * no transaction. This class only reorders entries already present and never adds a new one.
	 */
	public static final ThreadLocal<Deque<Object>> transactions = new ThreadLocal<Deque<Object>>();
	
	public final MMKV store;
	
	public MmkvPreferences(final String name) {
		store = MMKV.mmkvWithID(name, 1);
	}
	
	@Override
	public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
		synchronized (this) {
			store.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}
	
	@Override
	public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
		synchronized (this) {
			store.registerOnSharedPreferenceChangeListener(listener);
		}
	}
	
	@Override
	public String getString(final String key, final String defValue) {
		synchronized (this) {
			final String ret = store.getString(key, defValue);
			syncIfNeeded(false);
			return ret;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getStringSet(final String key, final Set<String> defValues) {
		synchronized (this) {
			final Set<String> ret = store.getStringSet(key, defValues);
			syncIfNeeded(false);
			return ret;
		}
	}

	@Override
	public int getInt(final String key, final int defValue) {
		synchronized (this) {
			final int ret = store.getInt(key, defValue);
			syncIfNeeded(false);
			return ret;
		}
	}

	@Override
	public long getLong(final String key, final long defValue) {
		synchronized (this) {
			final long ret = store.getLong(key, defValue);
			syncIfNeeded(false);
			return ret;
		}
	}

	@Override
	public float getFloat(final String key, final float defValue) {
		synchronized (this) {
			final float ret = store.getFloat(key, defValue);
			syncIfNeeded(false);
			return ret;
		}
	}

	@Override
	public boolean getBoolean(final String key, final boolean defValue) {
		synchronized (this) {
			final boolean ret = store.getBoolean(key, defValue);
			syncIfNeeded(false);
			return ret;
		}
	}
	
	/**
	 * Unlike the other reads this takes no lock, and syncIfNeeded runs only on a miss. Outside a
	 * transaction, a missing key therefore clears the memory cache while a hit leaves it alone.
	 */
	@Override
	public boolean contains(final String key) {
		final boolean ret = store.containsKey(key);
		if (!ret) syncIfNeeded(false);
		return ret;
	}
	
	/**
	 * If this is inside a transaction, the MmkvPreferences object will be moved to the top of the stack,
	 * otherwise the store is synced (for modifications) and its memory cache is cleared.
	 * 
	 * @param positive if modifications
	 */
	public void syncIfNeeded(final boolean positive) {
		// removeLastOccurrence both tests membership and removes, and push re-adds at the head:
		// with deque [A, B] and this being B, the result is [B, A]. Nothing is synced or cleared
		// in that case.
		final Deque<Object> stack = transactions.get();
		if (stack != null && stack.removeLastOccurrence(this)) {
			// inside a transaction, move to top of stack
			stack.push(this);
		} else {
			// Outside a transaction, writes flush to storage first; the cache is cleared for reads
			// and writes alike.
			if (positive) store.sync();
			store.clearMemoryCache();
		}
	}
	
	public void syncNow() {
		synchronized (this) {
			// Syncs even inside a transaction, where syncIfNeeded would only reorder the deque;
			// outside one the store is synced twice.
			store.sync();
			syncIfNeeded(true);
		}
	}

	@Override
	public Map<String, ?> getAll() {
		synchronized (this) {
			final Map<String, ?> ret = store.getAll();
			syncIfNeeded(false);
			return ret;
		}
	}

	@Override
	public Editor edit() {
		// No pending buffer exists: puts have already reached the store before commit or apply is
		// called.
		return this;
	}

	@Override
	public Editor remove(final String key) {
		synchronized (this) {
			store.remove(key);
			syncIfNeeded(true);
			return this;
		}
	}
	
	/**
	 * Clears the cache directly, without consulting the transaction deque.
	 */
	public void clearMemoryCache() {
		synchronized (this) {
			store.clearMemoryCache();
		}
	}

	@Override
	public boolean commit() {
		synchronized (this) {
			final boolean ret = store.commit();
			syncIfNeeded(true);
			return ret;
		}
	}

	@Override
	public Editor clear() {
		synchronized (this) {
			store.clear();
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putStringSet(final String key, final Set<String> values) {
		synchronized (this) {
			store.putStringSet(key, values);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putString(final String key, final String value) {
		synchronized (this) {
			store.putString(key, value);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putInt(final String key, final int value) {
		synchronized (this) {
			store.putInt(key, value);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putLong(final String key, final long value) {
		synchronized (this) {
			store.putLong(key, value);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putFloat(final String key, final float value) {
		synchronized (this) {
			store.putFloat(key, value);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public Editor putBoolean(final String key, final boolean value) {
		synchronized (this) {
			store.putBoolean(key, value);
			syncIfNeeded(true);
			return this;
		}
	}

	@Override
	public void apply() {
		synchronized (this) {
			store.apply();
			syncIfNeeded(true);
		}
	}
	
	/**
	 * Import the contents of the given SharedPreferences into this store.
	 * 
	 * @param import_source preferences to import from
	 */
	public void importFromPreferences(final SharedPreferences import_source) {
		synchronized (this) {
			store.importFromSharedPreferences(import_source);
			syncIfNeeded(true);
		}
	}
	
	public void encodeString(final String key) {
		synchronized (this) {
			// Stores boolean true under the key, then follows the write path.
			store.encode(key, true);
			syncIfNeeded(true);
		}
	}
	
	public long getTotalSize() {
		synchronized (this) {
			final long size = store.totalSize();
			syncIfNeeded(false);
			return size;
		}
	}
}
