/*
 * Adds nothing to MapValueUtils; serves only as an open base for subclasses.
 */
package app.weather.util

import app.util.map.MapValueUtils

open class PlainBase : MapValueUtils() {
}
