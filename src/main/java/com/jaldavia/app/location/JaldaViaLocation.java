/*
 * A place the app shows weather for: geo id, name, country, warning region and position, the zoom
 * level when it stands for a country or continent, and the device fix it came from. Parcelable, so
 * it travels in intents and saved state; two places are equal when their ids are.
 */
package com.jaldavia.app.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.Geo;

import java.util.Objects;

public class JaldaViaLocation implements Parcelable {

    /** The device's own position, before it is known as a place. */
    public static final JaldaViaLocation CURRENT_LOCATION = new JaldaViaLocation("current", null, 0, 0, null, null);

    public String id;
    public String name;
    public String countryCode;
    public String warningId;
    public double latitude;
    public double longitude;
    public float zoomLevel;
    public boolean isCountryOrContinent;
    public transient Location location;

    public JaldaViaLocation() {
    }

    public JaldaViaLocation(String id, String name, double latitude, double longitude, String countryCode, String warningId) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.warningId = warningId;
    }

    public JaldaViaLocation(Geo geo) {
        this(geo.geoId, geo.name, geo.lat, geo.lon, geo.countryCode, geo.warningId);
    }

    protected JaldaViaLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        countryCode = in.readString();
        warningId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        zoomLevel = in.readFloat();
        isCountryOrContinent = in.readByte() != 0;
        location = in.readParcelable(Location.class.getClassLoader());
    }

    /** The name up to its first comma: "Utrecht, Utrecht (NL)" gives "Utrecht". */
    public static String getShortenedLocationName(String name) {
        if (name == null) return null;
        int comma = name.indexOf(',');
        return comma < 0 ? name : name.substring(0, comma).trim();
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(countryCode);
        dest.writeString(warningId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(zoomLevel);
        dest.writeByte((byte) (isCountryOrContinent ? 1 : 0));
        dest.writeParcelable(location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JaldaViaLocation> CREATOR = new Creator<JaldaViaLocation>() {
        @Override
        public JaldaViaLocation createFromParcel(Parcel in) {
            return new JaldaViaLocation(in);
        }

        @Override
        public JaldaViaLocation[] newArray(int size) {
            return new JaldaViaLocation[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof JaldaViaLocation && Objects.equals(id, ((JaldaViaLocation) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
