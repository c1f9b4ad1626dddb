/*
 * A radio button that wraps its context in the Material theme overlay, copies an explicit
 * buttonTint from XML, and can instead tint itself from theme colors. The constructor reads the
 * attributes and records whether theme colors are wanted. onAttachedToWindow then applies those
 * colors only if no tint was set. setUseMaterialThemeColors switches between the lazily built
 * theme tint list and no tint.
 */
package radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R.attr;
import com.google.android.material.R.style;
import com.google.android.material.R.styleable;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A class that extends {@link AppCompatRadioButton} and apply Material Components styles on the
 * button.
 *
 * @attr ref attr/radioButtonStyle
 * @see #setUseMaterialThemeColors(boolean)
 */
public class MaterialThemeRadioButton extends AppCompatRadioButton {

  /**
   * Used both when wrapping the context and as the fallback style when reading attributes.
   */
  public static final int DEFAULT_STYLE_RES =
      style.Widget_MaterialComponents_CompoundButton_RadioButton;
  /**
   * Each entry fixes both enabled and checked, with a negative id meaning the state is absent, so
   * exactly one spec matches any combination; the order must line up with the colors built in
   * getMaterialThemeColorsTintList.
   */
  public static final int[][] STATES =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  /**
   * Built on first request and then reused for every later call.
   */
  public ColorStateList materialTintList;
  public boolean useMaterialThemeColors;

  public MaterialThemeRadioButton(Context context, AttributeSet attrs) {
    // Falls back to the theme's radioButtonStyle attribute for default styling.
    this(context, attrs, attr.radioButtonStyle);
  }

  public MaterialThemeRadioButton(
      Context context, AttributeSet attrs, int defStyleAttr) {
    // The overlay has to be applied inside the super call, since no statement may run before it.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE_RES), attrs, defStyleAttr);

    // Ensure we are using the correctly themed context rather than the context that was passed in.
    context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context, attrs, styleable.MaterialRadioButton, defStyleAttr, DEFAULT_STYLE_RES);

    // Only an explicit buttonTint is applied here; otherwise the tint stays unset, so theme colors
    // can fill it in on attach.
    if (a.hasValue(styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          MaterialResources.getColorStateList(
              context, a, styleable.MaterialRadioButton_buttonTint));
    }
    useMaterialThemeColors = a.getBoolean(styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // The TypedArray must not be used after recycle.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      // Colors are resolved against this view, so they come from the wrapped, overlaid context.
      int colorControlActivated =
          MaterialColors.getColor(this, attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, attr.colorSurface);

      int[][] states = MaterialThemeRadioButton.STATES;
      int[] colors = new int[states.length];
      // layer draws the second color over the surface at the given alpha: enabled and checked uses
      // the full accent, enabled and unchecked uses onSurface at 54%, and both disabled states use
      // onSurface at 38%.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      materialTintList = new ColorStateList(states, colors);
    }

    return materialTintList;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An explicit tint, for instance from buttonTint in XML, leaves the tint list non-null and is
    // kept.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Set the flag whether the radio button use Material theme colors. If true, use the color
   * state list generated from the Material theme colors. If false, the tint color applied
   * will be set to null.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      // The cached list is passed, so repeated calls reuse the same object.
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
