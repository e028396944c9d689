package com.welmerex.gaea.client.html.view;

/**
 * Three constants in fixed order, with ordinals 0, 1 and 2.
 */
public enum TextRectMode
{
  RIGHTTEXTRECT, VIEWRC, NOCLICK;
}
