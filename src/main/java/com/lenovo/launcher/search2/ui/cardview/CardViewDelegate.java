/*
 * Declares what a card view host provides: background, padding flags, shadow padding and corner
 * radius.
 */
package com.lenovo.launcher.search2.ui.cardview;

import android.graphics.drawable.Drawable;

interface CardViewDelegate {
  void setBackgroundDrawable(Drawable drawable);

  Drawable getBackground();

  boolean getUseCompatPadding();

  boolean getPreventCornerOverlap();

  void setShadowPadding(int left, int top, int right, int bottom);

  float getRadius();
}
