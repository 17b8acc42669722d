/*
 * Keeps prediction results per ad unit, each entry keyed by a prediction id and holding the time
 * it was stored plus a list of item ids (null while a request is pending). One shared instance
 * maps the string built from each identifier to its own AdUnitCache. setPredictStatus adds or
 * updates entries, refusing new ids once a unit holds three live ones. getPredictResult takes out
 * the oldest usable entry and remembers its id, which getActivatedPredictId then returns.
 */
package com.minevel.ads;

import android.util.Pair;

import com.minevel.ads.common.AdUnitIdentifier;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MinevelPredictCache {
    private static MinevelPredictCache instance;
    /**
     * Entries strictly older than this are pruned. An entry exactly this old survives pruning but
     * is never picked by getOldestPredictResult, which needs an age below this.
     */
    private static long CACHE_EXPIRED_MS = 1080000;  // 18 mins
    /**
     * Once a unit holds this many unexpired entries, new prediction ids are refused, though an
     * existing id can still be updated.
     */
    private static int PREDICT_RESULT_CAPACITY = 3;
    private Map<String, AdUnitCache> mPredictCache = new HashMap<>();

    /**
     * Created on the first call and returned on every later one, so all callers share one map.
     */
    public static MinevelPredictCache getInstance() {
        if (instance == null) {
            instance = new MinevelPredictCache();
        }
        return instance;
    }

    /**
     * Keys on adUnitId.build(), so identifiers that build the same string share one cache. A
     * missing key gets a new empty cache, stored and returned.
     */
    private AdUnitCache getAdUnitCache(AdUnitIdentifier adUnitId) {
        if (!mPredictCache.containsKey(adUnitId.build())) {
            AdUnitCache adUnitCache = new AdUnitCache();
            mPredictCache.put(adUnitId.build(), adUnitCache);
            return adUnitCache;
        } else {
            return mPredictCache.get(adUnitId.build());
        }
    }

    boolean sizeExceedCapacity(AdUnitIdentifier adUnitId) {
        AdUnitCache adUnitCache = getAdUnitCache(adUnitId);
        return adUnitCache.sizeExceedCapacity();
    }

    void setPredictStatus(AdUnitIdentifier adUnitId, String predictId, List<String> items) {
        AdUnitCache adUnitCache = getAdUnitCache(adUnitId);
        adUnitCache.setPredictStatus(predictId, items);
    }

    void removePredictStatus(AdUnitIdentifier adUnitId, String predictId) {
        AdUnitCache adUnitCache = getAdUnitCache(adUnitId);
        // Removes without pruning first; an unknown id leaves the map unchanged.
        adUnitCache.mPredictCache.remove(predictId);
    }

    /**
     * Get the prediction results with the adUnitId
     * @param adUnitId AdUnit ID
     * @return A list of line item IDs or null if there is no prediction.
     */
    public List<String> getPredictResult(AdUnitIdentifier adUnitId) {
        // With no ad unit id this returns null before any cache is created; otherwise the lookup
        // may create an empty one.
        if (adUnitId.getAdUnitId() == null) return null;
        AdUnitCache adUnitCache = getAdUnitCache(adUnitId);
        return adUnitCache.getPredictResult();
    }

    public String getActivatedPredictId(AdUnitIdentifier adUnitId) {
        if (adUnitId.getAdUnitId() == null) return null;
        AdUnitCache adUnitCache = getAdUnitCache(adUnitId);
        return adUnitCache.getActivatedPredictId();
    }

    // no thread safe
    private static class AdUnitCache {
        private Map<String, Pair<Date, List<String>>> mPredictCache;
        private String mActivatedPredictId;

        private AdUnitCache() {
            mPredictCache = new HashMap<>();
            mActivatedPredictId = null;
        }

        String getActivatedPredictId() {
            return mActivatedPredictId;
        }

        /**
         * Keys are gathered first and removed afterwards, because removing from a HashMap while
         * iterating its entry set throws ConcurrentModificationException.
         */
        private void removeExpiredPredictStatus() {
            Date currentDate = new Date();
            List<String> expiredList = new LinkedList<>();
            for (Map.Entry<String, Pair<Date, List<String>>> entry : mPredictCache.entrySet()) {
                long diff = currentDate.getTime() - entry.getValue().first.getTime();
                if (diff > CACHE_EXPIRED_MS) {
                    expiredList.add(entry.getKey());
                }
            }
            for (String key : expiredList) {
                mPredictCache.remove(key);
            }
        }

        boolean sizeExceedCapacity() {
            removeExpiredPredictStatus();
            // Pruning first lets expired entries free their slots; with capacity 3, two live
            // entries give false and three give true.
            return mPredictCache.size() >= PREDICT_RESULT_CAPACITY;
        }

        void setPredictStatus(String predictId, List<String> keys) {
            removeExpiredPredictStatus();
            // An id already present is replaced even at capacity, so a pending placeholder can
            // still receive its items; a new id at capacity is dropped without notice. Each put
            // resets the timestamp.
            if (!mPredictCache.containsKey(predictId) && sizeExceedCapacity()) return;
            mPredictCache.put(predictId, new Pair<Date, List<String>>(new Date(), keys));
        }

        private Map.Entry<String, Pair<Date, List<String>>> getOldestPredictResult() {
            Map.Entry<String, Pair<Date, List<String>>> result = null;
            long currentTime = new Date().getTime();
            // Starting from now means only entries stamped before now can be chosen.
            long oldestTime = currentTime;
            for (Map.Entry<String, Pair<Date, List<String>>> entry : mPredictCache.entrySet()) {
                long diff = currentTime - entry.getValue().first.getTime();
                // Selects the entry with the earliest timestamp that is strictly before now and
                // less than 18 minutes old. An entry stamped in the same millisecond as now is not
                // chosen, nor is the null placeholder of a request still in flight.
                if (entry.getValue().second != null && 0 < diff && diff < CACHE_EXPIRED_MS
                        && entry.getValue().first.getTime() < oldestTime) {
                    oldestTime = entry.getValue().first.getTime();
                    result = entry;
                }
            }
            return result;
        }

        /**
         * The chosen entry is removed, so each prediction is handed out once. When none is usable
         * the activated id is cleared, and getActivatedPredictId then returns null.
         */
        List<String> getPredictResult() {
            Map.Entry<String, Pair<Date, List<String>>> result = getOldestPredictResult();
            if (result == null) {
                mActivatedPredictId = null;
                return null;
            }
            mActivatedPredictId = result.getKey();
            mPredictCache.remove(result.getKey());
            return result.getValue().second;
        }
    }
}
