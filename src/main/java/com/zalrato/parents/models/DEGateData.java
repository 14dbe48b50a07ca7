/*
 * A gate with an id, a name, a Location and a GPS perimeter, loaded from JSON through JSONSafe and
 * saved with a plain JSONObject. Gates order by name through compareTo. The perimeter defaults to
 * 250, and load passes the JSON value through setPerimeter, so the same fallback applies.
 */
package com.zalrato.parents.models;

import android.location.Location;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEGateData implements Comparable<DEGateData> {

    private Integer					idGate                 = 0;
    private String					name                   = "";
    /**
     * The provider string is only a label; load writes latitude and longitude into this same
     * object.
     */
    private Location 				location               = new Location("destination");
	private int 					perimeter              = 250;

	private DEServiceResponse		serviceResponse;

    public DEGateData() {
        super();
		serviceResponse = new DEServiceResponse(true);
    }

	public final void load(JSONObject jsonObject) throws Exception {

		JSONSafe jsonSafe = new JSONSafe(jsonObject);

		this.setIdGate(jsonSafe.getInt("idGate"));

		// Accepts "name" or "gateName", preferring "name"; with neither key the name stays as it
		// was, empty by default. save always writes "name", so saved data reloads through the
		// first branch.
		if (jsonSafe.has("name")) {
			this.setName(jsonSafe.getString("name"));
		}
		else if (jsonSafe.has("gateName")) {
			this.setName(jsonSafe.getString("gateName"));
		}

		// Updates the existing Location in place rather than replacing it.
		this.setLocation(jsonSafe.getDouble("latitude"), jsonSafe.getDouble("longitude"));
		this.setPerimeter(jsonSafe.getInt("gpsPerimeter"));

	}

	public final JSONObject save() throws Exception {

    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("idGate",           this.getIdGate());
    	jsonObject.put("name",             this.getName());

    	jsonObject.put("latitude",         this.getLocation().getLatitude());
    	jsonObject.put("longitude",        this.getLocation().getLongitude());
    	jsonObject.put("gpsPerimeter",     this.getPerimeter());

    	return jsonObject;
	}

	public final DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public final void setServiceResponse(DEServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}

	public Integer getIdGate() { return idGate; }

	public void setIdGate(Integer idGate) { this.idGate = idGate; }

	public String getName() { return name; }

    public void setName(String name) { this.name = name; }

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) { this.location = location; }

	/**
	 * Changes the shared Location object, so anyone holding it from getLocation sees the new
	 * coordinates.
	 */
	public void setLocation(double latitude, double longitude) {
		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
	}

	public int getPerimeter() {
		return perimeter;
	}

	// Non-positive values fall back to the default perimeter.
	public void setPerimeter(int perimeter) {
		// Example: 0 or -10 becomes 250, while 400 is kept as 400.
		this.perimeter = perimeter > 0 ? perimeter : 250;
	}

	@Override
	public int compareTo(DEGateData gateData) {
		return this.getName().compareTo(gateData.getName());
	}

}
