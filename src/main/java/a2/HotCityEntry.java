/*
 * Mutable record of one hot city with public fields and no constructor logic; toString lists every
 * field, printing unset strings as null and unset showOrder as 0.
 */
package a2;

/**
 * One entry of the server's hot-city list ("topcity.tlist" / "topInternationalCity.tilist").
 */
public final class HotCityEntry {
    public String areaId;
    public String city;
    public String cityEn;
    public String cityLocal;
    public int showOrder;
    public String timezone;

    @Override
    public String toString() {
        return "HotCityEntry{areaId=" + areaId + ", city=" + city + ", cityEn=" + cityEn + ", cityLocal=" + cityLocal
                + ", showOrder=" + showOrder + ", timezone=" + timezone + "}";
    }
}
