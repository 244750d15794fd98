package c.z.a;

import android.database.DataSetObservable;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Holds a {@link DataSetObservable} for its subclasses.
 */
public abstract class a extends PagerAdapter {

    /**
     * Final, so every subclass registers and notifies observers on this one shared observable.
     */
    public final DataSetObservable a = new DataSetObservable();
}
