/*
 * Stand-in for the margaritov colour-picker library, which no registry here serves: a plain
 * working dialog with only the members that the app calls. It shows the colour and a slider for
 * each channel, starting from the initial colour (the alpha slider only when asked for, a hex field
 * only when enabled), and hands the chosen colour to the listener on OK.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog {

   public interface OnColorChangedListener {
      void onColorChanged(int color);
   }

   /** Alpha, red, green and blue, in the order of the colour's bytes. */
   private final SeekBar[] channels = new SeekBar[4];
   private final View preview;
   private final EditText hexValue;
   private OnColorChangedListener listener;

   public ColorPickerDialog(Context context, int initialColor) {
      super(context);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      preview = new View(context);
      layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density));
      for (int i = 0; i < channels.length; i++) {
         channels[i] = new SeekBar(context);
         channels[i].setMax(255);
         channels[i].setProgress((initialColor >>> (24 - 8 * i)) & 0xFF);
         channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         });
         layout.addView(channels[i]);
      }
      channels[0].setVisibility(View.GONE);
      hexValue = new EditText(context);
      hexValue.setVisibility(View.GONE);
      layout.addView(hexValue);
      setView(layout);
      setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
         if (listener != null) {
            listener.onColorChanged(getColor());
         }
      });
      setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> {
      });
      showColor();
   }

   public void setAlphaSliderVisible(boolean visible) {
      channels[0].setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public void setHexValueEnabled(boolean enabled) {
      hexValue.setVisibility(enabled ? View.VISIBLE : View.GONE);
   }

   public void setOnColorChangedListener(OnColorChangedListener listener) {
      this.listener = listener;
   }

   /** The sliders' colour, or the hex field's when it is shown and holds a valid colour. */
   private int getColor() {
      if (hexValue.getVisibility() == View.VISIBLE) {
         try {
            return Color.parseColor(hexValue.getText().toString().trim());
         } catch (IllegalArgumentException ignored) {
            // not a colour: the sliders decide
         }
      }
      return sliderColor();
   }

   private int sliderColor() {
      return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
   }

   private void showColor() {
      int color = sliderColor();
      preview.setBackgroundColor(color);
      hexValue.setText(String.format("#%08X", color));
   }
}
