/*
 * Supplies online tile URLs from the map type's URL string for each zoom, x and y. A missing
 * string, or one that URL rejects as malformed (which is logged), gives null, so that tile is
 * skipped.
 */
package org.britevel.android.maps.providers.google_map.tiles.arcgis

import com.google.android.gms.maps.model.UrlTileProvider
import java.net.MalformedURLException
import java.net.URL
import timber.log.Timber

class ArcGisTileProvider(val mapType: ArcGISTileProviderManager.MapType) : UrlTileProvider(256, 256) {
    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
        // The map type takes zoom first, unlike the callback's x, y, zoom order.
        val tileUrl = mapType.getMapTypeUrl(zoom, x, y)
        return if (tileUrl != null) {
            try {
                URL(tileUrl)
            } catch (e: MalformedURLException) {
                Timber.e(e, "Error while building url for arc GIS map tile.")
                null
            }

        } else {
            null
        }
    }
}
