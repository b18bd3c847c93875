/*
 * Read-only holder of a location's names, each in plain and Asci form, plus country code, disputed
 * flag, coordinates and geo-name ids. It has no setters and no constructor with arguments, so only
 * code that writes the fields directly can fill it. Otherwise strings read null, numbers 0 and the
 * flag false.
 */
package com.bytedance.ttgame.sdk.module.location.model;

/** A location as the location service answers it (field names as in its JSON). */
public class Location {
    private String country;
    private String countryAsci;
    private String province;
    private String provinceAsci;
    private String city;
    private String cityAsci;
    private String district;
    private String districtAsci;
    private String countryCode;
    private boolean isDisputed;
    /**
     * Unset coordinates read 0.0, which is also a real point, so 0 cannot mark a missing location.
     */
    private double latitude;
    private double longitude;
    /**
     * Unset geo-name ids read 0.
     */
    private long countryGeoNameId;
    private long cityGeoNameId;
    private long districtGeoNameId;
    private long administrativeAreaGeoNameId;

    public String getCountry() { return country; }
    public String getCountryAsci() { return countryAsci; }
    public String getProvince() { return province; }
    public String getProvinceAsci() { return provinceAsci; }
    public String getCity() { return city; }
    public String getCityAsci() { return cityAsci; }
    public String getDistrict() { return district; }
    public String getDistrictAsci() { return districtAsci; }
    public String getCountryCode() { return countryCode; }
    public boolean isDisputed() { return isDisputed; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public long getCountryGeoNameId() { return countryGeoNameId; }
    public long getCityGeoNameId() { return cityGeoNameId; }
    public long getDistrictGeoNameId() { return districtGeoNameId; }
    public long getAdministrativeAreaGeoNameId() { return administrativeAreaGeoNameId; }
}
