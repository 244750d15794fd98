package app.ralrorix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.ralrorix.R;

/**
 * Allows for picking ARGB colors
 */
public class ColorPickerPreference extends Preference implements Preference.OnPreferenceClickListener {

    /**
     *
     * The preview color
     */
    public int color;

    /**
     *
     * The view for the preview box
     */
    public View previewView;

    /**
     * The ColorPickerPreference constructor
     * @param context The context
     * @param attrs The XML attributes
     * @param defStyle The default style attribute
     */
    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Every constructor ends here, so the widget layout and click listener are set however the
        // preference is created. The method is final, so no subclass override runs from a
        // constructor.
        initWidgetLayout();
    }

    /**
     * The ColorPickerPreference constructor
     * @param context The context
     * @param attrs The XML attributes
     */
    public ColorPickerPreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        initWidgetLayout();
    }

    /**
     * The ColorPickerPreference constructor
     * @param context The context
     */
    public ColorPickerPreference(Context context) {

        super(context);

        initWidgetLayout();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Returning false reports the click as not handled by this listener.
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {

        super.onBindViewHolder(view);

        // The preview view is looked up again on every bind, since the holder and its views may be
        // reused for another row.
        previewView = view.itemView.findViewById(R.id.color_preview_view);

        setPreviewColor(color);
    }

    /**
     * Sets the click listener and the widget layout
     */
    public final void initWidgetLayout() {

        setOnPreferenceClickListener(this);

        setWidgetLayoutResource(R.layout.color_picker_preference_widget);
    }

    /**
     * Updates the view preview
     * @param color The preview color
     */
    public void setPreviewColor(int color) {

        // The color is stored before the null check, so a color set before the first bind is still
        // applied when onBindViewHolder runs.
        this.color = color;

        if (previewView == null) {

            return;
        }

        previewView.setBackgroundColor(color);
    }
}
