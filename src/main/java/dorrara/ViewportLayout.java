/*
 * Computes which rectangle of a source image is shown when it is zoomed and panned inside a target
 * area. viewRect is the part of the image actually shown and is kept inside fullBounds, the
 * image's own size; clipBounds is viewRect widened to the target's aspect ratio; scaledBounds is
 * clipBounds padded out to a square, and is the one zoom steps grow or shrink before clip and view
 * are rederived from it. getViewRect returns the live rectangle itself.
 */
package dorrara;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

class ViewportLayout {

    private Rectangle fullBounds, scaledBounds, clipBounds, viewRect;
    private double aspectRatio;
    private Dimension targetSize;

    ViewportLayout(Dimension originalSize, Dimension targetSize) {
        fullBounds = new Rectangle(0, 0,
                originalSize.width, originalSize.height);
        this.targetSize = targetSize;
        // aspectRatio is the target's width over its height, e.g. a 400x200 target gives 2.0.
        aspectRatio = this.targetSize.getWidth()/this.targetSize.getHeight();
        // Starts unzoomed, showing the whole image; clip is derived before the square because
        // updateScaledBounds reads clipBounds.
        viewRect = new Rectangle(fullBounds.getBounds());
        updateClipFromView();
        updateScaledBounds();
    }

    synchronized Rectangle getViewRect() {
        return viewRect;
    }

    synchronized void zoomIn() {
        int delta;
        // The step is a twentieth of the square's width, bumped to even: width 660 gives 33,
        // raised to 34, so the square shrinks by 34 on every side.
        delta = (int)(scaledBounds.width/20.0);
        if (delta%2 == 1) {
            delta++;
        }
        scaledBounds.grow(- delta, - delta);
        updateClipBounds();
        // The new view is the aspect-corrected clip cut down to the image, then clamped and used
        // to rebuild clip and square so all three agree again.
        viewRect = fullBounds.intersection(clipBounds);
        clampViewRect();
        updateClipFromView();
        updateScaledBounds();
    }

    synchronized void zoomOut() {
        int delta;
        delta = (int)(scaledBounds.width/20.0);
        if (delta%2 == 1) {
            delta++;
        }
        scaledBounds.grow(delta, delta);
        updateClipBounds();
        viewRect = fullBounds.intersection(clipBounds);
        //we seek to make sure that the view rectangle is not taller
        //or wider than the full bounds
        clampViewRect();
        updateClipFromView();
        updateScaledBounds();
    }

    /**
     * True when some part of the image lies outside the shown rectangle.
     */
    boolean isZoomed() {
        return !viewRect.contains(fullBounds);
    }

    synchronized void setTargetSize(Dimension targetSize) {
        int diff, dx, dy;
        this.targetSize = targetSize;
        aspectRatio = this.targetSize.getWidth()/
                this.targetSize.getHeight();
        // Half the amount by which the new target exceeds the view in each direction, floored at
        // zero; the square grows by the smaller of the two, e.g. target 800x600 over a 600x500
        // view gives 100 and 50, so growth 50. The view is then recut from the new clip without
        // the clamping and rebuilding the zoom methods do.
        dx = (int)((targetSize.width - viewRect.width)/2.0);
        if (dx < 0) {
            dx = 0;
        }
        dy = (int)((targetSize.height - viewRect.height)/2.0);
        if (dy < 0) {
            dy = 0;
        }
        if (dx > 0 || dy > 0 ) {
            diff = Math.min(dx, dy);
            scaledBounds.grow(diff, diff);
            updateClipBounds();
            viewRect = fullBounds.intersection(clipBounds);
        } else {
            updateClipBounds();
            viewRect = fullBounds.intersection(clipBounds);
        }
    }

    synchronized void pan(Point previous, Point current) {
        // Nothing to pan when the view already covers the whole image in both directions.
        if ((viewRect.width >= fullBounds.width) &&
                (viewRect.height >= fullBounds.height)) {
            return;
        }
        // Pointer motion is multiplied by one per 350 pixels of the larger clip side, at least 1;
        // e.g. a 1400-wide clip moves the view 4 pixels per pointer pixel.
        int scale = (int)(Math.max(clipBounds.width,
                clipBounds.height)/350.0);
        if (scale == 0) {
            scale = 1;
        }
        // Moving the pointer right shifts the view left, so the image follows the pointer.
        int x = (previous.x - current.x)*scale;
        int y = (previous.y - current.y)*scale;
        int left = viewRect.x;
        int top = viewRect.y;
        int right = viewRect.x + viewRect.width;
        int bottom = viewRect.y + viewRect.height;
        // Each shift is cut so the view stops at the image edge: with left at 10, a shift of -40
        // becomes -10.
        if (x < 0) {
            if (left > 0) {
                x = Math.max(x, -left);
            } else {
                x = 0;
            }
        } else if (x > 0) {
            if (right < fullBounds.width) {
                x = Math.min(x, (fullBounds.width - right));
            } else {
                x = 0;
            }
        }
        if (y < 0) {
            if (top > 0) {
                y = Math.max(y, -top);
            } else {
                y = 0;
            }
        } else if (y > 0) {
            if (bottom < fullBounds.height) {
                y = Math.min(y, (fullBounds.height - bottom));
            } else{
                y = 0;
            }
        }
        Point oldLoc = viewRect.getLocation();
        viewRect.translate(x, y);
        clampViewRect();
        Point p = viewRect.getLocation();
        // The square follows by the distance the view actually moved after clamping, so later zoom
        // steps stay centered on what is shown.
        scaledBounds.translate(p.x - oldLoc.x, p.y - oldLoc.y);
    }

    //derives square scaled bounds from the clip bounds
    private synchronized void updateScaledBounds() {
        int pad;
        if (scaledBounds == null) {
            scaledBounds = new Rectangle();
        }
        scaledBounds = clipBounds.getBounds();
        // The branch follows the target ratio, not the clip's own shape; e.g. a 200x100 clip with
        // ratio 2 gets pad 50 top and bottom and becomes 200x200.
        if (aspectRatio > 1) { //wide image
              pad= (int)((clipBounds.width - clipBounds.height)/2.0);
              scaledBounds.grow(0, pad);
        } else if (aspectRatio < 1) { //tall image
              pad= (int)((clipBounds.height - clipBounds.width)/2.0);
              scaledBounds.grow(pad, 0);
          }
    }

    private synchronized void updateClipBounds() {
        double larger, adjusted;
        int pad;
        if (clipBounds == null) {
            clipBounds = new Rectangle();
        }
        clipBounds = scaledBounds.getBounds();
        // Reverses updateScaledBounds: with ratio 2, a 200x200 square gives adjusted 100 and pad
        // 50, leaving a 200x100 clip centered in it.
        larger = Math.max(scaledBounds.getWidth(), scaledBounds.getHeight());
        if (aspectRatio > 1) { //wide image
            adjusted = larger/aspectRatio;
            pad = (int)((larger - adjusted)/2);
            clipBounds.grow(0, -pad);
        } else if (aspectRatio < 1) { //tall image
            adjusted = larger*aspectRatio;
            pad= (int)((larger - adjusted)/2);
            clipBounds.grow(-pad, 0);
        }
    }

    //expands the view rectangle to the aspect ratio of the target size
    private synchronized void updateClipFromView() {
        double adaptRatio, adjusted;
        int pad;
        // Compares the view's own ratio with the target's and pads only the short direction; e.g.
        // a 100x100 view with target ratio 2 gets 50 on left and right, giving a 200x100 clip.
        adaptRatio = viewRect.getWidth()/viewRect.getHeight();
        if (clipBounds == null) {
            clipBounds = new Rectangle();
        }
        clipBounds = viewRect.getBounds();
        if (aspectRatio > adaptRatio) { //wide image
            adjusted = ((viewRect.getHeight()*aspectRatio) - viewRect.getWidth());
            pad = (int)(adjusted/2);
            clipBounds.grow(pad, 0);
        } else if (aspectRatio < adaptRatio) { //tall image
            adjusted = ((viewRect.getWidth()/ aspectRatio) - viewRect.getHeight());
            pad = (int)(adjusted/2);
            clipBounds.grow(0, pad);
          }
    }

    private synchronized void clampViewRect() {
        // Grows only when the view is smaller than the target in both directions, each side by
        // half the gap to the target size capped at the image size.
        if ((viewRect.width < targetSize.width) &&
                (viewRect.height < targetSize.height)) {
            //the viewRect is smaller than the targetSize
            //so grow it towards the target size, limited by the full bounds
            int tWidth = Math.min(targetSize.width, fullBounds.width);
            int tHeight = Math.min(targetSize.height, fullBounds.height);
            if (viewRect.width < tWidth) {
                int padX = (int)((tWidth - viewRect.width)/2.0);
                viewRect.grow(padX, 0);
            }
            if (viewRect.height < tHeight) {
                int padY = (int)((tHeight - viewRect.height)/2.0);
                viewRect.grow(0, padY);
            }
        }
        // Any excess beyond the image size is then removed evenly from both sides.
        int dw = viewRect.width - fullBounds.width;
        if (dw > 0) {
            viewRect.grow(-(int)(dw/2.0), 0);
        }
        int dh = viewRect.height - fullBounds.height;
        if (dh > 0) {
            viewRect.grow(0, -(int)(dh/2.0));
        }
        int left = viewRect.x;
        int right = viewRect.x + viewRect.width;
        int top = viewRect.y;
        int bottom = viewRect.y + viewRect.height;
        int x = 0;
        int y = 0;
        // Finally shifts the view back inside the image; e.g. image width 640 and a view at x 600
        // width 100 ending at 700 moves by -60 to x 540.
        if (left < 0) {
            x = -left;
        } else if (right > fullBounds.width) {
            x = -(right - fullBounds.width);
        }
        if (top < 0) {
            y = -top;
        } else if (bottom > fullBounds.height) {
            y = - (bottom - fullBounds.height);
        }
        viewRect.translate(x, y);
    }

}
