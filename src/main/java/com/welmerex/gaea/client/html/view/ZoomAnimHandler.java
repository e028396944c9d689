/*
 * Drives a stepped animation of an AnimatedGridView's items, one frame per message whose what is
 * 1014; other messages are ignored. Frames shift each item's rectangle and request a partial
 * repaint, and the message after the last frame resets animStep, clears isAnimating and isMoving,
 * calls finishAnimation at the touch point, flips isExpanded and requests a full repaint. Nothing
 * here posts the next message, so whoever sends them must send six per run.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.core.event.RepaintEvent;

class ZoomAnimHandler extends Handler {
    private final AnimatedGridView owner;

    ZoomAnimHandler(AnimatedGridView owner) {
        this.owner = owner;
    }

    // Moves the items by a fifth of their offsets per message (back when arg1 is 11), five steps in all.
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1014:
                if (msg.arg1 == 11) {
                    int i;
                    if (owner.animStep < 5) {
                        for (i = 0; i < owner.itemCount; i++) {
                            GridItem item = owner.items.get(i);
                            BoxRect xRect = item.rect;
                            // Each step rounds the fifth on its own, so totals can drift: an
                            // offset of 23 moves 5 per step, 25 over five steps.
                            xRect.x = (int) (xRect.x - Math.round(owner.offsetX[i] * 1.0D / 5.0D));
                            BoxRect yRect = item.rect;
                            yRect.y = (int) (yRect.y - Math.round(owner.offsetY[i] * 1.0D / 5.0D));
                        }
                        RepaintEvent repaint = new RepaintEvent();
                        repaint.rect = null;
                        repaint.page = owner.getPage();
                        repaint.isPartial = true;
                        AppContext.getEventManager().handleEvent(repaint);
                        // animStep counts completed steps, 0 to 5; the message after the fifth
                        // step takes the finishing branch.
                        owner.animStep += 1;
                    } else {
                        owner.animStep = 0;
                        owner.isAnimating = false;
                        owner.isMoving = false;
                        owner.finishAnimation(owner.touchPoint.x, owner.touchPoint.y);
                        // isExpanded flips only after the last step, so it keeps the same value
                        // before and during a run.
                        owner.isExpanded = !owner.isExpanded;
                        RepaintEvent repaint = new RepaintEvent();
                        repaint.rect = null;
                        repaint.page = owner.getPage();
                        AppContext.getEventManager().handleEvent(repaint);
                    }
                } else if (owner.animStep < 5) {
                    // Any arg1 other than 11 adds the offsets, mirroring the branch above.
                    for (int n = 0; n < owner.itemCount; n++) {
                        GridItem item = owner.items.get(n);
                        BoxRect xRect = item.rect;
                        xRect.x = (int) (xRect.x + Math.round(owner.offsetX[n] * 1.0D / 5.0D));
                        BoxRect yRect = item.rect;
                        yRect.y = (int) (yRect.y + Math.round(owner.offsetY[n] * 1.0D / 5.0D));
                    }
                    RepaintEvent repaint = new RepaintEvent();
                    repaint.rect = null;
                    repaint.page = owner.getPage();
                    repaint.isPartial = true;
                    AppContext.getEventManager().handleEvent(repaint);
                    owner.animStep += 1;
                } else {
                    // This finishing block repeats the one above, so a change to either must be
                    // made to both.
                    owner.animStep = 0;
                    owner.isAnimating = false;
                    owner.isMoving = false;
                    owner.finishAnimation(owner.touchPoint.x, owner.touchPoint.y);
                    owner.isExpanded = !owner.isExpanded;
                    RepaintEvent repaint = new RepaintEvent();
                    repaint.rect = null;
                    repaint.page = owner.getPage();
                    AppContext.getEventManager().handleEvent(repaint);
                }
                break;
            default:
                break;
        }

    }
}
