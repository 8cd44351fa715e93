package org.britevel.android.maps.providers.google_map_china;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Google satellite tiles. The tile server's base URL is read from the system property
 * {@link #TILE_URL_PROPERTY} (runs and tests point it at this machine), else Google's server.
 */
public class GoogleTileSource extends OnlineTileSourceBase {

    public static final String TILE_URL_PROPERTY = "britevel.map.tile.url";
    public static final String DEFAULT_TILE_URL = "https://mt0.google.com/vt/lyrs=s&";

    public static final GoogleTileSource byGoogleSat = new GoogleTileSource("GoogleSat",
            System.getProperty(TILE_URL_PROPERTY, DEFAULT_TILE_URL));

    private GoogleTileSource(String name, String baseUrl) {
        super(name, 0, 22, 256, ".jpg", new String[]{baseUrl});
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        return getBaseUrl() + "x=" + MapTileIndex.getX(pMapTileIndex)
                + "&y=" + MapTileIndex.getY(pMapTileIndex) + "&z=" + MapTileIndex.getZoom(pMapTileIndex);
    }
}
