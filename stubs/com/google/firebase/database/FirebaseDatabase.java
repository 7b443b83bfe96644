// Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase is not served by any registry
// here): an in-process tree of plain values (String, Boolean, Long, Double, Map), one per database URL
// and kept in a static map, so that it outlives activity restarts inside one process. It holds the
// value listeners, runs writes and transactions, keeps the online state (.info/connected) and the
// server time offset (.info/serverTimeOffset, 0: the server is this process), and maps values to
// and from the project's data classes by the real client's bean rules. Callbacks and task
// completions are posted to the Android main thread; while offline, writes apply locally and their
// completions wait until goOnline(). The main database (no URL) starts the game's server stand-ins
// (gameserver.MatchmakingServer, TokenServer, InviteRelay, ConfigNode) beside it, as a deployment
// has them running.
package com.google.firebase.database;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Every call runs synchronously on the caller's thread under the instance lock and changes the
 * tree before it returns, and only listener callbacks and task completions are deferred by
 * posting; the real client sends writes and transactions to a server and reports them
 * asynchronously.
 */
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final List<String> CONNECTED = Arrays.asList(".info", "connected");

    private Object root = new HashMap<String, Object>();
    private final List<Listen> listens = new ArrayList<>();
    private final List<Runnable> waitingForOnline = new ArrayList<>();
    private final Random random = new Random();
    private boolean online = true;
    private long lastPushTime;

    private static final class Listen {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Listen(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        info.put("serverTimeOffset", 0L);
        ((Map<String, Object>) root).put(".info", info);
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(null);
    }

    /** A second, independent database for each URL. */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            instances.put(url, db = new FirebaseDatabase());
            if (url == null) {
                // The game's matchmaking server runs beside the main database.
                gameserver.MatchmakingServer.start(db);
                gameserver.TokenServer.start(com.google.firebase.FirebaseApp.getInstance().getApplicationContext());
                // So do its invite relay and its config node.
                gameserver.InviteRelay.start(db);
                gameserver.ConfigNode.start(db);
            }
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path(Collections.<String>emptyList(), path));
    }

    public synchronized void goOnline() {
        online = true;
        apply(Collections.<List<String>, Object>singletonMap(CONNECTED, true));
        for (Runnable r : waitingForOnline) {
            post(r);
        }
        waitingForOnline.clear();
    }

    public synchronized void goOffline() {
        online = false;
        apply(Collections.<List<String>, Object>singletonMap(CONNECTED, false));
    }

    // ---- the tree (callers hold the lock) ----

    static List<String> path(List<String> base, String path) {
        // Path parts are not checked here, while the real client rejects keys containing '.', '#',
        // '$', '[' or ']' with a DatabaseException.
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return Collections.unmodifiableList(out);
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private Object read(List<String> path) {
        Object node = root;
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        Object value = copy(node);
        if (path.isEmpty()) {
            ((Map<?, ?>) value).remove(".info");
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty() ? null : value;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size() || (value == null && !(node instanceof Map))) {
            return i == path.size() ? value : node;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Writes plain values (null removes) and tells each listener whose value changed. */
    private void apply(Map<List<String>, Object> writes) {
        List<Listen> hit = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Listen l : listens) {
            for (List<String> p : writes.keySet()) {
                if (startsWith(l.path, p) || startsWith(p, l.path)) {
                    hit.add(l);
                    before.add(read(l.path));
                    break;
                }
            }
        }
        Object info = ((Map<?, ?>) root).get(".info");
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            root = put(root, w.getKey(), 0, w.getValue());
        }
        if (!(root instanceof Map)) {
            root = new HashMap<String, Object>();
        }
        ((Map<String, Object>) root).put(".info", info);
        for (int i = 0; i < hit.size(); i++) {
            Object now = read(hit.get(i).path);
            if (!Objects.equals(before.get(i), now)) {
                deliver(hit.get(i), now);
            }
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private void deliver(Listen l, Object value) {
        DataSnapshot snapshot = new DataSnapshot(key(l.path), value);
        post(() -> {
            if (l.active) {
                // onCancelled is never called by this stub, since no read can be refused here,
                // whereas the real client calls it when a listen is denied.
                l.listener.onDataChange(snapshot);
            }
        });
    }

    private static void post(Runnable r) {
        new android.os.Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs a completion now if online, else when goOnline() is called. */
    private void complete(Runnable r) {
        if (online) {
            post(r);
        } else {
            waitingForOnline.add(r);
        }
    }

    // ---- what the references call ----

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Listen l = new Listen(path, listener);
        if (!once) {
            listens.add(l);
        }
        deliver(l, read(path));
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (int i = listens.size() - 1; i >= 0; i--) {
            Listen l = listens.get(i);
            if (l.listener == listener && l.path.equals(path)) {
                l.active = false;
                listens.remove(i);
            }
        }
    }

    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        apply(writes);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        complete(() -> done.setResult(null));
        return done.getTask();
    }

    synchronized void transact(List<String> path, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        try {
            // doTransaction runs exactly once, on the calling thread, against the local value; the
            // real client may run it several times, first on its cached value and again whenever
            // the server value differs.
            Transaction.Result result = handler.doTransaction(new MutableData(key(path), read(path)));
            if (result != null && result.success) {
                apply(Collections.singletonMap(path, result.value));
                committed = true;
            }
        } catch (RuntimeException e) {
            error = new DatabaseError("Transaction failed: " + e);
        }
        DataSnapshot snapshot = new DataSnapshot(key(path), read(path));
        DatabaseError finalError = error;
        boolean finalCommitted = committed;
        complete(() -> handler.onComplete(finalError, finalCommitted, snapshot));
    }

    /** A unique key: 8 characters of time (ordered), then 12 random ones. */
    synchronized String pushKey() {
        // Keys made within the same millisecond take the next millisecond here, so their time part
        // can run ahead of the clock; the real client keeps the time and increments the random
        // part instead.
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
        }
        for (int i = 8; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(key);
    }

    // ---- values to and from plain form ----

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** A value as stored: String, Boolean, Long, Double or Map; null for nothing or an empty map. */
    static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double) {
            return o;
        }
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Float) {
            return ((Float) o).doubleValue();
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        Map<String, Object> map = new HashMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                map.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) {
                map.put(String.valueOf(i++), toPlain(item));
            }
        } else {
            for (Method m : o.getClass().getMethods()) {
                String name = propertyName(m.getName(), true);
                if (name != null && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class
                        && !m.isAnnotationPresent(Exclude.class)) {
                    try {
                        map.put(name, toPlain(m.invoke(o)));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Cannot read " + name + " of " + o.getClass().getName(), e);
                    }
                }
            }
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                        && !f.isAnnotationPresent(Exclude.class) && !map.containsKey(f.getName())) {
                    try {
                        map.put(f.getName(), toPlain(f.get(o)));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    /** getCM1 -> "cm1", isM -> "m", getlM -> "lM"; null when not a getter (or setter) name. */
    private static String propertyName(String method, boolean getter) {
        int prefix = getter ? (method.startsWith("get") ? 3 : method.startsWith("is") ? 2 : 0)
                : (method.startsWith("set") ? 3 : 0);
        if (prefix == 0 || method.length() == prefix) {
            return null;
        }
        char[] name = method.substring(prefix).toCharArray();
        for (int i = 0; i < name.length && Character.isUpperCase(name[i]); i++) {
            name[i] = Character.toLowerCase(name[i]);
        }
        return new String(name);
    }

    /** A plain value as the given type: numbers, String, Boolean, Map, enums or a data class. */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = type == int.class ? Integer.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == float.class ? Float.class
                : type == short.class ? Short.class : type == byte.class ? Byte.class
                : type == boolean.class ? Boolean.class : type;
        Object out;
        if (value instanceof Number && Number.class.isAssignableFrom(boxed)) {
            Number n = (Number) value;
            out = boxed == Integer.class ? (Object) n.intValue() : boxed == Long.class ? (Object) n.longValue()
                    : boxed == Double.class ? (Object) n.doubleValue() : boxed == Float.class ? (Object) n.floatValue()
                    : boxed == Short.class ? (Object) n.shortValue() : boxed == Byte.class ? (Object) n.byteValue()
                    : n;
        } else if (boxed.isInstance(value)) {
            out = value;
        } else if (boxed.isEnum() && value instanceof String) {
            out = Enum.valueOf((Class<Enum>) boxed, (String) value);
        } else if (value instanceof Map && !boxed.isPrimitive() && !boxed.getName().startsWith("java.")) {
            out = toBean((Map<String, Object>) value, boxed);
        } else {
            // A plain RuntimeException is thrown here, where the real client throws a
            // DatabaseException, so code that catches DatabaseException will not see this failure.
            throw new RuntimeException("Failed to convert a value of type " + value.getClass().getName()
                    + " to " + type.getName());
        }
        return (T) out;
    }

    private static Object toBean(Map<String, Object> values, Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                boolean set = false;
                for (Method m : type.getMethods()) {
                    if (m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                            && e.getKey().equals(propertyName(m.getName(), false))) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                        set = true;
                        break;
                    }
                }
                // A property with no setter or public field is skipped silently here whether or
                // not the class has IgnoreExtraProperties; the real client logs a warning for it
                // when the annotation is absent.
                Field field = set ? null : publicField(type, e.getKey());
                if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getType()));
                }
                // anything else in the database that the class lacks is skipped
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map a value to " + type.getName()
                    + " (it needs a no-argument constructor)", e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field f = type.getField(name);
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
