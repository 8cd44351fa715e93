/*
 * Describes a polyline for the map: subclasses supply the points, while color, width and
 * visibility have defaults they may override. Once drawn, the map stores a ProxyPolyline here, and
 * isOnMap is true while that link exists.
 */
package org.britevel.android.maps;

import com.raltatix.services.android.lib.coordinate.LatLong;

import java.util.List;

/**
 * What a map polyline shows. Once on a map, the map's ProxyPolyline carries later changes.
 */
public abstract class PolylineInfo {

    /** The map side of a polyline on the map. */
    public interface ProxyPolyline {
        void setPoints(List<? extends LatLong> points);

        void color(int color);

        void clickable(boolean clickable);

        void geodesic(boolean geodesic);

        void visible(boolean visible);

        void width(float width);

        void remove();

        void zIndex(float zIndex);
    }

    /**
     * Null until the map attaches a proxy, and null again after removeProxy.
     */
    private ProxyPolyline proxyPolyline;

    public final boolean isOnMap() {
        return proxyPolyline != null;
    }

    public final void setProxyPolyline(ProxyPolyline proxyPolyline) {
        this.proxyPolyline = proxyPolyline;
    }

    public final ProxyPolyline getProxyPolyline() {
        return proxyPolyline;
    }

    /**
     * Takes the line off the map before dropping the link; when nothing is on the map it does
     * nothing.
     */
    public final void removeProxy() {
        if (proxyPolyline != null) {
            proxyPolyline.remove();
            proxyPolyline = null;
        }
    }

    public abstract List<LatLong> getPoints();

    public int getColor() {
        return 0xffffffff;
    }

    public float getWidth() {
        return 4;
    }

    public boolean isVisible() {
        return true;
    }
}
