package c.z.a;

import android.database.DataSetObservable;

/**
 * Holds a {@link DataSetObservable} for its subclasses.
 */
public abstract class DataSetObservableHolder {

    /**
     * Final, so every subclass registers and notifies observers on this one shared observable.
     */
    public final DataSetObservable observable = new DataSetObservable();
}
