package org.britevel.android.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.raltatix.services.android.lib.coordinate.LatLong;

/**
 * What a map marker shows. Once on a map, the map's ProxyMarker carries later changes to the
 * native marker.
 */
public abstract class MarkerInfo {

    /** The map side of a marker on the map. */
    public interface ProxyMarker {
        void setAlpha(float alpha);

        void setAnchor(float anchorU, float anchorV);

        void setDraggable(boolean draggable);

        void setFlat(boolean flat);

        void setIcon(Bitmap icon);

        void setInfoWindowAnchor(float anchorU, float anchorV);

        void setPosition(LatLong coord);

        void setRotation(float rotation);

        void setSnippet(String snippet);

        void setTitle(String title);

        void setVisible(boolean visible);

        void removeMarker();
    }

    private ProxyMarker proxyMarker;

    public final void setProxyMarker(ProxyMarker proxyMarker) {
        this.proxyMarker = proxyMarker;
    }

    public final ProxyMarker getProxyMarker() {
        return proxyMarker;
    }

    public final boolean isOnMap() {
        return proxyMarker != null;
    }

    public final void removeProxyMarker() {
        if (proxyMarker != null) {
            proxyMarker.removeMarker();
            proxyMarker = null;
        }
    }

    /**
     * Pushes the current values to the native marker, when there is one.
     */
    public void updateMarker(Resources res) {
        if (proxyMarker == null) {
            return;
        }
        proxyMarker.setAlpha(getAlpha());
        proxyMarker.setAnchor(getAnchorU(), getAnchorV());
        proxyMarker.setInfoWindowAnchor(getInfoWindowAnchorU(), getInfoWindowAnchorV());
        proxyMarker.setPosition(getPosition());
        proxyMarker.setRotation(getRotation());
        proxyMarker.setSnippet(getSnippet());
        proxyMarker.setTitle(getTitle());
        proxyMarker.setDraggable(isDraggable());
        proxyMarker.setFlat(isFlat());
        proxyMarker.setVisible(isVisible());
        proxyMarker.setIcon(getIcon(res));
    }

    public float getAlpha() {
        return 1;
    }

    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1f;
    }

    public Bitmap getIcon(Resources res) {
        return null;
    }

    public float getInfoWindowAnchorU() {
        return 0.5f;
    }

    public float getInfoWindowAnchorV() {
        return 0;
    }

    public LatLong getPosition() {
        return null;
    }

    public void setPosition(LatLong coord) {
    }

    public float getRotation() {
        return 0;
    }

    public String getSnippet() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    /** 0 for a plain marker; subclasses name their own kinds. */
    public int getMarkerType() {
        return 0;
    }

    public boolean isDraggable() {
        return false;
    }

    public boolean isFlat() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    /** True for a marker that stands for no mission item of its own (edges, insert points). */
    public boolean isVirtualPoint() {
        return false;
    }
}
