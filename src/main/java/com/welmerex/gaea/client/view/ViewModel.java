package com.welmerex.gaea.client.view;

/** The default look of a kind of view: its style. */
public class ViewModel {
    public final ViewStyle style;

    public ViewModel(ViewStyle style) {
        this.style = style;
    }
}
