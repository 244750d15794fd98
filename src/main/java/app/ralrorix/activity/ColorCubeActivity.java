/*
 * Lets the user pick a colour with three number pickers, three seek bars and a colour cube view,
 * then returns it to the caller. The starting colour, title and default colour are read from
 * intent extras under keys taken from string resources. Each control gets a listener bound to this
 * activity, and the activity registers itself as a callback of the cube view. updateColor pushes
 * one colour into all six controls and the preview, and the done item packs the picker values with
 * Color.rgb and returns them.
 */
package app.ralrorix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.binding.ColorPickerViews;
import app.listeners.BaseThemedActivity;
import app.listeners.BlueSeekBarListener;
import app.listeners.ColorBlueChangeListener;
import app.listeners.ColorGreenChangeListener;
import app.listeners.ColorRedChangeListener;
import app.listeners.GreenSeekBarListener;
import app.listeners.RedSeekBarListener;
import app.ralrorix.R;
import app.ralrorix.view.ColorCubeView;
import app.ralrorix.view.NumberPicker;

/**
 * Picks a colour with the colour cube, the red/green/blue pickers and seek bars. The title, the
 * colour and the default colour come from the intent; "done" returns the colour as the result
 * under the colour extra, back cancels.
 */
public class ColorCubeActivity extends BaseThemedActivity implements ColorCubeView.ColorCubeListener {

    public ColorPickerViews colorViews;
    public String colorExtraKey;
    public String defaultColorExtraKey;
    public String titleExtraKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys come from string resources, so the caller and this screen must use the
        // same resources to exchange the title and colours.
        colorExtraKey = getString(R.string.intent_data_color);
        defaultColorExtraKey = getString(R.string.intent_data_default_color);
        titleExtraKey = getString(R.string.intent_data_title);

        setContentView(R.layout.color_cube_activity);
        colorViews = new ColorPickerViews(findViewById(R.id.color_cube_root), findViewById(R.id.appbar),
                findViewById(R.id.color_cube_view), findViewById(R.id.color_cube_preview),
                findViewById(R.id.color_cube_controls), findViewById(R.id.color_cube_content),
                findViewById(R.id.color_cube_frame), findViewById(R.id.red_picker),
                findViewById(R.id.green_picker), findViewById(R.id.blue_picker),
                findViewById(R.id.blue_seek_bar), findViewById(R.id.green_seek_bar),
                findViewById(R.id.red_seek_bar), findViewById(R.id.color_cube_divider),
                findViewById(R.id.toolbar));
        setUpToolbar();
        setTitle(getIntent().getStringExtra(titleExtraKey));

        for (NumberPicker picker : new NumberPicker[] {colorViews.redPicker, colorViews.greenPicker, colorViews.bluePicker}) {
            // 255 is the top of each 8-bit component that Color.red, green and blue return and
            // Color.rgb takes.
            picker.setMaximumValue(255);
        }
        colorViews.redPicker.addOnValueChangeListener(new ColorRedChangeListener(this));
        colorViews.greenPicker.addOnValueChangeListener(new ColorGreenChangeListener(this));
        colorViews.bluePicker.addOnValueChangeListener(new ColorBlueChangeListener(this));
        colorViews.redSeekBar.setOnSeekBarChangeListener(new RedSeekBarListener(this));
        colorViews.greenSeekBar.setOnSeekBarChangeListener(new GreenSeekBarListener(this));
        colorViews.blueSeekBar.setOnSeekBarChangeListener(new BlueSeekBarListener(this));
        // The add runs while holding the list's lock, so it is kept apart from any other code that
        // locks the same list.
        synchronized (colorViews.colorCubeView.callbacks) {
            colorViews.colorCubeView.callbacks.add(this);
        }

        // The controls show the given colour until the cube's surface exists and reports its own.
        final int color = getIntent().getIntExtra(colorExtraKey, 0);
        updateColor(Color.red(color), Color.green(color), Color.blue(color), color);
    }

    /**
     * Shows the colour in the pickers, the seek bars and the preview panel.
     */
    public void updateColor(int red, int green, int blue, int color) {
        colorViews.redPicker.setValue(red);
        colorViews.greenPicker.setValue(green);
        colorViews.bluePicker.setValue(blue);
        colorViews.redSeekBar.setProgress(red);
        colorViews.greenSeekBar.setProgress(green);
        colorViews.blueSeekBar.setProgress(blue);
        colorViews.previewView.setBackgroundColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.color_cube_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_default_color) {
            // The intent's default colour wins, and the cube's own default is used only when that
            // extra is absent. The cube is set first, then the other controls follow.
            final int color = getIntent().getIntExtra(defaultColorExtraKey, colorViews.colorCubeView.getDefaultColor());
            colorViews.colorCubeView.setColor(color);
            updateColor(Color.red(color), Color.green(color), Color.blue(color), color);
            return true;
        } else if (item.getItemId() == R.id.menu_done) {
            // The pickers always hold the chosen components, with or without the cube's surface.
            final int color = Color.rgb(colorViews.redPicker.getValue(), colorViews.greenPicker.getValue(),
                    colorViews.bluePicker.getValue());
            // The result uses the same extra key as the incoming colour, so the caller reads it
            // back with the key it sent.
            setResult(RESULT_OK, new Intent().putExtra(colorExtraKey, color));
            finish();
            return true;
        }
        // Any other item goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
