/*
 * A process-wide cache whose entries live 30 minutes and are scoped to the thread that stored
 * them. Every key array is turned into a string prefixed with the calling thread's id, so get, put
 * and containsKey only see entries made by the same thread. Reads hide expired entries at once,
 * but those entries are only removed by the background sweep or by removeCacheForThisThread.
 */
package com.calvodex.opmanager.server.restapi.fw;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ExpiringMapHandler<K,V> {
    private final Map<K, ExpiringValue<V>> data = new ConcurrentHashMap<>();
    /**
     * 30 minutes: 1000 * 60 * 30 = 1,800,000 ms.
     */
    private final long expirationTimeMillis = 1000L * 60 * 30;
    private static ExpiringMapHandler handler = null;

    /**
     * The single-thread scheduler runs the sweep 5 minutes after creation and then every 30
     * minutes, so an expired entry can stay in the map for up to that interval.
     */
    private ExpiringMapHandler() {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(this::removeExpiredKeys, 5, 30, TimeUnit.MINUTES);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and one sweep scheduler.
     */
    public static synchronized ExpiringMapHandler getInstance() {
        return handler == null ? (handler = new ExpiringMapHandler()) : handler;
    }

    public V get(K[] key) {
        ExpiringValue<V> expiringValue = data.get(getKey(key));
        if (expiringValue != null && !expiringValue.isExpired()) {
            return expiringValue.getValue();
        }
        return null;
    }

    public void put(K key[], V value) {
        Instant expirationTime = Instant.now().plus(expirationTimeMillis, ChronoUnit.MILLIS);
        // The map holds the String from getKey; the cast to K only satisfies the declared type.
        data.put((K)getKey(key), new ExpiringValue<>(value, expirationTime));
    }

    public boolean containsKey(K []key) {
        ExpiringValue<V> expiringValue = data.get(getKey(key));
        return expiringValue != null && !expiringValue.isExpired();
    }

    /**
     * Joins the thread prefix and the key parts with '-'; e.g. thread 12 and key {"a","b"} give
     * "Thread-12--a-b", and a null key gives "Thread-12-".
     */
    private String getKey(K []key)
    {
        List keys = new ArrayList<>();
        keys.add(0,"Thread-"+Thread.currentThread().getId()+"-");
        if(key!=null) {
            keys.addAll(Arrays.asList(key));
        }
        return (String) keys.stream().collect(Collectors.joining("-"));
    }

    public void removeExpiredKeys() {
        Instant now = Instant.now();
        data.entrySet().removeIf(entry -> entry.getValue().isExpired(now));
    }

    /**
     * The trailing '-' in the prefix keeps thread 12 from matching the keys of thread 123.
     */
    public void removeCacheForThisThread() {
        String thread = "Thread-"+Thread.currentThread().getId()+"-";
        data.entrySet().removeIf( entry -> entry.getKey().toString().startsWith(thread) );
    }

    private static class ExpiringValue<V> {
        private final V value;
        private final Instant expirationTime;

        public ExpiringValue(V value, Instant expirationTime) {
            this.value = value;
            this.expirationTime = expirationTime;
        }

        public V getValue() {
            return value;
        }

        public boolean isExpired() {
            return isExpired(Instant.now());
        }

        /**
         * An entry is still valid at exactly its expiration instant; only strictly later times
         * count as expired.
         */
        public boolean isExpired(Instant currentTime) {
            return currentTime.isAfter(expirationTime);
        }

        @Override
        public String toString() {
            return "ExpiringValue{" +
                    "value=" + value +
                    ", expirationTime=" + expirationTime +
                    '}';
        }
    }
}
