/*
 * Serves map tiles from offline storage. A request above the map type's max zoom gets NO_TILE, as
 * does one with no URL for its coordinates or one with no stored bytes. Otherwise the stored bytes
 * become a 256x256 tile.
 */
package org.britevel.android.maps.providers.google_map.tiles.arcgis

import android.content.Context
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import org.britevel.android.data.DatabaseState

class ArcGISOfflineTileProvider(
    val context: Context,
    val mapType: ArcGISTileProviderManager.MapType
) : TileProvider {

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        return if (zoom > mapType.maxZoomLevel) {
            TileProvider.NO_TILE
        } else {
            val url = mapType.getMapTypeUrl(zoom, x, y)
            if (url == null) {
                TileProvider.NO_TILE
            } else {
                // The store is chosen by the map type's name on every tile request, and the URL
                // selects the data within it.
                val data = DatabaseState.getOfflineDatabaseHandlerForMapId(context, mapType.name)
                    .dataForURL(url)
                if (data == null || data.isEmpty()) {
                    TileProvider.NO_TILE
                } else {
                    Tile(256, 256, data)
                }
            }
        }
    }
}
