// Stand-in for Realm (served, but native-only): a small working object store (see RealmStore):
// transactions, copyToRealm, queries with equalTo/sort, live results with change listeners,
// deletes. Asynchronous work runs on the next turn of the calling thread's looper (at once on a
// thread without one) and calls back there.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {
    static volatile Context applicationContext;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Handler handler;
    private final List<RealmResults<?>> live = new ArrayList<>();
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
        store.attach(this);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Each call builds a new instance, whereas Realm hands back one reference-counted instance
        // per thread and configuration.
        return new Realm(configuration, RealmStore.forConfig(configuration));
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void runLater(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    void addLive(RealmResults<?> results) {
        synchronized (live) {
            if (!live.contains(results)) {
                live.add(results);
            }
        }
    }

    void removeLive(RealmResults<?> results) {
        synchronized (live) {
            live.remove(results);
        }
    }

    void onStoreChanged() {
        runLater(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                List<RealmResults<?>> copy;
                synchronized (live) {
                    copy = new ArrayList<>(live);
                }
                for (RealmResults<?> r : copy) {
                    r.refresh();
                }
            }
        });
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
        inTransaction = false;
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        runLater(new Runnable() {
            @Override
            public void run() {
                // The transaction runs on the caller's own thread through a second instance
                // sharing the same store, not on a worker thread as in Realm. So long work blocks
                // the looper.
                final Realm background = new Realm(configuration, store);
                Throwable failure = null;
                try {
                    background.executeTransaction(transaction);
                } catch (Throwable t) {
                    failure = t;
                } finally {
                    background.close();
                }
                final Throwable error = failure;
                runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        }
                    }
                });
            }
        });
    }

    /** Stores a copy of object (inside a transaction) and returns the stored copy. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.add(object);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void deleteAll() {
        checkOpen();
        store.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            if (inTransaction) {
                inTransaction = false;
                store.cancel();
            }
            synchronized (live) {
                live.clear();
            }
            store.detach(this);
        }
    }
}
